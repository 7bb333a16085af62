/*
 * Shows a titleless dialog with a transparent background from warning_layout, with a message and
 * an OK button, owned by the Activity passed in.
 */
package com.ralrizo.apps.smcportal.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrizo.apps.smcportal.R;

public class WarningDialog
{

    private Activity context;



    public WarningDialog(Activity context) {

        this.context = context;
    }


    /**
     * notCancelable blocks dismissal by Back or an outside tap. backHome makes OK open
     * LoginActivity and finish the owning activity.
     */
    public void showDialog(String msg,boolean notCancelable, boolean backHome)
    {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.warning_layout);
        // The views are looked up after the content view is set and the dialog is shown.
        dialog.show();


        TextView title;
        Button Ok_Btn;


        title = dialog.findViewById(R.id.titleTv);
        Ok_Btn = dialog.findViewById(R.id.okBtn);

        title.setText(msg);

        Ok_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With backHome false, OK only closes the dialog.
                if (backHome)
                {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    context.finish();
                }

                dialog.dismiss();
            }
        });

        // Without this the dialog stays cancelable by default.
        if (notCancelable)
        {
            dialog.setCancelable(false);
        }
    }
}
