/*
 * Adds AndroidAnnotations view binding, extra injection and an intent builder to
 * ErrorCorrectionActivity. During onCreate it makes its own OnViewChangedNotifier the current one
 * so it can register itself, and it reads the "type" extra. It then runs the parent onCreate,
 * restores the previous notifier and sets the layout. Every setContentView overload fires the
 * notifier, whose onViewChanged callback looks up the views, wires list clicks and calls
 * afterViews. IntentBuilder starts the activity from a Context, a platform Fragment or a support
 * Fragment.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.lab.widget.NoScrollListView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ErrorCorrectionActivity_ extends ErrorCorrectionActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Intent extra key that injectExtras_ copies into the inherited type field.
     */
    public static final String TYPE_EXTRA = "type";
    /**
     * Owned by this instance; it holds the listener registered in initInjection and is fired by
     * each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap initInjection because registerOnViewChangedListener adds to whichever
        // notifier is current; registering outside it would attach the listener to another
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps other registrations on their own notifier. The
        // layout is set only after the parent onCreate has run, so afterViews follows it.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_error_correction);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for ids missing from the current layout, which is why listView is
        // null-checked below.
        return findViewById(id);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each notification rebinds every field, so replacing the content view refreshes the
        // references and runs afterViews again.
        contentScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.content));
        listView = ((NoScrollListView) hasViews.internalFindViewById(android.R.id.list));
        contentEditText = ((EditText) hasViews.internalFindViewById(R.id.edt_content));
        contactEditText = ((EditText) hasViews.internalFindViewById(R.id.feedback_edt_contact));
        inputTextNumView = ((TextView) hasViews.internalFindViewById(R.id.tv_input_text_num));
        contactUsView = ((TextView) hasViews.internalFindViewById(R.id.contact_us));
        contactPhoneInfoView = ((TextView) hasViews.internalFindViewById(R.id.contact_phone_information));
        contactTypeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.contact_type_layout));
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is forwarded; parent, view and id are dropped.
                    ErrorCorrectionActivity_.this.onListItemClick(position);
                }
            });
        }
        // Called last so afterViews sees every field above already bound and the extras already
        // injected.
        afterViews();
    }

    /**
     * When the extras lack the key, type keeps its current value instead of being reset.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = (int) extras_.getInt(TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras lets a newly set intent update type; the views are not rebound.
        injectExtras_();
    }

    public static ErrorCorrectionActivity_.IntentBuilder intent(Context context) {
        return new ErrorCorrectionActivity_.IntentBuilder(context);
    }

    public static ErrorCorrectionActivity_.IntentBuilder intent(Fragment fragment) {
        return new ErrorCorrectionActivity_.IntentBuilder(fragment);
    }

    public static ErrorCorrectionActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new ErrorCorrectionActivity_.IntentBuilder(supportFragment);
    }

    /**
     * Keeps whichever fragment it was created from, so startForResult can route the result back to
     * that fragment.
     */
    public static class IntentBuilder
            extends ActivityIntentBuilder<ErrorCorrectionActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ErrorCorrectionActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), ErrorCorrectionActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ErrorCorrectionActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Routing order is support fragment, then platform fragment, then an activity context.
            // Any other context falls back to startActivity, which drops requestCode so no result
            // comes back. The support-fragment path does not pass lastOptions.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }
    }
}
