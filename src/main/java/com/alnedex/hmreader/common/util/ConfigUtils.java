package com.alnedex.hmreader.common.util;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * Facts about this installation read from the preferences and the build.
 */
public class ConfigUtils {

    /** The version code of the agreement the user accepted, or -1 before the first acceptance. */
    private static final String KEY_AGREEMENT = "key_agreement";

    /** True until the user has accepted the agreement once, i.e. on the first run. */
    public static boolean isNewUser() {
        return PreferenceUtils.getInstance().getInt(KEY_AGREEMENT, -1) == -1;
    }

    /** True in debug builds, where extra checks run. */
    public static boolean isDebugEnabled() {
        return IflyHelper.isDebug();
    }
}
