/*
 * Binds one replace-rule list row. The edit and delete icons get click callbacks that forward to
 * the row's presenter, while the checkbox, name text and divider are exposed only as fields for
 * outside code. setPresenter stores the presenter and raises a flag. The listeners are attached
 * once, during the first rebind after construction, and read the presenter only when clicked, so
 * the binding can be handed a different presenter without rewiring.
 */
package com.alnedex.hmreader.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

public class ReplaceRuleItemBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final ImageView editIcon;

    @NonNull
    public final CheckBox enableCheckbox;

    @NonNull
    public final View lineView;
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final ImageView deleteIcon;

    @NonNull
    public final TextView ruleNameText;

    @Nullable
    private com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleItemPresenter presenter;

    /**
     * Bit 1 marks a presenter change and bit 2 a full invalidation; invalidateAll overwrites the
     * -1 start value before any binding runs.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final View.OnClickListener mCallback2;

    @Nullable
    private final View.OnClickListener mCallback1;

    static {
        sViewsWithIds.put(R.id.enable_checkbox, 3);
        sViewsWithIds.put(R.id.rule_name_tv, 4);
        sViewsWithIds.put(R.id.line_view, 5);
    }

    public ReplaceRuleItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        // Six slots: root, edit icon, delete icon, checkbox, name text and divider.
        final Object[] bindings = mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds);
        this.editIcon = (ImageView) bindings[1];
        this.editIcon.setTag(null);
        this.enableCheckbox = (CheckBox) bindings[3];
        this.lineView = (View) bindings[5];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Tags are reset only on the root and the two icons found by binding tag; the checkbox,
        // name text and divider were found by id.
        this.rootLayout.setTag(null);
        this.deleteIcon = (ImageView) bindings[2];
        this.deleteIcon.setTag(null);
        this.ruleNameText = (TextView) bindings[4];
        setRootTag(view);
        // listeners
        mCallback2 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Replaces any pending presenter bit with the full-invalidate bit, which also covers
            // it.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setPresenter(@Nullable com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleItemPresenter presenter) {
        this.presenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 5 is the id this binding notifies for the presenter.
        if (variableId == 5) {
            setPresenter((com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleItemPresenter) variable);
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleItemPresenter presenter = this.presenter;
        // Only a full invalidation reattaches listeners; a presenter change alone leaves the
        // existing ones in place.
        if ((dirtyFlags & 2) != 0) {
            this.editIcon.setOnClickListener(this.mCallback1);
            this.deleteIcon.setOnClickListener(this.mCallback2);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        boolean handleOnClickResult = false;
        switch(sourceId) {
            case 1: {
                com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleItemPresenter presenter = this.presenter;
                // With no presenter set, edit and delete clicks do nothing.
                handleOnClickResult = (presenter != null);
                if (handleOnClickResult) {
                    presenter.onEditClick()   ;
                }
                break;
            }
            case 2: {
                com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleItemPresenter presenter = this.presenter;
                handleOnClickResult = (presenter != null);
                if (handleOnClickResult) {
                    presenter.onDeleteClick()   ;
                }
                break;
            }
        }
    }
    @NonNull
    public static ReplaceRuleItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Binding fails with a RuntimeException unless the view carries this row layout's tag.
        if (!"layout/replace_rule_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReplaceRuleItemBinding(bindingComponent, view);
    }
}
