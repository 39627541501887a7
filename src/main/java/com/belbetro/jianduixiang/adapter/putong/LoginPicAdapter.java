/*
 * Feeds an effectively endless list of image cells that all show the same picture, chosen by mode.
 * Each image is sized to a fixed aspect after its first layout. getCount reports
 * Integer.MAX_VALUE, and both getItem and getItemId return the position itself.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;

import java.util.List;

public class LoginPicAdapter extends BaseAdapter {

    private List<String> pics;

    private LayoutInflater inflater;
    /**
     * Selects the picture. The values 0, 1 and 2 map to the three login images; any other value
     * sets no image, so the cell keeps whatever it showed before.
     */
    public int mode;

    public LoginPicAdapter(Context context, List<String> list, int flag) {
        pics = list;
        mode = flag;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PicHolder holder;
        if (convertView == null) {
            holder = new PicHolder();
            convertView = inflater.inflate(R.layout.adapter_list_layout, null);
            holder.image=convertView.findViewById(R.id.login_pic1);
            convertView.setTag(holder);
        } else {
            holder = (PicHolder) convertView.getTag();
        }
        switch (mode) {
            case 0:
                holder.image.setImageResource(R.mipmap.login_pic1);
                break;
            case 1:
                holder.image.setImageResource(R.mipmap.login_pic2);
                break;
            case 2:
                holder.image.setImageResource(R.mipmap.login_pic3);
                break;
        }

        final PicHolder p = holder;
        // Width is known only after layout, so a one-shot listener reads it, sets the height to
        // width*3016/480 and then removes itself. A width of 480 px gives a height of 3016 px.
        // Integer math multiplies first, so a width of 360 gives 1085760/480 = 2262.
        holder.image.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int width = p.image.getWidth();
                        FrameLayout.LayoutParams	lp = new FrameLayout.LayoutParams(width,width*3016/480);
                        p.image.setLayoutParams(lp);
                        p.image.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                    }
                });

        return convertView;
    }
    static class PicHolder {
        ImageView image;
    }

}
