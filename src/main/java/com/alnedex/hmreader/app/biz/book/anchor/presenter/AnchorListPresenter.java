/*
 * Builds the anchor lists shown in the anchor picker, in two flows. loadAnchorList fetches virtual
 * anchor data from the repository, flattens it on an io thread into one list of title and anchor
 * rows, and hands that list to an AnchorListView on the main thread. loadUserVoices fetches the
 * user's voices and splits them into own and received lists for an AnchorPairView. Both flows show
 * loading before the query and hide it in every outcome, fetching the attached view again in each
 * callback. buildAnchorItems and buildVoiceItems are static and use no presenter fields, though
 * buildAnchorItems reads global version flags, player state and the downloaded-anchor store.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.bean.Pair;
import com.iflytek.lab.VersionInfo;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.anchor.AnchorManager;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AnchorItem;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.repository.VirtualAnchorRepository;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorGroup;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class AnchorListPresenter extends BasePresenter<AnchorListPresenter.AnchorBaseView> {

    private VirtualAnchorRepository repository;
    private IKeepVoiceModule voiceModule;

    /**
     * Default wiring uses a new repository and the keep-voice module from UserManager; the private
     * constructor receives both dependencies.
     */
    public AnchorListPresenter() {
        this(new VirtualAnchorRepository(), UserManager.getKeepVoiceModule());
    }

    private AnchorListPresenter(VirtualAnchorRepository repository, IKeepVoiceModule voiceModule) {
        this.repository = repository;
        this.voiceModule = voiceModule;
    }

    @SuppressLint("CheckResult")
    public void loadAnchorList() {
        // Loading is shown before subscribing; every later path (successful DTO, failed DTO or
        // thrown error) hides it again if a view is still attached.
        AnchorBaseView anchorView = getView();
        if (null != anchorView) {
            anchorView.showLoading();
        }
        repository.queryAnchors().flatMap(new Function<DTO<VirtualAnchorData>, SingleSource<DTO<List<AnchorItem>>>>() {
            @Override
            public SingleSource<DTO<List<AnchorItem>>> apply(DTO<VirtualAnchorData> anchors) throws Exception {
                DTO<List<AnchorItem>> result = new DTO<>();
                SingleSource<DTO<List<AnchorItem>>> consumer;
                // A failed DTO is copied field by field into the result type rather than thrown,
                // so the subscriber's success() check sends its message to showError.
                if (!anchors.success()) {
                    result.errorType = anchors.errorType;
                    result.returnCode = anchors.returnCode;
                    result.message = anchors.message;
                    result.exp = anchors.exp;
                    consumer = Single.just(result);
                } else {
                    // No user voices are passed here, so buildAnchorItems skips its user-voice
                    // section and returns only the grouped virtual anchors.
                    List<AnchorItem> anchorItems = buildAnchorItems(null, anchors);
                    result.data = anchorItems;
                    consumer = Single.just(result);
                }
                return consumer;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<AnchorItem>>>() {
                    @Override
                    public void accept(DTO<List<AnchorItem>> anchorItems) throws Exception {
                        // Runs on the main thread because of observeOn; the view is fetched again
                        // because it may have been detached while the io work ran.
                        AnchorBaseView anchorView = getView();
                        if (null != anchorView) {
                            anchorView.hideLoading();
                            if (anchorItems.success()) {
                                // Only an AnchorListView receives the items; a plain
                                // AnchorBaseView just has its loading hidden.
                                if (anchorView instanceof AnchorListView) {
                                    AnchorListView listView = (AnchorListView) anchorView;
                                    listView.showAnchorItems(anchorItems.data);
                                }
                            } else {
                                anchorView.showError(anchorItems.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Thrown errors, from the repository or from building the items, end here
                        // with a fixed message instead of a DTO message.
                        AnchorBaseView anchorView = getView();
                        if (null != anchorView) {
                            anchorView.hideLoading();
                            anchorView.showError("请求主播失败");
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void loadUserVoices() {
        AnchorBaseView anchorView = getView();
        if (null != anchorView) {
            anchorView.showLoading();
        }
        voiceModule.queryVoices().flatMap(new Function<DTO<List<HMUserVoice>>, SingleSource<DTO<Pair<List<AnchorItem>, List<AnchorItem>>>>>() {
            @Override
            public SingleSource<DTO<Pair<List<AnchorItem>, List<AnchorItem>>>> apply(DTO<List<HMUserVoice>> userVoiceDTO) throws Exception {
                Pair<List<AnchorItem>, List<AnchorItem>> sysUserAnchors = new Pair<>();
                DTO<Pair<List<AnchorItem>, List<AnchorItem>>> result = new DTO<>();
                SingleSource<DTO<Pair<List<AnchorItem>, List<AnchorItem>>>> consumer;
                // Works like loadAnchorList: the failure fields are copied so the subscriber can
                // show the message.
                if (!userVoiceDTO.success()) {
                    result.errorType = userVoiceDTO.errorType;
                    result.message = userVoiceDTO.message;
                    result.returnCode = userVoiceDTO.returnCode;
                    result.exp = userVoiceDTO.exp;
                    consumer = Single.just(result);
                } else if (ListUtils.isEmpty(userVoiceDTO.data)) {
                    result.data = sysUserAnchors;
                    consumer = Single.just(result);
                } else {
                    sysUserAnchors = buildVoiceItems(userVoiceDTO);
                    result.data = sysUserAnchors;
                    consumer = Single.just(result);
                }
                return consumer;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<Pair<List<AnchorItem>, List<AnchorItem>>>>() {
                    @Override
                    public void accept(DTO<Pair<List<AnchorItem>, List<AnchorItem>>> pairDTO) throws Exception {
                        AnchorBaseView anchorView = getView();
                        if (null != anchorView) {
                            anchorView.hideLoading();
                            if (pairDTO.success()) {
                                // first holds the user's own voices and second the received ones,
                                // in the order buildVoiceItems uses.
                                if (anchorView instanceof AnchorPairView) {
                                    AnchorPairView pairView = (AnchorPairView) anchorView;
                                    pairView.showGroupedAnchors(pairDTO.data.first, pairDTO.data.second);
                                }
                            } else {
                                anchorView.showError(pairDTO.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AnchorBaseView anchorView = getView();
                        if (null != anchorView) {
                            anchorView.hideLoading();
                            anchorView.showError("请求主播失败");
                        }
                    }
                });
    }

    /**
     * Callbacks that both presenter flows drive; AnchorListView and AnchorPairView each add one
     * result method.
     */
    public interface AnchorBaseView {
        void showLoading();

        void hideLoading();

        void showError(String errorMsg);
    }

    public interface AnchorListView extends AnchorBaseView {
        void showAnchorItems(List<AnchorItem> anchorItems);
    }

    public interface AnchorPairView extends AnchorBaseView {
        void showGroupedAnchors(List<AnchorItem> sysUserAnchors, List<AnchorItem> workAnchors);
    }

    /**
     * Flattens user voices and virtual anchors into one row list: own voices, then received
     * voices, then a titled section for each group that resolves to anchors, then a final section
     * of anchors no group claimed. Example: anchors A(id "1"), B("2") and C("3"), with group g1
     * listing 2 and 5 and group g2 listing 2 and 3, give title g1, B, title g2, C, then A under
     * 其他主播. With no usable groups, all three go under 热门主播.
     */
    private static List<AnchorItem> buildAnchorItems(DTO<List<HMUserVoice>> userVoiceDTO, DTO<VirtualAnchorData> anchors) {
        // These sizes only set the initial capacity, and title rows can push the list past it.
        // Under isMfxsydq user voices are not counted, because they are also excluded below.
        int userAnchorSize = VersionInfo.isMfxsydq() || null == userVoiceDTO ? 0 : ListUtils.size(userVoiceDTO.data);
        int virtualAnchorSize = null == anchors || null == anchors.data ? 0 : ListUtils.size(anchors.data.anchors);
        List<AnchorItem> anchorItems = new ArrayList<>(userAnchorSize + virtualAnchorSize);
        // User voices are added only when neither isMfxsdq nor isMfxsydq holds.
        if (!VersionInfo.isMfxsdq() && !VersionInfo.isMfxsydq()) {
            List<AnchorItem> sysAnchors = new ArrayList<>();
            List<AnchorItem> userAnchors = new ArrayList<>();
            if (null != userVoiceDTO && ListUtils.isNotEmpty(userVoiceDTO.data)) {
                for (HMUserVoice userVoice : userVoiceDTO.data) {
                    // SRC_MINE voices go first and SRC_RECEIVED ones after them. A received voice
                    // that is not a user voice becomes a virtual-anchor row, and voices with any
                    // other src are dropped.
                    if (userVoice.src == HMUserVoice.SRC_MINE) {
                        AnchorItem anchorItem = new AnchorItem(AnchorItem.TYPE_USER_VOICE, userVoice);
                        sysAnchors.add(anchorItem);
                    } else if (userVoice.src == HMUserVoice.SRC_RECEIVED) {
                        if (userVoice.isUserVoice()) {
                            AnchorItem anchorItem = new AnchorItem(AnchorItem.TYPE_USER_VOICE, userVoice);
                            userAnchors.add(anchorItem);
                        } else {
                            VirtualAnchor anchor = userVoice.convert2VirtualAnchor();
                            AnchorItem anchorItem = new AnchorItem(AnchorItem.TYPE_ANCHOR, anchor);
                            userAnchors.add(anchorItem);
                        }
                    }
                }
            }
            anchorItems.addAll(sysAnchors);
            if (ListUtils.isNotEmpty(userAnchors)) {
                anchorItems.addAll(userAnchors);
            }
        }
        VirtualAnchorData data = (null != anchors) ? anchors.data : null;
        if (null != data && ListUtils.isNotEmpty(data.anchors)) {
            int originAnchorSize = data.anchors.size();
            // marks anchors already placed into a group
            int[] flags = new int[originAnchorSize];
            int groupSize = 0;
            if (ListUtils.isNotEmpty(data.groups)) {
                // Maps each anchor id to the anchor and its index in data.anchors, so flags can be
                // set by index. If two anchors share an id, the later one wins, and the earlier
                // one can only appear in the ungrouped section.
                Map<String, Pair<VirtualAnchor, Integer>> anchorArray = new HashMap<>(originAnchorSize);
                for (int k = 0; k < originAnchorSize; k++) {
                    VirtualAnchor anchor = data.anchors.get(k);
                    anchorArray.put(anchor.id, new Pair<>(anchor, k));
                }
                // The downloaded ids are read once before the loop, so ids added inside the loop
                // are not seen by later checks.
                String[] downloadedAnchorIds = AnchorManager.getInstance().getDownloadedAnchorIds();
                PlayerService player = HMApp.getPlayer();
                VirtualResult currentAnchorResult = null != player ? player.getVirtualResult() : null;
                for (VirtualAnchorGroup group : data.groups) {
                    if (ListUtils.isNotEmpty(group.anchorIds)) {
                        List<AnchorItem> groupAnchors = new ArrayList<>(group.anchorIds.size());
                        for (Integer anchorId : group.anchorIds) {
                            // Group entries are integers and anchor ids are strings, so they match
                            // only when the id is the plain decimal text of the number.
                            String anchorIdStr = String.valueOf(anchorId);
                            Pair<VirtualAnchor, Integer> anchorPair = anchorArray.get(anchorIdStr);
                            // Unknown ids are skipped, and an anchor already placed in an earlier
                            // group is not repeated in a later one.
                            if (null == anchorPair || flags[anchorPair.second] != 0) {
                                continue;
                            }
                            // In group 1, the anchor the player is currently using is recorded as
                            // downloaded if it is not yet in the downloaded list.
                            if (group.groupId == 1
                                    && !AnchorManager.containsId(downloadedAnchorIds, anchorIdStr)
                                    && null != currentAnchorResult && currentAnchorResult.virtualAnchor.id.equalsIgnoreCase(anchorIdStr)) {
                                AnchorManager.getInstance().addDownloadedAnchorId(anchorPair.first.id);
                            }
                            AnchorItem anchorItem = new AnchorItem(AnchorItem.TYPE_ANCHOR, anchorPair.first);
                            flags[anchorPair.second] = 1;
                            groupAnchors.add(anchorItem);
                        }
                        // A group whose ids all resolved to nothing gets no title and does not
                        // count toward groupSize.
                        if (ListUtils.isNotEmpty(groupAnchors)) {
                            AnchorItem titleItem = new AnchorItem(AnchorItem.TYPE_TITLE, group.groupName);
                            anchorItems.add(titleItem);
                            anchorItems.addAll(groupAnchors);
                            groupSize += 1;
                        }
                    }
                }
            }
            // With no group placed, every anchor is ungrouped and the original list is reused;
            // otherwise the unflagged anchors are collected in their original order.
            List<VirtualAnchor> normalAnchors = (groupSize > 0) ? null : data.anchors;
            if (groupSize > 0) {
                normalAnchors = new ArrayList<>(originAnchorSize);
                for (int k = 0; k < originAnchorSize; k++) {
                    if (flags[k] == 0) {
                        normalAnchors.add(data.anchors.get(k));
                    }
                }
            }
            if (ListUtils.isNotEmpty(normalAnchors)) {
                // The title depends on whether every anchor is ungrouped. When all anchors were
                // grouped, the list is empty and no section is added.
                String groupName = (ListUtils.size(normalAnchors) == ListUtils.size(data.anchors)) ? "热门主播" : "其他主播";
                AnchorItem normalItem = new AnchorItem(AnchorItem.TYPE_TITLE, groupName);
                anchorItems.add(normalItem);
                for (VirtualAnchor anchor : normalAnchors) {
                    AnchorItem anchorItem = new AnchorItem(AnchorItem.TYPE_ANCHOR, anchor);
                    anchorItems.add(anchorItem);
                }
            }
        }
        return anchorItems;
    }

    /**
     * Uses the same classification as the user-voice part of buildAnchorItems, but keeps the
     * result as a pair (own, received) for AnchorPairView and makes no version checks. Null or
     * empty input yields two empty lists.
     */
    private static Pair<List<AnchorItem>, List<AnchorItem>> buildVoiceItems(DTO<List<HMUserVoice>> userVoiceDTO) {
        Pair<List<AnchorItem>, List<AnchorItem>> sysUserAnchors;
        List<AnchorItem> sysAnchors = new ArrayList<>();
        List<AnchorItem> userAnchors = new ArrayList<>();
        if (null != userVoiceDTO && ListUtils.isNotEmpty(userVoiceDTO.data)) {
            for (HMUserVoice userVoice : userVoiceDTO.data) {
                if (userVoice.src == HMUserVoice.SRC_MINE) {
                    AnchorItem anchorItem = new AnchorItem(AnchorItem.TYPE_USER_VOICE, userVoice);
                    sysAnchors.add(anchorItem);
                } else if (userVoice.src == HMUserVoice.SRC_RECEIVED) {
                    if (userVoice.isUserVoice()) {
                        AnchorItem anchorItem = new AnchorItem(AnchorItem.TYPE_USER_VOICE, userVoice);
                        userAnchors.add(anchorItem);
                    } else {
                        VirtualAnchor anchor = userVoice.convert2VirtualAnchor();
                        AnchorItem anchorItem = new AnchorItem(AnchorItem.TYPE_ANCHOR, anchor);
                        userAnchors.add(anchorItem);
                    }
                }
            }
        }
        sysUserAnchors = new Pair<>(sysAnchors, userAnchors);
        return sysUserAnchors;
    }
}
