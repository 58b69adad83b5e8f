/*
 * Binds the settings screen. Four views get click callbacks that forward to the settings
 * presenter: logout to confirmLogout, the check-update row to checkUpdate, feedback to
 * openFeedback and about to openAbout. The constructor builds the callbacks before invalidateAll
 * so that the first rebind can attach them. _internalCallbackOnClick picks the presenter method by
 * source id and reads the presenter at click time. The notification text, update flag, switch
 * image and app bar are only captured as fields, and nothing here writes to them.
 */
package com.alnedex.hmreader.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.ui.TssqSettingPresenter;

public class TssqSettingActivityBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final TextView aboutText;

    /**
     * Nullable, unlike the other view fields; it is read from slot 5.
     */
    @Nullable
    public final View appBarLayout;

    @NonNull
    public final LinearLayout checkUpdateLayout;

    @NonNull
    public final TextView checkUpdateNotification;

    @NonNull
    public final TextView logoutText;

    @NonNull
    public final TextView feedbackText;
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final ImageView playWithOtherSwitch;

    @NonNull
    public final TextView updateFlag;

    @Nullable
    private TssqSettingPresenter presenter;

    /**
     * Bit 1 marks a presenter change and bit 2 a full invalidation; construction resets it to 2.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final View.OnClickListener mCallback1;

    @Nullable
    private final View.OnClickListener mCallback2;

    @Nullable
    private final View.OnClickListener mCallback3;

    /**
     * Field numbers do not match source ids: mCallback1 carries id 4, mCallback2 id 2, mCallback3
     * id 3 and mCallback4 id 1.
     */
    @Nullable
    private final View.OnClickListener mCallback4;

    static {
        sViewsWithIds.put(R.id.appBarLayout, 5);
        sViewsWithIds.put(R.id.check_update_notification, 6);
        sViewsWithIds.put(R.id.update_flag, 7);
        sViewsWithIds.put(R.id.playwithother_switch, 8);
    }

    public TssqSettingActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        // Nine slots: the root, four tagged click targets in slots 1 to 4, and four views found by
        // id.
        final Object[] bindings = mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds);
        this.aboutText = (TextView) bindings[4];
        this.aboutText.setTag(null);
        this.appBarLayout = (View) bindings[5];
        this.checkUpdateLayout = (LinearLayout) bindings[2];
        this.checkUpdateLayout.setTag(null);
        this.checkUpdateNotification = (TextView) bindings[6];
        this.logoutText = (TextView) bindings[1];
        this.logoutText.setTag(null);
        this.feedbackText = (TextView) bindings[3];
        this.feedbackText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.playWithOtherSwitch = (ImageView) bindings[8];
        this.updateFlag = (TextView) bindings[7];
        setRootTag(view);
        // listeners
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 4);
        mCallback2 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback3 = new android.databinding.generated.callback.OnClickListener(this, 3);
        mCallback4 = new android.databinding.generated.callback.OnClickListener(this, 1);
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

    public void setPresenter(@Nullable TssqSettingPresenter presenter) {
        this.presenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        // Reported under id 4, matching setVariable.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 4 is the BR id of "presenter".
        if (variableId == 4) {
            setPresenter((TssqSettingPresenter) variable);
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
        TssqSettingPresenter presenter = this.presenter;
        // The four listeners are set only on a full invalidation. Bit 1 from setPresenter is
        // ignored here because each handler reads the presenter when clicked.
        if ((dirtyFlags & 2) != 0) {
            this.aboutText.setOnClickListener(this.mCallback1);
            this.checkUpdateLayout.setOnClickListener(this.mCallback2);
            // The logout text gets the callback with source id 1, so a tap on it reaches
            // confirmLogout.
            this.logoutText.setOnClickListener(this.mCallback4);
            this.feedbackText.setOnClickListener(this.mCallback3);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        boolean handleOnClickResult = false;
        switch(sourceId) {
            case 1: {
                TssqSettingPresenter presenter = this.presenter;
                // Clicks made while no presenter is set call nothing.
                handleOnClickResult = (presenter != null);
                if (handleOnClickResult) {
                    presenter.confirmLogout()   ;
                }
                break;
            }
            case 2: {
                TssqSettingPresenter presenter = this.presenter;
                handleOnClickResult = (presenter != null);
                if (handleOnClickResult) {
                    presenter.checkUpdate()   ;
                }
                break;
            }
            case 3: {
                TssqSettingPresenter presenter = this.presenter;
                handleOnClickResult = (presenter != null);
                if (handleOnClickResult) {
                    presenter.openFeedback()   ;
                }
                break;
            }
            case 4: {
                TssqSettingPresenter presenter = this.presenter;
                handleOnClickResult = (presenter != null);
                if (handleOnClickResult) {
                    presenter.openAbout()   ;
                }
                break;
            }
        }
    }
    @NonNull
    public static TssqSettingActivityBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException unless the view carries the settings layout's tag.
        if (!"layout/tssq_setting_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TssqSettingActivityBinding(bindingComponent, view);
    }
}
