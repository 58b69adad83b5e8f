/*
 * Hosts the reader's catalog and bookmark pages in a tabbed ViewPager and picks the catalog page
 * by the book's type. initPager builds an adapter that creates pages on demand and records each
 * one in fragments, so refreshContent and the two targeted refresh methods can reach them later.
 * Type 5 books get a single web catalog page; other types get a bookmark page at position 0 and a
 * catalog page at position 1, and open on the catalog. The listeners given to newInstance are
 * passed on to the child pages as they are created.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog2.ui.BaseWebFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.ui.LocalCatalogFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.ui.TextCatalogFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.ui.WebCatalogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器目录/书签fragment
 */

public class CatalogBookmarkFragment extends BaseWebFragment {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private IBook book;
    private String from;
    private BookmarkTabFragment.OnBookmarkJumpListener jumpListener;
    private BookmarkTabFragment.OnBookmarkDeleteListener deleteListener;
    private TextCatalogFragment.OnCatalogListener catalogListener;
    private OnViewPagerReadyListener viewPagerListener;
    /**
     * Pages are added here only as getItem creates them, so it is empty until the pager first asks
     * for pages.
     */
    private List<BaseWebFragment> fragments = new ArrayList<>();


    public static CatalogBookmarkFragment newInstance(IBook book, String from, TextCatalogFragment.OnCatalogListener catalogListener, BookmarkTabFragment.OnBookmarkJumpListener jumpListener, BookmarkTabFragment.OnBookmarkDeleteListener deleteListener, OnViewPagerReadyListener viewPagerReadyListener) {
        CatalogBookmarkFragment fragment = new CatalogBookmarkFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("book", book);
        arguments.putString("from", from);
        fragment.setArguments(arguments);
        // Listeners are kept in fields, not in the arguments, so they are absent on a fragment
        // rebuilt by the system.
        fragment.catalogListener = catalogListener;
        fragment.jumpListener = jumpListener;
        fragment.deleteListener = deleteListener;
        fragment.viewPagerListener = viewPagerReadyListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_catalog_and_bookmark_for_read, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on the arguments set in newInstance; getArguments is not null-checked here.
        book = (IBook) getArguments().getSerializable("book");
        from = getArguments().getString("from");
        tabLayout = (XTabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        initPager();
        // The skin is applied after initPager so the tab layout is already set up when it is
        // styled.
        SkinManager.getInstance().applySkin(view, true);
    }

    @Override
    public void refreshContent() {
        // Refreshes every recorded page, catalog and bookmark alike.
        if (!ListUtils.isEmpty(fragments)) {
            for (BaseWebFragment fragment : fragments) {
                fragment.refreshContent();
            }
        }
    }

    /**
     * 刷新目录fragment
     */
    public void showBookmarksOnly() {
        // Pages are matched by instanceof, so only TextCatalogFragment and LocalCatalogFragment
        // pages reload; the bookmark page is left as it is.
        if (!ListUtils.isEmpty(fragments)) {
            for (BaseWebFragment fragment : fragments) {
                if (fragment instanceof TextCatalogFragment || fragment instanceof LocalCatalogFragment) {
                    fragment.refreshContent();
                }
            }
        }
    }

    /**
     * 刷新书签fragment
     */
    public void showBookmarkTab() {
        if (!ListUtils.isEmpty(fragments)) {
            for (BaseWebFragment fragment : fragments) {
                // Only BookmarkTabFragment pages reload; catalog pages are left as they are.
                if (fragment instanceof BookmarkTabFragment) {
                    fragment.refreshContent();
                }
            }
        }
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_CATALOG_TEXT";
    }

    void initPager() {
        // type is captured final for getCount; with type 5 there is a single page, so the tab
        // indicator is hidden with zero height.
        final int type = book.getType();
        if (type == 5) {
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        Activity activity = getActivity();
        // Stops if the activity is missing, finishing or destroyed; isDestroyed exists only from
        // API 17, so older versions check finishing alone.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // The copy carries the book extra without changing the activity's own intent, and the
        // local and web catalogs are built from it.
        final Intent intent2 = new Intent(intent);
        intent2.putExtra("book", book);
        PagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                BaseWebFragment baseWebFragment;
                switch (position) {
                    case 0:
                        // With one page, position 0 is the catalog; with two, 0 is bookmarks and 1
                        // is the catalog.
                        if (getCount() == 1) {
                            baseWebFragment = createCatalogFragment(intent2);
                        } else {
                            baseWebFragment = createBookmarkFragment();
                        }
                        break;
                    default:
                        baseWebFragment = createCatalogFragment(intent2);
                        break;
                }
                // createCatalogFragment returns null for a type outside 1 to 5, and the status bar
                // call is then skipped.
                if (baseWebFragment != null) {
                    // Child pages show their status bar only on screens with a notch.
                    if (ScreenCompat.hasNotch(getContext())) {
                        baseWebFragment.showStatusBar();
                    } else {
                        baseWebFragment.hideStatusBar();
                    }
                }
                // getItem runs only when the child fragment manager holds no page for that
                // position, so pages the manager restores are not added to this list.
                fragments.add(baseWebFragment);
                return baseWebFragment;
            }

            @Override
            public int getCount() {
                return type == 5 ? 1 : 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title;
                switch (position) {
                    case 0:
                        // Titles follow the same layout as getItem: a single page is titled
                        // catalog, and with two pages position 0 is bookmark.
                        title = getCount() == 1 ? getString(R.string.catalog) : getString(R.string.bookmark);
                        break;
                    default:
                        title = getString(R.string.catalog);
                        break;
                }
                return title;
            }
        };
        viewPager.setAdapter(adapter);
        // The listener gets the pager right after the adapter is set, before the current page and
        // the tabs are set up.
        if (viewPagerListener != null) {
            viewPagerListener.onViewPagerReady(viewPager);
        }
        if (adapter.getCount() == 2) {
            // With two pages it opens on the last one, the catalog: 2 - 1 = 1.
            viewPager.setCurrentItem(adapter.getCount() - 1);
        }
        // Tabs are linked last, so they take their titles from the adapter already set on the
        // pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    private BaseWebFragment createCatalogFragment(Intent intent) {
        BaseWebFragment baseWebFragment = null;
        // Types 1 and 2 use the text catalog with the book and log bundle; 3 and 4 the local
        // catalog built from the intent copy; 5 the web catalog from the copy's extras, with the
        // book cast to WebBook.
        switch (book.getType()) {
            case 1:
            case 2:
                baseWebFragment = TextCatalogFragment.newInstance(book, from, getLogBundle(), catalogListener);
                break;
            case 3:
            case 4:
                baseWebFragment = LocalCatalogFragment.newInstance(intent, true, catalogListener);
                break;
            case 5:
                baseWebFragment = WebCatalogFragment.newInstance(intent.getExtras(), (WebBook) book, true);
                break;
        }
        return baseWebFragment;
    }

    private BaseWebFragment createBookmarkFragment() {
        // Passes this fragment's log bundle and the host's jump and delete listeners on to the
        // bookmark page.
        return BookmarkTabFragment.newInstance(book, getLogBundle(), jumpListener, deleteListener);
    }

    public interface OnViewPagerReadyListener {
        void onViewPagerReady(ViewPager viewPager);
    }

}
