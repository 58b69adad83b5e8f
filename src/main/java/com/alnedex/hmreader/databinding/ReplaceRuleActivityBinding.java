/*
 * Binds the replace-rule screen layout. The constructor pulls each view out of the inflated tree
 * by slot index, wraps three click sources in callback objects, and marks every binding dirty so
 * that a first rebind runs. A presenter given through setPresenter or setVariable is only stored.
 * Clicks on the back icon, the left text and the right text go through _internalCallbackOnClick,
 * which reads the presenter at click time and calls goBack, showAddDialog or showHelp. The setters
 * and executeBindings share the dirty-flag word under the object's lock, and listeners are
 * attached only when the full-invalidate bit is set.
 */
package com.alnedex.hmreader.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.widget.viewpager.SafeViewPager;
import com.alnedex.hmreader.R;

public class ReplaceRuleActivityBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final TextView leftText;

    @NonNull
    public final TextView rightText;
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final RadioButton radioSingleBook;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final RadioButton radioGlobalBook;

    @NonNull
    public final View statusView;

    @NonNull
    public final RelativeLayout titleLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final SafeViewPager viewPager;

    @Nullable
    private com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRulePresenter2 presenter;

    /**
     * Bit 1 marks a new presenter and bit 2 a full invalidation; the constructor's call to
     * invalidateAll replaces the starting value of -1 with 2.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final View.OnClickListener mCallback2;

    @Nullable
    private final View.OnClickListener mCallback1;

    @Nullable
    private final View.OnClickListener mCallback3;

    static {
        sViewsWithIds.put(R.id.status_view, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.title_tv, 6);
        sViewsWithIds.put(R.id.radio_group, 7);
        sViewsWithIds.put(R.id.radio_single_book, 8);
        sViewsWithIds.put(R.id.radio_global_book, 9);
        sViewsWithIds.put(R.id.view_pager, 10);
    }

    public ReplaceRuleActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        // 11 is the total slot count: the root, three tagged views and seven views found by id.
        final Object[] bindings = mapBindings(bindingComponent, view, 11, sIncludes, sViewsWithIds);
        this.backIcon = (ImageView) bindings[1];
        // Views found by their binding tag have the tag reset to null once captured; views found
        // by id, such as the radio buttons below, keep theirs.
        this.backIcon.setTag(null);
        this.leftText = (TextView) bindings[3];
        this.leftText.setTag(null);
        this.rightText = (TextView) bindings[2];
        this.rightText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.radioSingleBook = (RadioButton) bindings[8];
        this.radioGroup = (RadioGroup) bindings[7];
        this.radioGlobalBook = (RadioButton) bindings[9];
        this.statusView = (View) bindings[4];
        this.titleLayout = (RelativeLayout) bindings[5];
        this.titleText = (TextView) bindings[6];
        this.viewPager = (SafeViewPager) bindings[10];
        setRootTag(view);
        // listeners
        mCallback2 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        mCallback3 = new android.databinding.generated.callback.OnClickListener(this, 3);
        // Must come after the callbacks exist, because the rebind it requests attaches them to
        // views.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Overwrites the whole word with the full-invalidate bit, so the next executeBindings
            // reattaches every listener whatever else was pending.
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

    /**
     * Raises only bit 1, which executeBindings does not act on. No listener needs rewiring because
     * the click handlers look up the presenter when a click happens, so a swapped presenter takes
     * effect on the next click.
     */
    public void setPresenter(@Nullable com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRulePresenter2 presenter) {
        this.presenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 4 is the BR id of "presenter".
        if (variableId == 4) {
            setPresenter((com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRulePresenter2) variable);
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
            // Flags are read and cleared under the lock, so a setter running at the same time
            // records its bit for the next pass instead of losing it.
            mDirtyFlags = 0;
        }
        com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRulePresenter2 presenter = this.presenter;
        if ((dirtyFlags & 2) != 0) {
            this.backIcon.setOnClickListener(this.mCallback1);
            this.leftText.setOnClickListener(this.mCallback3);
            this.rightText.setOnClickListener(this.mCallback2);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        boolean handleOnClickResult = false;
        switch(sourceId) {
            case 1: {
                com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRulePresenter2 presenter = this.presenter;
                // A click that arrives before a presenter is set, or after it is set to null, is
                // ignored.
                handleOnClickResult = (presenter != null);
                if (handleOnClickResult) {
                    presenter.goBack()   ;
                }
                break;
            }
            case 2: {
                com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRulePresenter2 presenter = this.presenter;
                handleOnClickResult = (presenter != null);
                if (handleOnClickResult) {
                    presenter.showHelp()   ;
                }
                break;
            }
            case 3: {
                com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRulePresenter2 presenter = this.presenter;
                handleOnClickResult = (presenter != null);
                if (handleOnClickResult) {
                    presenter.showAddDialog()   ;
                }
                break;
            }
        }
    }
    @NonNull
    public static ReplaceRuleActivityBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root view must carry the tag this layout was built with; any other view, including
        // one with no tag, raises a RuntimeException instead of being bound.
        if (!"layout/replace_rule_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReplaceRuleActivityBinding(bindingComponent, view);
    }
}
