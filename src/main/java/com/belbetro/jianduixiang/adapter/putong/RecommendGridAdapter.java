/*
 * Displays recommended people in a three-column grid of square photos, each with a number, name,
 * age and address. The constructor computes one square cell size, and every newly inflated image
 * view receives that same LayoutParams object. getView rewrites the head-image path to a larger
 * variant when applicable and loads it through Universal Image Loader with the application's
 * display options. When preview is enabled, a tap opens ImagePagerActivity with the whole list and
 * the tapped index.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.HunJieTuiJian;
import com.belbetro.jianduixiang.utils.DensityUtils2;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.view.image.ImagePagerActivity;

import java.util.ArrayList;

/**
 * 推荐人列表适配器
 */

public class RecommendGridAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HunJieTuiJian> recommendations;
    /**
     * A single instance, sized in the constructor, is shared by every inflated image view, so all
     * cells have the same width and height.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    private boolean previewEnabled;

    public RecommendGridAdapter(Activity activity, ArrayList<HunJieTuiJian> recommendations, boolean previewEnabled, int parent_width) {
        this.activity = activity;
        this.recommendations = recommendations;
        this.previewEnabled = previewEnabled;
        // parent_width doubles as a mode flag. The values 0 and 1 mean measure the screen and
        // subtract 40dp or 80dp; any other value is taken as the container width in pixels. The
        // result is split into three columns: a 1080px screen at density 3 with flag 0 gives (1080
        // - 120) / 3 = 320px squares.
        int item_width;
        if (parent_width == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            item_width = (metrics.widthPixels - DensityUtils2.dp2px(activity, 40)) / 3;
        } else if (parent_width == 1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            item_width = (metrics.widthPixels - DensityUtils2.dp2px(activity, 80)) / 3;
        } else {
            item_width = parent_width / 3;
        }
        itemLayoutParams = new RelativeLayout.LayoutParams(item_width, item_width);
    }

    @Override
    public int getCount() {
        return recommendations.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            RecommendViewHolder holder = null;
            if (convertView == null) {
                holder = new RecommendViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.tuijian_gridview, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.gridview_item);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                holder.ageView = (TextView) convertView.findViewById(R.id.tv_age);
                holder.imageView.setLayoutParams(itemLayoutParams);
                convertView.setTag(holder);
            } else {
                holder = (RecommendViewHolder) convertView.getTag();
            }
            HunJieTuiJian hunJieTuiJian = recommendations.get(position);
            String urls = hunJieTuiJian.getHead_img();
            LogUtil.logDebug("urls", "urls111111111=" + urls);
            // Paths that already contain "600_" are left alone. Otherwise, only when the path
            // carries "small=1", the last segment gets a "600_" prefix. For example,
            // "/img/a.jpg?small=1" has the last segment "a.jpg?small=1" and becomes
            // "/img/600_a.jpg?small=1".
            if (urls != null && !urls.contains("600_")) {
                if (urls.contains("small=1")) {
                    int index = urls.lastIndexOf("/");
                    String orign = urls.substring(index + 1);
                    String newStr = "600_" + orign;
                    urls = urls.replace(orign, newStr);
                }
            }
            LogUtil.logDebug("urls", "urls222222222=" + urls);
            // A null path stays null instead of being joined to the host; otherwise the relative
            // path is appended to a fixed https host.
            ImageLoader.getInstance().displayImage(urls == null ? null : "https://app.example" + urls, holder.imageView, MyApplication.getInstance().displayImageOptions);
            // Numbers are 1-based, so position 0 is labelled as number 1.
            holder.numView.setText((position + 1) + "号  " + hunJieTuiJian.getName());
            holder.ageView.setText(hunJieTuiJian.getAge() + "岁  " + hunJieTuiJian.getAddress());
            if (previewEnabled) {
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list goes in as a Serializable extra, so its elements must be
                        // serializable too. The pager receives the whole list and starts at the
                        // tapped position.
                        Intent intent = new Intent(activity, ImagePagerActivity.class);
                        LogUtil.logDebug("urls", "urls2=" + recommendations.get(position));
                        intent.putExtra("image_urls", recommendations);
                        intent.putExtra("image_index", position);
                        activity.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {

        }

        return convertView;

    }

    class RecommendViewHolder {
        ImageView imageView;
        TextView numView;
        TextView ageView;
    }
}
