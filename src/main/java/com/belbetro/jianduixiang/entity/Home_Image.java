/*
 * Read-only media entry of two strings, path and img, with no setters.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 可选的图片 / 视频：path 不为空时为视频，img 为封面。
 */
public class Home_Image implements Serializable {
    String path;
    String img;

    public String getImg() {
        return img;
    }

    public String getPath() {
        return path;
    }
}
