/*
 * Wraps one group-name row whose root view is itself the name TextView, so there is a single slot
 * and no id map. The dirty-flag handling matches the other bindings: invalidateAll marks it dirty
 * and requests a rebind, and executeBindings only clears the flag because there are no variables.
 */
package com.alnedex.hmreader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

/**
 * Binds the book_group_name_item layout, one group name row; its root is the name's TextView. It
 * has no variables.
 */
public class GroupNameItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView groupNameText;

    /**
     * All bits set until the first executeBindings, so a pending rebind is reported from the
     * start.
     */
    private long mDirtyFlags = -1;

    public GroupNameItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // A count of 1 with no includes or id map: slot 0 is the root, which is the TextView.
        Object[] bindings = mapBindings(bindingComponent, root, 1, null, null);
        this.groupNameText = (TextView) bindings[0];
        // Clears the layout tag checked by bind before setRootTag records this binding.
        this.groupNameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static GroupNameItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag proves the view came from this row layout; any other tag throws.
        if ("layout/book_group_name_item_0".equals(view.getTag())) {
            return new GroupNameItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
