/*
 * Plays an audio stream through the inherited stream player while moving its prepared and error
 * callbacks onto the given Handler's thread. Once the player reports it is prepared, the same
 * address is fetched again on a background executor with the app's shared OkHttp client and saved
 * at localPath, so later plays can use the file on the device. The copy goes to a sibling ".part"
 * file and is renamed only after the whole body is written, so this code leaves only complete
 * downloads at localPath.
 */
package com.alnedex.hmreader.app.player;

import android.content.Context;
import android.os.Handler;

import com.alnedex.hmreader.common.http.HttpManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;
import com.iflytek.streamplayer.player.streamplayer.StreamAudioPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 播放网络上的背景音，同时把音频下载到本地文件，以后直接播放本地文件；回调在给定的 Handler 上
 */
public class HttpStreamPlayer extends StreamAudioPlayer {

    private final Handler handler;
    private final String localPath;

    public HttpStreamPlayer(Handler handler, Context context, String localPath) {
        this.handler = handler;
        this.localPath = localPath;
    }

    @Override
    protected void onPlayerPrepared() {
        // Posting defers the superclass notice to the handler's thread, while the download below
        // starts at once without waiting for it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HttpStreamPlayer.super.onPlayerPrepared();
            }
        });
        download(dataSource);
    }

    @Override
    protected void notifyError(final int err, final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HttpStreamPlayer.super.notifyError(err, what);
            }
        });
    }

    /** Saves the audio under localPath; a part file is renamed once complete. */
    private void download(final String url) {
        // There is no download without an address or when a copy is already saved, so prepares
        // after the first save use no network.
        if (url == null || new File(localPath).exists()) {
            return;
        }
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(localPath);
                File part = new File(localPath + ".part");
                try (Response response = HttpManager.getInstance().getOkHttpClient()
                        .newCall(new Request.Builder().url(url).build()).execute()) {
                    // A failed status or missing body leaves no file behind, since the part file
                    // has not been opened yet.
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    target.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    part.renameTo(target);
                } catch (Exception e) {
                    // A failure mid-copy removes the partial file, so the next prepare starts the
                    // download over.
                    part.delete();
                    Logging.e("HttpStreamPlayer", "download " + url, e);
                }
            }
        });
    }
}
