// Stand-in for Agora RTC 3.x's VideoEncoderConfiguration (io.agora.rtc:full-sdk is served but its
// engine is native code; see RtcEngine): the fields and the dimension constant the app sets.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);
    public static final VideoDimensions VD_1280x720 = new VideoDimensions(1280, 720);

    public VideoDimensions dimensions = VD_640x360;
    public int frameRate = 15;
    public int bitrate = 0;

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
