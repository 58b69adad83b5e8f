package com.alnedex.hmreader.app.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs, drawn in the given style.
 */
public class BaseDialog2 extends Dialog {

    public BaseDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }
}
