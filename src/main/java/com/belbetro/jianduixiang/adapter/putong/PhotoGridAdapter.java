/*
 * Shows up to three chosen image Uris as square tiles, treating the final entry of the list as the
 * add-photo slot. Delete and add taps are not handled here. They are posted on the EventBus with
 * the tapped position, under TAG_ZH_SHUAXIN and TAG_ZH_XUANZHETUPIAN, for a listener elsewhere to
 * edit the list and call setUris.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.net.Uri;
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

public class PhotoGridAdapter extends BaseAdapter {
    private ArrayList<Uri> uris=new ArrayList<>();
    private Activity activity;
    /**
     * A single LayoutParams instance, parentWidth square, is shared by every tile's image view.
     */
    private FrameLayout.LayoutParams itemParams;

    public PhotoGridAdapter(Activity activity, ArrayList<Uri> uris, int parentWidth) {
        this.activity = activity;
        this.uris = uris;
        itemParams = new FrameLayout.LayoutParams(parentWidth, parentWidth);
    }

    private static void onDeleteClick(int position, View view) {
        EventBus.getDefault().post(position,"TAG_ZH_SHUAXIN");
    }

    /**
     * Only the tile at the list's last index posts the add event; taps on other tiles are ignored.
     */
    private void onAddClick(int position, View view) {
        if (position + 1 == uris.size()) {
           EventBus.getDefault().post(position,"TAG_ZH_XUANZHETUPIAN");
        }
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
        notifyDataSetChanged();
    }

    /**
     * Caps the grid at three tiles. With 5 Uris only positions 0 to 2 are shown, and because none
     * of them equals the last index 4, every tile shows delete and none reacts as the add slot.
     */
    @Override
    public int getCount() {
        if (uris.size() >= 3){
            return 3;
        }else {
            return uris.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return uris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoGridViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PhotoGridViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.zh_gridview2, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.gridview_image);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.gridview_delete);
            viewHolder.image.setLayoutParams(itemParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoGridViewHolder) convertView.getTag();
        }

        Uri uri = uris.get(position);
        GlideImageLoader.getInstance().loadRoundedUri(activity,uri,viewHolder.image,10);

        // INVISIBLE rather than GONE keeps the delete button's space, so the last tile lays out
        // like the others.
        if (position + 1 == uris.size()) {
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }

        viewHolder.deleteButton.setOnClickListener(view -> onDeleteClick(position,view));
        viewHolder.image.setOnClickListener(view -> onAddClick(position,view));
        return convertView;
    }

    class PhotoGridViewHolder {
        ImageView image;
        ImageView deleteButton;
    }


}
