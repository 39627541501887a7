/*
 * Stateless singleton that hands every image request to GlideImageLoader's placeholder loader, so
 * list screens share one loading path.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 列表里加载网络图片，相对路径补全主机，加载失败显示默认图（见 GlideImageLoader）
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Activity activity, String url, ImageView imageView) {
        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, url, imageView);
    }
}
