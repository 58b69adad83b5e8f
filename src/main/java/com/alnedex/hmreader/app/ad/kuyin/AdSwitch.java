/*
 * Process-wide flag: while getEnabled() returns true, providers refuse ad loads through the
 * AdProvider defaults.
 */
package com.alnedex.hmreader.app.ad.kuyin;

public class AdSwitch {

    private boolean enabled;
    private static AdSwitch instance;

    private AdSwitch() {
    }

    /**
     * Lazily creates the single instance; the second null check under the class lock stops two
     * racing threads from each creating one.
     */
    public static AdSwitch getInstance() {
        if (instance == null) {
            synchronized (AdSwitch.class) {
                if (instance == null) {
                    instance = new AdSwitch();
                }
            }
        }
        return instance;
    }

    /**
     * 为 true 时各平台的广告加载被阻止
     */
    public boolean getEnabled() {
        return enabled;
    }
}
