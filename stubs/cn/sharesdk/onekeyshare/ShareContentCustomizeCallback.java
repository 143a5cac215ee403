// Stand-in for OnekeyShare's hook (not served): called with the picked platform and its ShareParams
// just before the share is made.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
