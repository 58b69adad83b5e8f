/*
 * Holds typed references to the views of the book-group menu dialog layout and forwards taps on
 * its first item, second item and cancel text to a BookGroupMenuDialog. Construction maps the
 * views, creates forwarding listeners with ids 1 to 3 and calls invalidateAll, whose scheduled
 * executeBindings attaches them. The dialog is stored by setDialog, directly or through
 * setVariable with id 2. Each tap reads it at that moment, so replacing the dialog redirects later
 * taps without rebinding. Bit 2 of mDirtyFlags requests the listener attachment and bit 1 records
 * a dialog change.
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
import com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.BookGroupMenuDialog;

public class LayoutBookGroupMenuDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final TextView cancelTv;

    @Nullable
    private final View.OnClickListener cancelClickListener;

    @Nullable
    private BookGroupMenuDialog dialog;

    @NonNull
    public final View divider;

    @NonNull
    public final View divider1;

    @NonNull
    public final TextView firstItemTv;

    @Nullable
    private final View.OnClickListener firstItemClickListener;

    @NonNull
    public final TextView secondItemTv;

    @Nullable
    private final View.OnClickListener secondItemClickListener;

    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Starts fully set, so hasPendingBindings reports true from the moment the field is
     * initialized.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.divider, 4);
        sViewsWithIds.put(R.id.divider1, 5);
    }

    public LayoutBookGroupMenuDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 6 slots: 0 root, 1 first item, 2 second item, 3 cancel, 4 and 5 the dividers.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.cancelTv = (TextView) bindings[3];
        // Clears the binding tag on each tag-located view once it has been mapped.
        this.cancelTv.setTag(null);
        this.secondItemTv = (TextView) bindings[2];
        this.secondItemTv.setTag(null);
        this.divider = (View) bindings[4];
        this.divider1 = (View) bindings[5];
        this.rootView = (ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        this.firstItemTv = (TextView) bindings[1];
        this.firstItemTv.setTag(null);
        setRootTag(root);
        // Listener ids pick the case in _internalCallbackOnClick, so each view's id must stay
        // paired with its action.
        this.cancelClickListener = new OnClickListener(this, 3);
        this.secondItemClickListener = new OnClickListener(this, 2);
        this.firstItemClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with 2, discarding bit 1, which executeBindings never acts on.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        boolean pending = false;
        synchronized (this) {
            // True from construction, or after any setDialog, until executeBindings zeroes the
            // flags.
            if (this.mDirtyFlags != 0) {
                pending = true;
            }
        }
        return pending;
    }

    /**
     * The stored dialog is what later taps call. The bit 1 flag and the rebind it triggers change
     * no view.
     */
    public void setDialog(@Nullable BookGroupMenuDialog dialog) {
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
            // Accepts null, which leaves taps doing nothing. A non-null object of another type
            // throws ClassCastException.
            setDialog((BookGroupMenuDialog) variable);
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
            // Copying and zeroing under one lock keeps a bit set after this point for the next
            // pass. Example: flags of 3 after construction plus setDialog still include bit 2, so
            // all three listeners are attached once.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        BookGroupMenuDialog dialog = this.dialog;
        // flag 2 is only set by invalidateAll()
        if ((dirtyFlags & 2L) != 0L) {
            this.cancelTv.setOnClickListener(this.cancelClickListener);
            this.secondItemTv.setOnClickListener(this.secondItemClickListener);
            this.firstItemTv.setOnClickListener(this.firstItemClickListener);
        }
    }

    // sourceId is the id given to each click listener in the constructor
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The dialog is read at click time. sourceId 1 calls showRenameDialog, 2 calls
        // onDeleteClick and 3 dismisses. If the dialog is null, or the id is unknown, the
        // click does nothing.
        boolean hasDialog;
        boolean callDialog = false;
        switch (sourceId) {
            case 1:
                BookGroupMenuDialog dialog = this.dialog;
                if (dialog != null) {
                    hasDialog = true;
                } else {
                    hasDialog = false;
                }
                if (hasDialog) {
                    callDialog = true;
                }
                if (callDialog) {
                    dialog.showRenameDialog();
                    return;
                }
                return;
            case 2:
                BookGroupMenuDialog dialog2 = this.dialog;
                if (dialog2 != null) {
                    callDialog = true;
                }
                if (callDialog) {
                    dialog2.onDeleteClick();
                    return;
                }
                return;
            case 3:
                BookGroupMenuDialog dialog3 = this.dialog;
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
    public static LayoutBookGroupMenuDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root tag other than exactly this string, or a missing tag, ends in a
        // RuntimeException.
        if ("layout/layout_book_group_menu_dialog_0".equals(view.getTag())) {
            return new LayoutBookGroupMenuDialogBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
