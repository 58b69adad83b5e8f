/*
 * Holds typed references to the views of the book-group move dialog layout and forwards clicks on
 * its three text views to a BookGroupDetailDialog. The constructor maps the views, creates a
 * forwarding listener with ids 1 to 3 for each clickable view, and calls invalidateAll so that
 * executeBindings attaches them on the next rebind. The dialog arrives through setDialog or
 * setVariable and is read only when a click happens, so clicks made before it is set are ignored.
 * mDirtyFlags records bit 1 for a dialog change and bit 2 for a full rebind, and after
 * construction it changes only under the binding's lock.
 */
package com.alnedex.hmreader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.detail.BookGroupDetailDialog;

public class LayoutBookGroupDetailMoveDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final TextView cancelTv;

    @Nullable
    private final View.OnClickListener cancelClickListener;

    @Nullable
    private BookGroupDetailDialog dialog;

    @NonNull
    public final View divider;

    @NonNull
    public final View divider1;

    @NonNull
    public final TextView confirmTv;

    @Nullable
    private final View.OnClickListener confirmClickListener;

    @NonNull
    public final TextView createGroupTv;

    @Nullable
    private final View.OnClickListener createGroupClickListener;

    @NonNull
    private final ConstraintLayout rootView;
    /**
     * All bits are set at first, so bindings count as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.divider, 4);
        sViewsWithIds.put(R.id.divider1, 5);
    }

    public LayoutBookGroupDetailMoveDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 6 slots: 0 root, 1 create-group, 2 confirm, 3 cancel, 4 and 5 the dividers.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.cancelTv = (TextView) bindings[3];
        // Tag-located views get their binding tag cleared. The dividers, found by id, are left
        // alone.
        this.cancelTv.setTag(null);
        this.divider = (View) bindings[4];
        this.divider1 = (View) bindings[5];
        this.rootView = (ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        this.confirmTv = (TextView) bindings[2];
        this.confirmTv.setTag(null);
        this.createGroupTv = (TextView) bindings[1];
        this.createGroupTv.setTag(null);
        setRootTag(root);
        // Each listener's id must match its case in _internalCallbackOnClick. Swapping two ids
        // would swap the actions of the two views.
        this.cancelClickListener = new OnClickListener(this, 3);
        this.confirmClickListener = new OnClickListener(this, 2);
        this.createGroupClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with 2 alone. Bit 1 needs no rebind work, so dropping it
            // loses nothing.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        boolean pending = false;
        synchronized (this) {
            // Any set bit counts, including bit 1, which executeBindings ignores.
            if (this.mDirtyFlags != 0) {
                pending = true;
            }
        }
        return pending;
    }

    /**
     * Stores the dialog first, then flags bit 1 and requests a rebind. The rebind attaches nothing
     * new, so the stored field alone decides what later clicks do.
     */
    public void setDialog(@Nullable BookGroupDetailDialog dialog) {
        this.dialog = dialog;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 2 is the BR id of "dialog", as in setDialog.
        if (variableId == 2) {
            // A non-null value of another type throws ClassCastException here. Any variable id
            // other than 2 is refused with false.
            setDialog((BookGroupDetailDialog) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are taken and zeroed together under the lock. For example, right after
            // construction they are 2, so the three listeners are attached; after a later
            // setDialog they are 1, and this pass does nothing.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        BookGroupDetailDialog dialog = this.dialog;
        // flag 2 is only set by invalidateAll()
        if ((dirtyFlags & 2L) != 0L) {
            this.cancelTv.setOnClickListener(this.cancelClickListener);
            this.confirmTv.setOnClickListener(this.confirmClickListener);
            this.createGroupTv.setOnClickListener(this.createGroupClickListener);
        }
    }

    // sourceId is the id given to each click listener in the constructor
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The dialog is read at click time. sourceId 1 calls onCreateGroupClick, 2 calls
        // onMoveClick and 3 dismisses. If the dialog is null, or the id is unknown, the click
        // does nothing.
        boolean hasDialog;
        boolean callDialog = false;
        switch (sourceId) {
            case 1:
                BookGroupDetailDialog dialog = this.dialog;
                if (dialog != null) {
                    hasDialog = true;
                } else {
                    hasDialog = false;
                }
                if (hasDialog) {
                    callDialog = true;
                }
                if (callDialog) {
                    dialog.onCreateGroupClick();
                    return;
                }
                return;
            case 2:
                BookGroupDetailDialog dialog2 = this.dialog;
                if (dialog2 != null) {
                    callDialog = true;
                }
                if (callDialog) {
                    dialog2.onMoveClick();
                    return;
                }
                return;
            case 3:
                BookGroupDetailDialog dialog3 = this.dialog;
                if (dialog3 != null) {
                    callDialog = true;
                }
                if (callDialog) {
                    dialog3.dismiss();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @NonNull
    public static LayoutBookGroupDetailMoveDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged with exactly this string is accepted. Otherwise a RuntimeException
        // names the tag found.
        if ("layout/layout_book_group_detail_move_dialog_0".equals(view.getTag())) {
            return new LayoutBookGroupDetailMoveDialogBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
