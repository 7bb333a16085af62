/*
 * Builds and shows a title-less dialog from the error layout, with a transparent window background
 * so only the layout's own shape is drawn. The given text goes into the title view, and the OK
 * button dismisses the dialog. With forceUpdate set, the dialog cannot be cancelled by back press
 * or an outside touch, so the button is the only way to close it.
 */
package com.ralrizo.apps.smcportal.UI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrizo.apps.smcportal.R;

public class ErrorDialog
{
    private Context context;
    public ErrorDialog(Context applicationContext) {
        this.context = applicationContext;
    }

    public void showDialog(String text, boolean forceUpdate) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.error_layout);
        // The dialog is shown before its views are filled; the lookups still work because
        // setContentView has already inflated the layout.
        dialog.show();

        TextView titleTv = dialog.findViewById(R.id.titleTv);
        Button okBtn = dialog.findViewById(R.id.okBtn);

        titleTv.setText(text);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Non-cancelable only blocks back and outside-touch dismissal; the OK listener above still
        // dismisses.
        if (forceUpdate)
        {
            dialog.setCancelable(false);
        }
    }
}
