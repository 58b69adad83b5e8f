package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.iflytek.lab.framework.BaseActivity;

/**
 * Root of the app's activities.
 */
public class HMThemeBaseActivity extends BaseActivity {

    /** Hides the soft keyboard from whichever view of this window holds it. */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Focuses the view and opens the soft keyboard for it. */
    public void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
