/*
 * Search screen for VIP books that switches between a BrowserFragment showing the VIP library page
 * and a SearchBookFragment listing results for the typed keyword. The two fragments sit in
 * separate containers and are hidden or shown through currentFragment, which names the one last
 * shown. A search starts from the submit button or an editor action. The screen returns to the
 * browser when the field becomes empty, either through typing or through the clear button.
 */
package com.alnedex.hmreader.app.biz.user.vip.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchBookFragment;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.AppUrls;

public class VipBookLibActivity extends HMBaseActivity implements TextView.OnEditorActionListener {

    private SearchBookFragment searchFragment;
    private BrowserFragment browserFragment;
    /**
     * Whichever of the two fragments was shown last; it is hidden at the start of each switch.
     */
    private BaseFragment2 currentFragment;
    private FragmentManager fragmentManager;
    private EditText searchEdit;
    private ImageView clearButton;
    private View submitButton;

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, VipBookLibActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_book_lib);

        fragmentManager = getSupportFragmentManager();
        bindViews();

        showBrowser();
    }

    /**
     * Runs on every text change. Once the trimmed text is empty it returns to the library page, so
     * deleting the keyword by hand works like the clear button.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyword = searchEdit.getText().toString().trim();
            if (StringUtils.isEmpty(keyword)) {
                hideSoftKeyboard();
                showBrowser();
            }
        }
    };

    private void bindViews() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setSingleLine(true);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.requestFocus();
        searchEdit.setHint("搜索会员免费书籍");

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        clearButton = (ImageView) findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                finish();
            }
        });
    }

    /**
     * Blank input after trimming shows a toast and keeps the current fragment. Otherwise the
     * keyboard is hidden before the results fragment takes over.
     */
    public void doSearch() {
        String keyword = searchEdit.getText().toString().trim();
        if (StringUtils.isBlank(keyword)) {
            showToast(getString(R.string.search_null_alert));
            return;
        }
        hideSoftKeyboard();
        showSearchResult(keyword);
    }

    private void clearSearch() {
        // Setting empty text also fires searchWatcher, which hides the keyboard and shows the
        // browser before the two calls below run.
        searchEdit.setText("");
        hideSoftKeyboard();
        showBrowser();
    }

    private void showBrowser() {
        // The browser fragment is created and added only on the first call, from onCreate. Later
        // calls just show it again, so it is not rebuilt.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        if (browserFragment != null) {
            ft.show(browserFragment);
            ft.commit();
        } else {
            browserFragment = BrowserFragment.newInstance("", AppUrls.getVipBookLibUrl(), getLogBundle());
            ft.add(R.id.fragment, browserFragment).commit();
        }
        currentFragment = browserFragment;
    }

    private void showSearchResult(String keyword) {
        // A new SearchBookFragment is created for every search; the previous one is removed.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // If the current fragment is the old search fragment, it is both hidden and removed within
        // this one transaction.
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (searchFragment != null) {
            ft.remove(searchFragment);
            searchFragment = null;
        }
        searchFragment = SearchBookFragment.newInstance(keyword, 1, 0, "1", getLogBundle(),
                getPagePath());
        ft.add(R.id.fragment_search, searchFragment);
        ft.commit();
        currentFragment = searchFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action, including Enter on key down, runs a search; returning true consumes the event.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            // Key-up and other non-down events are consumed without searching, so one Enter press
            // gives one search. A null event, as sent by the keyboard's action button, does
            // search.
            return true;
        }
        doSearch();
        return true;
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_VIP_BOOK_LIB";
    }

    @Override
    public String getStatisticsPageTitle() {
        return "VIP书库";
    }
}
