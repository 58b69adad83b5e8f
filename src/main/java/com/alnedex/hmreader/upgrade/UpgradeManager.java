package com.alnedex.hmreader.upgrade;

/**
 * 升级检查的结果回调
 */
public class UpgradeManager {

    public interface UpgradeListener {

        /** 升级包的下载进度：总量与已完成量 */
        void onProgress(int all, int now);

        /**
         * 检查结束。result 0 为检查成功，1 为失败；code 为服务器给的更新类型（失败时为 0）；
         * autoUpgradeState 为自动升级的状态，本版本不自动下载，恒为 0。
         */
        void onResult(int result, int code, int autoUpgradeState);
    }
}
