package com.veldaro.sdk.core.utils;

/**
 * Stand-in for the veldaro ad SDK's string helper (not in the project, served by no registry). The
 * names it would decode are kept hidden: it decodes nothing and gives no name back.
 */
public class StringUtils {

    public static String base64Decode(String encoded) {
        return null;
    }
}
