/*
 * Binds the voice-list screen layout, which declares no variables and no click bindings. The
 * constructor only pulls the title bar, create-voice text, recycler view and error views out of
 * the mapped slots for outside code to use. executeBindings clears the single dirty flag without
 * touching any view.
 */
package com.alnedex.hmreader.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

public class TssqMyVoiceListActivityBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Nine views found by id fill slots 2 to 10; the root and the content frame are the tagged
     * slots 0 and 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final TextView bookDetailTitle;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView createVoiceText;

    @NonNull
    public final LinearLayout errorLayout;

    @NonNull
    public final ImageView errorImage;

    @NonNull
    public final TextView errorText;
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Private like the root, so it is not reachable through the binding; the constructor only
     * clears its tag.
     */
    @NonNull
    private final FrameLayout contentFrame;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View statusView;

    @NonNull
    public final RelativeLayout titleLayout;

    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.status_view, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.btn_back, 4);
        sViewsWithIds.put(R.id.book_detail_title, 5);
        sViewsWithIds.put(R.id.create_voice_tv, 6);
        sViewsWithIds.put(R.id.recycler_view, 7);
        sViewsWithIds.put(R.id.error, 8);
        sViewsWithIds.put(R.id.error_image, 9);
        sViewsWithIds.put(R.id.error_text, 10);
    }

    public TssqMyVoiceListActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        // 11 slots: the root, the content frame and nine views found by id.
        final Object[] bindings = mapBindings(bindingComponent, view, 11, sIncludes, sViewsWithIds);
        this.bookDetailTitle = (TextView) bindings[5];
        this.backButton = (ImageView) bindings[4];
        this.createVoiceText = (TextView) bindings[6];
        this.errorLayout = (LinearLayout) bindings[8];
        this.errorImage = (ImageView) bindings[9];
        this.errorText = (TextView) bindings[10];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentFrame = (FrameLayout) bindings[1];
        // The frame was found by its binding tag, so its tag is reset once captured; views found
        // by id keep theirs.
        this.contentFrame.setTag(null);
        this.recyclerView = (RecyclerView) bindings[7];
        this.statusView = (View) bindings[2];
        this.titleLayout = (RelativeLayout) bindings[3];
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 is the only flag, since there are no variables to track separately.
            mDirtyFlags = 1;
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

    /** The layout has no variables. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any id, so the caller learns that no variable was set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, because the constructor passes 0 local fields to the
        // superclass.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flag is all a rebind does, which lets hasPendingBindings report false
            // afterwards.
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static TssqMyVoiceListActivityBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view without this layout's tag causes a RuntimeException.
        if (!"layout/tssq_my_voice_list_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TssqMyVoiceListActivityBinding(bindingComponent, view);
    }
}
