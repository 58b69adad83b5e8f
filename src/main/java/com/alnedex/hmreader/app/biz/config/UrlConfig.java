package com.alnedex.hmreader.app.biz.config;

import com.alnedex.hmreader.app.UrlResolver;

/**
 * Addresses of the agreement pages and of the reader's interfaces on the app's own server, all
 * built from the configured server address.
 */
public class UrlConfig {

    /** H5 page: the declaration of rights (权利声明). */
    public static String getRightDeclareUrl() {
        return ConfigManager.getFullUrl("agreement/right-declare");
    }

    /** H5 page: the user agreement. */
    public static String getUserAgreementUrl() {
        return ConfigManager.getFullUrl("agreement/user");
    }

    /** H5 page: the privacy policy. */
    public static String getPrivacyRightsUrl() {
        return ConfigManager.getFullUrl("agreement/privacy");
    }

    /** H5 page: the agreement for paid services. */
    public static String getPayAgreementUrl() {
        return ConfigManager.getFullUrl("agreement/pay");
    }

    /** H5 page: the notice on transcoding web pages for reading; callers append "?name=". */
    public static String getCodeTransferProtocolUrl() {
        return ConfigManager.getFullUrl("agreement/code-transfer");
    }

    /** Interface: an author's details ("authorId"). */
    public static String authorUrl() {
        return serverUrl("author/detail");
    }

    /** Interface: an author's books ("authorId", "pageNum", "pageSize"). */
    public static String authorBooksUrl() {
        return serverUrl("author/books");
    }

    /** Interface: the fonts that can be downloaded for the reader. */
    public static String fontsUrl() {
        return serverUrl("read/fonts");
    }

    /** Interface: the kinds of error a reader can report ("errContentType"). */
    public static String errorTypesUrl() {
        return serverUrl("error/types");
    }

    /** Interface: a reader's error report (POST). */
    public static String errorReportUrl() {
        return serverUrl("error/report");
    }

    private static String serverUrl(String path) {
        return UrlResolver.resolve(ConfigManager.getServerUrl(), path);
    }
}
