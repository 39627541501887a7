/*
 * Grid adapter that previews at most the first three image URLs as equal, square, rounded
 * thumbnails. Tapping any of them opens a full-screen pager over the whole list at the tapped
 * index. The constructor fixes the cell size: the screen width minus 72dp of margins, divided into
 * three columns. A URL flagged small=1 is switched to its 600_ file before loading. Exceptions
 * thrown while binding are swallowed.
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

public class LimitedImageGridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> imageUrls;
    private RelativeLayout.LayoutParams itemParams;

    public LimitedImageGridAdapter(Activity activity, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 16 * 2 + 20 * 2 gives 72dp of horizontal margin. For example, on a 1080px screen where
        // 72dp is 216px, each cell is (1080 - 216) / 3 = 288px.
        int screenWidth = dm.widthPixels - DensityUtils2.dip2px(activity, 16 * 2 + 20 * 2);
        int gridViewColumnWidth = (screenWidth / 3);
        itemParams = new RelativeLayout.LayoutParams(gridViewColumnWidth, gridViewColumnWidth);
    }


    @Override
    public int getCount() {
        // Caps the grid at three cells even when more URLs exist; the pager still receives the
        // full list.
        if (imageUrls.size() > 3) {
            return 3;
        } else {
            return imageUrls.size();
        }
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
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.mygridview, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.gridview_item);
                holder.imageView.setLayoutParams(itemParams);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An empty URL string hides its cell instead of loading.
            if (imageUrls != null && !imageUrls.get(position).equals("")) {
                String url = imageUrls.get(position);
                LogUtil.logDebug("getHuati", "url1=" + url);
                // Adds the 600_ prefix to the last path segment, as in the conditional grid:
                // .../a.jpg?small=1 becomes .../600_a.jpg?small=1.
                if (!url.contains("600_") && url.contains("small=1")) {
                    int i = url.lastIndexOf("/");
                    String fileStr = url.substring(i + 1);
                    url = url.replace(fileStr, "600_" + fileStr);
                }
                GlideImageLoader.getInstance().loadRoundedUrl(activity, url, holder.imageView, 10);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

            // The listener is set on every bind, so a recycled cell opens the position it now
            // shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity,
                            ImagePagerActivity.class);
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("image_index", position);
                    activity.startActivity(intent);
                }
            });
        } catch (Exception e) {
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
