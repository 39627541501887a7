// Stand-in for Baidu location SDK's BDLocationListener (com.baidu.lbsyun, not served).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
