package com.veldaro.sdk.ad.util;

import java.util.Random;

/**
 * Picks one platform at random, each with a chance in proportion to its weight.
 */
public class PlatformSelector {

    private static final Random random = new Random();

    /**
     * Weights of 0 or less are never picked; when no weight is above 0 the first platform is
     * taken. Returns null for an empty array.
     */
    public static String select(PlatformInfo[] infos) {
        if (infos == null || infos.length == 0) {
            return null;
        }
        int total = 0;
        for (PlatformInfo info : infos) {
            total += Math.max(0, info.weight);
        }
        if (total <= 0) {
            return infos[0].name;
        }
        int pick = random.nextInt(total);
        for (PlatformInfo info : infos) {
            pick -= Math.max(0, info.weight);
            if (pick < 0) {
                return info.name;
            }
        }
        return infos[infos.length - 1].name;
    }
}
