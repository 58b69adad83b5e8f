/*
 * Extends FeedBackActivity to copy its intent extras into fields and bind its views. During
 * onCreate its own notifier replaces the shared one, so the registration in init_ lands on it; the
 * previous notifier is restored after super.onCreate. Each setContentView overload then notifies,
 * which runs onViewChanged: the seven view fields are looked up by id and setView is called.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills FeedBackActivity's extras and view fields, then calls setView once the
 * views exist.
 */
public final class FeedBackActivity_ extends FeedBackActivity implements HasViews, OnViewChangedListener {

    public static final String HINT_EXTRA = "content";
    public static final String FROM_EXTRA = "from";
    public static final String SHOW_CONTACT_EXTRA = "show.contact";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_, since registerOnViewChangedListener adds to whichever notifier
        // is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the hint, from and showContact fields already hold the
        // extras when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; this call triggers onViewChanged and so setView,
        // which therefore runs after super.onCreate with the extras in place.
        setContentView(R.layout.activity_feedback);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong type shows up as ClassCastException where the result
        // is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has set the layout, so lookups in onViewChanged find the
        // new views.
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

    /** Extras that are absent leave the fields at their defaults. */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A key present with a null value still sets the field to null; only a missing key
            // keeps the default.
            if (extras_.containsKey(HINT_EXTRA)) {
                this.hint = extras_.getString(HINT_EXTRA);
            }
            if (extras_.containsKey(FROM_EXTRA)) {
                this.from = extras_.getString(FROM_EXTRA);
            }
            if (extras_.containsKey(SHOW_CONTACT_EXTRA)) {
                this.showContact = extras_.getBoolean(SHOW_CONTACT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again from the new intent, but views are not rebound and setView is not
        // called again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id missing from the layout, and the field then stays
        // null.
        this.contentEdit = ((EditText) hasViews.internalFindViewById(R.id.feedback_content));
        this.contactEdit = ((EditText) hasViews.internalFindViewById(R.id.feedback_contact));
        this.countText = ((TextView) hasViews.internalFindViewById(R.id.feedback_count));
        this.wechatText = ((TextView) hasViews.internalFindViewById(R.id.feedback_wechat));
        this.qqText = ((TextView) hasViews.internalFindViewById(R.id.feedback_qq));
        this.phoneText = ((TextView) hasViews.internalFindViewById(R.id.feedback_phone));
        this.contactLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.feedback_contact_layout));
        // Called only after all seven fields are set, so setView can use any of them.
        setView();
    }
}
