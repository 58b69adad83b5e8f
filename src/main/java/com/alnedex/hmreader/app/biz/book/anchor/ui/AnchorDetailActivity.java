/*
 * Shows the details of one voice anchor in an embedded web page. Four static starters put the
 * anchor object and a source-type code into the intent. onCreate reads that intent into batchId,
 * anchorType, anchorName and one of three anchor objects, builds the page URL from them, and gives
 * a BrowserFragment a JsBridge carrying the same object. A "more" popup, whose button is visible
 * only for FROM_USER_VOICE, offers edit, manage, delete and cancel-recommendation actions that
 * update userVoice, the title and the page. VoiceChangedEvent on bus 7, including events this
 * activity posts itself, feeds changes back in; registration in onCreate is undone in onDestroy.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.lab.VersionInfo;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.event.CommandEvent;
import com.alnedex.hmreader.app.event.VoiceChangedEvent;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.anchor.operation.AnchorOperations;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.converter.bridge.JsBridge;
import com.alnedex.hmreader.app.biz.keepvoice.stats.KeepVoiceStats;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAnchor;
import com.alnedex.hmreader.app.biz.user.IUserModule;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnchorDetailActivity extends HMBaseActivity {

    public static final String TAG = "UserVoiceDetailActivity";

    /**
     * Holds an int source code; parseIntent treats a missing value as FROM_LISTEN.
     */
    public static final String KEY_FROM_TYPE = "key.from.type";
    public static final String KEY_USER_VOICE_INFO = "key.user.voice.info";
    public static final String KEY_OPP_ANCHOR_INFO = "key.opp.anchor.info";
    public static final String KEY_VIRTUAL_RESULT_INFO = "key.virtual.result.info";

    /**
     * Source codes stored under KEY_FROM_TYPE, also sent as the fromType URL parameter and handed
     * to JsBridge as a string; any other value is read like FROM_USER_VOICE but keeps the more
     * button hidden.
     */
    public static final int FROM_LISTEN = 0;

    public static final int FROM_OPP = 3;

    public static final int FROM_USER_VOICE = 4;


    /**
     * Bundle extras go in first, so the anchor and from-type put afterwards override any same keys
     * in the bundle; the same order holds in the other starters.
     */
    public static void showAnchorDetailFromOpp(HMBaseActivity activity, OppAnchor anchor,Bundle bundle) {
        Intent intent = new Intent(activity, AnchorDetailActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(KEY_OPP_ANCHOR_INFO, anchor);
        intent.putExtra(KEY_FROM_TYPE, FROM_OPP);
        activity.startActivity(intent);
    }


    public static void showAnchorDetail(HMBaseActivity activity, HMUserVoice userVoice,Bundle bundle) {
        Intent intent = new Intent(activity, AnchorDetailActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(KEY_USER_VOICE_INFO, userVoice);
        intent.putExtra(KEY_FROM_TYPE, FROM_USER_VOICE);
        activity.startActivity(intent);
    }

    /**
     * The caller picks the from-type; values other than 0, 3 and 4 take the fallback branch of
     * parseIntent.
     */
    public static void showAnchorDetailFromTab(HMBaseActivity activity, HMUserVoice userVoice, int fromType, Bundle bundle) {
        Intent intent = new Intent(activity, AnchorDetailActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(KEY_USER_VOICE_INFO, userVoice);
        intent.putExtra(KEY_FROM_TYPE, fromType);
        activity.startActivity(intent);
    }


    /**
     * Takes any Activity rather than HMBaseActivity and always uses FROM_LISTEN.
     */
    public static void showAnchorDetailForVirtualResult(Activity activity, VirtualResult vResult,Bundle bundle) {
        Intent intent = new Intent(activity, AnchorDetailActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(KEY_VIRTUAL_RESULT_INFO, vResult);
        intent.putExtra(KEY_FROM_TYPE, FROM_LISTEN);
        activity.startActivity(intent);
    }

    /**
     * Filled by parseIntent; batchId and anchorType feed the detail URL and stay null when the
     * expected extra is missing.
     */
    private String batchId;
    private String anchorName;
    private String anchorType;
    private int fromType;
    private HMUserVoice userVoice;
    private OppAnchor oppAnchor;
    private VirtualResult virtualResult;


    private BrowserFragment browserFragment;

    private TextView titleView;

    private View moreButton;
    /**
     * True only for FROM_USER_VOICE; decides whether bindViews shows the more button.
     */
    private boolean showMoreButton;

    /**
     * Text colours for popup items: darkGrayColor for the user's own voices in init or not-passed
     * recommend status, grayColor for the user's own voices in other statuses.
     */
    private int grayColor;
    private int darkGrayColor;
    Drawable deleteIcon;
    Drawable editIcon;
    /**
     * The popup currently shown, or null; each showMorePopup call replaces it and dismissMorePopup
     * clears it.
     */
    private PopupWindow morePopup;


    /**
     * parseIntent must run first, since bindViews, initJsBridge and buildUrlParams all read the
     * fields it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_detail);
        parseIntent();
        initColors();
        bindViews();
        initJsBridge();
        String anchorDetailUrl = ConfigManager.getAnchorDetailUrl(buildUrlParams());
        Logging.d(TAG, "getAnchorDetailUrl anchorDetailUrl = " + anchorDetailUrl);
        // Bus 7 is also the channel this class posts VoiceChangedEvent to, so onMyVoiceChanged
        // sees its own updates too.
        EventBusManager.register(this, 7);

        // After recreation the fragment manager may already hold a restored fragment, so a new one
        // is added only when none is found; either way the new jsBridge is attached.
        browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (browserFragment == null) {
            browserFragment  = BrowserFragment.newInstance(anchorDetailUrl,getLogBundle());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commitAllowingStateLoss();
        }
        browserFragment.setJsBridge(jsBridge);
        reportPageStatistics();
    }

    private void initColors(){
        darkGrayColor = getResources().getColor(R.color.gray_3);
        grayColor = getResources().getColor(R.color.color_999999);
        deleteIcon = context.getResources().getDrawable(R.drawable.ic_delete_anchor_gray);
        editIcon = context.getResources().getDrawable(R.drawable.ic_anchor_edit_gray);
    }

    /**
     * Created in initJsBridge; onMyVoiceChanged later swaps its user voice.
     */
    private JsBridge jsBridge;
    private void initJsBridge(){
        jsBridge = new JsBridge(this);
        jsBridge.setFromType(String.valueOf(fromType));
        // Only the anchor object matching fromType is passed; the fallback also passes userVoice,
        // the same as FROM_USER_VOICE.
        if (fromType == FROM_OPP) {
            jsBridge.setOppAnchor(oppAnchor);
        }else if (fromType == FROM_LISTEN) {
            jsBridge.setVirtualResult(virtualResult);
        }else if(fromType == FROM_USER_VOICE){
            jsBridge.setUserVoice(userVoice);
        }else {
            jsBridge.setUserVoice(userVoice);
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        fromType = intent.getIntExtra(KEY_FROM_TYPE,FROM_LISTEN);
        if (fromType == FROM_LISTEN) {
            showMoreButton = false;
            virtualResult = (VirtualResult) intent.getSerializableExtra(KEY_VIRTUAL_RESULT_INFO);
            if (virtualResult != null) {
                // TTS and real anchors are keyed by id with type "1"; every other virtual type is
                // keyed by tag with type "2".
                if (virtualResult.virtualAnchor.type == VirtualAnchor.TYPE_TTS || virtualResult.virtualAnchor.type == VirtualAnchor.TYPE_REAL) {
                    batchId = virtualResult.virtualAnchor.id;
                    anchorType = "1";
                } else {
                    batchId = virtualResult.virtualAnchor.tag;
                    anchorType = "2";
                }
                // A blank name leaves anchorName null, so bindViews keeps the layout's default
                // title.
                if (StringUtils.isNotBlank(virtualResult.virtualAnchor.name)) {
                    anchorName = virtualResult.virtualAnchor.name;
                }
            }
        }  else if (fromType == FROM_OPP) {
            showMoreButton = false;
            oppAnchor = (OppAnchor) intent.getSerializableExtra(KEY_OPP_ANCHOR_INFO);
            if (oppAnchor != null) {
                batchId = oppAnchor.id;
                // The numeric type becomes its string, e.g. type 2 gives "2".
                anchorType = String.valueOf(oppAnchor.type);
                if (StringUtils.isNotBlank(oppAnchor.name)) {
                    anchorName = oppAnchor.name;
                }
            }
        } else if (fromType == FROM_USER_VOICE) {
            showMoreButton = true;
            userVoice = (HMUserVoice) intent.getSerializableExtra(KEY_USER_VOICE_INFO);
            if (userVoice != null) {
                batchId = userVoice.batchId;
                anchorType = String.valueOf(userVoice.type);
                if (StringUtils.isNotBlank(userVoice.voiceName)) {
                    anchorName = userVoice.voiceName;
                }
            }
        } else {
            // Reads the user voice the same way as FROM_USER_VOICE but hides the more button.
            showMoreButton = false;
            userVoice = (HMUserVoice) intent.getSerializableExtra(KEY_USER_VOICE_INFO);
            if (userVoice != null) {
                batchId = userVoice.batchId;
                anchorType = String.valueOf(userVoice.type);
                if (StringUtils.isNotBlank(userVoice.voiceName)) {
                    anchorName = userVoice.voiceName;
                }
            }
        }
    }


    private View backView;

    private void bindViews() {
        backView = findViewById(R.id.back_image);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        if (StringUtils.isNotBlank(anchorName)) {
            titleView.setText(anchorName);
        }
        moreButton = findViewById(R.id.btn_more);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        moreButton.setVisibility(showMoreButton ? View.VISIBLE : View.INVISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStats.onMoreClick();
                showMorePopup();
            }
        });
    }


    /**
     * Runs on the main thread. userVoice is replaced even when the event carries null, while the
     * title changes only for a non-blank name. needRefresh reloads the page, and event type 1 also
     * opens a VoiceInfoDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyVoiceChanged(VoiceChangedEvent event) {
        Logging.d(TAG, "onMyVoiceChanged() event = " + event);
        userVoice = event.userVoice;
        if (userVoice != null && StringUtils.isNotBlank(userVoice.voiceName)) {
            titleView.setText(userVoice.voiceName);
        }
        if (jsBridge != null) {
            jsBridge.setUserVoice(userVoice);
        }
        if (browserFragment != null && event.needRefresh) {
            browserFragment.refresh();
        }
        if (event.type == 1) {
            new VoiceInfoDialog(context, userVoice).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_ANCHOR_DETAIL";
    }

    @Override
    public String getStatisticsPageTitle() {
        return "主播详情";
    }

    /**
     * Does nothing until a user voice exists. Each call inflates a fresh focusable popup, 130dp
     * wide, whose items update userVoice or leave the page.
     */
    private void showMorePopup() {
        if (userVoice == null) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.anchor_detail_more_layout, null);
        morePopup = new PopupWindow(contentView, CommonUtils.dp2px(this, 130.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final TextView itemEdit = (TextView) contentView.findViewById(R.id.btn_edit_anchor);
        final TextView itemGiving = (TextView) contentView.findViewById(R.id.btn_giving_record);
        final TextView itemDelete = (TextView) contentView.findViewById(R.id.btn_delete);
        final TextView cancelRecommend = (TextView) contentView.findViewById(R.id.cancel_recommend);

        updateMenuItems(itemEdit,itemDelete,cancelRecommend);

        itemEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the user's own voices, editing is refused while the voice is under review,
                // has a pending cancel request or is recommended; the popup then stays open. Other
                // voices skip these checks.
                if (userVoice.isMadeByMyself()){
                    if (userVoice.reviewRecomdStatus() || userVoice.cancelReviewRecomdStatus()){
                        showToast("待审核的主播暂不支持编辑");
                        return;
                    }
                    if (userVoice.recomdStatus()){
                        showToast("推荐中主播暂不支持编辑");
                        return;
                    }
                }
                editVoice();
                dismissMorePopup();
            }
        });

        itemGiving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStats.onManageClick();
                MyVoiceManageActivity.manage(AnchorDetailActivity.this, userVoice,getLogBundle());
                dismissMorePopup();
            }
        });

        // The outcome arrives through operationListener; the popup is closed in its onDismissed
        // rather than here.
        itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStats.onDeleteClick(userVoice.batchId);
                AnchorOperations.delete(AnchorDetailActivity.this, userVoice, operationListener);
            }
        });

        cancelRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending cancel request only shows a toast and keeps the popup open.
                if (userVoice.isMadeByMyself()){
                    if (userVoice.cancelReviewRecomdStatus()){
                        showToast("申请已提交，请耐心等待，如有疑问请联系客服");
                        return;
                    }
                }

                KeepVoiceStats.onCancelRecommendClick();
                // On success the returned voice is stored and a VoiceChangedEvent is posted on bus
                // 7, which returns through onMyVoiceChanged to update the title and bridge.
                RecommendCancelHelper.cancel(AnchorDetailActivity.this, userVoice, new RecommendCancelHelper.RecommendCancelCallback() {
                    @Override
                    public void onRecommendCancelled(HMUserVoice userVoice) {
                        AnchorDetailActivity.this.userVoice = userVoice;
                        EventBusManager.post(
                                7,
                                new VoiceChangedEvent(userVoice)
                        );
                    }
                });
                dismissMorePopup();
            }
        });

        // A background drawable together with outside touch lets a tap outside close the popup;
        // the offsets move it 30dp left and 7dp up from just below the button.
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        morePopup.setOutsideTouchable(true);
        morePopup.showAsDropDown(moreButton, -CommonUtils.dp2px(this, 30.0F), -CommonUtils.dp2px(this, 7.0F));
    }

    /**
     * For the user's own voices in init or not-passed status, edit and delete use dark gray and
     * the cancel item is hidden. Other own voices get gray text with icons, and cancel shows only
     * under isXfyd when the voice is recommended or awaiting cancel review. For any other voice,
     * edit and cancel are hidden while delete and the giving record stay.
     */
    private void updateMenuItems(TextView editItem, TextView deleteItem, TextView cancelItem){

        if (userVoice.isMadeByMyself()){
            if (userVoice.initRecomdStatus() || userVoice.notPassedRecomdStatus()){
                editItem.setTextColor(darkGrayColor);
                deleteItem.setTextColor(darkGrayColor);
                cancelItem.setVisibility(View.GONE);
            }else {
                editItem.setTextColor(grayColor);
                // setCompoundDrawables draws nothing without bounds, so they are set to each
                // icon's minimum size.
                editIcon.setBounds(0, 0, editIcon.getMinimumWidth(), editIcon.getMinimumHeight());
                editItem.setCompoundDrawables(editIcon, null, null, null);

                deleteItem.setTextColor(grayColor);
                deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
                deleteItem.setCompoundDrawables(deleteIcon, null, null, null);

                if (VersionInfo.isXfyd() && (userVoice.recomdStatus() || userVoice.cancelReviewRecomdStatus())){
                    cancelItem.setVisibility(View.VISIBLE);
                }else {
                    cancelItem.setVisibility(View.GONE);
                }
            }
        }else {
            editItem.setVisibility(View.GONE);
            cancelItem.setVisibility(View.GONE);
        }
    }


    /**
     * On success the edited voice replaces userVoice, the title and the page are refreshed, and no
     * bus event is posted; cancelling changes nothing.
     */
    private void editVoice() {
        KeepVoiceStats.onEditClick(userVoice.batchId,"1");
        VoiceEditHelper.edit(this, userVoice, new VoiceEditHelper.VoiceEditCallback() {
            @Override
            public void onVoiceEdited(HMUserVoice editedVoice) {
                userVoice = editedVoice;
                titleView.setText(editedVoice.voiceName);
                browserFragment.refresh();
            }

            @Override
            public void onEditCancelled() {

            }
        });
    }

    private void dismissMorePopup() {
        if (morePopup != null) {
            morePopup.dismiss();
            morePopup = null;
        }
    }

    /**
     * Receives the results of AnchorOperations.delete started from the popup.
     */
    AnchorOperations.AnchorOperationListener operationListener = new AnchorOperations.AnchorOperationListener() {

        @Override
        public boolean onPreDelete(HMUserVoice voice) {
            return true;
        }

        @Override
        public void onDeleted(HMUserVoice deletedVoice) {
            // Listeners on bus 7 learn of the deletion before this page closes.
            EventBusManager.post(7, new VoiceChangedEvent(deletedVoice));
            if (deletedVoice.isReceivedVoice()){
                // For a received voice, a copy with ttsText blanked is serialised with Gson and
                // sent as command 1 on bus 1025.
                HMUserVoice userVoice = deletedVoice.copy();
                userVoice.ttsText = "";
                String voice = new Gson().toJson(userVoice);
                EventBusManager.post(1025, new CommandEvent(1, voice));
            }
            finish();
        }

        @Override
        public void onDeleteFailed(HMUserVoice voice) {
            HMToast.show(context, "删除失败");
        }

        @Override
        public void onDismissed() {
            dismissMorePopup();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this, 7);
    }


    /**
     * appId and v are fixed, shareIndex is empty, and a null anchorType becomes the text "null".
     * Example: FROM_OPP with id "a1" and type 2 gives batchId=a1, fromType=3, anchorType=2.
     */
    private Map buildUrlParams() {
        Map<String, String> params = new HashMap<>();
        IUserModule userModule = UserManager.getUserModule();
        params.put("channelId", String.valueOf(IflyHelper.getChannelId(context)));
        params.put("userId", userModule.getUserId());
        params.put("appId", "44");
        params.put("v","14");
        params.put("batchId", batchId);
        params.put("fromType", String.valueOf(fromType));
        params.put("shareIndex", "");
        params.put("anchorType", String.valueOf(anchorType));
        return params;
    }


    /**
     * The local anchorType shadows the field, so the value sent to the URL is not changed.
     */
    private void reportPageStatistics() {
        String recomdStatus = "";
        String anchorType = this.anchorType;
        String certStatus = "";
        // Only non-negative recommend statuses are reported; otherwise an empty string is sent.
        if (userVoice != null && userVoice.recomdStatus > -1) {
            recomdStatus = String.valueOf(userVoice.recomdStatus);
        }
        if (fromType == FROM_USER_VOICE && userVoice != null && userVoice.isMadeByMyself()) {
            anchorType = "3";
        }
        // For FROM_LISTEN the type is recomputed from the virtual anchor (mine "3", TA "2", else
        // "1"), which can differ from the URL's "1"/"2" rule in parseIntent.
        if (fromType == FROM_LISTEN && virtualResult != null && virtualResult.virtualAnchor != null) {
            certStatus = String.valueOf(virtualResult.virtualAnchor.certStatus);
            if (virtualResult.virtualAnchor.type == VirtualAnchor.TYPE_USER_VOICE_MINE){
                anchorType = "3";
            }else if (virtualResult.virtualAnchor.type == VirtualAnchor.TYPE_USER_VOICE_TA){
                anchorType = "2";
            }else {
                anchorType = "1";
            }
        } else if (userVoice != null) {
            certStatus = String.valueOf(userVoice.certStatus);
        }
        KeepVoiceStats.reportPage(getPagePath(), String.valueOf(fromType), anchorType, recomdStatus, certStatus);
    }

}
