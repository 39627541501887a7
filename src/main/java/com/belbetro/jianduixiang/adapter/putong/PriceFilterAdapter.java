/*
 * Lists price options as radio buttons with a single choice kept in the selected string rather
 * than in the widgets. When a row is checked, the string is updated, every row is re-bound so the
 * row whose price equals it stays checked and the rest are unchecked, and the StringCallback
 * receives the price. resetSelection empties the string so no row matches.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.StringCallback;

import java.util.ArrayList;

public class PriceFilterAdapter extends BaseAdapter {
    ArrayList<String> prices=new ArrayList<>();
    Activity activity;
    StringCallback listener;
    /**
     * Starts as "3", so a price option whose text is exactly "3" is checked on first display,
     * before any tap.
     */
    String selected="3";
    

    public PriceFilterAdapter (Activity activity, ArrayList<String> prices, StringCallback listener) {
        this.activity = activity;
        this.prices = prices;
        this.listener = listener;
    }

    /**
     * The argument is not read. Any call clears the selection and redraws.
     */
    public void resetSelection(String district) {
        this.selected = "";
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public Object getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        PriceViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PriceViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_lable_jiage, null);
            viewHolder.radio = (RadioButton) convertView.findViewById(R.id.adsdasdas);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PriceViewHolder) convertView.getTag();
        }

        String price = prices.get(i);

        viewHolder.radio.setText("￥ "+price);
        // The old listener is detached before the check state is set, so a recycled view cannot
        // fire it with a stale price.
        viewHolder.radio.setOnCheckedChangeListener(null);
        if (price.equals(selected)){
            viewHolder.radio.setChecked(true);
        }else{
            viewHolder.radio.setChecked(false);
        }
        viewHolder.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With a null listener the row is still checked on screen, but selected is not
                // updated, so the next redraw unchecks it again. notifyDataSetChanged runs before
                // the callback, so the list already shows the new choice when the callback runs.
                if(isChecked&&listener!=null){
                    selected = price;
                    notifyDataSetChanged();
                    listener.onString(price);
                }
            }
        });


        return convertView;
    }

    class PriceViewHolder {
        RadioButton radio;
    }
}
