/*
 * Fetches the operations contents of every page and keeps the last answer in a static field that
 * all instances share. fetchContents does the GET on the io scheduler. queryOppContents filters a
 * fresh answer down to shown shelf cells the user has not hidden. getOppAct and load read the kept
 * list for the sign-in activity. hide and hiddenActIds keep the hidden activity ids in one
 * preference as comma-joined text.
 */
package com.alnedex.hmreader.app.biz.oppact.repository;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 运营内容：从服务器取得，保留最近一次的应答；用户在书架上删除的活动不再显示。
 */
public class OppContentRepository {

    private static final String PATH_CONTENTS = "oppact/contents";
    /**
     * Preference key holding the comma-joined ids of activities taken off the shelf.
     */
    private static final String PREF_HIDDEN_ACTS = "oppact.hidden.ids";

    /**
     * Written on the io scheduler and read from other threads, hence volatile. It stays empty
     * until the first successful fetch, an answer with no list resets it to empty, and a failed
     * fetch leaves it as it was.
     */
    private static volatile List<OppContent> lastContents = Collections.emptyList();

    /**
     * Asks the server for the contents of every page and keeps them. Emits one DTO: errorType 1
     * without data when the server does not answer.
     */
    public Observable<DTO<List<OppContent>>> fetchContents() {
        return Observable.fromCallable(new Callable<DTO<List<OppContent>>>() {
            @Override
            public DTO<List<OppContent>> call() throws Exception {
                try {
                    List<OppContent> contents = HttpManager.getInstance().get(PATH_CONTENTS, null,
                            new TypeToken<List<OppContent>>() {
                            }.getType());
                    lastContents = contents != null ? contents : Collections.<OppContent>emptyList();
                    return DTO.success(lastContents);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    // Errors are logged and turned into a DTO with errorType 1 that carries the
                    // exception, so subscribers get onNext rather than onError.
                    return new DTO<List<OppContent>>(1).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The shelf-cell contents of the page (null: of every page) that are still shown, fresh from
     * the server.
     */
    public Observable<DTO<List<OppContent>>> queryOppContents(Context context, final Integer posId) {
        return fetchContents().map(new io.reactivex.functions.Function<DTO<List<OppContent>>, DTO<List<OppContent>>>() {
            @Override
            public DTO<List<OppContent>> apply(DTO<List<OppContent>> dto) {
                if (!dto.success()) {
                    return dto;
                }
                Set<String> hidden = hiddenActIds();
                List<OppContent> contents = new ArrayList<>();
                for (OppContent content : dto.data) {
                    // Keeps a content only if it and its activity exist, it is shown, it sits in a
                    // shelf cell, it belongs to the page when posId is given, and its activity id
                    // is not hidden. For example, with posId 3 and hidden ids {"5"}, a shown shelf
                    // content of activity 5 on page 3 is dropped.
                    if (content != null && content.activity != null && content.isShow
                            && content.place == OppContent.PLACE_SHELF
                            && (posId == null || content.activity.posId == posId)
                            && !hidden.contains(String.valueOf(content.activity.id))) {
                        contents.add(content);
                    }
                }
                return DTO.success(contents);
            }
        });
    }

    /** The sign-in activity of the last answer, or null. */
    public OppAct getOppAct(Context context) {
        OppContent content = load(context);
        return content != null ? content.activity : null;
    }

    /** The content of the sign-in activity of the last answer, or null. */
    public OppContent load(Context context) {
        // Returns the first sign-in content in server order; before any successful fetch the kept
        // list is empty, so this gives null.
        for (OppContent content : lastContents) {
            if (content != null && content.activity != null && content.activity.type == OppAct.TYPE_SIGN_IN) {
                return content;
            }
        }
        return null;
    }

    /** The activities of these contents are no longer shown on the shelf. */
    public static void hide(List<OppContent> contents) {
        if (contents == null || contents.isEmpty()) {
            return;
        }
        // Adds to the ids already stored rather than replacing them; duplicates fold together in
        // the set.
        Set<String> hidden = hiddenActIds();
        for (OppContent content : contents) {
            if (content != null && content.activity != null) {
                hidden.add(String.valueOf(content.activity.id));
            }
        }
        // The set has no order, so the stored text may list ids in any order, e.g. "7,5".
        PreferenceUtils.getInstance().putString(PREF_HIDDEN_ACTS, TextUtils.join(",", hidden));
    }

    private static Set<String> hiddenActIds() {
        String ids = PreferenceUtils.getInstance().getString(PREF_HIDDEN_ACTS, "");
        Set<String> hidden = new HashSet<>();
        if (StringUtils.isNotBlank(ids)) {
            hidden.addAll(Arrays.asList(ids.split(",")));
        }
        return hidden;
    }
}
