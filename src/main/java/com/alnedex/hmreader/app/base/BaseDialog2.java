package com.alnedex.hmreader.app.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;

/**
 * Base of the app's dialogs, drawn in the given style.
 */
public class BaseDialog2 extends Dialog {

    public BaseDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * A view inflated without a parent has lost its layout's width: the window gives it the width
     * the dialog layouts ask for (R.dimen.dialog_width). A dialog may set its own width afterwards.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getWindow().setLayout(getContext().getResources().getDimensionPixelSize(R.dimen.dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
