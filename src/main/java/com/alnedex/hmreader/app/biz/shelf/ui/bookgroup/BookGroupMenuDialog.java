/*
 * A bottom-anchored, full-width menu dialog for one group. It offers showRenameDialog and
 * onDeleteClick as public actions and passes itself to its binding layout through setDialog.
 * Rename opens an InputDialog, refuses names GroupManager already holds, and passes an accepted
 * name to BookGroupMenuListener.onRename. Delete calls onDelete. Both paths dismiss this menu at
 * the end.
 */
package com.alnedex.hmreader.app.biz.shelf.ui.bookgroup;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.dialog.InputDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.common.GroupManager;
import com.alnedex.hmreader.databinding.LayoutBookGroupMenuDialogBinding;

import java.util.List;

public class BookGroupMenuDialog extends BaseDialog2 {

    private BookGroupMenuListener listener;

    public BookGroupMenuDialog(Context context, BookGroupMenuListener menuListener) {
        super(context, R.style.CommonDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        LayoutBookGroupMenuDialogBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.layout_book_group_menu_dialog, null, false);
        // This gives the layout's binding expressions access to this dialog. It runs before
        // setContentView attaches the root.
        binding.setDialog(this);
        setContentView(binding.getRoot());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = CommonUtils.getScreenWidth(context);
            window.setAttributes(lp);
        }
        this.listener = menuListener;
    }

    public void showRenameDialog() {
        // With no listener, no input dialog opens at all, because nothing would receive the new
        // name.
        if (listener != null) {
            InputDialog inputDialog = new InputDialog(getContext(), getContext().getString(R.string.book_group_dialog_title),
                    getContext().getString(R.string.book_shelf_menu_rename_hint), new InputDialog.OnInputListener() {
                @Override
                public boolean inputComplete(String name) {
                    if (listener != null) {
                        List<String> groupNames = GroupManager.getInstance().getGroupNames();
                        // The check runs against every current name, including the group being
                        // renamed. For example, renaming "Fiction" to "Fiction" finds a match,
                        // shows the toast and returns false.
                        if (groupNames.contains(name)) {
                            HMToast.show(getContext(), R.string.book_group_dialog_name_exist);
                            return false;
                        } else {
                            listener.onRename(name);
                        }
                    }
                    dismiss();
                    return true;
                }
            });
            inputDialog.setMaxCount(40);
            inputDialog.show();
        }
    }

    /**
     * onDelete is called with no confirmation step in this class, and the menu is dismissed even
     * when no listener is set.
     */
    public void onDeleteClick() {
        if (listener != null) {
            listener.onDelete();
        }
        dismiss();
    }

    public interface BookGroupMenuListener {
        void onRename(String newName);
        void onDelete();
    }
}
