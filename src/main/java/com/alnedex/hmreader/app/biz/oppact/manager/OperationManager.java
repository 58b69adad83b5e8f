/*
 * Loads the operations contents and hands each registered listener the contents of its page.
 * addListener either delivers at once from the kept answer or starts load. load asks
 * OppContentRepository and, on success, delivers to every registered listener. The listener list,
 * the kept contents and the loading flag are not synchronized, so all calls belong on the main
 * thread.
 */
package com.alnedex.hmreader.app.biz.oppact.manager;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.oppact.OppActListener;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.repository.OppContentRepository;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 运营活动：取得服务器的运营内容，分发给各页面注册的视图。在主线程使用。
 */
public class OperationManager {

    private static final OperationManager INSTANCE = new OperationManager();

    private final List<OppActListener> listeners = new ArrayList<>();
    /** The contents of the last answer; null until the server has answered. */
    private List<OppContent> contents;
    private boolean loading;

    public static OperationManager getInstance() {
        return INSTANCE;
    }

    /**
     * The listener gets the contents of its page at once when they are loaded, else when the
     * server answers.
     */
    public void addListener(OppActListener listener) {
        // Adding the same listener twice has no effect.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (contents != null) {
            deliver(listener);
        } else {
            // While a load is already running, load returns at once and the new listener waits for
            // that answer.
            load();
        }
    }

    public void removeListener(OppActListener listener) {
        listeners.remove(listener);
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        new OppContentRepository().fetchContents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<OppContent>>>() {
                    @Override
                    public void accept(DTO<List<OppContent>> dto) {
                        loading = false;
                        // On failure contents stays null, so the next addListener starts a new
                        // load.
                        if (dto.success()) {
                            contents = dto.data;
                            // Iterates over a copy because a listener may remove itself inside
                            // onContentsLoaded, as the one in OppActivityLauncher does.
                            for (OppActListener listener : new ArrayList<>(listeners)) {
                                deliver(listener);
                            }
                        }
                    }
                });
    }

    /**
     * Picks the contents whose activity posId, as text, equals the listener's posId, e.g. 10
     * matches "10"; the listener gets an empty list when none match.
     */
    private void deliver(OppActListener listener) {
        List<OppContent> pageContents = new ArrayList<>();
        for (OppContent content : contents) {
            if (content != null && content.activity != null
                    && String.valueOf(content.activity.posId).equals(listener.getPosId())) {
                pageContents.add(content);
            }
        }
        listener.onContentsLoaded(pageContents);
    }
}
