/*
 * Makes the error label of a Material text field stretch to full width with right-aligned text
 * whenever error display is switched on. The overridden setErrorEnabled runs the base
 * implementation first and only then searches the whole child view tree recursively for the error
 * text view. Any exception from that search is printed and swallowed, so enabling errors never
 * fails because of the alignment step.
 */
package com.ralrizo.apps.smcportal.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrizo.apps.smcportal.R;
import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout
{
    public CustomTextInputLayout(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        // Turning errors off skips the search, so the alignment is reapplied only on each enable.
        if (!enabled) {
            return;
        }
        try {
            setErrorGravity(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Walks the view tree and aligns the error text to the right
    private void setErrorGravity(ViewGroup viewGroup) throws Exception {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View child = viewGroup.getChildAt(i);
            // The error view is matched by the library's error text id, and its parent is cast to
            // FrameLayout. A parent of another type throws ClassCastException, which is caught in
            // setErrorEnabled.
            if (child instanceof TextView && child.getId() == R.id.textinput_error) {
                FrameLayout errorLayout = (FrameLayout)child.getParent();
                // Full width lets the right gravity move the text to the far edge instead of the
                // end of a wrap-content box.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                errorLayout.setLayoutParams(params);
                ((TextView)child).setGravity(Gravity.RIGHT);
            }
            // Recursion goes into every nested ViewGroup, including after a match, so the full
            // tree is always visited.
            if (child instanceof ViewGroup) {
                setErrorGravity((ViewGroup)child);
            }
        }
    }
}
