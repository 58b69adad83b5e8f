/*
 * Maps a numeric ad type to its provider: 8 yields a new GdtAdProvider, and any other value throws
 * IllegalArgumentException, so callers must pass only supported types.
 */
package com.alnedex.hmreader.app.ad.kuyin;

import com.alnedex.hmreader.app.ad.kuyin.provider.GdtAdProvider;

/**
 * 三方广告供应商工厂
 */
public class AdProviderFactory {


    public static AdProvider createProvider(int adType){
        switch (adType) {
            case 8:
                return new GdtAdProvider();
            default:
                throw new IllegalArgumentException("获取广告API传入的类型错误");
        }
    }


}
