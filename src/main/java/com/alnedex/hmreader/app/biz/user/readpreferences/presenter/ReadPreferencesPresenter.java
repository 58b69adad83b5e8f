/*
 * Loads and saves the user's reading preferences against the server and reports the results to the
 * attached view. load() fetches the chosen book ids and, as a side effect, stores the recommended
 * books through ReadPreferencesRepository. savePreferences() posts the ids as one comma-separated
 * string and gets back the ids that were not saved. Both go through request(), which runs the call
 * on the io scheduler and calls the view's onSuccess or onError on the main thread, but only while
 * a view is attached.
 */
package com.alnedex.hmreader.app.biz.user.readpreferences.presenter;

import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.common.domain.Book;
import com.alnedex.hmreader.app.biz.user.readpreferences.ReadPreferencesRepository;
import com.alnedex.hmreader.app.biz.user.readpreferences.view.ReadPreferencesView;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.annotations.SerializedName;
import com.iflytek.lab.framework.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 读取与保存用户的阅读偏好（所选的推荐书），结果在主线程上告诉所挂的界面
 */
public class ReadPreferencesPresenter extends BasePresenter<ReadPreferencesView> {

    private static final String PATH_PREFERENCES = "user/preferences";
    private static final String PATH_SAVE_PREFERENCES = "user/preferences/save";

    /** The server's answer: the user's chosen book ids and the books it recommends. */
    static class PreferencesResp {
        /**
         * Field names map to the server's JSON keys through SerializedName, so the keys, not the
         * Java names, must match the answer.
         */
        @SerializedName("bookIds")
        List<Integer> bookIds;
        @SerializedName("recommendBooks")
        List<Book> recommendBooks;
    }

    /** The server's answer to a save: the ids it could not keep. */
    static class SaveResp {
        @SerializedName("failedIds")
        List<Integer> failedIds;
    }

    public void load() {
        // The user id is read on the calling thread before the request starts, so the request
        // belongs to the user who was signed in when load() was called.
        final String userId = UserManager.getInstance().getUserId();
        request(new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                PreferencesResp resp = HttpManager.getInstance().get(PATH_PREFERENCES, params, PreferencesResp.class);
                // A null answer is turned into an error, so the view gets onError instead of an
                // empty success.
                if (resp == null) {
                    throw new IllegalStateException("empty answer");
                }
                // The recommended books are stored only when the answer contains them, so a
                // missing list leaves the earlier stored one in place.
                if (resp.recommendBooks != null) {
                    ReadPreferencesRepository.saveRecommendBooks(resp.recommendBooks);
                }
                // Missing ids become an empty list, which reaches onSuccess as nothing chosen.
                return resp.bookIds != null ? resp.bookIds : new ArrayList<Integer>();
            }
        });
    }

    public void savePreferences(final List<Integer> bookIds) {
        final String userId = UserManager.getInstance().getUserId();
        request(new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                // Ids are joined with commas: [3, 7, 12] becomes "3,7,12", and an empty list sends
                // an empty string.
                params.put("bookIds", join(bookIds));
                SaveResp resp = HttpManager.getInstance().post(PATH_SAVE_PREFERENCES, params, SaveResp.class);
                // A null answer or a missing list also counts as no failed ids.
                return resp != null && resp.failedIds != null ? resp.failedIds : new ArrayList<Integer>();
            }
        });
    }

    /**
     * Each call starts a new subscription that is not kept, so a running request still finishes;
     * its answer goes to whatever view is attached at that moment, or to none.
     */
    private void request(Callable<List<Integer>> call) {
        Observable.fromCallable(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> books) {
                        ReadPreferencesView view = getView();
                        if (view != null) {
                            view.onSuccess(books);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ReadPreferencesView view = getView();
                        if (view != null) {
                            view.onError();
                        }
                    }
                });
    }

    /**
     * A comma goes before every id except the first.
     */
    private static String join(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        for (Integer id : ids) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        return builder.toString();
    }
}
