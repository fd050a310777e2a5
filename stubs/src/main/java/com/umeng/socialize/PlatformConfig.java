/* Stand-in for Umeng share (com.umeng.socialize): PlatformConfig keeps the WeChat app id and secret. */
package com.umeng.socialize;

public final class PlatformConfig {
    private static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) { weixinAppId = appId; }

    public static String getWeixinAppId() { return weixinAppId; }
}
