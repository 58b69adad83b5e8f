/*
 * Keeps one global switch between test and non-test servers and hands out the base address and
 * reader-matrix address for whichever is active.
 */
package com.iflytek.voiceplatform.base.environment;

import com.iflytek.voiceplatform.base.config.UrlConfig;

/**
 * 服务器环境
 *
 */
public class ServerEnvironment {
    /**
     * It starts as false, so production addresses are used until setUseTestServer(true).
     */
    private static boolean useTestServer;

    public static String getBaseUrl() {
        return useTestServer ? UrlConfig.TEST_OSS_URL : UrlConfig.PROD_API_URL;
    }

    public static void setUseTestServer(boolean useTestServer) {
        ServerEnvironment.useTestServer = useTestServer;
    }

    public static String getReaderMatrixUrl() {
        // Off the test server this returns the train-environment page, not one under the
        // production API address.
        return useTestServer ? UrlConfig.TEST_READER_MATRIX_URL : UrlConfig.TRAIN_READER_MATRIX_URL;
    }
}
