/*
 * Holds a content string, a video path and a screenshot string, with plain accessors and no
 * checks.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class ShiPinXQ implements Serializable {
    String content;
    String video_path;
    String video_screenshot;

    /**
     * Only the screenshot is set here. Content and video_path stay null until their setters are
     * called, and toString then prints them as null.
     */
    public ShiPinXQ(String video_screenshot) {
        this.video_screenshot = video_screenshot;
    }

    public String getContent() {
        return content;
    }

    public String getVideo_path() {
        return video_path;
    }

    public String getVideo_screenshot() {
        return video_screenshot;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public void setVideo_screenshot(String video_screenshot) {
        this.video_screenshot = video_screenshot;
    }

    @Override
    public String toString() {
        return "ShiPinXQ{" +
                "content='" + content + '\'' +
                ", video_path='" + video_path + '\'' +
                ", video_screenshot='" + video_screenshot + '\'' +
                '}';
    }
}
