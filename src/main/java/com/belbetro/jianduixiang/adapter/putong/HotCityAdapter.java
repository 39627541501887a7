/*
 * Binds City entries to name cells in a grid and broadcasts a city name when one is tapped.
 * getView reuses rows through a holder and shows each city's name. It also sets a listener that
 * posts the name as a String on the default EventBus under the tag "tag_select", so subscribers
 * registered for that tag receive it.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.db.City;

import org.simple.eventbus.EventBus;

import java.util.List;

/**
 * 热门城市gridview适配器，点击后发送选中城市事件
 */

public class HotCityAdapter extends BaseAdapter {
    private List<City> cities;
    private Context context;

    public HotCityAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        HotCityViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_hot_city, null);
            holder = new HotCityViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HotCityViewHolder) view.getTag();
        }
        final City city = cities.get(position);
        holder.nameView.setText(city.getCity());
        // A fresh listener is set on every bind and replaces the recycled row's old one, so a tap
        // posts the city at the current position.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cityName = city.getCity();
                // The posted name always contains the character 市. A name without it gets it
                // appended, while a name that already contains it anywhere is posted unchanged.
                if (!cityName.contains("市")) {
                    cityName = cityName + "市";
                }
                EventBus.getDefault().post(cityName, "tag_select");
            }
        });
        return view;
    }

    class HotCityViewHolder {
        TextView nameView;
    }
}
