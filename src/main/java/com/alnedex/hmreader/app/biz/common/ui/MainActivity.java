package com.alnedex.hmreader.app.biz.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfFragment;
import com.alnedex.hmreader.app.biz.shelf.ui.ShelfMenuFragment;
import com.alnedex.hmreader.common.util.ExitHelper;
import com.iflytek.lab.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's main screen: the tab bar and the pager that holds one fragment per tab.
 * MainActivity_ sets the layout and binds the view fields after onCreate, so the screen is built
 * in onPostCreate.
 */
public class MainActivity extends HMBaseActivity {

    public static final String EXTRA_BOOK_PATH = "extra_book_path";

    ViewGroup splashContainer;
    LinearLayout tabLayout;
    Toolbar toolbar;
    ImageView splashImage;
    View tabGuideView;
    ViewPager viewPager;
    FrameLayout h5Container;

    private final List<Fragment> tabFragments = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private AlertDialog exitDialog;

    /** Opens a book file handed over by another app: the main screen reads it when it comes up. */
    public static void readBookFromOutter(Context context, String path) {
        MainActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .extra(EXTRA_BOOK_PATH, path).start();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MainUiState.active = true;
        exitDialog = new AlertDialog(this);
        splashContainer.setVisibility(View.GONE);
        addTab(R.string.tab_shelf, ShelfMenuFragment.openLocalBooks());
        showTabs();
        readBookFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readBookFromIntent(intent);
    }

    /** A book file from another app: copied in when needed, put on the shelf and opened. */
    private void readBookFromIntent(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra(EXTRA_BOOK_PATH);
        if (path == null) {
            return;
        }
        // read once, not again when the screen is made anew
        intent.removeExtra(EXTRA_BOOK_PATH);
        OpenLocalBookActivity.tryReadBook(this, path, new OpenLocalBookActivity.BookOpenCallback() {
            @Override
            public void onBookOpened(HMBaseActivity context, LocalBook book) {
                BookReadListenActivity.readBookFromLocalSdcard(context, book, null);
            }
        });
    }

    private void showTabs() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void addTab(int titleId, Fragment fragment) {
        final int index = tabFragments.size();
        tabFragments.add(fragment);
        TextView tab = new TextView(this);
        tab.setText(titleId);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(index);
            }
        });
        tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabViews.add(tab);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The shelf in edit mode takes the back key to leave edit mode.
            Fragment current = tabFragments.get(viewPager.getCurrentItem());
            if (current instanceof BookShelfFragment && ((BookShelfFragment) current).handleBackPressed()) {
                return true;
            }
            ExitHelper.handleBackPressed(keyCode, event, exitDialog, this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        MainUiState.active = false;
        super.onDestroy();
    }
}
