// Stand-in for the Baidu location SDK's listener (not served); LocationClient calls it on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
