/*
 * Fetches the background-audio list from the server on a worker thread and stores its JSON text as
 * a player setting under KEY_BACK_AUDIO_LIST. Each call to preload starts one fetch, and a later
 * successful fetch overwrites the stored text.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.preload;

import com.alnedex.hmreader.app.biz.book.backaudio.core.player.BackAudioPlayer;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.JsonElement;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;

/**
 * 启动时预取服务器上的背景音列表，交给 BackAudioPlayer 保存；失败时保留上次的列表。
 */
public class BackAudioPreloader {

    private static final String TAG = "BackAudioPreloader";
    private static final String PATH_BACK_AUDIO_LIST = "backaudio/list";
    /**
     * Package-private, so other classes in this package can read the same setting.
     */
    static final String KEY_BACK_AUDIO_LIST = "key_back_audio_list";

    public void preload() {
        // Runs on the executor because the HTTP get below blocks until the reply arrives.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonElement list = HttpManager.getInstance().get(PATH_BACK_AUDIO_LIST, null, JsonElement.class);
                    // A null reply leaves the stored list as it was.
                    if (list != null) {
                        BackAudioPlayer.getInstance().put(KEY_BACK_AUDIO_LIST, list.toString());
                    }
                } catch (Exception e) {
                    // Failures are only logged. The previously stored list stays in place.
                    Logging.d(TAG, "背景音列表预取失败: " + e.getMessage());
                }
            }
        });
    }
}
