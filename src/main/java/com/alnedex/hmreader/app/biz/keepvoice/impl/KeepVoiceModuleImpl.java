/*
 * Starts voice training and queries trained voices. startTrain first makes sure the user is signed
 * in, calling itself again after a successful login. It then opens TrainVoiceActivity with the
 * given params as string extras and maps the page's result onto the VoiceTrainCallback. Both
 * queries call HttpManager inside fromCallable and wrap the outcome in a DTO: success, errorType 2
 * for a null answer, errorType 1 for an exception. One UserVoiceModel is created with the module
 * and handed out by getUserVoiceModel.
 */
package com.alnedex.hmreader.app.biz.keepvoice.impl;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.JumpHost;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.keepvoice.UserVoiceModel;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainCallback;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.app.biz.keepvoice.ui.TrainVoiceActivity;
import com.alnedex.hmreader.common.http.HttpManager;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 声音复刻：训练在 TrainVoiceActivity 的页面里进行，训练出的声音由服务器给出。
 */
public class KeepVoiceModuleImpl implements IKeepVoiceModule {

    private static final int REQUEST_TRAIN = 3101;
    private static final String PATH_VOICE_BY_TASK = "voice/task";
    private static final String PATH_USER_VOICES = "voice/list";

    private final UserVoiceModel userVoiceModel = new UserVoiceModel();

    /** Training belongs to an account, so sign-in comes first. */
    @Override
    public void startTrain(final HMThemeBaseActivity activity, final VoiceTrainCallback callback, final HashMap<String, String> params) {
        // When the user is signed out, login runs first and its result decides what happens.
        // RESULT_OK starts this method again, which checks sign-in once more; any other result
        // reports onCancel without an onStart.
        if (!UserManager.getUserModule().isLogin()) {
            UserManager.getUserModule().login(activity, null, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        startTrain(activity, callback, params);
                    } else if (callback != null) {
                        callback.onCancel();
                    }
                }
            }, false);
            // Returning here keeps the training page from opening while the login page is still
            // up.
            return;
        }
        // onStart fires before the page opens; a null callback is accepted throughout this method.
        if (callback != null) {
            callback.onStart();
        }
        Intent intent = new Intent(activity, TrainVoiceActivity.class);
        // Each entry becomes a String extra under its own key; a null map adds none.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        ActivityResultCallback resultCallback = new ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (callback == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    // The task passed on is a new VoiceTrainTask with a null id; the task id the
                    // page saved can be read through TrainVoiceActivity.getRecentTaskId.
                    callback.onSuccess(new VoiceTrainTask());
                } else {
                    // Any other result, such as RESULT_CANCELED after the back key, maps to
                    // onCancel; this method never calls onError.
                    callback.onCancel();
                }
            }
        };
        // Only a JumpHost routes the page's result to resultCallback. With a plain activity the
        // page starts without it, so no callback follows onStart.
        if (activity instanceof JumpHost) {
            ((JumpHost) activity).jumpForTask(REQUEST_TRAIN, intent, resultCallback);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public Observable<DTO<HMUserVoice>> queryUserVoiceByTaskId(final String userId, final String taskId) {
        // The request runs on the io scheduler and is delivered on the main thread, so subscribers
        // may update views directly.
        return Observable.fromCallable(new Callable<DTO<HMUserVoice>>() {
            @Override
            public DTO<HMUserVoice> call() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("taskId", taskId);
                try {
                    HMUserVoice voice = HttpManager.getInstance().get(PATH_VOICE_BY_TASK, params, HMUserVoice.class);
                    if (voice == null) {
                        return new DTO<HMUserVoice>(2).setBusiError("2", "无应答");
                    }
                    return DTO.success(voice);
                } catch (Exception e) {
                    return new DTO<HMUserVoice>(1).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** errorType 1 when the server can't be reached, 2 when it gives no answer. */
    @Override
    public Single<DTO<List<HMUserVoice>>> queryVoices() {
        // The user id is read when queryVoices is called, not when the Single is subscribed.
        final String userId = UserManager.getUserModule().getUserId();
        // No scheduler is set on this Single, so the request runs on the subscribing thread unless
        // the caller adds subscribeOn.
        return Single.fromCallable(new Callable<DTO<List<HMUserVoice>>>() {
            @Override
            public DTO<List<HMUserVoice>> call() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                try {
                    // The anonymous TypeToken keeps the element type HMUserVoice, which a plain
                    // List class would lose to erasure.
                    List<HMUserVoice> voices = HttpManager.getInstance().get(PATH_USER_VOICES, params,
                            new TypeToken<List<HMUserVoice>>() {
                            }.getType());
                    if (voices == null) {
                        return new DTO<List<HMUserVoice>>(2).setBusiError("2", "无应答");
                    }
                    return DTO.success(voices);
                } catch (Exception e) {
                    return new DTO<List<HMUserVoice>>(1).setExp(e);
                }
            }
        });
    }

    @Override
    public UserVoiceModel getUserVoiceModel() {
        // Returns the same instance on every call.
        return userVoiceModel;
    }
}
