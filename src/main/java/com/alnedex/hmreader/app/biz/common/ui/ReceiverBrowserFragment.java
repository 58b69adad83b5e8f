/*
 * Extends BrowserFragment with argument parsing, view binding, and three broadcast receivers,
 * following the AndroidAnnotations notifier pattern. onCreate temporarily installs its own
 * notifier, reads the arguments and fills the intent filters before calling super.onCreate, and
 * then registers the receivers. Download-complete and login-success use LocalBroadcastManager;
 * package-added uses the activity's global registration. onCreateView keeps the root view so that
 * internalFindViewById can resolve ids. onViewCreated then fires onViewChanged, which binds the
 * inherited view fields and click handlers and finally calls setView. onDestroyView drops the view
 * references, and onDestroy unregisters all three receivers, each through the mechanism that
 * registered it.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceiverBrowserFragment extends com.alnedex.hmreader.app.biz.common.ui.BrowserFragment implements HasViews, OnViewChangedListener {

    private View contentView;

    private final IntentFilter downloadFilter = new IntentFilter();
    /**
     * Forwards each download-complete intent to the inherited reportDownloadSuccessEvent.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ReceiverBrowserFragment.this.reportDownloadSuccessEvent(intent);
        }

    };

    private final IntentFilter installFilter = new IntentFilter();
    /**
     * Receives system package-added broadcasts and passes the intent to the inherited
     * reportInstallSuccessEvent.
     */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ReceiverBrowserFragment.this.reportInstallSuccessEvent(intent);
        }

    };

    private final IntentFilter loginFilter = new IntentFilter();
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ReceiverBrowserFragment.this.loginSuccess();
        }

    };
    /**
     * Collects the listener that initFilters registers; onViewCreated notifies it once the view
     * exists.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registerOnViewChangedListener call inside initFilters register
        // on this fragment's own notifier. The previous notifier is restored on the last line of
        // the method.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        // Runs before super.onCreate, so the argument-derived fields and the filters are already
        // set when the base class's onCreate runs.
        initFilters(savedInstanceState);
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, downloadFilter);
        // Package-added is a system broadcast, so it needs the activity's global registration; a
        // local one would never receive it. It must be unregistered the same way in onDestroy.
        getActivity().registerReceiver(installReceiver, installFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, loginFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView has cleared the root.
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the base class's view when it provides one and inflates fragment_browser only when
        // it returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_browser, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these keeps the destroyed view tree from being held. Lookups return null until
        // the next onCreateView.
        contentView = null;
        titleBar = null;
        btnBack = null;
        titleView = null;
        swipeRefreshLayout = null;
    }

    private void initFilters(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        downloadFilter.addAction("com.alnedex.hmread.ACTION_DOWNLOAD_COMPLETE");
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added intents carry a package: data URI, and a filter with no data scheme would
        // not match them.
        installFilter.addDataScheme("package");
        loginFilter.addAction("com.iflytek.ggread.action.LOGIN_SUCCESS");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below with this fragment as the source of views.
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id. Only the error view and the back
        // button are null-checked before use.
        titleBar = (ViewGroup) hasViews.internalFindViewById(R.id.actionbar);
        btnBack = hasViews.internalFindViewById(R.id.btn_back);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        swipeRefreshLayout = (PullToRefreshProgressWebView) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        View view_error = hasViews.internalFindViewById(R.id.error);
        if (view_error != null) {
            view_error.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReceiverBrowserFragment.this.clickError();
                }

            });
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReceiverBrowserFragment.this.goBack();
                }

            });
        }
        // Runs last, so the inherited setView sees every view field already bound.
        setView();
    }

    private void readArguments() {
        // Each field is written only when its key is present, so missing keys leave the base
        // class's values unchanged; a null bundle changes nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("statistics")) {
                statisticsPageName = bundle.getString("statistics");
            }
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
            if (bundle.containsKey("show_toolbar")) {
                showToolBar = bundle.getBoolean("show_toolbar");
            }
            if (bundle.containsKey("bookRecommendation")) {
                bookRecommendation = (BookRecommendation) bundle.getParcelable("bookRecommendation");
            }
            if (bundle.containsKey("id")) {
                id = bundle.getString("id");
            }
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        getActivity().unregisterReceiver(installReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

}
