/*
 * Backs an ExpandableListView whose group positions 0, 1 and 2 are fixed to house, car and honour.
 * Each group title is built from GROUP_NAMES plus the matching certification of the logged-in
 * user, which is read again on every group bind. Each child row shows an option's name and its
 * price. setData only replaces the list, so the list view must be notified afterwards.
 */
package com.belbetro.jianduixiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Resources;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.entity.XiaLaShiLi;
import com.belbetro.jianduixiang.utils.UserInfoHelper;

import java.util.ArrayList;

/**
 * 大话实力：分组（房产、汽车、荣誉）下拉列表，组标题带上已添加的实力，子项为可购买的选项
 */
public class ShiLiAdapter extends BaseExpandableListAdapter {
    /**
     * Indexed by group position in getGroupView, so groups must hold at most three lists, in this
     * order, or the title lookup runs past the array.
     */
    static final String[] GROUP_NAMES = {"房产", "汽车", "荣誉"};

    Context context;
    /**
     * Starts empty so all counts are zero before setData is called.
     */
    ArrayList<ArrayList<XiaLaShiLi>> groups = new ArrayList<>();

    public ShiLiAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ArrayList<XiaLaShiLi>> groups) {
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<XiaLaShiLi> children = groups.get(groupPosition);
        // A null inner list counts as a group with no children.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat from one group to the next; hasStableIds returns false, so the list
        // does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_textview_title, parent, false));
        String text = GROUP_NAMES[groupPosition];
        //已添加的实力（登录用户资料里的认证）
        String added = null;
        UserInfo user = UserInfoHelper.getCurrentUser(context);
        if (user != null && user.getResources() != null) {
            Resources resources = user.getResources();
            // Position 0 reads the house certification, position 1 the car certification, and any
            // other position the honour certification.
            added = groupPosition == 0 ? resources.getHouse_certification()
                    : groupPosition == 1 ? resources.getAutomobile_certification()
                    : resources.getHonour_certification();
        }
        // Example: group 0 with house certification 有房 shows 房产：有房, while a null or empty value
        // leaves just 房产.
        if (added != null && !added.equals("")) {
            text += "：" + added;
        }
        textView.setText(text);
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_textview, parent, false));
        XiaLaShiLi shili = groups.get(groupPosition).get(childPosition);
        String text = shili.getName();
        // The price is appended only when present; for example, name 别墅 with money 100 gives 别墅
        // ￥100.
        if (shili.getMoney() != null && !shili.getMoney().equals("")) {
            text += "  ￥" + shili.getMoney();
        }
        textView.setText(text);
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
