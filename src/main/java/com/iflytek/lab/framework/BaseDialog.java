package com.iflytek.lab.framework;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs, built with a dialog theme (e.g. R.style.lib_view_theme_basedialog).
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
