/*
 * A bottom-anchored, full-width dialog with two actions, create group and move to group. Each
 * action notifies a MoveDialogListener and then dismisses. The binding receives this dialog
 * through setDialog, which exposes onCreateGroupClick and onMoveClick to the layout.
 */
package com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.detail;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.databinding.LayoutBookGroupDetailMoveDialogBinding;

public class BookGroupDetailDialog extends BaseDialog2 {

    private MoveDialogListener listener;

    public BookGroupDetailDialog(Context context, MoveDialogListener listener) {
        super(context, R.style.CommonDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The window is fetched before the content is set. Its gravity, background and width are
        // applied only after setContentView.
        Window window = getWindow();
        LayoutBookGroupDetailMoveDialogBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.layout_book_group_detail_move_dialog, null, false);
        setContentView(binding.getRoot());
        // Here setDialog runs after the root is attached, whereas BookGroupMenuDialog calls it
        // before setContentView.
        binding.setDialog(this);
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = CommonUtils.getScreenWidth(context);
            window.setAttributes(lp);
        }
        this.listener = listener;
    }

    public void onCreateGroupClick() {
        // A missing listener is tolerated. The dialog still dismisses, so the tap only closes it.
        if (listener != null) {
            listener.onCreateGroup();
        }
        dismiss();
    }

    public void onMoveClick() {
        if (listener != null) {
            listener.onMoveToGroup();
        }
        dismiss();
    }

    public interface MoveDialogListener {
        void onCreateGroup();
        void onMoveToGroup();
    }
}
