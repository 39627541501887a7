// Stand-in for Aliyun short-video SDK's VideoDisplayMode (com.aliyun.video.android, not served): a recorder
// parameter, passed on in AliyunSnapVideoParam.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoDisplayMode {
    FILL
}
