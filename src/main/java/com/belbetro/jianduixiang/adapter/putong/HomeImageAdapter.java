/*
 * Binds a list of Home_Image entries into thumbnail cells, treating an entry with a non-empty path
 * as a video and one with an empty path as a still image. getView picks the kind for each entry. A
 * video cell shows the play icon and opens the player through CommunityActions.playVideo. An image
 * cell reports its img string to the StringCallback and becomes the selected one. A single
 * selectedImg string drives the white highlight for all cells, so changing it needs a full redraw.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.imageview.ShapeableImageView;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Home_Image;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.CommunityActions;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.StringCallback;

import java.util.ArrayList;

public class HomeImageAdapter extends BaseAdapter {
    ArrayList<Home_Image> images=new ArrayList<>();
    Activity activity;
    String type;
    StringCallback listener;
    /**
     * The img string of the highlighted cell. getView compares it with equals, so it must be
     * non-null before the first bind.
     */
    String selectedImg;

    public HomeImageAdapter (Activity activity, String selectedImg, ArrayList<Home_Image> images, String type, StringCallback listener) {
        this.activity = activity;
        this.selectedImg = selectedImg;
        this.images = images;
        this.type = type;
        this.listener = listener;
    }

    private void onVideoClick(String path, View view) {
        CommunityActions.playVideo(activity, path, type, "互动视频");
    }

    /**
     * The listener hears the tap before the field changes. notifyDataSetChanged then re-binds
     * every cell, so the old cell loses its white background and the new one gains it. Video cells
     * never call this, so a tap never selects a video.
     */
    private void onImageClick(String img, View view) {
        listener.onString(img);
        this.selectedImg = img;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        HomeImageViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HomeImageViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.home_itme2, null);
            viewHolder.container=(FrameLayout) convertView.findViewById(R.id.fl_item);
            viewHolder.image = (ShapeableImageView) convertView.findViewById(R.id.shipin_video);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.bofang);
            // Width is 40dp for both kinds of cell, so it is set once at inflation. Height depends
            // on the kind and is reset on every bind below.
            viewHolder.image.getLayoutParams().width = ClipboardUtils.dp2px(activity, 40.0F);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HomeImageViewHolder) convertView.getTag();
        }

        Home_Image curImage = images.get(i);

        String path = curImage.getPath();
        final String img = curImage.getImg();
        // Both branches set the icon visibility, the height and the click listener, because a
        // recycled view may still carry the other kind's settings. For example, a view last bound
        // to a video (53dp tall, icon visible) and reused for an image goes back to 40dp with the
        // icon gone.
        if(!path.equals("")){
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.image.setOnClickListener(v -> onVideoClick(path, v));
            viewHolder.image.getLayoutParams().height = ClipboardUtils.dp2px(activity, 53.0F);
        }else{
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.image.getLayoutParams().height = ClipboardUtils.dp2px(activity, 40.0F);
            viewHolder.image.setOnClickListener(v -> onImageClick(img, v));
        }

        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity,""+img, viewHolder.image);
        if (selectedImg.equals(img)){
            viewHolder.container.setBackgroundResource(R.drawable.shape_corner_white_6);
        }else{
            viewHolder.container.setBackgroundResource(R.drawable.shape_corner_66white_6);
        }

        return convertView;
    }

    class HomeImageViewHolder {
        FrameLayout container;
        ShapeableImageView image;
        ImageView playIcon;
    }
}
