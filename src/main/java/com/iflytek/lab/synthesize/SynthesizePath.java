package com.iflytek.lab.synthesize;

import android.content.Context;

import java.io.File;

/**
 * 离线合成所用发音资源的路径
 */
public class SynthesizePath {

    /** The voice resource file under the pack directory, or null when either part is missing. */
    public static String getResourcePath(Context context, String packDirPath, String voiceResPath) {
        if (packDirPath == null || voiceResPath == null) {
            return null;
        }
        return new File(packDirPath, voiceResPath).getAbsolutePath();
    }
}
