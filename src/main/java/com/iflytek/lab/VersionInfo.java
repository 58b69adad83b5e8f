package com.iflytek.lab;

/**
 * The product variant of this build, named by the string lib_app_flavor ("" for the standard
 * variant).
 */
public class VersionInfo {

    public static boolean isTssq() {
        return is("tssq");
    }

    public static boolean isMfxsdq() {
        return is("mfxsdq");
    }

    public static boolean isMfxsydq() {
        return is("mfxsydq");
    }

    public static boolean isXfyd() {
        return is("xfyd");
    }

    private static boolean is(String flavor) {
        IflyApplication app = IflyApplication.getApp();
        return app != null && flavor.equalsIgnoreCase(app.getString(R.string.lib_app_flavor).trim());
    }
}
