/*
 * Adds the shelf's more-menu actions and a web-search entry on top of BookShelfFragment.
 * openLocalBooks returns BookshelfFragment_, which binds searchBox, deleteButton and the other
 * views before calling initShelf, where this class sets the search box to open a web search.
 * onClick handles the manage, about and night-mode entries and dismisses the menu after each; the
 * night-mode entry flips the stored mode, notifies the reader and then updates modeText's icon and
 * label.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.util.ReadRouter;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.ui.AboutActivity;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.alnedex.hmreader.app.biz.nightmode.NightModeManager;
import com.alnedex.hmreader.app.biz.shelf.AsyncPreferences;

public class ShelfMenuFragment extends BookShelfFragment implements View.OnClickListener {
    /**
     * Read only by initShelfPresenter, which changes nothing while this is null.
     */
    TextView modeText;


    /**
     * Returns BookshelfFragment_, the concrete subclass that binds the views.
     */
    public static ShelfMenuFragment openLocalBooks() {
        return new BookshelfFragment_();
    }

    @Override
    public void enterSearch() {
    }

    @Override
    public void initShelf() {
        // searchBox must be bound before this runs; BookshelfFragment_ binds it in onViewChanged
        // before calling initShelf.
        super.initShelf();
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLotteryPresenter();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Opens the web search with this fragment's log bundle, then stores a flag recording that web
     * search was clicked, without waiting for the write to finish.
     */
    private void initLotteryPresenter() {
        BookReadListenActivity.webSearch(getContext(), null, false, getLogBundle());
        AsyncPreferences.getInstance().putBooleanAsync("click.web.search.book", true);
    }

    @Override
    public void btnPlayFragment() {
        startPlay(R.drawable.audio_animation_other, true);
    }

    @Override
    public void showSignIn(String currUserId) {

    }

    @Override
    public void showSignedIn(String currUserId) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Enters edit mode, then selects all books and shows the count on the delete button.
            case R.id.tv_manage_shelf:
                // With no adapter yet, edit mode is not entered but the menu is still dismissed.
                if (shelfAdapter != null) {
                    enterEditMode();
                    shelfAdapter.selectAll();
                    deleteButton.setText(getString(R.string.delete_selected, shelfAdapter.getSelectedCount()));

                }
                dismissMoreMenu();
                break;
            case R.id.tv_about:
                AboutActivity.start(getActivity());
                dismissMoreMenu();
                break;
            case R.id.tv_night_mode:
                // Only the exact value "night" counts as night mode; the reader is told 0 when
                // switching to the default mode and 1 when switching to night.
                if (ConfigUtils.getInstance().getNightMode().equals("night")) {
                    ConfigUtils.setNightMode(ConfigUtils.getDefaultNightMode());
                    NightModeManager.getInstance().disable();
                    ReadRouter.notifyNightMode(false, 0);
                } else {
                    ConfigUtils.setNightMode("night");
                    NightModeManager.getInstance().enable();
                    ReadRouter.notifyNightMode(false, 1);
                }
                // Runs after the mode change, so the label and icon describe the switch to the
                // other mode from the one now active.
                initShelfPresenter();
                dismissMoreMenu();
                break;
        }
    }


    private void initShelfPresenter() {
        if (modeText != null) {
            if (ConfigUtils.isNightMode(getContext())) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_day_mode_normal, null);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; unset bounds would leave the icon empty.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                modeText.setCompoundDrawables(drawable, null, null, null);
                modeText.setText("日间");
            } else {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_night_mode_normal, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                modeText.setCompoundDrawables(drawable, null, null, null);
                modeText.setText("夜间");
            }
        }
    }


}
