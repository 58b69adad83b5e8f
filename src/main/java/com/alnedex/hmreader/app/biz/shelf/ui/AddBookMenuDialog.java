/*
 * Bottom-anchored, full-width menu dialog with two ways to add a book and a cancel row. Any of the
 * three taps closes it, and only the two book items report a type code to the listener.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.iflytek.lab.util.CommonUtils;

/**
 * 书架“+”的加书菜单：1 导入本地书，3 网页找书
 */
public class AddBookMenuDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * These codes are what the listener receives for the local-import item and the web item.
     */
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_WEB = 3;

    private OnMenuItemClickListener listener;

    public AddBookMenuDialog(Context context) {
        super(context, R.style.CommonDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_add_book_menu);
        Window window = getWindow();
        // When getWindow gives null, the dialog keeps the gravity and size from its style.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
            WindowManager.LayoutParams lp = window.getAttributes();
            // The attributes are written back with setAttributes so the screen-wide width takes
            // effect.
            lp.width = CommonUtils.getScreenWidth(context);
            window.setAttributes(lp);
        }
        findViewById(R.id.add_book_local).setOnClickListener(this);
        findViewById(R.id.add_book_web).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed before the listener check, so every tap, cancel included, closes
        // it even with no listener set.
        dismiss();
        if (listener == null) {
            return;
        }
        // cancel_tv matches neither branch, so cancelling sends no callback.
        if (id == R.id.add_book_local) {
            listener.onMenuItemClick(TYPE_LOCAL);
        } else if (id == R.id.add_book_web) {
            listener.onMenuItemClick(TYPE_WEB);
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int type);
    }
}
