/*
 * Holds the fixed base addresses for the production and test servers and the two reader-matrix
 * page templates.
 */
package com.iflytek.voiceplatform.base.config;

/**
 * url 配置
 *
 */

public class UrlConfig {
    /**
     * 正式环境地址
     */
    public static final String PROD_API_URL = "https://open.voice-service.example/api";
    /**
     * 测试环境地址
     */
    public static final String TEST_OSS_URL = "http://ossp-test.example/ossph5";
    /**
     * The {0}, {1} and {2} slots take the appId, platform and callback values named in the query
     * string.
     */
    public static final String TRAIN_READER_MATRIX_URL = "http://www.voice-service.example/readermatrix-trainh5-v1/#/?appId={0}&platform={1}&callback={2}";
    public static final String TEST_READER_MATRIX_URL = "http://ossp-test.example/kting/heka/ls-reader-matrix/#/?appId={0}&platform={1}&callback={2}";
}
