/*
 * Shows Vip entries as cells with a Glide-loaded image and text, all drawn on a background chosen
 * by the current vipType. The list starts empty and is filled through setData, which replaces the
 * list and the type together but does not notify. Callers must call notifyDataSetChanged
 * afterwards for the grid to redraw.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Vip;

import java.util.ArrayList;
import java.util.List;

public class VipAdapter extends BaseAdapter {

	private Activity activity;
	String vipType;

	List<Vip> vips = new ArrayList();

	public VipAdapter(Activity activity, String vipType) {
		this.vipType = vipType;
		this.activity = activity;
	}
	
	public void setData(List<Vip> vips,String vipType){
		this.vips = vips;
		this.vipType = vipType;
	}

	@Override
	public int getCount() {
		return vips.size();
	}

	@Override
	public Object getItem(int position) {
		return vips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup arg2) {
		VipHolder holder;
		if (convertView == null) {
			holder = new VipHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_fuwu_item, null);
			holder.container = (LinearLayout)convertView.findViewById(R.id.ll_item);
			holder.text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (VipHolder) convertView.getTag();
		}
		Vip vip = vips.get(i);
		// Any type other than "6" or "127" keeps the default background, and both of those values
		// pick the other shape. Every cell in one adapter therefore shares a background.
		int vipIcon = R.drawable.shape_vip_huiyuan2;
		switch (vipType){
			case "6":
			case "127":
				vipIcon = R.drawable.shape_vip_huiyuan1;
				break;
		}
		holder.container.setBackgroundResource(vipIcon);
		// getImg2 is joined to a fixed host prefix to form the image URL.
		Glide.with(activity).load("https://media.example" + vip.getImg2())
				.into(holder.image);
		holder.text.setText(vip.getText());
		return convertView;
	}

	class VipHolder {

		LinearLayout container;
		ImageView image;
		TextView text;
	}
}
