/*
 * Shows the signed-in user's voice items and routes each item action (use, gift share, accelerate
 * share, manage, detail, rename, icon change, delete, voice training) to the share, keep-voice and
 * player modules. Loading goes through AnchorVoicePresenter, whose view callbacks set the state
 * view and build a fresh VoiceListAdapter. A reload runs on a new intent, on resume when a newer
 * instance exists or the user id or phone changed, after phone binding and after a successful
 * training. An icon change spans several calls: editIcon records the item, onActivityResult chains
 * capture or pick into crop, handleCropResult previews the cropped file, and a later submit
 * uploads it before updateVoiceInfo saves name, sex and icon URL. Remote calls are RxJava streams
 * observed on the main thread, so their callbacks update views directly.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.banner.BannerViewPager;
import com.iflytek.lab.widget.dragscroll.ScrollableLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorChecker;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorOperations;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VoiceItem;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.AnchorVoiceAction;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.AnchorVoicePresenter;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.SecondaryAnchorPresenter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AnchorConfig;
import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.keepvoice.UserVoiceModel;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainCallback;
import com.alnedex.hmreader.app.biz.keepvoice.stats.KeepVoiceStats;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReportItem;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.content.ShareContent;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.PhoneBindHelper;
import com.alnedex.hmreader.app.biz.user.domain.UploadAvatar;
import com.alnedex.hmreader.app.biz.user.userinfo.callback.AvatarFileCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.SelectPicDialog;
import com.alnedex.hmreader.common.text.MaxLengthWatcher;
import com.alnedex.hmreader.common.util.ImagePicker;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class MyVoiceActivity extends HMBaseActivity {

    public static final String TAG = "MyVoiceActivity";

    /**
     * Passed with SHARE_INDEX to getListenUrl when givingAnchor builds the gift share link.
     */
    public static final String FROM_TYPE_GIFT = "1";
    public static final String FROM_TYPE_OHTER = "2";
    public static final String SHARE_INDEX = "0";

    // Counts created instances; a newer instance means the list is reloaded on resume
    private static int instanceCount = 0;
    /**
     * Value of instanceCount last seen by this instance; onResume compares it with the counter and
     * then resyncs it.
     */
    private int instanceSnapshot;

    private RecyclerView anchorRecyclerView;
    private View loginTipView;

    /**
     * User voices from the latest successful load, saved to AnchorConfig in onDestroy; still null
     * if no load has succeeded.
     */
    private List<HMUserVoice> voiceList;

    private AnchorVoicePresenter voicePresenter;
    private SecondaryAnchorPresenter anchorPresenter;

    /**
     * Identity captured in loadCurrentUser; checkUserChanged compares the live user against these
     * two fields and updates them.
     */
    private String currentUserId;
    private String currentUserPhone;
    private ScrollableLayout scrollContainer;
    private BannerViewPager bannerPager;
    private ViewGroup bannerIndicatorContainer;
    private View addVoiceButton;

    /**
     * Null until the first successful load, which onLoadError uses to pick its state view;
     * replaced with a new adapter on every successful load.
     */
    private VoiceListAdapter voiceAdapter;

    /**
     * Rename panel, hidden by cancel, by finish with an unchanged name, by a successful update and
     * by back press.
     */
    private LinearLayout editLayout;
    private EditText anchorNameInput;
    /**
     * Kept so the previous watcher can be removed before a new one is added, otherwise each
     * opening of the editor would stack another watcher on the same input.
     */
    private MaxLengthWatcher maxLengthWatcher;
    private TextView cancelEditView;
    private TextView editFinishView;
    private View statusBarView;
    /**
     * Currently shown item menu; dismissMoreMenu sets it back to null.
     */
    private PopupWindow moreMenuPopup;
    private int grayTextColor;
    private int lightGrayTextColor;

    /**
     * True only when pausePlayerForTrain itself paused playback; resumePlayerAfterTrain checks it
     * so training never resumes playback it did not pause.
     */
    private boolean playerPausedForTrain = false;

    /**
     * Item and list position whose icon edit started; -1 means no edit yet, and handleCropResult
     * previews a crop only when both are set.
     */
    private int editPosition = -1;
    private HMUserVoice editingVoice;
    /**
     * The item's icon URL, saved when the name editor opens or an icon edit starts with no crop
     * pending. onIconEditCancel writes it back into the item to undo a previewed crop.
     */
    private String tempIconUrl;
    /**
     * Local path of a cropped icon waiting to be uploaded; non-blank marks a pending crop. It is
     * cleared by onIconEditCancel and by a successful updateVoiceInfo.
     */
    private String uploadedIconPath;

    //头像截取相关
    SelectPicDialog avatarDialog;
    /**
     * Set through the dialog's setFile callback and read by the request 10 branch of
     * onActivityResult, which needs it to be non-null.
     */
    private File captureFile;
    /**
     * Output file returned by ImagePicker.startCrop; handleCropResult passes it to
     * getCropResultPath.
     */
    private File cropFile;

    /**
     * Extras are copied only from a non-null, non-empty bundle, so an empty bundle adds nothing to
     * the intent.
     */
    public static final void showMyVoice(Context context, Bundle logParams) {
        Intent intent = new Intent(context, MyVoiceActivity.class);
        if (logParams != null && !logParams.isEmpty()) {
            intent.putExtras(logParams);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        instanceSnapshot = instanceCount;
        setContentView(R.layout.activity_my_voice);
        initViews();
        loadCurrentUser();
        initPresenter();
        voicePresenter.loadVoices(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (voicePresenter != null) {
            voicePresenter.loadVoices(this);
        }
    }

    /**
     * The phone stays null when there is no user object. Also caches the two text colors that
     * showMoreMenu uses for enabled and greyed entries.
     */
    private void loadCurrentUser() {
        IUserModule userModule = UserManager.getUserModule();
        currentUserId = userModule.getUserId();
        User user = userModule.getUser();
        if (user != null) {
            currentUserPhone = user.getPhoneNum();
        }
        grayTextColor = getResources().getColor(R.color.gray_3);
        lightGrayTextColor = getResources().getColor(R.color.color_999999);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a still signed-out user with null id and
     * phone counts as unchanged. Example: the phone goes from null to a bound number, the call
     * returns true and stores the new phone, so the next call returns false until the user changes
     * again.
     */
    private boolean checkUserChanged(boolean updateIfChanged) {
        IUserModule userModule = UserManager.getUserModule();
        String userId = userModule.getUserId();
        String userPhone = null;
        User user = userModule.getUser();
        if (user != null) {
            userPhone = user.getPhoneNum();
        }
        boolean userChanged = !TextUtils.equals(userId, currentUserId) || !TextUtils.equals(userPhone, currentUserPhone);
        if (userChanged) {
            currentUserId = userId;
            currentUserPhone = userPhone;
        }
        return userChanged;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_myvoice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Links the recycler view to the ScrollableLayout so the outer layout scrolls with the list,
     * starts the banner hidden with a 5000 ms page timer, and attaches the loading and error state
     * views to the list. Cancel only hides the panel and keyboard and leaves any pending icon path
     * as it is.
     */
    private void initViews() {
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        editLayout.setVisibility(View.GONE);
        anchorNameInput = (EditText) findViewById(R.id.anchor_name);
        cancelEditView = (TextView) findViewById(R.id.cancel_edit);
        statusBarView = findViewById(R.id.status_view);
        cancelEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                hideSoftKeyboard();
            }
        });
        editFinishView = (TextView) findViewById(R.id.edit_finish);
        loginTipView = findViewById(R.id.login_tip);
        anchorRecyclerView = (RecyclerView) findViewById(R.id.anchor_list_recycler_view);
        anchorRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        scrollContainer = (ScrollableLayout) findViewById(R.id.scroll_layout);
        bannerPager = (BannerViewPager) findViewById(R.id.banner);
        bannerIndicatorContainer = (ViewGroup) findViewById(R.id.banner_indicator_layout);
        scrollContainer.getHelper().setCurrentScrollableContainer(anchorRecyclerView);
        bannerPager.setVisibility(View.GONE);
        bannerPager.setTimerDelay(5000);
        addVoiceButton = findViewById(R.id.floating_add_voice);
        addVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HMToast.show(MyVoiceActivity.this, "已知问题：尚未实现");
            }
        });
        bannerPager.setIndicatorFactory(new BannerViewPager.IBannerIndicatorFactory() {
            @Override
            public void destroyIndicator() {
                bannerIndicatorContainer.removeAllViews();
                bannerIndicatorContainer.setVisibility(View.GONE);
            }

            @Override
            public void createIndicator(int count) {
                if (count <= 1) {
                    destroyIndicator();
                } else {
                    bannerIndicatorContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < count; i++) {
                    }
                }
            }

            @Override
            public void setCurrentIndicator(int position) {
            }
        });
        initStateView(anchorRecyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLoginTip();
        if (voiceAdapter != null) {
            voiceAdapter.notifyDataSetChanged();
        }
        boolean instanceChanged = instanceSnapshot != instanceCount;
        instanceSnapshot = instanceCount;
        //重新进入此页面时，还要检测用户是否发生变化
        if (voicePresenter != null && (instanceChanged || checkUserChanged(true))) {
            voicePresenter.loadVoices(this);
        }
    }

    /**
     * The tip shows when signed out, or when signed in with no user object or a blank phone. The
     * click listener is set again on every resume; a successful phone bind reloads the list.
     */
    private void refreshLoginTip() {
        if (!UserManager.getUserModule().isLogin()) {
            loginTipView.setVisibility(View.VISIBLE);
        } else {
            User user = UserManager.getUserModule().getUser();
            if (user == null || StringUtils.isBlank(user.getPhoneNum())) {
                loginTipView.setVisibility(View.VISIBLE);
            } else {
                loginTipView.setVisibility(View.GONE);
            }
        }
        loginTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStats.onLoginTipClick();
                PhoneBindHelper.bindPhone(MyVoiceActivity.this, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            reloadData();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void reloadData() {
        if (voicePresenter != null) {
            voicePresenter.loadVoices(this);
        }
    }

    /**
     * Creates and attaches the presenter only once. Loading sets state 1. On error, state 2 is
     * used when no list has been shown yet; otherwise state 3, the same state a successful load
     * sets, is used.
     */
    private void initPresenter() {
        if (voicePresenter == null) {
            voicePresenter = new AnchorVoicePresenter();
            voicePresenter.attachView(new AnchorVoicePresenter.AnchorVoiceView() {
                @Override
                public void onLoading() {
                    setStateView(1);
                }

                @Override
                public void onLoadError() {
                    if (voiceAdapter == null) {
                        setStateView(2);
                    } else {
                        setStateView(3);
                    }
                }

                @Override
                public void onLoadSuccess(List<VoiceItem> defaultAnchors, List<HMUserVoice> userVoices, boolean bindPhone) {
                    voiceList = userVoices;
                    setStateView(3);
                    bindVoiceList(defaultAnchors, bindPhone);
                }
            });
        }
    }

    /**
     * Builds a new adapter on each load, so any state held by the previous adapter is dropped. The
     * listener maps every row callback onto an activity method.
     */
    private void bindVoiceList(List<VoiceItem> defaultAnchors, boolean bindPhone) {
        if (ListUtils.isNotEmpty(defaultAnchors)) {
            for (VoiceItem item : defaultAnchors) {
                Logging.i(TAG, "weiming VoiceItem isShowGuide = " + item.isShowGuide);
                Logging.d(TAG, "weiming VoiceItem :" + item.toString());
            }
        }
        voiceAdapter = new VoiceListAdapter(MyVoiceActivity.this, defaultAnchors, bindPhone);
        voiceAdapter.setVoiceItemListener(new VoiceListAdapter.VoiceItemListener() {
            @Override
            public void onOppContentClick(OppContent content) {
            }

            @Override
            public void onAccelerateClick(int position, HMUserVoice hmUserVoice) {
                shareToAccelerate(position, hmUserVoice);
            }

            @Override
            public void onGiftClick(int position, HMUserVoice hmUserVoice) {
                givingAnchor(hmUserVoice);
            }

            @Override
            public void onUseClick(int position, HMUserVoice hmUserVoice) {
                onVoiceUsed(position, hmUserVoice);
            }

            @Override
            public void onDetailClick(int position, HMUserVoice hmUserVoice) {
                AnchorDetailActivity.showAnchorDetail(MyVoiceActivity.this, hmUserVoice, getLogBundle());
            }

            @Override
            public void onManageClick(int position, HMUserVoice hmUserVoice) {
                openVoiceManage(hmUserVoice);
            }

            @Override
            public void onCreateVoiceClick() {
                //点击制作第一个声音的时候
                startVoiceTrain();
            }

            // Share-image success is reported with source "3"; shareToAccelerate reports the same
            // event with "2".
            @Override
            public void onShareImageClick() {
                //点击分享获取镜像的时候
                UserManager.getShareModule().shareImage(MyVoiceActivity.this, new ShareCallback() {
                    @Override
                    public void onShareSuccess(String panelType, int resultCode, HashMap<String, Object> exData) {
                            KeepVoiceStats.onShareImageSuccess("3",String.valueOf(panelType));
                    }

                    @Override
                    public void onShareError(String panelType, int errorCode, Throwable exception) {

                    }

                    @Override
                    public void onShareCancel(String panelId, int resultCode) {

                    }

                    @Override
                    public void onPlatformSelected(int type) {
                        KeepVoiceStats.onSharePlatformClick("1",String.valueOf(type));
                    }
                });
            }

            @Override
            public void onVoiceInfoSubmit(int position, HMUserVoice hmUserVoice, String voiceName, String sex, String iconUrl) {
                // A pending cropped icon takes priority. It is uploaded, and updateVoiceInfo then
                // runs with the server's URL plus the submitted name and sex.
                if (StringUtils.isNotBlank(uploadedIconPath)) {
                    updateIcon(position, hmUserVoice, uploadedIconPath, voiceName, sex);
                } else {
                    updateVoiceInfo(position, hmUserVoice, voiceName, sex, iconUrl);
                }
            }

            @Override
            public void onEditIconClick(int position, HMUserVoice hmUserVoice) {
                editIcon(position, hmUserVoice);
            }

            @Override
            public void onIconEditCancel(int position, HMUserVoice hmUserVoice) {
                if (voiceAdapter != null) {
                    if (StringUtils.isNotBlank(uploadedIconPath) && hmUserVoice == editingVoice) {
                        hmUserVoice.iconUrl = tempIconUrl;
                        voiceAdapter.updateItem(hmUserVoice, position);
                    }
                    uploadedIconPath = null;
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onMoreClick(View v, int position, HMUserVoice userVoice) {
                showMoreMenu(v, position, userVoice);
            }

            @Override
            public void onRefreshRequest(int position, HMUserVoice userVoice) {
                UserVoiceModel service = UserManager.getKeepVoiceModule().getUserVoiceModel();
                service.refreshVoices();
            }
        });
        anchorRecyclerView.setAdapter(voiceAdapter);
    }

    public void editIcon(int position, HMUserVoice hmUserVoice) {
        if (StringUtils.isBlank(uploadedIconPath) || hmUserVoice != editingVoice) {
            tempIconUrl = hmUserVoice.iconUrl;
        }
        editPosition = position;
        editingVoice = hmUserVoice;
        Logging.i(TAG, "weiming tempIconUrl = " + tempIconUrl);
        AvatarFileCallback callback = new AvatarFileCallback() {
            @Override
            public void setFile(File capturedfile) {
                captureFile = capturedfile;
            }

            @Override
            public void setSex(String sex) {

            }
        };
        // A new dialog per edit; its callback hands over the capture file that request 10 later
        // reads.
        avatarDialog = new SelectPicDialog(this, callback);
        avatarDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = null;
                    if (Build.VERSION.SDK_INT >= 24) {
                        captureFile.getParentFile().mkdirs();
                        selectedImage = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", captureFile);
                    } else {
                        selectedImage = Uri.fromFile(captureFile);
                    }
                    if (selectedImage != null)
                        cropFile = ImagePicker.startCrop(this, selectedImage, 200);
                }
                break;
            case 11:
                if (data != null)
                    cropFile = ImagePicker.startCrop(this, data.getData(), 200);
                break;
            case 12:
                if (avatarDialog != null && avatarDialog.isShowing()) {
                    avatarDialog.dismiss();
                }
                if (data != null) {
                    handleCropResult(data);
                }
                break;
        }
    }

    private void handleCropResult(Intent data) {
        String iconFilePath = ImagePicker.getCropResultPath(this, data, cropFile);
        if (StringUtils.isNotBlank(iconFilePath)) {
            if (IflyHelper.isConnectNetwork(this)) {
                String iconUrl = "file://" + iconFilePath;
                Logging.i(TAG, "weiming iconFilePath = " + iconFilePath);
                uploadedIconPath = iconFilePath;
                if (editingVoice != null && editPosition != -1) {
                    editingVoice.iconUrl = iconUrl;
                    if (voiceAdapter != null) {
                        voiceAdapter.updateItem(editingVoice, editPosition);
                    }
                }
            } else {
                showToast(getString(R.string.network_not_available));
            }
        } else {
            showToast(getString(R.string.uploadFailure));
        }
    }

    /**
     * Uploads an icon while keeping the item's current name and sex.
     */
    public void updateIcon(int position, HMUserVoice hmUserVoice, String filePath) {
        updateIcon(position, hmUserVoice, filePath, hmUserVoice.voiceName, String.valueOf(hmUserVoice.sex));
    }

    @SuppressLint("CheckResult")
    private void updateIcon(int position, HMUserVoice hmUserVoice, String filePath, String voiceName, String sex) {
        UserManager.getKeepVoiceModule().getUserVoiceModel().uploadIcon(filePath, "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<UploadAvatar>>() {
                    @Override
                    public void accept(DTO<UploadAvatar> response) throws Exception {
                        if (response.success()) {
                            updateVoiceInfo(position, hmUserVoice, voiceName, sex, response.data.iconUrl);
                        } else {
                            showToast("更新失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("更新失败");
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void updateVoiceInfo(int position, HMUserVoice hmUserVoice, String voiceName, String sex, String iconUrl) {
        UserManager.getKeepVoiceModule().getUserVoiceModel().updateVoiceInfo(hmUserVoice.batchId, voiceName, sex, iconUrl, String.valueOf(hmUserVoice.receiveStatus))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<Void>>() {
                    @Override
                    public void accept(DTO<Void> response) throws Exception {
                        if (response.success()) {
                            showToast("更新成功");
                            KeepVoiceStats.onVoiceInfoUpdated(hmUserVoice.batchId);
                            hideSoftKeyboard();
                            hmUserVoice.voiceName = voiceName;
                            hmUserVoice.sex = Integer.valueOf(sex);
                            hmUserVoice.iconUrl = iconUrl;
                            if (voiceAdapter != null) {
                                voiceAdapter.updateItem(hmUserVoice, position);
                                voiceAdapter.refresh();
                            }
                            editLayout.setVisibility(View.GONE);
                            uploadedIconPath = null;
                        } else {
                            showToast(response.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("更新失败");
                    }
                });
    }

    /**
     * Builds a gift share with share type 4 and an empty image URL, linked to the voice's listen
     * URL. Share success and platform choice, reported with source "2", go to KeepVoiceStats.
     */
    public void givingAnchor(HMUserVoice hmUserVoice) {
        KeepVoiceStats.onGiftClick();
        ShareContent content = new ShareContent();
        content.setUrl(UserManager.getKeepVoiceModule().getListenUrl(this, hmUserVoice, SHARE_INDEX, FROM_TYPE_GIFT));
        content.setTitle("我把声音送给你，想听什么都读给你听，快来领取");
        content.setContent("我是" + hmUserVoice.voiceName + "，录10段话，就能模仿你的声音，你也来试试！");
        content.setShareType(4);
        content.setImageUrl("");
        UserManager.getShareModule().shareGiftAnchor(this, content, new ShareCallback() {
            @Override
            public void onShareSuccess(String panelType, int resultCode, HashMap<String, Object> exData) {
                    KeepVoiceStats.onGiftShareSuccess(String.valueOf(panelType));
            }

            @Override
            public void onShareError(String panelType, int errorCode, Throwable exception) {

            }

            @Override
            public void onShareCancel(String panelId, int resultCode) {

            }

            @Override
            public void onPlatformSelected(int type) {
                Logging.i("weiming","weiming type = "+type);
                KeepVoiceStats.onSharePlatformClick("2",String.valueOf(type));
            }
        });
    }

    /**
     * Clears the player's current virtual result only when it matches the deleted voice, so
     * playback does not keep a removed voice; each step stops quietly on null.
     */
    private void clearPlayingVoice(HMUserVoice voice) {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            VirtualResult listeningVoice = player.getVirtualResult();
            if (listeningVoice != null) {
                VirtualResult deletedVoice = AnchorOperations.toVirtualResult(voice);
                if (deletedVoice != null && AnchorChecker.isSame(listeningVoice, deletedVoice)) {
                    player.setVirtualResult((VirtualResult) null);
                }
            }
        }
    }

    /**
     * Runs the local deleteByVcn on a background executor so store work stays off the main thread.
     */
    private void clearVoiceCache(final HMUserVoice voice) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AnchorBookStore.getInstance().deleteByVcn(voice.vcn);
            }
        });
    }

    /**
     * Voices with owner 2 are refused with a toast before any stats or dialog. For src 1, the
     * message depends on whether the voice was made successfully; all other voices get a single
     * plain message. Deletion runs only from the dialog's right button.
     */
    private void confirmDeleteVoice(final int position, final HMUserVoice voice) {
        if (voice.owner == 2) {
            showToast("该主播来自第三方，不支持删除");
            return;
        }
        KeepVoiceStats.onDeleteClick(voice.batchId);
        AlertDialog dialog = new AlertDialog(this);
        String message;
        if (voice.src == 1) {
            message = voice.isSuccess() ? "删除后将无法使用该主播，领取该主播的好友也无法继续使用该主播，确认删除？" : "制作失败的主播将自动重新制作，是否确认删除？";
        } else {
            message = "删除后将无法使用该主播，确认删除？";
        }
        dialog.setMessage(message);
        dialog.setLeftButton("取消");
        dialog.setRightButton("删除", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteVoice(position, voice);
            }
        });
        dialog.show();
    }

    @SuppressLint("CheckResult")
    private void deleteVoice(final int position, final HMUserVoice voice) {
        UserVoiceModel userVoiceModel = UserManager.getKeepVoiceModule().getUserVoiceModel();
        String userId = UserManager.getUserModule().getUserId();
        (voice.src == 1 ? userVoiceModel.deleteTrainedVoice(userId, voice.batchId) : userVoiceModel.deleteVoiceByType(userId, voice.batchId, String.valueOf(voice.type)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<Void>>() {
                    @Override
                    public void accept(DTO<Void> response) throws Exception {
                        if (response.success()) {
                            KeepVoiceStats.onVoiceDeleted(voice.batchId);
                            clearPlayingVoice(voice);
                            clearVoiceCache(voice);
                            if (voiceAdapter != null) {
                                voiceAdapter.removeItem(position);
                                voiceAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast("删除失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("删除失败");
                    }
                });
    }

    /**
     * The voice is saved as used before the row is redrawn, so the row reflects the new choice;
     * AnchorVoiceAction then applies it.
     */
    private void onVoiceUsed(int position, HMUserVoice hmUserVoice) {
        KeepVoiceStats.onUseVoiceClick();
        AnchorConfig.saveUsedVoice(hmUserVoice);
        if (voiceAdapter != null) {
            voiceAdapter.notifyItemChanged(position);
        }
        AnchorVoiceAction anchorVoiceAction = new AnchorVoiceAction(MyVoiceActivity.this);
        anchorVoiceAction.useVoice(hmUserVoice);
    }

    /**
     * The acceleration is reported only after a successful share. The server returns the updated
     * voice, which replaces the row at the captured position; a failed report or an error is only
     * logged.
     */
    private void shareToAccelerate(final int position, final HMUserVoice hmUserVoice) {
        KeepVoiceStats.onAccelerateClick();
        UserManager.getShareModule().shareImage(MyVoiceActivity.this, new ShareCallback() {
            @SuppressLint("CheckResult")
            @Override
            public void onShareSuccess(String panelType, int resultCode, HashMap<String, Object> exData) {
                    KeepVoiceStats.onShareImageSuccess("2",String.valueOf(panelType));
                    UserManager.getKeepVoiceModule().getUserVoiceModel()
                            .reportShare(UserManager.getUserModule().getUserId(), hmUserVoice.batchId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<DTO<ShareReportItem>>() {
                                @Override
                                public void accept(DTO<ShareReportItem> response) throws Exception {
                                    if (response.success()) {
                                        if (voiceAdapter != null) {
                                            ShareReportItem reportItem = response.data;
                                            voiceAdapter.updateItem(reportItem.hmUserVoice, position);
                                        }
                                        showToast("加速成功");
                                    } else {
                                        Logging.e(TAG, "加速失败: " + response.errorType + ", code=" + response.returnCode + ", desc=" + response.message);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Logging.e(TAG, "加速异常", throwable);
                                }
                            });
            }

            @Override
            public void onShareError(String panelType, int errorCode, Throwable exception) {

            }

            @Override
            public void onShareCancel(String panelId, int resultCode) {

            }

            @Override
            public void onPlatformSelected(int type) {
                Logging.i("weiming","weiming type = "+type);
                KeepVoiceStats.onSharePlatformClick("1",String.valueOf(type));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voicePresenter != null) {
            voicePresenter.detachView();
            voicePresenter = null;
        }
        if (anchorPresenter != null) {
            anchorPresenter.detachView();
            anchorPresenter = null;
        }
        AnchorConfig.saveUserVoices(voiceList);
    }

    private void openVoiceManage(HMUserVoice hmUserVoice) {
        KeepVoiceStats.onManageClick();
        MyVoiceManageActivity.manage(this, hmUserVoice, getLogBundle());
    }

    /**
     * The flag is reset first so a value from an earlier training is not reused; playback is
     * paused, and the flag set, only when the play state is 4.
     */
    private void pausePlayerForTrain() {
        playerPausedForTrain = false;
        PlayerService playerService = HMApp.getPlayer();
        if (playerService == null) return;
        int status = playerService.getPlayState();
        if (status == 4) {
            playerService.pause();
            playerPausedForTrain = true;
        }
    }

    /**
     * Resumes only when this screen paused the player and the state is now 5. The flag is cleared
     * first, so a second end callback does nothing.
     */
    private void resumePlayerAfterTrain() {
        if (!playerPausedForTrain) return;
        playerPausedForTrain = false;
        PlayerService playerService = HMApp.getPlayer();
        if (playerService == null) return;
        int status = playerService.getPlayState();
        if (status == 5) {
            playerService.resume();
        }
    }

    /**
     * Success, error and cancel all call resumePlayerAfterTrain, so the paused player is handled
     * on every end path. Only success reloads the list. The train call is made with "d_from" set
     * to "2".
     */
    private void startVoiceTrain() {
        pausePlayerForTrain();
        IKeepVoiceModule keepVoiceModule = UserManager.getKeepVoiceModule();
        HashMap<String, String> params = new HashMap<>();
        params.put("d_from", "2");
        keepVoiceModule.startTrain(this, new VoiceTrainCallback() {
            @Override
            public void onTrainStart() {
            }

            @Override
            public void onTrainSuccess(VoiceTrainTask task) {
                reloadData();
                skipNotificationGuide();
                resumePlayerAfterTrain();
            }

            @Override
            public void onTrainError(String resultCode, String errorDesc) {
                resumePlayerAfterTrain();
            }

            @Override
            public void onTrainCancel() {
                resumePlayerAfterTrain();
            }
        }, params);
    }

    private void skipNotificationGuide() {
        Logging.d(TAG, "该版本暂不支持通知栏引导");
    }

    /**
     * Builds a focusable popup 100 dp wide, shifted 28 dp left. For src 1 it shows edit, shifts up
     * 3 dp, enables edit only for a successful voice and greys delete for owner 2. Delete stays
     * clickable there, since confirmDeleteVoice shows the refusal. Other voices get delete only,
     * with no divider.
     */
    private void showMoreMenu(final View targetView, final int position, final HMUserVoice voice) {
        if (voice == null) return;
        View contentView = LayoutInflater.from(this).inflate(R.layout.my_voice_more_layout, null);
        moreMenuPopup = new PopupWindow(contentView, CommonUtils.dp2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView editTextView = (TextView) contentView.findViewById(R.id.menu_edit_voice);
        View verticalLine = contentView.findViewById(R.id.divider);
        TextView deleteTextView = (TextView) contentView.findViewById(R.id.menu_delete);
        int xOffset = -CommonUtils.dp2px(this, 28);
        int yOffset = 0;
        if (voice.src == 1) {
               editTextView.setVisibility(View.VISIBLE);
            yOffset = -CommonUtils.dp2px(this, 3);
            if (voice.isSuccess()) {
                editTextView.setTextColor(grayTextColor);
                editTextView.setEnabled(true);
            } else {
                editTextView.setTextColor(lightGrayTextColor);
                editTextView.setEnabled(false);
            }
            if (voice.owner != 2) {
                deleteTextView.setTextColor(grayTextColor);
            } else {
                deleteTextView.setTextColor(lightGrayTextColor);
            }
        } else {
            editTextView.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        }
        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeepVoiceStats.onEditClick(voice.batchId,"1");
                // Opens the rename panel. A blank current name leaves the input with whatever text
                // it already holds.
                editLayout.setVisibility(View.VISIBLE);
                String voiceName = voice.voiceName;
                if (StringUtils.isNotBlank(voiceName)) {
                    anchorNameInput.setText(voiceName);
                    anchorNameInput.setSelection(voiceName.length());
                }
                if (maxLengthWatcher != null) {
                    anchorNameInput.removeTextChangedListener(maxLengthWatcher);
                }
                // Caps the name input at 20 characters.
                maxLengthWatcher = new MaxLengthWatcher(anchorNameInput, 20);
                anchorNameInput.addTextChangedListener(maxLengthWatcher);
                editFinishView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name shows a prompt. An unchanged name just closes the panel.
                        // Otherwise the new name is saved with the item's current sex and icon
                        // URL.
                        final String voiceNameEdit = anchorNameInput.getText().toString();
                        if (StringUtils.isEmpty(voiceNameEdit)) {
                            HMToast.show(MyVoiceActivity.this, "请输入主播名称");
                        } else {
                            if (voiceNameEdit.equals(voice.voiceName)) {
                                editLayout.setVisibility(View.GONE);
                                hideSoftKeyboard();
                            }else {
                                updateVoiceInfo(position,voice,voiceNameEdit,String.valueOf(voice.sex),voice.iconUrl);
                            }
                        }
                    }
                });
                showSoftKeyboard(anchorNameInput);
                if (voiceAdapter != null) {
                    // Saves the icon URL as the restore point for onIconEditCancel.
                    tempIconUrl = voice.iconUrl;
                }
                dismissMoreMenu();
            }
        });
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteVoice(position, voice);
                dismissMoreMenu();
            }
        });
        // A transparent background together with outside touch lets a tap outside the popup
        // dismiss it.
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable(0));
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.showAsDropDown(targetView, xOffset, yOffset);
    }

    private void dismissMoreMenu() {
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
            moreMenuPopup = null;
        }
    }

    @Override
    protected void setImmersiveStatusBar() {
        if (statusBarView == null) {
            statusBarView = findViewById(R.id.status_view);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
            linearParams.height = CommonUtils.getStatusBarHeight(this);
            statusBarView.setLayoutParams(linearParams);
        }
        ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusBarView,
                0, true, true, true, false,
                false);
    }

    @Override
    public void onBackPressed() {
        if (editLayout != null && editLayout.getVisibility() == View.VISIBLE) {
            editLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
