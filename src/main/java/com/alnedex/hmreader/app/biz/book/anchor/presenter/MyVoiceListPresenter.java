/*
 * Loads the current user's trained voices from the server and turns them into list rows for the
 * view: a row offering to train a new voice, then one voice card holding all the voices. Loads run
 * on an IO thread and report on the main thread, moving the view through loading, content and
 * error states. Only one load runs at a time, so overlapping requests are dropped, and detaching
 * the view cancels the load in progress. The create-voice row starts voice training and refreshes
 * the list when training succeeds.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

import android.content.Context;
import android.util.Pair;

import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.anchor.bean.UserVoiceList;
import com.alnedex.hmreader.app.biz.book.anchor.card.voice.VoiceCardExtras;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainCallback;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.iflytek.lab.widget.recyclerview.ItemDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * “我的声音”列表：从服务器读取用户训练的声音，做成一张声音卡片（类型 3）交给界面。
 */
public class MyVoiceListPresenter extends BasePresenter<MyVoiceListPresenter.MyVoiceListView> {

    /**
     * Key under which the voice card row carries an ItemExtra.
     */
    public static final String EXTRA_KEY = "my_voice_list_extra";

    /** Row type of the card that offers to train a voice; its data is the voiceCreator. */
    public static final int TYPE_CREATE_VOICE = 4;
    /** Row type of the user's voice card. */
    public static final int TYPE_USER_VOICE = 3;

    /** View states, as HMBaseActivity.setStateView takes them. */
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_CONTENT = 3;

    private static final String PATH_USER_VOICES = "voice/list";

    /**
     * There is one instance per presenter, placed as the data of the create-voice row so that row
     * can start training through it.
     */
    public final VoiceCreator voiceCreator = new VoiceCreator();

    private final Context context;
    /**
     * Handle of the current load; it doubles as the guard that stops a second load while one is
     * running.
     */
    private Disposable loading;

    public MyVoiceListPresenter(Context context) {
        this.context = context;
    }

    public void loadData() {
        load(true);
    }

    /**
     * Does the same as loadData, with the loading view shown.
     */
    public void reloadData() {
        load(true);
    }

    /** Loads again without showing the loading view. */
    public void refreshData() {
        load(false);
    }

    /**
     * showLoading only decides whether the loading state is set first; content or error is set in
     * either case when the request ends.
     */
    private void load(boolean showLoading) {
        // While a load runs, its Disposable is not disposed, so this call returns and the request
        // is dropped, not queued. Once the stream finishes or fails, or detachView disposes it,
        // the next call goes through.
        if (loading != null && !loading.isDisposed()) {
            return;
        }
        MyVoiceListView view = getView();
        if (showLoading && view != null) {
            view.setState(STATE_LOADING);
        }
        // The user id is read on the calling thread before the request starts, so the load uses
        // the user signed in at that moment.
        final String userId = UserManager.getUserModule().getUserId();
        loading = Observable.fromCallable(new Callable<List<HMUserVoice>>() {
            @Override
            public List<HMUserVoice> call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                List<HMUserVoice> voices = HttpManager.getInstance().get(PATH_USER_VOICES, params,
                        new TypeToken<List<HMUserVoice>>() {
                        }.getType());
                // A null reply becomes an empty list, so the view gets content with just the
                // create-voice row rather than an error.
                return voices != null ? voices : new ArrayList<HMUserVoice>();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<HMUserVoice>>() {
                    @Override
                    public void accept(List<HMUserVoice> voices) {
                        // The view is fetched again at delivery time because it may have been
                        // detached while the request ran.
                        MyVoiceListView view = getView();
                        if (view != null) {
                            view.setState(STATE_CONTENT);
                            view.showContent(toItems(voices));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        MyVoiceListView view = getView();
                        if (view != null) {
                            view.setState(STATE_ERROR);
                        }
                    }
                });
    }

    /** The card offering training, then a card with the user's own voices when there are any. */
    private List<ItemData> toItems(List<HMUserVoice> voices) {
        List<ItemData> items = new ArrayList<>();
        // The create-voice row is always first, even with no voices.
        items.add(new ItemData(TYPE_CREATE_VOICE, voiceCreator));
        if (voices.isEmpty()) {
            return items;
        }
        UserVoiceList card = new UserVoiceList();
        card.mUserVoiceList = voices;
        // All voices go into one UserVoiceList card of type 3, not into a row per voice.
        items.addAll(ItemDataUtils.generateItemDataList(new Pair<Object, Object>(TYPE_USER_VOICE, card)));
        // The last row is taken as the voice card, and its index goes into CardExtra; with the
        // create-voice row first and one generated row, that index is 1.
        ItemData voiceCard = items.get(items.size() - 1);
        voiceCard.setExtra(VoiceCardExtras.EXTRA_KEY, new VoiceCardExtras.CardExtra(items.size() - 1));
        voiceCard.setExtra(EXTRA_KEY, new ItemExtra());
        return items;
    }

    @Override
    public void detachView() {
        // Disposing the load after the view detaches keeps its callbacks from running. Since a
        // disposed handle passes the guard in load, a later load can still start.
        super.detachView();
        if (loading != null) {
            loading.dispose();
        }
    }

    /** Presenter data every voice cell of the card gets. */
    public static class ItemExtra {
    }

    /** Starts training a new voice; the list reloads when training succeeds. */
    public class VoiceCreator {

        public void create() {
            // Training needs an HMThemeBaseActivity; with any other context, create does nothing
            // and gives no feedback.
            if (!(context instanceof HMThemeBaseActivity)) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            // The d_from value is passed to startTrain unchanged.
            params.put("d_from", "3");
            UserManager.getKeepVoiceModule().startTrain((HMThemeBaseActivity) context, new VoiceTrainCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(VoiceTrainTask task) {
                    // refreshData reloads without the loading view, and it is dropped if another
                    // load is still running.
                    refreshData();
                }

                @Override
                public void onError(String taskId, String errorCode) {
                }

                @Override
                public void onCancel() {
                }
            }, params);
        }
    }

    public interface MyVoiceListView {

        void setState(int state);

        void showContent(List<ItemData> itemDataList);

        /** Shows the quick-play button's state; screens without one ignore it. */
        default void btnPlay() {
        }
    }
}
