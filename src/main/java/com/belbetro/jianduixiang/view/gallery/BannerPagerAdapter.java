/*
 * Builds one banner page per service entry. Each page shows the current user's avatar, a card
 * image chosen by the entry's first commodity type, and a time label styled by that same type. The
 * pager calls instantiateItem to inflate and attach a page, and destroyItem to detach it.
 * isViewFromObject matches the two because each page's key object is its own root view. The list
 * passed to the constructor is held rather than copied, and getCount reads its live size.
 */
package com.belbetro.jianduixiang.view.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_YaoShi_MingXiActivity;
import com.belbetro.jianduixiang.entity.FuWu;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.UserInfoHelper;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<FuWu> items;
    private int size;


    private Activity activity;

    public BannerPagerAdapter(List<FuWu> items, Activity activity) {
        this.activity = activity;
        // A new instance always has a null items field, so this check always passes and keeps the
        // caller's list.
        if (this.items == null) {
            this.items = items;
        }
        // size records the length at construction; instantiateItem reads the live list length
        // instead.
        size = items.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }



    @Override
    public int getCount() {
        // Count follows the live list.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(R.layout.banner_img_layout, container, false);
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        ImageView header_img = (ImageView) convertView.findViewById(R.id.header_img);
        final TextView header_time = (TextView) convertView.findViewById(R.id.header_time);
        // getCount equals the list size, so position is already in range and the modulo leaves it
        // unchanged; with 3 entries, position 2 stays 2.
        int realPosition = position%items.size();
        final FuWu item = items.get(realPosition);
        String url = "https://img.example"+ UserInfoHelper.getCurrentUser(activity).getHead_img();

        GlideImageLoader.getInstance().loadImageCropped(activity, url, header_img);
        // Assumes each entry has at least one commodity and a non-null type, because a null string
        // in the switch below throws NullPointerException.
        final String type = item.getCommodity().get(0).getType();
        // The contact card is the fallback for any type code the switch does not list.
        int resId = R.mipmap.sevrise_card_contact;
        switch (type) {
            case "127":
                resId = R.mipmap.sevrise_card_svip;
                break;
            case "3":
                resId = R.mipmap.sevrise_card_nearly;
                break;
            case "1":
                resId = R.mipmap.sevrise_card_key;
                break;
            case "9":
                resId = R.mipmap.sevrise_card_contact;
                break;
            case "4":
                resId = R.mipmap.sevrise_card_city;
                break;
            case "6":
                resId = R.mipmap.sevrise_card_vip;
                break;

        }
        // Only type "1" gets the trailing arrow, and it is also the only type whose label does
        // anything when clicked below.
        header_time.setText(item.getTime() + (type.equals("1") ? "   >" : ""));
        // Type "6" and type "127" each get their own text colour, and every other type shares the
        // third one.
        String time_color = type.equals("6") ? "#D48815" : (type.equals("127") ? "#D1A55A" : "#FD75B1");
        // Type "127" is the only one that gets shape_vip_time1; type "6" and every other type
        // share shape_vip_time2.
        int time_bg = type.equals("6") ? R.drawable.shape_vip_time2 : (type.equals("127") ? R.drawable.shape_vip_time1 : R.drawable.shape_vip_time2);
        header_time.setTextColor(Color.parseColor(time_color));
        header_time.setBackgroundResource(time_bg);

        GlideImageLoader.getInstance().loadResourceImage(activity, resId, imageView);
        header_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("1"))
                    activity.startActivity(new Intent(activity, Mine_YaoShi_MingXiActivity.class));
            }
        });
        // The page must be attached here, because ViewPager expects instantiateItem to add the
        // view it returns to the container.
        container.addView(convertView);

        return convertView;
    }
}
