package com.asdk;

import android.content.Context;

/**
 * Stand-in for the "zk" ad SDK, which no registry serves: attaching it does nothing, and it never
 * shows an ad.
 */
public class RqSdk {

    public static void attachBaseContext(Context context) {
    }
}
