/*
 * Lays out up to three photo URL strings as square rounded tiles, treating the last entry as the
 * add-photo slot and an empty or null entry as the add icon. Delete and add taps are only posted
 * on the EventBus with the tapped position. A listener elsewhere is expected to change the list
 * and pass it back through setPhotos, which redraws.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.GlideImageLoader;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;

public class PhotoPickerAdapter extends BaseAdapter{
    /**
     * Entries may be null or empty. Such an entry is drawn with the photo_icon_add resource
     * instead of being loaded as a URL.
     */
    private ArrayList<String> photos=new ArrayList<>();
    private Activity activity;
    private FrameLayout.LayoutParams itemParams;

    public PhotoPickerAdapter(Activity activity, ArrayList<String> photos, int itemWidth) {
        this.activity = activity;
        this.photos = photos;
        itemParams = new FrameLayout.LayoutParams(itemWidth,itemWidth);
    }

    private static void onDeleteClick(int position,View view) {
       EventBus.getDefault().post(position,"TAG_ZH_SHUAXIN");
    }

    /**
     * Only the last index of the full list posts the add event. With 4 or more entries that index
     * is beyond the three shown tiles, so no tile posts it.
     */
    private void onAddClick(int position,View view) {
        if (position + 1 == photos.size()) {
           EventBus.getDefault().post(position,"TAG_ZH_XUANZHETUPIAN");
        }
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Example: 2 photos plus an empty add entry gives size 3, so all three show and position 2 is
     * the add slot.
     */
    @Override
    public int getCount() {
        if (photos.size() >= 3){
            return 3;
        }else{
            return photos.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoPickerViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PhotoPickerViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.zh_gridview2, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.gridview_image);
            viewHolder.deleteButton=(ImageView)convertView.findViewById(R.id.gridview_delete);
            viewHolder.image.setLayoutParams(itemParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoPickerViewHolder)convertView.getTag();
        }

        String url = photos.get(position);

        if(url!=null&&!url.equals("")){
            GlideImageLoader.getInstance().loadRoundedUrl(activity,url,viewHolder.image,10);
        }else{
            GlideImageLoader.getInstance().loadRoundedResource(activity,R.mipmap.photo_icon_add,viewHolder.image,10);
        }

        // Visibility is set in both branches because a recycled view may have been the last tile
        // before.
        if (position + 1 == photos.size()) {
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }

        viewHolder.deleteButton.setOnClickListener(v -> onDeleteClick(position,v));
        viewHolder.image.setOnClickListener(v -> onAddClick(position,v));

        return convertView;
    }

    class PhotoPickerViewHolder {
        ImageView image;
        ImageView deleteButton;
    }
}
