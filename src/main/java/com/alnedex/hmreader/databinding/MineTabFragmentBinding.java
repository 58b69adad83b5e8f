/*
 * Holds typed references to the views of the mine tab fragment layout, which binds no variables
 * and sets no listeners. The constructor looks up every view with mapBindings and calls
 * invalidateAll, whose scheduled executeBindings only clears the dirty flag. Callers work with the
 * public view fields directly.
 */
package com.alnedex.hmreader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

public class MineTabFragmentBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final LinearLayout anchorLayout;

    @NonNull
    public final ImageView avatarCoverIv;

    @NonNull
    public final TextView loginBtn;

    @NonNull
    public final LinearLayout createVoiceLayout;

    @NonNull
    public final ImageView createVoiceTagImage;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final ImageView loginIv;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout myAnchorLayout;

    @NonNull
    public final TextView nickNameTv;

    @NonNull
    public final TextView personalityTv;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageView settingBtn;

    @NonNull
    public final TextView createVoiceTv;

    @NonNull
    public final LinearLayout userInfoLayout;
    /**
     * Starts with all bits set. From invalidateAll on, it holds only 1 or 0.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.header_layout, 1);
        sViewsWithIds.put(R.id.setting_btn, 2);
        sViewsWithIds.put(R.id.user_info_layout, 3);
        sViewsWithIds.put(R.id.avatar_cover_iv, 4);
        sViewsWithIds.put(R.id.btn_login, 5);
        sViewsWithIds.put(R.id.nickName, 6);
        sViewsWithIds.put(R.id.personality, 7);
        sViewsWithIds.put(R.id.login_iv, 8);
        sViewsWithIds.put(R.id.anchor_layout, 9);
        sViewsWithIds.put(R.id.my_anchor_layout, 10);
        sViewsWithIds.put(R.id.create_voice_layout, 11);
        sViewsWithIds.put(R.id.create_voice_tag_image, 12);
        sViewsWithIds.put(R.id.tv_create_voice, 13);
        sViewsWithIds.put(R.id.recycler_view, 14);
    }

    public MineTabFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 15 slots: 0 for the root plus one per id listed above.
        Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.anchorLayout = (LinearLayout) bindings[9];
        this.avatarCoverIv = (ImageView) bindings[4];
        // Field names differ from the ids in places: this is the view with id btn_login, and
        // nickNameTv, personalityTv and createVoiceTv come from nickName, personality and
        // tv_create_voice.
        this.loginBtn = (TextView) bindings[5];
        this.createVoiceLayout = (LinearLayout) bindings[11];
        this.createVoiceTagImage = (ImageView) bindings[12];
        this.headerLayout = (RelativeLayout) bindings[1];
        this.loginIv = (ImageView) bindings[8];
        this.rootView = (RelativeLayout) bindings[0];
        // Only the root had a binding tag, so it is the only view whose tag is cleared.
        this.rootView.setTag(null);
        this.myAnchorLayout = (LinearLayout) bindings[10];
        this.nickNameTv = (TextView) bindings[6];
        this.personalityTv = (TextView) bindings[7];
        this.recyclerView = (RecyclerView) bindings[14];
        this.settingBtn = (ImageView) bindings[2];
        this.createVoiceTv = (TextView) bindings[13];
        this.userInfoLayout = (LinearLayout) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the sole flag. Setting it only makes hasPendingBindings true until the next
            // executeBindings.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        boolean pending = false;
        synchronized (this) {
            // Reports true from construction until the first executeBindings runs, and again after
            // each invalidateAll.
            if (this.mDirtyFlags != 0) {
                pending = true;
            }
        }
        return pending;
    }

    /** The layout has no variables. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered (the 0 passed to super), so there are never field
        // changes.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared without any view update, because nothing here is bound.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static MineTabFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a root whose tag is not exactly this string by throwing a RuntimeException.
        if ("layout/mine_tab_fragment_0".equals(view.getTag())) {
            return new MineTabFragmentBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
