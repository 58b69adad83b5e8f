/*
 * Extends HMWebViewActivity to copy title, url, statistics and id extras into fields, then call
 * setView when the layout is set. The notifier swap in onCreate registers this object before
 * super.onCreate, and each setContentView overload notifies it. IntentBuilder puts the same extra
 * keys into an intent and starts this activity from a context, a framework fragment or a support
 * fragment.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills HMWebViewActivity's extras, then calls setView once the layout is set.
 */
public final class HMWebViewActivity_ extends HMWebViewActivity implements HasViews, OnViewChangedListener {

    public static final String TITLE_EXTRA = "title";
    public static final String URL_EXTRA = "url";
    public static final String STATISTICS_EXTRA = "statistics";
    public static final String ID_EXTRA = "id";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_, since the listener is registered on whichever notifier is
        // current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees the extras in its
        // fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; this triggers onViewChanged and so setView.
        setContentView(R.layout.activity_hm_webview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong type fails with ClassCastException where the result
        // is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the parent set the layout, so setView can find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * One factory per kind of starter; the fragment ones let a result come back to that fragment.
     */
    public static HMWebViewActivity_.IntentBuilder intent(Context context) {
        return new HMWebViewActivity_.IntentBuilder(context);
    }

    public static HMWebViewActivity_.IntentBuilder intent(Fragment fragment) {
        return new HMWebViewActivity_.IntentBuilder(fragment);
    }

    public static HMWebViewActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new HMWebViewActivity_.IntentBuilder(supportFragment);
    }

    /** Extras that are absent leave the fields at their defaults. */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A key present with a null value still sets the field to null; only a missing key
            // keeps the default.
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(URL_EXTRA)) {
                this.url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(STATISTICS_EXTRA)) {
                this.statistics = extras_.getString(STATISTICS_EXTRA);
            }
            if (extras_.containsKey(ID_EXTRA)) {
                this.id = extras_.getString(ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Fields are refreshed from the new intent, but setView is not run again, so views keep
        // the old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No view fields are bound here; setView gets all it needs from the layout itself.
        setView();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<HMWebViewActivity_.IntentBuilder> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder(Context context) {
            super(context, HMWebViewActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment should be attached
            // when the builder is made.
            super(fragment.getActivity(), HMWebViewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HMWebViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // This overload takes no options, so any options set on the builder are not used
                // on this branch.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // A context that is not an Activity cannot get a result, so requestCode is dropped
                // and the activity is only started.
                context.startActivity(intent, lastOptions);
            }
            // Returned so the caller can chain a step after the start, bound to the same context.
            return new PostActivityStarter(context);
        }

        public HMWebViewActivity_.IntentBuilder title(String title) {
            // Uses the same key that injectExtras_ reads; returns the builder so calls can be
            // chained.
            return super.extra(TITLE_EXTRA, title);
        }

        public HMWebViewActivity_.IntentBuilder url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        public HMWebViewActivity_.IntentBuilder statistics(String statistics) {
            return super.extra(STATISTICS_EXTRA, statistics);
        }

        public HMWebViewActivity_.IntentBuilder id(String id) {
            return super.extra(ID_EXTRA, id);
        }
    }
}
