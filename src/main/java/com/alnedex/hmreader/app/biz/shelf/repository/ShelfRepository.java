/*
 * Builds the bookshelf list shown to the user from five sources loaded in parallel: stored books,
 * local books, web books, operation contents and native ads. loadShelf zips the sources, replaces
 * missing data with empty lists, drops operation contents that point at books already on the
 * shelf, then hands everything to buildShelf. buildShelf folds grouped items into BookGroup
 * entries, sorts the result, places up to two ads and appends a trailing add item. The groups map
 * is the only state shared between calls and is rebuilt on each buildShelf run.
 */
package com.alnedex.hmreader.app.biz.shelf.repository;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.ad.kuyin.AdProviderFactory;
import com.alnedex.hmreader.app.ad.kuyin.bean.INativeAd;
import com.alnedex.hmreader.app.ad.kuyin.listener.NativeAdListener;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.repository.OppContentRepository;
import com.alnedex.hmreader.app.biz.shelf.domain.BookGroup;
import com.alnedex.hmreader.app.biz.shelf.domain.ShelfInfo;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.WebBookRepository;
import com.alnedex.hmreader.common.GroupManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function5;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the group map between buildShelf and addToGroup, so one instance keeps the groups from its
 * latest shelf build.
 */
public class ShelfRepository {
    /**
     * Keyed by group name; each value collects the ShelfInfo items that share that name.
     */
    private Map<String, BookGroup> groups = new HashMap<>();

    @SuppressLint("CheckResult")
    public Observable<DTO<List<ShelfInfo>>> loadShelf(final Context context) {
        // zip emits only after each of the five sources has emitted, pairing their first items; if
        // any source errors, the combined stream errors too.
        return Observable.zip(
                BookRepository.getInstance().queryBooks(false),
                LocalBookRepository.getInstance().queryLocalBooks(),
                WebBookRepository.getInstance().queryWebBooks(),
                new OppContentRepository().queryOppContents(context, null),
                loadShelfAds(context),
                new Function5<DTO<List<Book>>, DTO<List<LocalBook>>, DTO<List<WebBook>>, DTO<List<OppContent>>, DTO<List<INativeAd>>, DTO<List<ShelfInfo>>>() {
                    @Override
                    public DTO<List<ShelfInfo>> apply(DTO<List<Book>> bookDTO, DTO<List<LocalBook>> localBookDTO, DTO<List<WebBook>> webBookDTO, DTO<List<OppContent>> oppContentDTO, DTO<List<INativeAd>> adsDTO) throws Exception {
                        // A source whose DTO carries no data counts as an empty list, so the
                        // filtering and building steps below never receive null lists.
                        List<Book> books = bookDTO.data != null ? bookDTO.data : new ArrayList<>();
                        List<LocalBook> localBooks = localBookDTO.data != null ? localBookDTO.data : new ArrayList<>();
                        List<WebBook> webBooks = webBookDTO.data != null ? webBookDTO.data : new ArrayList<>();
                        List<OppContent> oppContents = oppContentDTO.data != null ? oppContentDTO.data : new ArrayList<>();
                        List<INativeAd> infos = adsDTO.data != null ? adsDTO.data : new ArrayList<>();
                        // Only the stored Book list is used for filtering, so operation contents
                        // that match local or web books are kept.
                        oppContents = filterOppContent(books, oppContents);
                        List<ShelfInfo> shelfInfos = buildShelf(books, localBooks, webBooks, oppContents, infos);
                        return new DTO<List<ShelfInfo>>().setData(shelfInfos);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits exactly one DTO per callback path and then completes, so zip gets an item even when
     * ads are turned off or fail to load.
     */
    private Observable<DTO<List<INativeAd>>> loadShelfAds(final Context context) {
        return Observable.create(new ObservableOnSubscribe<DTO<List<INativeAd>>>() {
            @Override
            public void subscribe(final ObservableEmitter<DTO<List<INativeAd>>> emitter) throws Exception {
                // When the bookshelf ad switch is off, no provider is created and an empty list is
                // emitted at once.
                if (ConfigManager.getConfig().loadBookshelfAdOn()) {
                    AdProviderFactory
                            .createProvider(8)
                            .loadNativeAd(context, new NativeAdListener() {
                                @Override
                                public void onNativeAdLoaded(int adType, ArrayList<INativeAd> ads) {
                                    DTO<List<INativeAd>> dto = new DTO<>();
                                    dto.data = ads;
                                    // ads is passed through as given; if it is null, loadShelf
                                    // later turns it into an empty list.
                                    RxUtils.onNextAndComplete(emitter, dto);
                                }

                                @Override
                                public void onAdClicked() {

                                }

                                @Override
                                public void onAdLoadFailed(int adType, int errorCode, String errorMessage) {
                                    // A load failure is turned into an empty ad list rather than
                                    // an error, so one failed ad request does not stop the whole
                                    // shelf from loading.
                                    DTO<List<INativeAd>> dto = new DTO<>();
                                    dto.data = new ArrayList<>();
                                    RxUtils.onNextAndComplete(emitter, dto);
                                }
                            }, "YOUR_AD_SLOT_ID", 2);
                } else {
                    DTO<List<INativeAd>> dto = new DTO<>();
                    dto.data = new ArrayList<>();
                    RxUtils.onNextAndComplete(emitter, dto);
                }
            }
        }).compose(RxUtils.rxScheduler());
    }

    /**
     * Example: three ungrouped books, two books in group "A" and one operation content give four
     * plain items plus one group item; after sorting, the first ad goes to index 0 and the
     * trailing add item is appended, for seven entries in all.
     */
    private List<ShelfInfo> buildShelf(List<Book> books, List<LocalBook> localBooks, List<WebBook> webBooks,
                                       List<OppContent> oppContents, List<INativeAd> nativeAds) {
        //附加一个无内容的ShelfInfo作为最后一个个item
        int size = ListUtils.size(books) + ListUtils.size(localBooks) + ListUtils.size(webBooks) + ListUtils.size(oppContents) + 1;
        List<ShelfInfo> infos = new ArrayList<>(size);
        // Clearing first keeps groups left over from an earlier build out of this one.
        groups.clear();
        if (ListUtils.isNotEmpty(books)) {
            for (Book book : books) {
                ShelfInfo info = new ShelfInfo(book);
                // Items with a non-empty group name appear only inside their group entry, never at
                // the top level.
                if (StringUtil.isNotEmpty(book.getGroupName())) {
                    addToGroup(info);
                } else {
                    infos.add(info);
                }
            }
        }
        if (ListUtils.isNotEmpty(localBooks)) {
            for (LocalBook localBook : localBooks) {
                ShelfInfo info = new ShelfInfo(localBook);
                if (StringUtil.isNotEmpty(localBook.getGroupName())) {
                    addToGroup(info);
                } else {
                    infos.add(info);
                }
            }
        }
        if (ListUtils.isNotEmpty(webBooks)) {
            for (WebBook webBook : webBooks) {
                ShelfInfo info = new ShelfInfo(webBook);
                if (StringUtil.isNotEmpty(webBook.getGroupName())) {
                    addToGroup(info);
                } else {
                    infos.add(info);
                }
            }
        }
        // Operation contents are never grouped; each one becomes its own top-level item.
        if (ListUtils.isNotEmpty(oppContents)) {
            for (OppContent content : oppContents) {
                ShelfInfo info = new ShelfInfo(content);
                infos.add(info);
            }
        }
        // Members of each group are sorted inside the group, and then the group itself becomes one
        // top-level entry that takes part in the sort below.
        if (groups.size() > 0) {
            for (BookGroup group : groups.values()) {
                group.sortInfos();
                infos.add(new ShelfInfo(group));
            }
            // Group names are passed on only when at least one group exists.
            GroupManager.getInstance().setGroupNames(new ArrayList<>(groups.keySet()));
        }
        if (!ListUtils.isEmpty(infos)) {
            // Sorting uses ShelfInfo's natural ordering and runs before ads and the add item are
            // inserted, so those keep the positions set below.
            Collections.sort(infos);
        }

        //放入广告
        if (ListUtils.isNotEmpty(nativeAds) && ListUtils.size(infos) > 3) {
            // The first ad goes to the top only when more than three items exist. With four items,
            // the list grows to five, which is too short for a second ad.
            infos.add(0, new ShelfInfo(ListUtils.getItem(nativeAds, 0)));

            // The null check leaves out the second slot when no second ad is returned.
            INativeAd ad_2 = ListUtils.getItem(nativeAds, 1);
            // The size is checked after the first ad has been inserted. With five original items,
            // the list now holds six, so index 6 appends the second ad at the end; with seven, the
            // list holds eight and the ad lands between what were the fifth and sixth items.
            if (ad_2 != null && ListUtils.size(infos) > 5) {
                infos.add(6, new ShelfInfo(ad_2));
            }
        }

        //加入一个无内容的ShelfInfo作为最后一个个item
        ShelfInfo lastVisibleItem = new ShelfInfo();
        lastVisibleItem.book = null;
        lastVisibleItem.oppContent = null;
        lastVisibleItem.lastReadTime = 0;
        // TYPE_PLUS marks this contentless entry. Because it is appended after sorting and ad
        // placement, it always stays last.
        lastVisibleItem.showType = ShelfInfo.TYPE_PLUS;
        infos.add(lastVisibleItem);

        return infos;
    }

    /**
     * Reads the group name from the info's book field and adds the info to that group, creating
     * the group on first use. Example: two books in "A" end up in a single BookGroup with two
     * members.
     */
    private void addToGroup(ShelfInfo shelfInfo) {
        String groupName = shelfInfo.book.getGroupName();
        if (groups.containsKey(groupName)) {
            BookGroup group = groups.get(groupName);
            group.addInfo(shelfInfo);
        } else {
            BookGroup group = new BookGroup(groupName);
            group.addInfo(shelfInfo);
            groups.put(groupName, group);
        }
    }

    //活动类型为2且活动内容是书架上已有书籍ID的运营内容会被过滤掉
    private List<OppContent> filterOppContent(List<Book> books, List<OppContent> oppContents) {
        // When either list is empty, the input list itself is returned unchanged. Otherwise the
        // result is a new list.
        if (ListUtils.isEmpty(oppContents) || ListUtils.isEmpty(books)) {
            return oppContents;
        }

        List<OppContent> targetRemoveList = new ArrayList<>();
        // Filtering runs on a copy, so the list passed in is never modified.
        List<OppContent> oppContentList = new ArrayList<>(oppContents);
        if (ListUtils.isNotEmpty(oppContentList) && ListUtils.isNotEmpty(books)) {
            for (OppContent oppContent : oppContentList) {
                for (Book book : books) {
                    // A content is removed only when its activity is of type TYPE_BOOK and its
                    // content equals a non-blank book id. Example: a book with id "b1" removes an
                    // operation content whose activity content is "b1", while one with another
                    // type stays.
                    if (oppContent != null && oppContent.activity != null
                            && oppContent.activity.type == OppAct.TYPE_BOOK && !StringUtils.isBlank(book.getBookId())
                            && book.getBookId().equals(oppContent.activity.content)) {
                        targetRemoveList.add(oppContent);
                        // Breaking after the first matching book adds each content to the removal
                        // list at most once.
                        break;
                    }
                }
            }
            // removeAll compares by equals, so every entry equal to a matched content is dropped
            // from the copy.
            oppContentList.removeAll(targetRemoveList);
        }
        return oppContentList;
    }
}
