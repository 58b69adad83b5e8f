package io.presage;

import android.content.Context;

/**
 * Stand-in for the Ogury Presage ad SDK, which no registry serves: starting it does nothing, and it
 * never shows an ad.
 */
public class Presage {

    private static final Presage INSTANCE = new Presage();

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void start(String apiKey, Context context) {
    }
}
