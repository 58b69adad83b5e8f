package com.alnedex.hmreader.app.biz.book.search;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import static org.robolectric.Shadows.shadowOf;

/** Test pages of src/test/resources/search, and the main looper run to its end. */
final class SearchTestSupport {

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
