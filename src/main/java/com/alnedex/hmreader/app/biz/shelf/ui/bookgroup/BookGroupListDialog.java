/*
 * A bottom-anchored, full-width dialog that lists the group names from GroupManager, with a
 * create-new entry placed first, and reports the user's choice to an OnGroupChosenListener. A tap
 * travels from GroupNameViewHolder through BookGroupAdapter back to onGroupClick here. Picking an
 * existing name reports it and dismisses. Picking the create-new entry opens an InputDialog, and
 * the typed name is reported only if GroupManager does not already hold it. The cancel view only
 * dismisses.
 */
package com.alnedex.hmreader.app.biz.shelf.ui.bookgroup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.dialog.InputDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.common.GroupManager;

import java.util.ArrayList;
import java.util.List;

public class BookGroupListDialog extends BaseDialog2 implements View.OnClickListener, BookGroupAdapter.OnGroupClickListener {

    private View cancelView;
    private OnGroupChosenListener listener;

    public BookGroupListDialog(Context context, OnGroupChosenListener listener) {
        super(context, R.style.CommonDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_book_group_list_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Setting the width to the screen width makes the dialog span the full width at the
            // bottom.
            lp.width = CommonUtils.getScreenWidth(context);
            window.setAttributes(lp);
        }
        this.listener = listener;
        setupViews();
    }

    private void setupViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        List<String> originGroupNames = GroupManager.getInstance().getGroupNames();
        // The copy means inserting the placeholder does not change the list that GroupManager
        // returned.
        List<String> groupNames = new ArrayList<>(originGroupNames);
        // This literal is matched again in onGroupClick and in GroupNameViewHolder.bind, so all
        // three must stay identical or the create-new row stops working.
        groupNames.add(0, "＋新建分组");
        // More than five rows means four or more real groups plus the placeholder. In that case
        // the list is capped at 280dp and scrolls; otherwise it keeps the height from the layout.
        if(ListUtils.size(groupNames) > 5) {
            recyclerView.getLayoutParams().height = CommonUtils.dp2px(getContext(), 280f);
        }
        recyclerView.setAdapter(new BookGroupAdapter(getContext(), groupNames, this));

        this.cancelView = findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onGroupClick(String groupName) {
        if ("＋新建分组".equals(groupName)) {
            InputDialog inputDialog = new InputDialog(getContext(), getContext().getString(R.string.book_group_dialog_title),
                    getContext().getString(R.string.book_shelf_menu_rename_hint), new InputDialog.OnInputListener() {
                @Override
                public boolean inputComplete(String name) {
                    // With no listener, the duplicate check is skipped and the dialog simply
                    // dismisses and returns true.
                    if (listener != null) {
                        List<String> groupNames = GroupManager.getInstance().getGroupNames();
                        // contains uses exact string equality, so "Fiction " with a trailing space
                        // does not match "Fiction" and is accepted.
                        if (groupNames.contains(name)) {
                            HMToast.show(getContext(), R.string.book_group_dialog_name_exist);
                            // Returning false skips dismiss, so this dialog stays open after a
                            // duplicate name.
                            return false;
                        } else {
                            listener.onGroupChosen(name);
                        }
                    }
                    dismiss();
                    return true;
                }
            });
            inputDialog.setMaxCount(40);
            inputDialog.show();
        } else {
            if (listener != null) {
                listener.onGroupChosen(groupName);
            }
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // An identity comparison works because cancelView is the only view that registers this
        // dialog as its click listener.
        if (v == cancelView) {
            dismiss();
        }
    }

    public interface OnGroupChosenListener {
        void onGroupChosen(String groupName);
    }
}
