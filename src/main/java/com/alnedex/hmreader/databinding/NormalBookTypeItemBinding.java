/*
 * Holds typed references to the views of the normal book type item layout: a cover layout with a
 * SimpleDraweeView image, a local-book block with name and type text, image and text views named
 * as tags, a delete checkbox and the book-name text. It binds no data and sets no listeners.
 * Construction maps the views and calls invalidateAll, whose scheduled executeBindings only clears
 * the dirty flag.
 */
package com.alnedex.hmreader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;

public class NormalBookTypeItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final RelativeLayout bookCoverImageLayout;

    @NonNull
    public final TextView bookNameTv;

    @NonNull
    public final View clickLayout;

    @NonNull
    public final CheckBox deleteSelectCb;

    @NonNull
    public final TextView fromTagTv;

    @NonNull
    public final TextView isShowRecommendTv;

    @NonNull
    public final ImageView listenTagIv;

    @NonNull
    public final RelativeLayout localBookLayout;

    @NonNull
    public final TextView localBookNameTv;

    @NonNull
    public final TextView localBookTypeTv;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SimpleDraweeView msgImage;

    @NonNull
    public final ImageView offShelfTagIv;

    @NonNull
    public final ImageView updateTagIv;
    /**
     * Starts with all bits set. invalidateAll narrows it to 1 and executeBindings to 0.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.book_cover_image_layout, 1);
        sViewsWithIds.put(R.id.msgImage, 2);
        sViewsWithIds.put(R.id.local_book_layout, 3);
        sViewsWithIds.put(R.id.local_book_name, 4);
        sViewsWithIds.put(R.id.local_book_type, 5);
        sViewsWithIds.put(R.id.click_layout, 6);
        sViewsWithIds.put(R.id.update_tag, 7);
        sViewsWithIds.put(R.id.isShowRecommend, 8);
        sViewsWithIds.put(R.id.from_tag, 9);
        sViewsWithIds.put(R.id.off_shelf_tag, 10);
        sViewsWithIds.put(R.id.listen_tag, 11);
        sViewsWithIds.put(R.id.delete_select, 12);
        sViewsWithIds.put(R.id.book_name, 13);
    }

    public NormalBookTypeItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 14 slots: the root at 0 plus one per id above.
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.bookCoverImageLayout = (RelativeLayout) bindings[1];
        this.bookNameTv = (TextView) bindings[13];
        // Typed as a plain View, so callers get no widget-specific methods without a cast.
        this.clickLayout = (View) bindings[6];
        // Field names follow the ids loosely: delete_select is deleteSelectCb, update_tag is
        // updateTagIv, off_shelf_tag is offShelfTagIv and listen_tag is listenTagIv.
        this.deleteSelectCb = (CheckBox) bindings[12];
        this.fromTagTv = (TextView) bindings[9];
        this.isShowRecommendTv = (TextView) bindings[8];
        this.listenTagIv = (ImageView) bindings[11];
        this.localBookLayout = (RelativeLayout) bindings[3];
        this.localBookNameTv = (TextView) bindings[4];
        this.localBookTypeTv = (TextView) bindings[5];
        this.rootView = (RelativeLayout) bindings[0];
        // The root is the only view whose binding tag is cleared, since it alone was found by tag.
        this.rootView.setTag(null);
        this.msgImage = (SimpleDraweeView) bindings[2];
        this.offShelfTagIv = (ImageView) bindings[10];
        this.updateTagIv = (ImageView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // One flag bit is enough, as no variable or field is tracked.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered, so there is no change to handle.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        boolean pending = false;
        synchronized (this) {
            // True from construction until executeBindings runs, and again after each
            // invalidateAll.
            if (this.mDirtyFlags != 0) {
                pending = true;
            }
        }
        return pending;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The whole rebind is this locked reset; no view is written.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static NormalBookTypeItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root tagged with exactly this string; anything else throws.
        if ("layout/normal_book_type_item_0".equals(view.getTag())) {
            return new NormalBookTypeItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
