/*
 * Holds typed references to the views of the create-replace-rule dialog layout and forwards its
 * cancel and confirm clicks to a ReplaceRuleDialog. The constructor gathers the views with
 * mapBindings, builds one forwarding click listener per button and calls invalidateAll, which
 * schedules executeBindings to attach those listeners. setDialog, or setVariable with id 2, stores
 * the dialog. Each click reads that field when it happens, so the dialog may be set before or
 * after the listeners are attached. Pending work is a bit set in mDirtyFlags, changed under the
 * binding's own lock after construction: bit 1 marks a dialog change, bit 2 a full rebind.
 */
package com.alnedex.hmreader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleDialog;

public class CreateReplaceRuleDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final Button cancelBtn;

    @Nullable
    private final View.OnClickListener cancelClickListener;

    @Nullable
    private ReplaceRuleDialog dialog;

    @NonNull
    public final View divider;

    @NonNull
    public final View divider1;

    @NonNull
    public final TextView effectTv;

    @NonNull
    public final Button confirmBtn;

    @Nullable
    private final View.OnClickListener confirmClickListener;

    @NonNull
    public final EditText newContentEt;

    @NonNull
    public final TextView newContentTv;

    @NonNull
    public final EditText oldContentEt;

    @NonNull
    public final TextView oldContentTv;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText ruleNameEt;

    @NonNull
    public final TextView ruleNameTv;

    @NonNull
    public final RadioButton globalBookRadio;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final RadioButton singleBookRadio;

    @NonNull
    public final TextView titleTv;
    /**
     * Starts with all bits set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows the flags to 2.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.rule_name_tv, 4);
        sViewsWithIds.put(R.id.rule_name_et, 5);
        sViewsWithIds.put(R.id.old_content_tv, 6);
        sViewsWithIds.put(R.id.old_content_et, 7);
        sViewsWithIds.put(R.id.new_content_tv, 8);
        sViewsWithIds.put(R.id.new_content_et, 9);
        sViewsWithIds.put(R.id.effect_tv, 10);
        sViewsWithIds.put(R.id.radio_group, 11);
        sViewsWithIds.put(R.id.radio_single_book, 12);
        sViewsWithIds.put(R.id.radio_global_book, 13);
        sViewsWithIds.put(R.id.divider, 14);
        sViewsWithIds.put(R.id.divider1, 15);
    }

    public CreateReplaceRuleDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 16 slots: 0 is the root, 1 cancel, 2 confirm, and 3 to 15 the views listed in
        // sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.divider = (View) bindings[14];
        this.divider1 = (View) bindings[15];
        this.effectTv = (TextView) bindings[10];
        this.cancelBtn = (Button) bindings[1];
        // Only the tag-located views have their binding tag cleared: this button, the root and
        // confirm.
        this.cancelBtn.setTag(null);
        this.rootView = (LinearLayout) bindings[0];
        this.rootView.setTag(null);
        this.newContentEt = (EditText) bindings[9];
        this.newContentTv = (TextView) bindings[8];
        this.oldContentEt = (EditText) bindings[7];
        this.oldContentTv = (TextView) bindings[6];
        this.globalBookRadio = (RadioButton) bindings[13];
        this.radioGroup = (RadioGroup) bindings[11];
        this.singleBookRadio = (RadioButton) bindings[12];
        this.confirmBtn = (Button) bindings[2];
        this.confirmBtn.setTag(null);
        this.ruleNameEt = (EditText) bindings[5];
        this.ruleNameTv = (TextView) bindings[4];
        this.titleTv = (TextView) bindings[3];
        setRootTag(root);
        // Confirm must keep id 2 and cancel id 1, since _internalCallbackOnClick chooses the
        // action by these numbers.
        this.confirmClickListener = new OnClickListener(this, 2);
        this.cancelClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which drops a pending bit 1. Nothing is lost, because
            // executeBindings acts only on bit 2.
            this.mDirtyFlags = 2;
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

    /**
     * Sets bit 1, notifies property-change callbacks for id 2 and schedules a rebind, but
     * executeBindings changes no view for bit 1. Only the stored field affects later clicks.
     */
    public void setDialog(@Nullable ReplaceRuleDialog dialog) {
        this.dialog = dialog;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 2 is the BR id of "dialog".
        if (variableId == 2) {
            // The cast is unchecked, so an object of another type throws ClassCastException. Null
            // is accepted and makes every click do nothing.
            setDialog((ReplaceRuleDialog) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registered 0 observable fields, so there is no field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reads and clears the flags in one locked step, so a bit set after this point keeps
            // for the next pass. Example: a fresh binding given a dialog holds 2 | 1 = 3; this
            // pass sees bit 2 and attaches both listeners, while a later setDialog leaves 1 and
            // changes no view.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ReplaceRuleDialog dialog = this.dialog;
        // flag 2 is only set by invalidateAll()
        if ((dirtyFlags & 2L) != 0L) {
            this.cancelBtn.setOnClickListener(this.cancelClickListener);
            this.confirmBtn.setOnClickListener(this.confirmClickListener);
        }
    }

    // sourceId is the id given to each click listener in the constructor
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The dialog is read at click time. sourceId 1 (cancel) dismisses it and 2 (confirm) calls
        // save. If the dialog is null, or the id is unknown, the click does nothing.
        boolean hasDialog;
        boolean callDialog = false;
        switch (sourceId) {
            case 1:
                ReplaceRuleDialog dialog = this.dialog;
                if (dialog != null) {
                    hasDialog = true;
                } else {
                    hasDialog = false;
                }
                if (hasDialog) {
                    callDialog = true;
                }
                if (callDialog) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 2:
                ReplaceRuleDialog dialog2 = this.dialog;
                if (dialog2 != null) {
                    callDialog = true;
                }
                if (callDialog) {
                    dialog2.save();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @NonNull
    public static CreateReplaceRuleDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this tag. Any other value, including none, throws with the
        // tag found in the message.
        if ("layout/create_replace_rule_dialog_0".equals(view.getTag())) {
            return new CreateReplaceRuleDialogBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
