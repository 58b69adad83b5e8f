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
import com.alnedex.hmreader.app.biz.common.ui.UseClauseDialog;

/**
 * Binding for the use-clause dialog layout. Taps on the privacy, cancel, confirm and exit views
 * reach the UseClauseDialog listener by callback source id. Every access to dirtyFlags is guarded
 * by this object's monitor.
 */
public class UseClauseDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    
    @Nullable
    private static final SparseIntArray viewsWithIds;
    
    /**
     * Bit 1 marks a listener change and bit 2 asks for a full rebind. The field starts with every
     * bit set, and the constructor's invalidateAll then narrows it to 2.
     */
    private long dirtyFlags = -1L;
    
    @NonNull
    public final TextView confirmTv;
    
    @NonNull
    public final TextView cancelTv;
    
    @NonNull
    public final TextView privacyTv;
    
    @NonNull
    public final TextView contentTv;
    
    @NonNull
    public final View horizontalLine;
    
    @NonNull
    private final ConstraintLayout rootLayout;
    
    @NonNull
    public final TextView exitTv;
    
    @NonNull
    public final TextView titleTv;
    
    @NonNull
    public final View verticalLine;
    
    @Nullable
    private final View.OnClickListener confirmClickListener;
    
    @Nullable
    private final View.OnClickListener exitClickListener;
    
    @Nullable
    private final View.OnClickListener privacyClickListener;
    
    @Nullable
    private final View.OnClickListener cancelClickListener;
    
    @Nullable
    private UseClauseDialog listener;
    
    static {
        includedLayouts = null;
        // Views without a binding expression still need a slot in the bindings array. These map
        // their ids to indexes 5 to 8.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.title_tv, 5);
        viewsWithIds.put(R.id.content_tv, 6);
        viewsWithIds.put(R.id.horizontal_line, 7);
        viewsWithIds.put(R.id.vertical_line, 8);
    }

    public UseClauseDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 9 is the total slot count, indexes 0 to 8. Indexes 0 to 4 come from views tagged by the
        // layout, and 5 to 8 come from viewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 9, includedLayouts, viewsWithIds);
        this.confirmTv = (TextView) bindings[3];
        this.confirmTv.setTag(null);
        this.cancelTv = (TextView) bindings[2];
        this.cancelTv.setTag(null);
        this.privacyTv = (TextView) bindings[1];
        this.privacyTv.setTag(null);
        this.contentTv = (TextView) bindings[6];
        this.horizontalLine = (View) bindings[7];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.exitTv = (TextView) bindings[4];
        this.exitTv.setTag(null);
        this.titleTv = (TextView) bindings[5];
        this.verticalLine = (View) bindings[8];
        setRootTag(root);
        // The numbers are the callback source ids handled in _internalCallbackOnClick
        this.confirmClickListener = new OnClickListener(this, 3);
        this.exitClickListener = new OnClickListener(this, 4);
        this.privacyClickListener = new OnClickListener(this, 1);
        this.cancelClickListener = new OnClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so any pending listener bit is dropped.
            // executeBindings never tests bit 1.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    /**
     * Clicks read the listener field at click time, so a new listener takes effect at once. The
     * rebind here only consumes the dirty bit.
     */
    public void setListener(@Nullable UseClauseDialog listener) {
        this.listener = listener;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 3 is the BR id of "listener", as in setListener.
        if (variableId == 3) {
            setListener((UseClauseDialog) variable);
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
            // The flags are copied and cleared under the lock. A change made while binding then
            // sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        UseClauseDialog listener = this.listener;
        // Click listeners are only attached on a full rebind
        if ((dirtyFlags & 2L) != 0L) {
            this.confirmTv.setOnClickListener(confirmClickListener);
            this.cancelTv.setOnClickListener(cancelClickListener);
            this.privacyTv.setOnClickListener(privacyClickListener);
            this.exitTv.setOnClickListener(exitClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                UseClauseDialog listener = this.listener;
                boolean hasListener = (listener == null ? false : true);
                if (hasListener) {
                    listener.openPrivacyPolicy();
                }

                return;
            }
            case 2: {
                UseClauseDialog listener = this.listener;
                boolean hasListener = (listener == null ? false : true);
                if (hasListener) {
                    listener.onRefuseClicked();
                }

                return;
            }
            case 3: {
                UseClauseDialog listener = this.listener;
                boolean hasListener = (listener == null ? false : true);
                if (hasListener) {
                    listener.onAgreeClicked();
                }

                return;
            }
            case 4: {
                UseClauseDialog listener = this.listener;
                boolean hasListener = (listener == null ? false : true);
                if (hasListener) {
                    listener.onRefuseClicked();
                }

                return;
            }
            default:
        }
    }

    @NonNull
    public static UseClauseDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag. Any other view fails with a
        // RuntimeException instead of a wrong cast.
        if (!"layout/use_clause_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UseClauseDialogBinding(bindingComponent, view);
    }
}
