/*
 * Shows sign-in reward rows from QianDao_List entries, each with an icon, a title and content
 * split out of its message, and a button tagged with its position. A row whose day is at or below
 * signedDays gets the main-colour gradient and later days get the grey one. setSignedDays only
 * stores the value, so the caller must trigger a redraw for it to show.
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

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.QianDao_List;
import com.belbetro.jianduixiang.utils.GlideImageLoader;

import java.util.ArrayList;

public class SignInAdapter extends BaseAdapter {
    /**
     * The field is static, so every constructor call replaces the Activity used by all instances
     * for inflating and loading.
     */
    static Activity activity;
    ArrayList<QianDao_List> items = new ArrayList<>();
    /**
     * Defaults to 0, so before setSignedDays is called only rows with a day of 0 or less are
     * highlighted.
     */
    int signedDays;
    LinearLayout.LayoutParams itemParams;
    public SignInAdapter(Activity activity, ArrayList<QianDao_List> items, int itemWidth) {
        this.activity = activity;
        this.items = items;
        // The icon keeps a 78:52 aspect with integer division. For example, a width of 156 gives
        // height 104, and a width of 100 gives 5200 / 78 = 66.
        itemParams = new LinearLayout.LayoutParams(itemWidth, (itemWidth*52/78));
    }

    /**
     * Does not call notifyDataSetChanged; rows keep their old colours until the adapter is
     * redrawn.
     */
    public void setSignedDays(int signedDays) {
        this.signedDays = signedDays;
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
        SignInViewHolder signInViewHolder = null;
        if (convertView == null) {
            signInViewHolder = new SignInViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_qiandao_message, null);
            signInViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_qiandao_tubiao);
            signInViewHolder.title = (TextView) convertView.findViewById(R.id.tv_qiandao_message);
            signInViewHolder.content = (TextView) convertView.findViewById(R.id.tv_qiandao_content);
            signInViewHolder.button = (TextView) convertView.findViewById(R.id.tv_qiandao_btn);
            signInViewHolder.icon.setLayoutParams(itemParams);
            convertView.setTag(signInViewHolder);
        } else {
            signInViewHolder = (SignInViewHolder) convertView.getTag();
        }

        QianDao_List qianDao = items.get(position);
        String msg = qianDao.getMsg();
        // Expects the message to contain the full-width comma '，'. The part after it becomes the
        // title, and the part before it, with 连续签到 shortened to 连签, becomes the content. A message
        // without that comma yields a one-element array, and split[1] then throws.
        String[] split = msg.split("，");
        signInViewHolder.title.setText(split[1]);
        signInViewHolder.content.setText(split[0].replace("连续签到","连签"));
        signInViewHolder.button.setTag(position);

        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity,qianDao.getImg(),signInViewHolder.icon);

        int day = qianDao.getDay();
        // Example: with signedDays 3, the rows for days 1 to 3 are highlighted and the row for day
        // 4 stays grey.
        if (signedDays>=day){
            signInViewHolder.button.setBackgroundResource(R.drawable.jianbian_zhusediao);
        }else{
            signInViewHolder.button.setBackgroundResource(R.drawable.jianbian_huise);
        }
        return convertView;
    }

    class SignInViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView content;
        public TextView button;
    }
}
