/*
 * MainActivity subclass that fills MainActivity's view fields once a layout is set. onCreate swaps
 * in this activity's own notifier while super.onCreate runs, so the listener registered there
 * attaches to viewInjector; it then restores the previous notifier and sets activity_main. Each
 * setContentView overload calls notifyViewChanged, which calls onViewChanged to look up the views
 * by id. IntentBuilder launches MainActivity_ from a Context, a platform Fragment or a support
 * Fragment.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends com.alnedex.hmreader.app.biz.common.ui.MainActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaced, so the previous one can be put back
        // once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        readMessageFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored, so the lookup goes through
        // viewInjector, whose listener is this activity.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void readMessageFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * The setContentView overloads call notifyViewChanged, so the fields are filled again whenever
     * the content view is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewInjector.notifyViewChanged(this);
    }

    public static MainActivity_.IntentBuilder intent(Context context) {
        return new MainActivity_.IntentBuilder(context);
    }

    public static MainActivity_.IntentBuilder intent(Fragment supportFragment) {
        return new MainActivity_.IntentBuilder(supportFragment);
    }

    public static MainActivity_.IntentBuilder intent(android.support.v4.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are set from whatever the current layout holds. An id that is absent gives null,
        // and a view of another type throws ClassCastException at the cast.
        this.splashContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_splash));
        this.tabLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.tabLayout));
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.splashImage = ((ImageView) hasViews.internalFindViewById(R.id.splash_large));
        this.tabGuideView = hasViews.internalFindViewById(R.id.user_voice_guide);
        this.viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.fragment_viewpager));
        this.h5Container = ((FrameLayout) hasViews.internalFindViewById(R.id.h5root_view));
    }

    /**
     * Builds the launch intent for MainActivity_ and starts it from whichever host was supplied.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            supportFragment = fragment;
        }

        /**
         * Starts from the support fragment first, then the platform fragment, then an Activity
         * context. Any other context gets a plain startActivity, and no result is ever delivered.
         * The support fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
