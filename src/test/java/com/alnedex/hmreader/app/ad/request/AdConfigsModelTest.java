/*
 * Checks how ad configs travel from the server into the cache and out to the H5 bridge. Each test
 * stores its MockWebServer's URL under ConfigManager.PREF_SERVER_URL, so the app's requests go to
 * it. awaitMain alternates short real sleeps with main-looper runs, letting background work finish
 * and its posted results land. The callback records a result or exception and then "finish", so a
 * completed call leaves exactly two entries. The server body wraps the configs in a "data" object,
 * and the bridge and cache checks expect the inner object without that wrapper.
 */
package com.alnedex.hmreader.app.ad.request;

import com.alnedex.hmreader.ServerRequests;
import android.os.Looper;

import com.alnedex.hmreader.app.ad.domain.AppAdConfigs;
import com.alnedex.hmreader.app.ad.preload.AdPreloader;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.converter.bridge.JsConfigInfo;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad configs: fetched from the app's server at start, cached, and read by the H5 bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigsModelTest {

    /**
     * New per test; tearDown shuts it down even when a test has already done so.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled in call order by the shared callback: result or exception first, then "finish".
     */
    private final List<Object> results = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the main thread until the condition holds or 5 s have passed. */
    private void awaitMain(Condition condition) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s bound; the loop ends quietly, leaving a condition that
        // never held to the assertions that follow.
        for (int i = 0; i < 250 && !condition.holds(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * onStart records nothing, so the two-entry wait means response or failure plus finish.
     */
    private final ActionCallback<AppAdConfigs> callback = new ActionCallback<AppAdConfigs>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(AppAdConfigs result) {
            results.add(result);
        }

        @Override
        public void onFailure(IflyException e) {
            results.add(e);
        }

        @Override
        public void onFinish() {
            results.add("finish");
        }
    };

    @Test
    public void serverConfigsAreCachedForTheH5Pages() throws Exception {
        // Every other path gets 404, so requests made by the app's start do not disturb this one.
        ServerRequests.answer(server, "/ad/configs", "{\"data\":{\"slots\":[{\"id\":\"s1\",\"open\":1}]}}");
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());

        new AdPreloader().preload();
        // Fails the test if preload never asks for /ad/configs within the wait.
        ServerRequests.take(server, "/ad/configs");
        awaitMain(new Condition() {
            @Override
            public boolean holds() {
                return AdConfigsModel.readCachedConfigs().contains("s1");
            }
        });
        // The bridge gives the value of "data" only: the body minus its outer wrapper.
        assertEquals("{\"slots\":[{\"id\":\"s1\",\"open\":1}]}", JsConfigInfo.getAdData());

        AdConfigsModel.loadCachedConfigs(callback);
        awaitMain(new Condition() {
            @Override
            public boolean holds() {
                return results.size() == 2;
            }
        });
        // The cached text is parsed again: data is a JSON object whose slots array holds the entry
        // sent by the server.
        AppAdConfigs cached = (AppAdConfigs) results.get(0);
        assertEquals("s1", cached.data.getAsJsonArray("slots").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("finish", results.get(1));
    }

    @Test
    public void noServerAnswerKeepsTheCachedConfigs() throws Exception {
        // Pre-seeded cache in the same wrapped shape the server sends.
        AdConfigsModel.writeCachedConfigs("{\"data\":{\"old\":1}}");
        server.start();
        PreferenceUtils.getInstance().putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString());
        // Shut down after its URL is stored, so the fetch goes to an address that no longer
        // answers.
        server.shutdown();

        AdConfigsModel.fetchConfigs(callback);
        awaitMain(new Condition() {
            @Override
            public boolean holds() {
                return results.size() == 2;
            }
        });
        // The cast also fails the test if a result arrived in place of an exception.
        assertNotNull((IflyException) results.get(0));
        assertEquals("finish", results.get(1));
        // The failed fetch left the earlier cache in place for the bridge.
        assertEquals("{\"old\":1}", JsConfigInfo.getAdData());
    }
}
