package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (bytedance) ad SDK, which no registry serves: its ad manager. The app
 * holds no such SDK, so no manager ever exists.
 */
public interface TTAdManager {

    void setAllowShowNotifiFromSDK(boolean allow);
}
