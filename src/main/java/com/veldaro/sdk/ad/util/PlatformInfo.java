package com.veldaro.sdk.ad.util;

/**
 * One loaded platform offered to PlatformSelector: its name and its weight.
 */
public class PlatformInfo {

    public final String name;
    public final int weight;

    public PlatformInfo(String name, int weight) {
        this.name = name;
        this.weight = weight;
    }
}
