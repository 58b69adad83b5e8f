/*
 * Lists the user's self-made voices as anchors, using its own layout. It attaches a make-voice
 * action to the empty view and a login action to the login view, and forwards reloads to the host
 * callback.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.biz.UserManager;

public class MadeByMyselfAnchorFragment extends AnchorListFragment{

    /**
     * The callback goes straight into the field, not into arguments.
     */
    public static MadeByMyselfAnchorFragment newInstance(AnchorListCallback callback) {
        MadeByMyselfAnchorFragment fragment = new MadeByMyselfAnchorFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice_made_by_myself;
    }

    @Override
    public void showEmptyView() {
        // The listener is attached after the base class inflates the view, and every call replaces
        // the previous one.
        super.showEmptyView();
        if (emptyView != null) {
            View makeVoiceBtn = emptyView.findViewById(R.id.btn_make);
            if (makeVoiceBtn != null) {
                makeVoiceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            // The host is notified first, then voice training starts; the host
                            // activity must be an HMThemeBaseActivity for the cast.
                            callback.onMakeVoiceClicked(MadeByMyselfAnchorFragment.this);
                        }
                        UserManager.getKeepVoiceModule().startTrain((HMThemeBaseActivity) getActivity(), null, null);
                        BaseStatistics.trackEvent("FT07044");
                    }
                });
            }
        }
    }

    @Override
    public void showLoginView() {
        super.showLoginView();
        if (loginView != null) {
            View loginBtn = loginView.findViewById(R.id.btn_login);
            if (loginBtn != null) {
                loginBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserManager.getUserModule().login((HMThemeBaseActivity) getActivity(), null, new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                // Only RESULT_OK hides the login view and notifies the host; any
                                // other result leaves it showing.
                                if (resultCode == Activity.RESULT_OK) {
                                    hideLoginView();
                                    if (callback != null) {
                                        callback.onLoginSucceeded(MadeByMyselfAnchorFragment.this);
                                    }
                                }
                            }
                        }, false);
                    }
                });
            }
        }
    }

    @Override
    protected void onDataReloaded() {
        super.onDataReloaded();
        // The base reload runs first, then the host is asked to fetch the data again.
        if (callback != null) {
            callback.onReloadRequested(this);
        }
    }
}
