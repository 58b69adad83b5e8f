/*
 * The About screen that the start methods actually launch. It binds AboutActivity's view fields
 * and click handlers once the layout is set, then runs setView. onCreate makes this instance's
 * notifier current while initFromBundle registers the activity as a listener, restores the
 * previous notifier, and then calls setContentView. Every setContentView override fires
 * notifyViewChanged, so onViewChanged runs only after the views exist. IntentBuilder launches this
 * screen from a Context or from either kind of fragment.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_
    extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * A notifier per instance. The listener registration in initFromBundle lands here only because
     * this notifier is current at that moment.
     */
    private final OnViewChangedNotifier holder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is required. Swapping the notifier in before initFromBundle routes the
        // registration to holder. Restoring the previous notifier afterwards leaves any enclosing
        // binding undisturbed.
        OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(holder);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHolder);
        // The layout is set after super.onCreate, and its notification then triggers onViewChanged
        // and setView.
        setContentView(R.layout.activity_about);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void initFromBundle(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every content change notifies holder, so replacing the content rebinds the fields,
     * re-attaches the listeners and runs setView again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        holder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        holder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        holder.notifyViewChanged(this);
    }

    public static AboutActivity_.IntentBuilder intent(Context context) {
        return new AboutActivity_.IntentBuilder(context);
    }

    public static AboutActivity_.IntentBuilder intent(Fragment supportFragment) {
        return new AboutActivity_.IntentBuilder(supportFragment);
    }

    public static AboutActivity_.IntentBuilder intent(android.support.v4.app.Fragment fragment) {
        return new AboutActivity_.IntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        versionText = ((TextView) hasViews.internalFindViewById(R.id.appVersion));
        updateMsgText = ((TextView) hasViews.internalFindViewById(R.id.check_update_notification));
        updateFlag = ((TextView) hasViews.internalFindViewById(R.id.update_flag));
        contactInfo = ((TextView) hasViews.internalFindViewById(R.id.contact_information));
        contactPhone = ((TextView) hasViews.internalFindViewById(R.id.contact_phone_information));
        checkUpdateView = ((LinearLayout) hasViews.internalFindViewById(R.id.check_update_view));
        contactQqLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.show_contact_qq));
        contactPhoneLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.show_contact_phone));
        contactWechatLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.show_contact_wechat));
        divider1 = hasViews.internalFindViewById(R.id.halving_line_1);
        divider2 = hasViews.internalFindViewById(R.id.halving_line_2);
        divider3 = hasViews.internalFindViewById(R.id.halving_line_3);
        feedbackLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.show_feedback_layout));
        View view_right_declaration = hasViews.internalFindViewById(R.id.right_declaration);
        View view_logo = hasViews.internalFindViewById(R.id.logo);
        if (checkUpdateView!= null) {
            checkUpdateView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.clickUpdate();
                }

            });
        }
        if (contactQqLayout!= null) {
            contactQqLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.clickCopyQQ();
                }

            });
        }
        if (contactPhoneLayout!= null) {
            contactPhoneLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.clickCallContact();
                }

            });
        }
        if (contactWechatLayout!= null) {
            contactWechatLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.clickWechatContact();
                }

            });
        }
        if (view_right_declaration!= null) {
            view_right_declaration.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.onClickRightDeclare();
                }

            });
        }
        if (view_logo!= null) {
            view_logo.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    AboutActivity_.this.onClickLogo();
                    return true;
                }

            });
        }
        // Called last, so setView sees every field already bound.
        setView();
    }

    /**
     * Keeps the starting fragment, if there is one, so a result is delivered back to that fragment
     * rather than to its activity.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<AboutActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, AboutActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            this.supportFragment = fragment;
        }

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
