/*
 * Shows a fixed list of drawable resource ids, one per page, each loaded into the page's image
 * view through the shared image loader. Pages are inflated and attached in instantiateItem and
 * detached in destroyItem, and each page's root view serves as its own key.
 */
package com.belbetro.jianduixiang.view.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerPhotoAdapter extends PagerAdapter {
    List<Integer> images = new ArrayList<>();


    private Activity activity;
    public BannerPhotoAdapter(List<Integer> images, Activity activity) {
        this.images = images;
        this.activity = activity;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }



    @Override
    public int getCount() {
        // The count follows the stored list directly with no wrapping, so instantiateItem can
        // index the list with position as it is.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(R.layout.banner_photo_layout, container, false);
        final ImageView imageView = (ImageView)convertView.findViewById(R.id.iv_img);
        // Each element is a resource id rather than a URL, which is why the resource-loading call
        // is used.
        GlideImageLoader.getInstance().loadResourceImage(activity,images.get(position),imageView);
        container.addView(convertView);

        return convertView;
    }
}
