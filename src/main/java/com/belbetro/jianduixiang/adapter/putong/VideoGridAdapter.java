/*
 * Fills a two-column grid on a detail page where each ShiPinID is either a photo or a video. The
 * constructor derives one square cell size from the screen width, and getView sizes new cells to
 * it. getView then branches on the item's url. An empty url marks a video: a blurred screenshot
 * sits behind a centred sharp screenshot with a play icon, and tapping the cell plays it.
 * Otherwise the photo is loaded, and tapping it opens ImagePagerActivity on imageUrls. The videos
 * list and imageUrls are separate, linked only through the pager index and the hasVideoItem flag
 * that getView sets.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.hudong.HuDong_VodPlayerActivity;
import com.belbetro.jianduixiang.entity.ShiPinID;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.CommunityActions;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.view.image.ImagePagerActivity;

import java.util.ArrayList;

/**
 * 详情页面：照片与视频列表适配器
 */

public class VideoGridAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<ShiPinID> videos = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    String fromTag;
    /**
     * Side length in pixels of every square cell, computed once in the constructor.
     */
    int itemSize;
    boolean isMine;
    /**
     * Becomes true the first time a video item is bound and is not reset by this class. After
     * that, photo taps subtract one from their position to index into imageUrls.
     */
    boolean hasVideoItem = false;

    public VideoGridAdapter(Activity activity, ArrayList<ShiPinID> videos, ArrayList<String> imageUrls, String fromTag, boolean isMine) {
        this.videos = videos;
        this.isMine = isMine;
        this.imageUrls = imageUrls;
        this.fromTag = fromTag;
        this.activity = activity;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Screen width minus 64dp of spacing, halved for two columns. For example, if dp2px(64)
        // yields 192 on a 1080px screen, each cell is (1080 - 192) / 2 = 444px.
        this.itemSize = (outMetrics.widthPixels - Type.ScreenHelper.dp2px(64)) / 2;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must notify the grid
     * for the change to appear.
     */
    public void setVideos(ArrayList<ShiPinID> videos) {
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return this.videos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        VideoViewHolder holder;
        if (convertView == null) {
            holder = new VideoViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_detial_shipin, null);
            holder.itemView = (FrameLayout) view.findViewById(R.id.home_item);
            holder.photoView = (ImageView) view.findViewById(R.id.item_detial_tp);
            holder.shotView = (ImageView) view.findViewById(R.id.item_detial_sp);
            holder.playButton = (ImageView) view.findViewById(R.id.item_detial_bofang);
            // The outer frame and the photo fill the square, while the screenshot is three
            // quarters as wide as it is tall and centred. A 444px cell gives a 333 x 444
            // screenshot.
            AbsListView.LayoutParams frameParams = new AbsListView.LayoutParams(itemSize, itemSize);
            holder.itemView.setLayoutParams(frameParams);
            FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(itemSize, itemSize);
            holder.photoView.setLayoutParams(photoParams);
            FrameLayout.LayoutParams shotParams = new FrameLayout.LayoutParams(itemSize * 3 / 4, itemSize);
            shotParams.gravity = Gravity.CENTER;
            holder.shotView.setLayoutParams(shotParams);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VideoViewHolder) view.getTag();
        }
        ShiPinID video = videos.get(position);
        final String photoUrl = video.getUrl();
        String shotUrl;
        // A null or empty url is the video case. Both branches set the visibility of the play icon
        // and screenshot, because a recycled cell may have shown the other kind.
        if ((photoUrl == null) || photoUrl.equals("")) {
            hasVideoItem = true;
            holder.playButton.setVisibility(View.VISIBLE);
            holder.shotView.setVisibility(View.VISIBLE);
            shotUrl = video.getVideo().getVideo_screenshot();
            LogUtil.logDebug("getView", "sp=" + shotUrl);
            GlideImageLoader.getInstance().loadBlurredImage(activity, shotUrl, holder.photoView, "详情视频");
            GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, shotUrl, holder.shotView);
            // The photo's listener is removed and the photo is made non-clickable, so taps reach
            // the frame's listener that plays the video.
            holder.photoView.setOnClickListener(null);
            holder.photoView.setClickable(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The owner's own videos open the player directly with the raw video path and
                    // an "ismy" extra of "1". Anyone else's videos go through
                    // CommunityActions.playVideo with the origin tag.
                    if (isMine) {
                        Intent intent = new Intent(activity, HuDong_VodPlayerActivity.class);
                        ShiPinID shiPinID = videos.get(position);
                        intent.putExtra("url", shiPinID.getVideo().getVideo_path());
                        intent.putExtra("ismy", "1");
                        activity.startActivity(intent);
                    } else {
                        CommunityActions.playVideo(activity, videos.get(position).getVideo().getVideo_path(), fromTag, "详情视频");
                    }
                }
            });
        } else {
            holder.playButton.setVisibility(View.GONE);
            holder.shotView.setVisibility(View.GONE);
            GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, photoUrl, holder.photoView);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ImagePagerActivity.class);
                    intent.putExtra("image_urls", imageUrls);
                    // For example, with a video at position 0, the photo at position 2 opens image
                    // index 1.
                    intent.putExtra("image_index", hasVideoItem ? position - 1 : position);
                    activity.startActivity(intent);
                }
            });
        }
        return view;
    }

    class VideoViewHolder {
        ImageView playButton, photoView, shotView;
        FrameLayout itemView;
    }
}
