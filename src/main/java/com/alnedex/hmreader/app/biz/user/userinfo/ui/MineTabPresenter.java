/*
 * Handles the tab's actions: user info, four menu entries, settings, the user's voice list, voice
 * training and the sharing that follows it. Actions needing an account check login first and, when
 * login returns RESULT_OK, refresh the view or call themselves again. A finished training leads to
 * checkRecentVoice, which queries the voice for the last saved task and offers a dialog whose
 * button starts shareVoiceBatch; a completed share is reported and its result shown, with an
 * option to share again. Wherever login or training starts, the context must be an
 * HMThemeBaseActivity, since it is cast to that type.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.anchor.helper.ShareReportHelper;
import com.alnedex.hmreader.app.biz.book.anchor.ui.HMUserVoiceDialog;
import com.alnedex.hmreader.app.biz.book.anchor.ui.myvoice.TssqMyVoiceListActivity;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.common.ui.TssqSettingActivity;
import com.alnedex.hmreader.app.biz.config.AppUrls;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainCallback;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReportItem;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.app.biz.keepvoice.stats.KeepVoiceStats;
import com.alnedex.hmreader.app.biz.keepvoice.ui.TrainVoiceActivity;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.player.VideoPlayerActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class MineTabPresenter extends BasePresenter<MineTabFragment> {

    /**
     * Used to start screens and read resources and configuration; the voice and share callbacks
     * reach it only through a WeakReference.
     */
    private Context context;

    public MineTabPresenter(Context context, MineTabFragment view) {
        this.context = context;
        this.attachView(view);
    }

    public void onUserInfoClick() {
        // A logged-in user goes straight to the information screen; otherwise a successful login
        // only refreshes the view's user info, without then opening the screen.
        if (UserManager.getUserModule().isLogin()) {
            MineInformationActivity.start(context);
        } else {
            UserManager.getUserModule().login(((HMThemeBaseActivity) context), null, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        getView().refreshUserInfo();
                    }
                }
            }, false);
        }
    }

    public void onMenuItemClick(MineMenuItem item) {
        // Type codes 1 to 4 map to the video tip, the voice clone guide page, app sharing and the
        // QQ group; any other code does nothing.
        switch (item.type) {
            // usage tip video
            case 1:
                openVideoTip();
                break;
            // voice clone guide
            case 2:
                KeepVoiceStats.onCloneGuideClick();
                HMWebViewActivity.start(context, "复刻攻略", AppUrls.getVoiceGuideUrl());
                break;
            // share the app
            case 3:
                shareApp();
                break;
            // join the QQ group
            case 4:
                joinQQGroup();
                break;
            default:
                break;
        }
    }

    private void openVideoTip() {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videourl", ConfigManager.getInstance().getVideoUseTipUrl(context));
        intent.putExtra("videotitle", context.getString(R.string.video_use_title));
        context.startActivity(intent);
    }

    private void shareApp() {
        // If not logged in, a successful login makes the method call itself again, which then
        // takes the share branch; a cancelled login ends the flow with nothing shown.
        if (!UserManager.getUserModule().isLogin()) {
            UserManager.getUserModule().login(((HMThemeBaseActivity) context), null, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        shareApp();
                    }
                }
            }, false);
        } else {
            // Cancel and error are ignored; only the channel choice and a completed share are
            // recorded, each with fixed codes.
            KeepVoiceStats.onShareAppClick(false);
            UserManager.getShareModule().shareImage(context, new ShareCallback() {
                @Override
                public void onChannelSelected(int type) {
                    KeepVoiceStats.onShareChannelSelected("1", String.valueOf(type));
                }

                @Override
                public void onCancel(String content, int type) {

                }

                @Override
                public void onComplete(String content, int type, HashMap<String, Object> extras) {
                    KeepVoiceStats.onShareSuccess("3", String.valueOf(content));
                }

                @Override
                public void onError(String content, int type, Throwable throwable) {

                }
            });
        }
    }

    private void joinQQGroup() {
        String qqGroupKey = ConfigManager.getQqGroupKey(context);
        // An empty configured key falls back to the built-in string resource.
        if (StringUtils.isEmpty(qqGroupKey)) {
            qqGroupKey = context.getString(R.string.join_qq_group_key);
        }
        boolean joinSuccess = IflyHelper.joinQQGroup(context, qqGroupKey);
        // When joining fails, the contact information is copied to the clipboard and a toast tells
        // the user.
        if (!joinSuccess) {
            copyContactInfo();
        }
    }

    private void copyContactInfo() {
        IflyHelper.copyText(context, context.getString(R.string.about_contact_information));
        this.getView().showToast(R.string.copy_contact_qq);
    }

    public void openTssqSetting() {
        Intent intent = new Intent(context, TssqSettingActivity.class);
        context.startActivity(intent);
    }

    public void showMyVoice() {
        KeepVoiceStats.onMyVoiceClick();
        // Same retry pattern as shareApp, but the click is counted before the login check, so a
        // login followed by the retry counts it twice.
        if (!UserManager.getUserModule().isLogin()) {
            UserManager.getUserModule().login(((HMThemeBaseActivity) context), null, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK)
                        showMyVoice();
                }
            }, false);
        } else {
            TssqMyVoiceListActivity.showMyVoice(context, getView().getLogBundle());
        }
    }

    public void startVoiceTrain() {
        IKeepVoiceModule iKeepVoiceModule = UserManager.getKeepVoiceModule();
        HashMap<String, String> params = new HashMap<>();
        params.put("d_from", "2");
        iKeepVoiceModule.startTrain((HMThemeBaseActivity) context, new VoiceTrainCallback() {
            @Override
            public void onStart() {
            }

            // A successful training is followed by a lookup of the newest voice; start and error
            // are ignored.
            @Override
            public void onSuccess(VoiceTrainTask task) {
                MineTabPresenter.this.checkRecentVoice();
            }

            @Override
            public void onError(String taskId, String errorCode) {
            }

            @Override
            public void onCancel() {
                // On cancel, the lookup runs only in debug builds.
                if (IflyHelper.isDebug()) {
                    MineTabPresenter.this.checkRecentVoice();
                }
            }
        }, params);
    }

    private void checkRecentVoice() {
        // The saved task id and current user id are captured as finals because the callbacks below
        // read them after the query completes.
        final String taskId = TrainVoiceActivity.getRecentTaskId();
        final String userId = UserManager.getUserModule().getUserId();
        Logging.d("MineTabPresenter", "留声分享 保存的recentTaskId:" + taskId);
        // Weak, so the pending query does not keep the context reachable; get() is read only when
        // the dialog is built.
        final WeakReference contextRef = new WeakReference(this.context);
        // No observeOn is applied here, so the callbacks run on whichever thread the query emits
        // on.
        UserManager.getKeepVoiceModule().queryUserVoiceByTaskId(userId, taskId).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // The raw Consumer receives Object, so the value is cast to DTO and handed to a
                // typed helper.
                handleResult((DTO) o);
            }

            public void handleResult(DTO<HMUserVoice> queryResult) throws Exception {
                if (queryResult.success()) {
                    final HMUserVoice data = queryResult.data;
                    Logging.i("MineTabPresenter", "留声分享  获取到的taskId:" + data.taskId);
                    // The dialog appears only when the returned voice belongs to the saved task; a
                    // different task id is dropped without logging, and the dialog's button shares
                    // that voice's batch.
                    if (taskId.equals(data.taskId)) {
                        new HMUserVoiceDialog((Context) contextRef.get(), data, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MineTabPresenter.this.shareVoiceBatch(userId, data.batchId);
                            }
                        }).show();
                    }
                } else {
                    Logging.e("MineTabPresenter", "留声分享 查询个人主播信息失败 : " + queryResult.message);
                }

            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Query failures are only logged; the throwable itself is not included.
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) throws Exception {
                Logging.e("MineTabPresenter", "留声分享 查询个人主播信息失败");
            }
        });
    }

    /**
     * Shares an image, then on completion reports the share for userId and batchId and shows the
     * returned report; its share-again action calls this method again with the same ids, so the
     * cycle repeats as long as the user keeps choosing it.
     */
    private void shareVoiceBatch(final String userId, final String batchId) {
        KeepVoiceStats.onVoiceShareClick();
        IShareModule shareModule = UserManager.getShareModule();
        // Weak for the same reason as in checkRecentVoice: the report dialog is built later from
        // whatever context is still reachable.
        final WeakReference contextRef = new WeakReference(this.context);
        shareModule.shareImage(this.context, new ShareCallback() {
            @Override
            public void onCancel(String content, int type) {
            }

            @Override
            public void onComplete(String content, int type, HashMap<String, Object> extras) {
                KeepVoiceStats.onShareSuccess("2", String.valueOf(content));
                // The report result is moved to the main thread because handling it builds and
                // shows a dialog.
                UserManager.getKeepVoiceModule().getUserVoiceModel().reportVoiceShare(userId, batchId)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleResult((DTO) o);
                    }

                    public void handleResult(DTO<ShareReportItem> shareReportResult) throws Exception {
                        // A failed report logs its error type, return code and message and shows
                        // nothing.
                        if (shareReportResult.success()) {
                            ShareReportHelper.showShareReport((Context) contextRef.get(), shareReportResult.data.shareReport, new ShareReportHelper.ShareReportCallback() {
                                @Override
                                public void onShareAgain() {
                                    MineTabPresenter.this.shareVoiceBatch(userId, batchId);
                                }
                            });
                        } else {
                            Logging.e("MineTabPresenter", "加速失败: " + shareReportResult.errorType + ", code=" + shareReportResult.returnCode + ", desc=" + shareReportResult.message);
                        }

                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        Logging.e("MineTabPresenter", "加速异常", throwable);
                    }
                });
            }

            @Override
            public void onError(String content, int type, Throwable throwable) {
            }

            @Override
            public void onChannelSelected(int type) {
                Logging.i("jiawen", "jiawen type = " + type);
                KeepVoiceStats.onShareChannelSelected("1", String.valueOf(type));
            }
        });
    }
}
