/*
 * Pager adapter with one page per image URL in a fixed, non-looping list. Each page inflates
 * banner_photo_layout and loads its image through GlideImageLoader. A click opens
 * ImagePagerActivity with the whole URL list and the clicked page's index, so the viewer starts on
 * that picture.
 */
package com.belbetro.jianduixiang.view.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.view.image.ImagePagerActivity;

import java.util.ArrayList;

/**
 * 种草动态的图片翻页：每张图一页，不循环；点图片打开大图浏览，从点的那张开始。
 */
public class BannerZhongCaoAdapter extends PagerAdapter {
    private ArrayList<String> images;
    private Activity activity;

    public BannerZhongCaoAdapter(ArrayList<String> images, Activity activity) {
        this.images = images;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The list is read live, so changes to it need notifyDataSetChanged before the pager sees
        // them.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, since the key and the page are one
        // object.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.banner_photo_layout, container, false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, images.get(position), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImagePagerActivity.class);
                // The full list is sent each time and paired with this page's index; position is
                // final so the click listener can capture it.
                intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, images);
                intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
                activity.startActivity(intent);
            }
        });
        // ViewPager expects the page to be added to the container inside instantiateItem, before
        // the key is returned.
        container.addView(convertView);
        return convertView;
    }
}
