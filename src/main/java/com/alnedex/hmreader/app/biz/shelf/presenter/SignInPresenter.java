/*
 * Runs the daily sign-in on the shelf screen and reports the outcome to a SignInView. With a
 * network connection it first reuses a success stored in preferences for the current day.
 * Otherwise it needs an OppAct from OppContentRepository and requests that act's status together
 * with the device id. The keys is_signin, signin_success_text and signin_time carry the cached
 * result between calls and are written only from a server reply.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import android.content.Context;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.oppact.data.OppActStatusRequest;
import com.alnedex.hmreader.app.biz.oppact.repository.OppContentRepository;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActStatus;
import com.alnedex.hmreader.app.biz.oppact.listener.OppActStatusListener;
import com.alnedex.hmreader.app.biz.shelf.stat.ShelfStatistics;

public class SignInPresenter extends BasePresenter<SignInPresenter.SignInView> {

    public void signIn(final Context context) {
        // Connectivity is checked first, so without a network the view shows unavailable even when
        // a same-day success is stored.
        if (IflyHelper.isConnectNetwork(HMApp.getApp())) {//网络通畅
            boolean is_signed = PreferenceUtils.getInstance().getBoolean("is_signin");
            String successText = PreferenceUtils.getInstance().getString("signin_success_text");
            long signedTime = PreferenceUtils.getInstance().getLong("signin_time", 0);
            long nowTime = System.currentTimeMillis();
            final OppAct oppAct = new OppContentRepository().getOppAct(context);
            // The cache counts only when the flag is set, the text is not blank and signin_time
            // falls on the same day as now; a success stored this morning is shown again this
            // evening without a request.
            if (is_signed && !StringUtils.isBlank(successText) && DateTimeUtil.isSameDay(nowTime, signedTime)) {
                SignInView view = getView();
                if (view != null) {
                    view.showSignInSuccess(successText);
                }
            } else if (oppAct == null) {
                SignInView view = getView();
                if (view != null) {
                    view.showSignInUnavailable();
                }
            } else {
                // posId is set before the request, so the act later passed to reportOppShow
                // carries 1.
                oppAct.posId = 1;
                OppActStatusRequest oppActStatusRequest = new OppActStatusRequest(
                        new OppActStatusListener() {
                            @Override
                            public void onResult(OppActStatus oppActStatus) {
                                // A null status counts as unavailable and is not reported; any
                                // non-null status is reported before its code is read.
                                if (oppActStatus != null) {
                                    ShelfStatistics.reportOppShow(oppAct);
                                    // Status 1 is the failure case and clears the flag without
                                    // touching the stored text or time; any other status is
                                    // success and stores the flag, the description and the current
                                    // time.
                                    if (oppActStatus.status == 1) {
                                        SignInView view = getView();
                                        if (view != null) {
                                            view.showSignInFailure(oppActStatus.description);
                                        }
                                        PreferenceUtils.getInstance().putBoolean("is_signin", false);
                                    } else {
                                        SignInView view = getView();
                                        if (view != null) {
                                            view.showSignInSuccess(oppActStatus.description);
                                        }
                                        PreferenceUtils.getInstance().putBoolean("is_signin", true);
                                        PreferenceUtils.getInstance().putString("signin_success_text", oppActStatus.description);
                                        PreferenceUtils.getInstance().putLong("signin_time", System.currentTimeMillis());
                                    }
                                } else {
                                    SignInView view = getView();
                                    if (view != null) {
                                        view.showSignInUnavailable();
                                    }
                                }
                            }

                            @Override
                            public void onError(IflyException iflyException) {
                                SignInView view = getView();
                                if (view != null) {
                                    view.showSignInUnavailable();
                                }
                            }
                        });
                oppActStatusRequest.request(oppAct.id, IflyHelper.getDeviceId(context));
            }
        } else { // 网络不给力
            SignInView view = getView();
            if (view != null) {
                view.showSignInUnavailable();
            }
        }
    }

    public interface SignInView {
        void showSignInUnavailable();

        void showSignInFailure(String errMsg);

        void showSignInSuccess(String msg);
    }
}
