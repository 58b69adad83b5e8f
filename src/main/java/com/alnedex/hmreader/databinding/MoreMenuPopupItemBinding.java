/*
 * Holds typed references to the title text and separator line of the more-menu popup item layout.
 * With no variables or listeners, its rebind only clears the dirty flag.
 */
package com.alnedex.hmreader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

public class MoreMenuPopupItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final View lineView;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView titleTv;
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.title, 1);
        // Both child views come from ids, title at 1 and line_view at 2. The root at 0 is found by
        // its layout tag.
        sViewsWithIds.put(R.id.line_view, 2);
    }

    public MoreMenuPopupItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 3 slots: root, title, line.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.lineView = (View) bindings[2];
        this.rootView = (RelativeLayout) bindings[0];
        // Only the tag-located root has its binding tag cleared.
        this.rootView.setTag(null);
        this.titleTv = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The single dirty bit. hasPendingBindings reads true until executeBindings zeroes it.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        boolean pending = false;
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                pending = true;
            }
        }
        return pending;
    }

    /** The layout has no variables. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, since the constructor passed 0 fields to super.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole rebind; no view is updated.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static MoreMenuPopupItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root with any other tag, or none, causes a RuntimeException naming that tag.
        if ("layout/more_menu_popup_item_0".equals(view.getTag())) {
            return new MoreMenuPopupItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
