// Stand-in for ShareSDK's entry class (not served): hands out the Platform for a platform name
// (e.g. "Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone", "Facebook"). No system properties.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
