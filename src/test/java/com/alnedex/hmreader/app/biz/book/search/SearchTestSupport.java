package com.alnedex.hmreader.app.biz.book.search;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.alnedex.hmreader.app.biz.book.search.history.store.SearchHistoryStore;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test pages of src/test/resources/search, the main looper run to its end, and the program's
 * start with the site rules served.
 */
final class SearchTestSupport {

    /** The old version kept its search history in this preference, keywords joined by "<<<". */
    static final String OLD_HISTORY_KEY = "search_history_key";

    /**
     * The program's start as Android makes it, after an older version ran: the server's address
     * (this machine, serving the site rules) and the old search history are already stored.
     */
    public static class StartAfterOldVersion extends HMApp {

        static MockWebServer server;

        @Override
        public void onCreate() {
            RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
            try {
                server = new MockWebServer();
                serveRules(server);
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(ConfigManager.PREF_SERVER_URL, server.url("/").toString())
                    .putString(OLD_HISTORY_KEY, "星河<<<旅人")
                    .commit();
            resetHistoryStore();
            super.onCreate();
        }
    }

    static void stopStartServer() throws IOException {
        if (StartAfterOldVersion.server != null) {
            StartAfterOldVersion.server.shutdown();
            StartAfterOldVersion.server = null;
        }
    }

    /** The history store keeps the database of the first test run in this process: it is dropped. */
    static void resetHistoryStore() {
        try {
            Field store = SearchHistoryStore.class.getDeclaredField("instance");
            store.setAccessible(true);
            store.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The server names the rules file and serves it encrypted with the key the address carries:
     * the key's bytes after a 3-byte header, with a run of 3 filler bytes after the first 6. The
     * next-chapter rule takes its link by position.
     */
    private static void serveRules(final MockWebServer server) throws Exception {
        String rules = "[{\"siteId\":\"t1\",\"name\":\"测试书站\",\"urlMatchRegxs\":[\"^https://m\\\\.novel\\\\.test/\"],"
                + "\"webPlates\":[{\"name\":\"章节\",\"type\":\"2\",\"urlMatchRegxs\":[\"/book/\\\\d+/\\\\d+\\\\.html\"],"
                + "\"urlExtractRules\":[{\"usage\":\"10\",\"regx\":\"/book/(\\\\d+)/\"}],"
                + "\"crawleRuleDescriptor\":{\"1\":{\"xpath\":\"//div[@class='book']/text()\"},"
                + "\"2\":{\"xpath\":\"//img[@id='cover']/@src\"},\"8\":{\"xpath\":\"//div[@id='content']\"},"
                + "\"9\":{\"xpath\":\"//h1/text()\"},\"5\":{\"xpath\":\"//div[@class='pager']/a[3]/@href\"}}}]}]";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(rules.getBytes("UTF-8"));
        gzip.close();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes("UTF-8"), "AES"));
        final byte[] file = cipher.doFinal(zipped.toByteArray());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/resource/url") && "2".equals(request.getRequestUrl().queryParameter("type"))) {
                    String fileUrl = server.url("/rules/site.dat").toString() + "?key=BgMAMDEyMzQ1CQkJNjc4OWFiY2RlZg%3D%3D";
                    return new MockResponse().setBody("{\"url\":\"" + fileUrl + "\"}");
                }
                if (path.equals("/rules/site.dat")) {
                    return new MockResponse().setBody(new Buffer().write(file));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    static String resource(String name) throws Exception {
        InputStream in = SearchTestSupport.class.getResourceAsStream("/search/" + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
