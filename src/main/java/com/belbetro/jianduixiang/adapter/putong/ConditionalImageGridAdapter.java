/*
 * Grid adapter that shows a list of image URLs as square, rounded thumbnails and, when enabled,
 * opens a full-screen pager on tap. The constructor fixes one cell size for every cell. It works
 * from the screen width, the layout type and, for some types, the number of images. getView
 * applies that size to each newly inflated image view. Before loading, a URL marked small=1 that
 * lacks the 600_ prefix gets the prefix added to its file name. Any exception thrown while binding
 * a row is caught and ignored.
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

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.DensityUtils2;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.view.image.ImagePagerActivity;

import java.util.ArrayList;

/*
 * 根据需要显示类别 和点击
 * */
public class ConditionalImageGridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> imageUrls;
    /**
     * Shared by every cell, with width and height set to the same value, so cells are square.
     */
    private RelativeLayout.LayoutParams itemParams;
    /**
     * When false, getView attaches no click listener.
     */
    private boolean clickable;

    public ConditionalImageGridAdapter(Activity activity, ArrayList<String> imageUrls, boolean clickable, int itemLayoutType) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.clickable = clickable;
        DisplayMetrics dm = new DisplayMetrics();
        // an unknown layout type is used directly as the item size
        int gridViewColumnWidth=itemLayoutType;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Type 1 subtracts 84dp of margins and splits the rest into three columns. For example, on
        // a 1080px screen where 84dp is 252px, each cell is (1080 - 252) / 3 = 276px.
        switch (itemLayoutType) {
            case 1:
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int removeMargins = DensityUtils2.dip2px(activity, 84);
                gridViewColumnWidth = (metrics.widthPixels - removeMargins) / 3;
                break;
            // Types 2, 3 and 5 size by image count. A single image gets a fixed 160dp cell, two
            // images split the width in halves, and three or more split it in thirds.
            case 2:
                switch (imageUrls.size()) {
                    case 1:
                        gridViewColumnWidth = DensityUtils2.dip2px(activity, 160);
                        break;
                    case 2:
                        // Example: on a 1080px screen where 88dp is 264px, two images get (1080 -
                        // 264) / 2 = 408px each.
                        gridViewColumnWidth = (screenWidth - DensityUtils2.dip2px(activity, 88)) / 2;
                        break;
                    default:
                        gridViewColumnWidth = (screenWidth - DensityUtils2.dip2px(activity, 96)) / 3;
                        break;
                }
                break;
            // Type 3 uses smaller margins than type 2: 64dp for two images and 72dp for three or
            // more.
            case 3:
                switch (imageUrls.size()) {
                    case 1:
                        gridViewColumnWidth = DensityUtils2.dip2px(activity, 160);
                        break;
                    case 2:
                        gridViewColumnWidth = (screenWidth - DensityUtils2.dip2px(activity, 64)) / 2;
                        break;
                    default:
                        gridViewColumnWidth = (screenWidth - DensityUtils2.dip2px(activity, 72)) / 3;
                        break;
                }
                break;
            case 4:
                // Type 4 always uses three columns, whatever the image count.
                gridViewColumnWidth = (screenWidth - DensityUtils2.dip2px(activity, 72)) / 3;
                break;
            // Type 5 uses the same margins as type 3.
            case 5:
                switch (imageUrls.size()) {
                    case 1:
                        gridViewColumnWidth = DensityUtils2.dip2px(activity, 160);
                        break;
                    case 2:
                        gridViewColumnWidth = (screenWidth - DensityUtils2.dip2px(activity, 64)) / 2;
                        break;
                    default:
                        gridViewColumnWidth = (screenWidth - DensityUtils2.dip2px(activity, 72)) / 3;
                        break;
                }
                break;
        }
        // The size is computed once here, so adding or removing URLs later does not resize the
        // cells.
        itemParams = new RelativeLayout.LayoutParams(gridViewColumnWidth, gridViewColumnWidth);
    }


    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception during binding, such as an index or cast error, is dropped, and
        // convertView is returned as it stands.
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.mygridview, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.gridview_item);
                // Params are set only on first inflation. A recycled view keeps them, because
                // every cell shares one size.
                holder.imageView.setLayoutParams(itemParams);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Empty URLs hide the image; a reused view is made visible again for a valid URL.
            if (imageUrls != null && !imageUrls.get(position).equals("")) {
                holder.imageView.setVisibility(View.VISIBLE);
                String url = imageUrls.get(position);
               LogUtil.logDebug("getHuati", "url1=" + url);
                // A URL flagged small=1 is switched to its 600_ version by prefixing the text
                // after the last slash. For example, .../img/a.jpg?small=1 becomes
                // .../img/600_a.jpg?small=1.
                if (!url.contains("600_") && url.contains("small=1")) {
                    int i = url.lastIndexOf("/");
                    String fileStr = url.substring(i + 1);
                    url = url.replace(fileStr, "600_" + fileStr);
                }

                // Loads the image through Glide, passing 10 as the corner radius to the loader.
                GlideImageLoader.getInstance().loadRoundedUrl(activity, url, holder.imageView, 10);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            if (clickable) {
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity,
                                ImagePagerActivity.class);
                        // The pager receives the whole list and the tapped index, so it can open
                        // at that image.
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", position);
                        activity.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
