/*
 * Binds the tip dialog layout, whose only interactive view is the confirm button. The button's
 * click callback calls dismiss on the dialog object stored through setPresenter. The title,
 * content text and content icon are only captured as fields, and executeBindings writes nothing to
 * them.
 */
package com.alnedex.hmreader.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

public class ReplaceRuleTipDialogBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Title, content text and content icon occupy slots 2 to 4; slot 1 is the tagged confirm
     * button and slot 0 the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final ImageView contentIcon;

    @NonNull
    public final TextView contentText;
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final TextView titleText;

    @Nullable
    private com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleTipDialog presenter;

    /**
     * Bit 1 marks a new dialog object and bit 2 a full invalidation; invalidateAll sets it to 2
     * during construction.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final View.OnClickListener mCallback1;

    static {
        sViewsWithIds.put(R.id.title_tv, 2);
        sViewsWithIds.put(R.id.content_tv, 3);
        sViewsWithIds.put(R.id.content_iv, 4);
    }

    public ReplaceRuleTipDialogBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        // Five slots in total: the root, the confirm button and three views found by id.
        final Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        this.contentIcon = (ImageView) bindings[4];
        this.contentText = (TextView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.confirmButton = (Button) bindings[1];
        this.confirmButton.setTag(null);
        this.titleText = (TextView) bindings[2];
        setRootTag(view);
        // listeners
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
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

    public void setPresenter(@Nullable com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleTipDialog presenter) {
        this.presenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        // Reported under id 2, the same value setVariable checks.
        notifyPropertyChanged(2);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 2 is the id this binding notifies for the presenter.
        if (variableId == 2) {
            setPresenter((com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleTipDialog) variable);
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
        com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleTipDialog presenter = this.presenter;
        // The button listener is set only on a full invalidation. Replacing the dialog object
        // later needs no rewiring, because the handler reads the field on each click.
        if ((dirtyFlags & 2) != 0) {
            this.confirmButton.setOnClickListener(this.mCallback1);
        }
    }
    // Only one click source exists, so the source id is not checked
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleTipDialog presenter = this.presenter;
        // Until a dialog object is set, pressing confirm has no effect.
        boolean handleOnClickResult = (presenter != null);
        if (handleOnClickResult) {
            presenter.dismiss()   ;
        }
    }
    @NonNull
    public static ReplaceRuleTipDialogBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Any view not tagged with this dialog layout's tag is rejected with a RuntimeException.
        if (!"layout/replace_rule_tip_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReplaceRuleTipDialogBinding(bindingComponent, view);
    }
}
