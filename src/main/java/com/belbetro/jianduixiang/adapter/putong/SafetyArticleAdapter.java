/*
 * Lists AnQuan_Pian entries by title, one text row per entry, and reuses each row's TitleHolder
 * when the list recycles a view. The constructor keeps the passed list itself, so later changes to
 * that list show after notifyDataSetChanged.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.AnQuan_Pian;

import java.util.ArrayList;

public class SafetyArticleAdapter extends BaseAdapter {

	ArrayList<AnQuan_Pian> articles = new ArrayList();

	Activity activity;

	public SafetyArticleAdapter(Activity activity,
			ArrayList<AnQuan_Pian> crushes) {
		this.articles = crushes;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup arg2) {
		TitleHolder holder;
		if (convertView == null) {
			holder = new TitleHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_anquan_pianju, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (TitleHolder) convertView.getTag();
		}
		// The row shows only getTitle of the entry at index i.
		AnQuan_Pian anquan = articles.get(i);
		holder.title.setText(anquan.getTitle());
		return convertView;
	}

	class TitleHolder {
		TextView title;
	}
}
