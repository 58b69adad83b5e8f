package com.alnedex.hmreader.app;

/**
 * 把服务器返回的相对地址补全为绝对地址
 */
public final class UrlResolver {

    private UrlResolver() {
    }

    /**
     * An address with a scheme is returned as is; a relative one is joined to baseUrl with a
     * single "/" between them. A null or empty path gives the path back.
     */
    public static String resolve(String baseUrl, String path) {
        if (path == null || path.isEmpty() || path.contains("://") || baseUrl == null || baseUrl.isEmpty()) {
            return path;
        }
        boolean baseSlash = baseUrl.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return baseUrl + path.substring(1);
        }
        if (!baseSlash && !pathSlash) {
            return baseUrl + "/" + path;
        }
        return baseUrl + path;
    }
}
