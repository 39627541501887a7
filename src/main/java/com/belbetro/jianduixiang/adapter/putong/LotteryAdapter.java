/*
 * Binds ChouJiang prize entries to cells of one fixed height and renders the cell at position 4 as
 * a text-only button instead of a prize. Prize cells show the entry's text and load its image
 * through ImageLoader. The position-4 cell ignores its entry's data, but the entry is still
 * fetched first, so the list needs an element at that index.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.ChouJiang;
import com.belbetro.jianduixiang.utils.ImageLoader;

import java.util.ArrayList;

public class LotteryAdapter extends BaseAdapter {

	Activity activity;

	ArrayList<ChouJiang> items = new ArrayList();

	/**
	 * Pixel height applied to every cell's container, set once when the cell is inflated.
	 */
	int itemHeight;

	public LotteryAdapter(Activity activity, ArrayList<ChouJiang> items,
			int itemHeight) {
		this.activity = activity;
		this.items = items;
		this.itemHeight = itemHeight;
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
		LotteryHolder holder;

		if (convertView == null) {
			holder = new LotteryHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_choujiang, null);

			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.text = (TextView) convertView.findViewById(R.id.tv_text);
			// Width follows the parent and height is forced to itemHeight. Recycled cells keep
			// these params, so they are not set again.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			holder.container.setLayoutParams(lp);

			convertView.setTag(holder);
		} else {
			holder = (LotteryHolder) convertView.getTag();
		}
		ChouJiang chou = items.get(position);
		// Both branches set visibility, text, size, typeface and color, because a recycled view
		// may still carry the other branch's styling.
		if (position == 4) {
			holder.image.setVisibility(View.GONE);
			holder.text.setText("立即\n抽奖");
			holder.text.setTextSize(20);
			holder.text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			holder.text.setTextColor(Color.parseColor("#94561D"));
		} else {
			holder.image.setVisibility(View.VISIBLE);
			// Concatenating with an empty string turns whatever getText returns into text before
			// display.
			holder.text.setText(chou.getText() + "");
			holder.text.setTextSize(12);
			holder.text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			holder.text.setTextColor(Color.parseColor("#7B172E"));
			ImageLoader.getInstance().loadImage(activity, chou.getImg(), holder.image);
		}

		return convertView;
	}

	class LotteryHolder {
		LinearLayout container;
		ImageView image;
		TextView text;

	}
}
