// Stand-in for Baidu map SDK's OverlayOptions (com.baidu.lbsyun, not served).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
