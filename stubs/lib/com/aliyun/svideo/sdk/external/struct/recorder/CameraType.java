// Stand-in for Aliyun short-video SDK's CameraType (com.aliyun.video.android, not served): a recorder
// parameter, passed on in AliyunSnapVideoParam.
package com.aliyun.svideo.sdk.external.struct.recorder;

public enum CameraType {
    FRONT
}
