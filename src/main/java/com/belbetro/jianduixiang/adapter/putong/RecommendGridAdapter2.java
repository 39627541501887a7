/*
 * Shows recommended people from TuiJian entries as a grid of square photo cells, each with an age
 * label and a checkbox. The checkbox starts ticked when the entry's status is null, empty or "0".
 * A user change posts the entry on the EventBus under tag_home_xuanze when ticked or
 * tag_home_quxiao when cleared. A photo tap loads that user's resources through UserResourceHelper
 * by uid. setItems swaps the whole list and redraws.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.TuiJian;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;

//推荐人选GridView
public class RecommendGridAdapter2 extends BaseAdapter {
    private Activity activity;
    private ArrayList<TuiJian> items;
    private RelativeLayout.LayoutParams itemParams;

    public RecommendGridAdapter2(Activity activity, ArrayList<TuiJian> items, int width) {
        this.activity = activity;
        this.items = items;
        // Three cells share the width left after 140dp is taken off. For example, with a width of
        // 1080 and dp2px(140) equal to 420, each side is (1080 - 420) / 3 = 220.
        int side = (width - Type.ScreenHelper.dp2px(140)) / 3;
        itemParams = new RelativeLayout.LayoutParams(side, side);
    }

    public void setItems(ArrayList<TuiJian> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception thrown while binding is caught and ignored, and convertView is returned as
        // it stands after the point it reached.
        try{
            RecommendViewHolder recommendViewHolder = null;
            if (convertView == null) {
                recommendViewHolder = new RecommendViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.home_jian_gridview, null);
                recommendViewHolder.image = (ImageView) convertView.findViewById(R.id.gridview_header);
                recommendViewHolder.age = (TextView) convertView.findViewById(R.id.gridview_age);
                recommendViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.gridview_chexk);
                recommendViewHolder.image.setLayoutParams(itemParams);
                convertView.setTag(recommendViewHolder);
            } else {
                recommendViewHolder = (RecommendViewHolder) convertView.getTag();
            }
            final TuiJian jian = items.get(position);
            // The image URL is a fixed host string followed by the entry's default_img path.
            final String img = "https://img.example" + jian.getDefault_img();
            GlideImageLoader.getInstance().loadImageCropped(activity, img, recommendViewHolder.image);
            recommendViewHolder.age.setText(jian.getAge()+"岁");

            recommendViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at click time through items.get(position) rather than the
                    // captured jian. After setItems, a click therefore resolves against the
                    // current list.
                    UserResourceHelper.loadBenrenResources(activity, items.get(position).getUid());
                }
            });

            // The listener is attached after setChecked below, so the initial check state fires no
            // select or unselect event for this item.
            final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        EventBus.getDefault().post(jian, "tag_home_xuanze");
                    } else {
                        EventBus.getDefault().post(jian, "tag_home_quxiao");
                    }

                }
            };

            // Detaching first matters for recycled views: otherwise setChecked would fire the
            // previous item's listener and post an event for the wrong person.
            recommendViewHolder.checkBox.setOnCheckedChangeListener(null);
            String has_collect = jian.getStatus();
            // A status of null, "" or "0" means ticked. Any other value, for example "1", leaves
            // the box clear.
            if (has_collect == null || has_collect.equals("") || has_collect.equals("0")){
                recommendViewHolder.checkBox.setChecked(true);
            }else{
                recommendViewHolder.checkBox.setChecked(false);
            }
            recommendViewHolder.checkBox.setOnCheckedChangeListener(checkListener);
        }catch (Exception e){

        }


        return convertView;
    }

    class RecommendViewHolder {
        ImageView image;
        TextView age;
        CheckBox checkBox;
    }
}
