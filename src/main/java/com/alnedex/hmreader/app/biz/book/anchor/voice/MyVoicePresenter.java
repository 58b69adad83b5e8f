/*
 * Builds the sectioned list behind a my-voices screen. loadVoices zips the user's voices with an
 * operation-content source, buildVoiceList turns them into typed VoiceItem rows inside the zip
 * function, and the result reaches MyVoiceView on the Android main thread. Voices are fetched only
 * for a logged-in user with a phone number; otherwise, and always for the content source here, an
 * empty successful DTO is used. buildVoiceList reports through a shared map whether any voice
 * counts as free, and the subscriber reads that back for showVoices. View calls are skipped
 * whenever getView returns null.
 */
package com.alnedex.hmreader.app.biz.book.anchor.voice;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.epub.bean.Pair;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.AppHolder;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VoiceItem;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.VoiceConfig;
import com.alnedex.hmreader.app.biz.keepvoice.UserVoiceModel;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.model.OppContentModel;
import com.alnedex.hmreader.app.biz.user.IUserModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

@Deprecated
public class MyVoicePresenter extends BasePresenter<MyVoiceView> {

    private OppContentModel oppContentModel = new OppContentModel();
    /**
     * Fetched once at construction from the keep-voice module.
     */
    private UserVoiceModel userVoiceModel = AppHolder.getKeepVoiceModule().getUserVoiceModel();

    /**
     * True only when a user is logged in and has a non-blank phone number.
     */
    private boolean isLoggedInWithPhone() {
        IUserModule userModule = AppHolder.getUserModule();
        if (!userModule.isLogin()) {
            return false;
        }
        return StringUtils.isNotBlank(userModule.getUser().getPhoneNum());
    }

    public void loadVoices(Context context) {
        MyVoiceView voiceView = getView();
        if (voiceView != null) {
            voiceView.onLoadStart();
        }
        Logging.d("MyVoicePresenter", "开始请求我的/用户的留声数据");
        String userId = AppHolder.getUserModule().getUserId();
        io.reactivex.Observable voiceCall;
        if (isLoggedInWithPhone()) {
            // The current connectivity is passed to the model along with the user id.
            boolean hasNet = IflyHelper.isConnectNetwork(HMApp.getApp());
            voiceCall = userVoiceModel.getUserVoices(userId, hasNet);
        } else {
            voiceCall = io.reactivex.Observable.just(DTO.success(null));
        }
        io.reactivex.Observable contentCall = io.reactivex.Observable.just(DTO.success(null));
        // Written inside the zip function and read in the subscriber; each zipped value is built
        // before it is delivered, so the key is already set when read.
        final Map<String, String> extras = new HashMap<>();
        // zip pairs the first emission of each source, so a result appears only after both have
        // emitted.
        io.reactivex.Observable.zip(voiceCall, contentCall, new BiFunction<DTO<List<HMUserVoice>>, DTO<List<OppContent>>, Pair<List<VoiceItem>, List<HMUserVoice>>>() {
            @Override
            public Pair<List<VoiceItem>, List<HMUserVoice>> apply(DTO<List<HMUserVoice>> voices, DTO<List<OppContent>> opps) throws Exception {
                return buildVoiceList(voices, opps, extras);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<List<VoiceItem>, List<HMUserVoice>>>() {
            @Override
            public void accept(Pair<List<VoiceItem>, List<HMUserVoice>> listListPair) throws Exception {
                onVoicesLoaded(listListPair);
            }

            public void onVoicesLoaded(Pair<List<VoiceItem>, List<HMUserVoice>> pair) throws Exception {
                MyVoiceView voiceView = getView();
                if (voiceView != null) {
                    // A missing key or "0" both mean not free.
                    boolean isFree = TextUtils.equals(extras.get("key.exists"), "1");
                    voiceView.showVoices(pair.first, pair.second, isFree);
                }
            }
        }, new Consumer<Throwable>() {
            // Errors from either source or thrown inside buildVoiceList all end in onLoadError.
            @Override
            public void accept(Throwable throwable) throws Exception {
                onVoicesError(throwable);
            }

            public void onVoicesError(Throwable e) throws Exception {
                MyVoiceView voiceView = getView();
                if (voiceView != null) {
                    voiceView.onLoadError();
                }
            }
        });

    }

    private Pair<List<VoiceItem>, List<HMUserVoice>> buildVoiceList(
            DTO<List<HMUserVoice>> voicesDto, DTO<List<OppContent>> oppDto, Map<String, String> extras) {
        // ListUtils.size gives 0 for a null list; the value only sizes the initial capacities.
        int size = ListUtils.size(voicesDto.data);
        List<HMUserVoice> userVoices = voicesDto.data;
        boolean isFree = false;
        // isFree becomes true as soon as one voice, of any source or status, passes
        // VoiceConfig.isFreeVoice.
        if (ListUtils.isNotEmpty(userVoices)) {
            for (HMUserVoice v : userVoices) {
                if (VoiceConfig.isFreeVoice(v)) {
                    isFree = true;
                    break;
                }
            }
        }
        if (isFree) {
            extras.put("key.exists", "1");
        } else {
            extras.put("key.exists", "0");
        }
        List<VoiceItem> userList = new ArrayList<>(size);
        List<VoiceItem> userListEmptyItems = new ArrayList<>();
        List<VoiceItem> votherList = new ArrayList<>(size);
        if (ListUtils.isNotEmpty(userVoices)) {
            for (HMUserVoice v : userVoices) {
                // src 1: recorded by the user, src 2: received from a friend
                if (v.src == 1) {
                    // Own voices become type 2 when successful, 3 while making and 4 otherwise.
                    // Friend voices (src 2) are kept only when successful, as type 7. Any other
                    // src is logged and dropped. Example: own success, own making and friend
                    // failed give user types [2, 3] and no friend items.
                    if (v.isSuccess()) {
                        userList.add(new VoiceItem(2, v));
                    } else if (v.isMaking()) {
                        userList.add(new VoiceItem(3, v));
                    } else {
                        userList.add(new VoiceItem(4, v));
                    }
                } else if (v.src == 2) {
                    if (v.isSuccess()) {
                        votherList.add(new VoiceItem(7, v));
                    }
                } else {
                    Logging.d("MyVoicePresenter", "不认识的source: " + v.src);
                }
            }
        }
        // When the guide is enabled, only the first type-2 item is flagged.
        if (userVoiceModel != null && userVoiceModel.isGuideEnabled() && ListUtils.isNotEmpty(userList)) {
            for (VoiceItem item : userList) {
                if (item.mType == 2) {
                    item.isShowGuide = true;
                    break;
                }
            }
        }
        // Capacity covers the user items, the five fixed rows and the friend items.
        List<VoiceItem> result = new ArrayList<>(userList.size() + 5 + votherList.size());
        List<OppContent> oppList = oppDto.data;
        // The operation-content row is added first, and only when content exists.
        if (ListUtils.isNotEmpty(oppList)) {
            result.add(new VoiceItem(0, oppList));
        }
        // A null tip leaves the header without empty-state text; it is set only when the user has
        // no own voices.
        String userEmptyTipContent = null;
        boolean userListIsEmpty = !ListUtils.isNotEmpty(userList);
        if (userListIsEmpty) {
            userEmptyTipContent = "主人，你还没有录制呢";
        }
        // Row order is: header 1, own items, record prompt 5, friend header 6, friend items,
        // invite prompt 8. Example: one successful own voice and no friend voices give types [1,
        // 2, 5, 6 with tip, 8].
        result.add(new VoiceItem(1, new VoiceItem.VoiceHeader("我的智能主播", userEmptyTipContent)));
        result.addAll(userListEmptyItems);
        result.addAll(userList);
        result.add(new VoiceItem(5, new VoiceItem.VoiceHeader("录制我的声音，听自己读书", "录制10句话，立刻拥有我的专属主播")));
        String presentTipContent = null;
        boolean votherListIsEmpty = !ListUtils.isNotEmpty(votherList);
        if (votherListIsEmpty) {
            presentTipContent = "主人，你还没领取呢";
        }
        result.add(new VoiceItem(6, new VoiceItem.VoiceHeader("好友的智能主播", presentTipContent)));
        result.addAll(votherList);
        result.add(new VoiceItem(8, new VoiceItem.VoiceHeader("邀请Ta录制，让Ta读给我听", "向好友发送邀请，好友录制完成后可以将主播赠送给你")));
        // The second element is the raw voice list, which may be null.
        return new Pair<>(result, voicesDto.data);
    }

}
