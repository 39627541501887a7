/*
 * Renders a city picker in a RecyclerView whose first position is a header holding a grid of hot
 * cities and whose other positions each show one city name. getItemViewType picks the type by
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches to
 * bindHeader or bindContent by holder class. Tapping a city name posts that name on the default
 * EventBus under the tag "tag_select".
 */
package com.belbetro.jianduixiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.putong.HotCityAdapter;
import com.belbetro.jianduixiang.db.City;
import com.belbetro.jianduixiang.view.MyGridView;

import java.util.List;

import org.simple.eventbus.EventBus;

public class CitySelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<City> cities;
    private List<City> hotCities;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;
    private int headerCount = 1;//头部的个数
    private Context context;

    public CitySelectAdapter(Context context, List<City> cities, List<City> hotCities) {
        this.context = context;
        this.cities = cities;
        this.hotCities = hotCities;
    }

    /**
     * Indexes cities directly by adapter position, with no header offset, so the header at
     * position 0 takes the place of cities index 0 and that city is never bound as a row. Each
     * bind attaches a new listener that captures this row's city.
     */
    public void bindContent(ContentViewHolder holder, final int position) {
        final City city = cities.get(position);
        ((ContentViewHolder) holder).titleText.setText(city.getCity());
        ((ContentViewHolder) holder).titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(city.getCity(), "tag_select");
            }
        });
    }

    /**
     * 绑定头部数据
     */
    public void bindHeader(HeaderViewHolder holder) {
        // A new HotCityAdapter is built on every header bind from the current hotCities list.
        HotCityAdapter adapter = new HotCityAdapter(context, hotCities);
        holder.hotCityGrid.setAdapter(adapter);
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    @Override
    public int getItemCount() {
        // The header fills position 0 and adds nothing to this total: with 5 cities there are 5
        // positions, the header plus rows for indices 1 to 4.
        return cities.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerCount != 0 && position < headerCount) {//头部View
            return TYPE_HEADER;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) viewHolder);
        } else if (viewHolder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) viewHolder, i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city_letter, viewGroup, false));
        } else if (viewType == TYPE_CONTENT) {
            return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city, viewGroup, false));
        }
        // Not reached for the two types getItemViewType returns.
        return null;
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public MyGridView hotCityGrid;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            hotCityGrid = (MyGridView) itemView.findViewById(R.id.gv_hot_city);
        }
    }
}
