/*
 * Holds typed references to the icon, action image, title and separator line of the mine tab menu
 * item layout. It binds no variables, so executeBindings only clears the dirty flag after
 * invalidateAll schedules it.
 */
package com.alnedex.hmreader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

public class MineTabMenuItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final ImageView actionIv;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final View lineView;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView titleTv;
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.iv, 1);
        sViewsWithIds.put(R.id.action_iv, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.line_view, 4);
    }

    public MineTabMenuItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 5 slots: the root at 0 and the id-mapped views at 1 to 4. The icon is the view with id
        // iv.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.actionIv = (ImageView) bindings[2];
        this.icon = (ImageView) bindings[1];
        this.lineView = (View) bindings[4];
        this.rootView = (RelativeLayout) bindings[0];
        // The root is the only tag-located view, so only its binding tag is cleared.
        this.rootView.setTag(null);
        this.titleTv = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets the single flag so a rebind is scheduled. That rebind only zeroes it again.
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
        // Super received 0 observable fields, so there is nothing to watch.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Zeroed under the lock, which ends the pending state reported by hasPendingBindings.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static MineTabMenuItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged with exactly this string is accepted; other tags throw.
        if ("layout/mine_tab_menu_item_0".equals(view.getTag())) {
            return new MineTabMenuItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
