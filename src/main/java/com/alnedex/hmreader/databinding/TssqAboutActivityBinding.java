/*
 * Binds the about screen. The user-agreement and privacy-agreement texts get click callbacks that
 * call clickUserAgreement or clickPrivacyAgreement on the activity stored through setActivity. The
 * logo, name, version and app bar views are only captured as fields. Listeners are attached during
 * the rebind that invalidateAll requests from the constructor, and the activity is looked up at
 * click time, so clicks before setActivity, or after it is cleared, are ignored.
 */
package com.alnedex.hmreader.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.ui.TssqAboutActivity;

public class TssqAboutActivityBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Marked nullable, unlike the other view fields; it is filled from slot 3 of the mapped views.
     */
    @Nullable
    public final View appBarLayout;

    @NonNull
    public final TextView appNameText;

    @NonNull
    public final TextView appVersionText;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final TextView privacyAgreementText;

    @NonNull
    public final TextView userAgreementText;

    @Nullable
    private TssqAboutActivity activity;

    /**
     * Bit 1 marks a new activity and bit 2 a full invalidation.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final View.OnClickListener mCallback1;

    @Nullable
    private final View.OnClickListener mCallback2;

    static {
        sViewsWithIds.put(R.id.appBarLayout, 3);
        sViewsWithIds.put(R.id.logo, 4);
        sViewsWithIds.put(R.id.appName, 5);
        sViewsWithIds.put(R.id.appVersion, 6);
    }

    public TssqAboutActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        // Seven slots: the root, the two agreement texts as tagged slots 1 and 2, then four views
        // found by id.
        final Object[] bindings = mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds);
        this.appBarLayout = (View) bindings[3];
        this.appNameText = (TextView) bindings[5];
        this.appVersionText = (TextView) bindings[6];
        this.logoImage = (ImageView) bindings[4];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The privacy text is slot 2 and the user text slot 1, the reverse of their field order.
        this.privacyAgreementText = (TextView) bindings[2];
        this.privacyAgreementText.setTag(null);
        this.userAgreementText = (TextView) bindings[1];
        this.userAgreementText.setTag(null);
        setRootTag(view);
        // listeners
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        mCallback2 = new android.databinding.generated.callback.OnClickListener(this, 2);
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

    public void setActivity(@Nullable TssqAboutActivity activity) {
        this.activity = activity;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        // Reports the change under id 1, the value setVariable matches.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 1 is the BR id of "activity".
        if (variableId == 1) {
            setActivity((TssqAboutActivity) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so every field change is reported as unhandled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TssqAboutActivity activity = this.activity;
        // Runs only after invalidateAll; setActivity alone raises bit 1, which this method does
        // not read.
        if ((dirtyFlags & 2) != 0) {
            this.privacyAgreementText.setOnClickListener(this.mCallback2);
            this.userAgreementText.setOnClickListener(this.mCallback1);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        boolean handleOnClickResult = false;
        switch(sourceId) {
            case 1: {
                TssqAboutActivity activity = this.activity;
                // A null activity means the click is dropped without calling anything.
                handleOnClickResult = (activity != null);
                if (handleOnClickResult) {
                    activity.clickUserAgreement()   ;
                }
                break;
            }
            case 2: {
                TssqAboutActivity activity = this.activity;
                handleOnClickResult = (activity != null);
                if (handleOnClickResult) {
                    activity.clickPrivacyAgreement()   ;
                }
                break;
            }
        }
    }
    @NonNull
    public static TssqAboutActivityBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException if the view's tag is not the about layout's tag.
        if (!"layout/tssq_about_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TssqAboutActivityBinding(bindingComponent, view);
    }
}
