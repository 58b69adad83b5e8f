/*
 * Holds typed references to the views of the book group detail layout: back and more buttons,
 * title, edit-mode bar, book grid and the move, rename and delete menus. mapBindings finds them
 * once in the constructor. The binding has no variables or observed fields, so setVariable and
 * onFieldChange accept nothing. executeBindings only clears mDirtyFlags, which invalidateAll sets
 * and hasPendingBindings reads under the same lock. bind accepts only a view tagged with this
 * layout's tag.
 */
package com.alnedex.hmreader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

/**
 * Binds the book_group_detail_activity layout: the group's title bar, grid and edit bar. It has
 * no variables.
 */
public class ActivityBookGroupDetailBinding extends ViewDataBinding {
    /**
     * Null because the layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array that mapBindings fills. Slot 0 is the
     * root, so the ids take 1 to 13, matching the casts in the constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.group_title, 2);
        sViewsWithIds.put(R.id.more_button, 3);
        sViewsWithIds.put(R.id.cancel_edit_button, 4);
        sViewsWithIds.put(R.id.edit_mode_title, 5);
        sViewsWithIds.put(R.id.select_all_button, 6);
        sViewsWithIds.put(R.id.book_grid, 7);
        sViewsWithIds.put(R.id.move_group_menu, 8);
        sViewsWithIds.put(R.id.move_group_text, 9);
        sViewsWithIds.put(R.id.rename_menu, 10);
        sViewsWithIds.put(R.id.rename_text, 11);
        sViewsWithIds.put(R.id.delete_menu, 12);
        sViewsWithIds.put(R.id.delete_text, 13);
    }

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView groupTitle;
    @NonNull
    public final ImageView moreButton;
    @NonNull
    public final TextView cancelEditButton;
    @NonNull
    public final TextView editModeTitle;
    @NonNull
    public final TextView selectAllButton;
    @NonNull
    public final GridView bookGrid;
    @NonNull
    public final View moveGroupMenu;
    @NonNull
    public final TextView moveGroupText;
    @NonNull
    public final View renameMenu;
    @NonNull
    public final TextView renameText;
    @NonNull
    public final View deleteMenu;
    @NonNull
    public final TextView deleteText;
    @NonNull
    private final LinearLayout rootView;

    /**
     * Starts with all bits set, so a pending rebind is reported before the first executeBindings.
     */
    private long mDirtyFlags = -1;

    public ActivityBookGroupDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 14 is the root plus the 13 ids above; it must be one more than the highest slot, or the
        // casts below index past the array.
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.rootView = (LinearLayout) bindings[0];
        // Clears the layout tag that bind checked; setRootTag below then records this binding on
        // the root view.
        this.rootView.setTag(null);
        this.backButton = (ImageView) bindings[1];
        this.groupTitle = (TextView) bindings[2];
        this.moreButton = (ImageView) bindings[3];
        this.cancelEditButton = (TextView) bindings[4];
        this.editModeTitle = (TextView) bindings[5];
        this.selectAllButton = (TextView) bindings[6];
        this.bookGrid = (GridView) bindings[7];
        this.moveGroupMenu = (View) bindings[8];
        this.moveGroupText = (TextView) bindings[9];
        this.renameMenu = (View) bindings[10];
        this.renameText = (TextView) bindings[11];
        this.deleteMenu = (View) bindings[12];
        this.deleteText = (TextView) bindings[13];
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, as every such binding does once it has
        // its views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Taken under this binding's lock, the same one hasPendingBindings and executeBindings
            // use, so the flag is read and written consistently.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or invalidateAll until executeBindings clears the flag.
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound to the views; clearing the flag is the only effect, and it makes
            // hasPendingBindings return false.
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityBookGroupDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag shows the view was inflated from this layout; any other view throws with the tag
        // it carries.
        if ("layout/book_group_detail_activity_0".equals(view.getTag())) {
            return new ActivityBookGroupDetailBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
