// Stand-in for Aliyun short-video SDK's VideoCodecs (com.aliyun.video.android, not served): a recorder
// parameter, passed on in AliyunSnapVideoParam.
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE
}
