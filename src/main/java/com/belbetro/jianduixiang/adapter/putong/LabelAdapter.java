/*
 * Shows every label in AppState.labelList as a grid cell and toggles its membership in
 * AppState.selectedLabels on tap. The limited flag picks the cap that onLabelClick enforces.
 * getView paints each cell from the shared selection. A click repaints only the tapped cell and
 * posts a TAG_EDIT_NEWLABLE event, so other screens reading the same lists can refresh.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ToastUtils;

import org.simple.eventbus.EventBus;

/**
 * Label grid backed by the shared AppState.labelList and AppState.selectedLabels; a selection limit
 * caps how many can be chosen.
 */
public class LabelAdapter extends BaseAdapter {
    Activity activity;
    boolean limited;//是否限制个数 true-最多15  false-最多10

    public LabelAdapter (Activity activity, boolean limited) {
        this.activity = activity;
        this.limited = limited;
    }

    /**
     * The count is read before the toggle. Removal is always allowed, and the cap only blocks
     * adding. For example, with limited false and 10 labels chosen, tapping an unchosen label
     * shows a toast and returns without posting. Tapping a chosen one drops the count to 9 and
     * posts. The background is changed on the passed holder directly instead of redrawing the
     * whole grid.
     */
    private void onLabelClick(Lable2 lable2, LabelViewHolder viewHolder, View view) {
        int num = AppState.selectedLabels.size();
        if (AppState.selectedLabels.contains(lable2)) {
            AppState.selectedLabels.remove(lable2);
            viewHolder.container.setBackgroundResource(R.drawable.circus_corner_white12);
        } else {
            if (limited) {
                if ( num >= 15) {
                    ToastUtils.showToast(activity, "最多可选择15个标签哦");
                    return;
                }
            }else{
                if ( num >= 10) {
                    ToastUtils.showToast(activity, "最多可选择10个偏好哦");
                    return;
                }
            }
            AppState.selectedLabels.add(lable2);
            viewHolder.container.setBackgroundResource(R.drawable.shape_baikuang_zhusediao);
        }
        EventBus.getDefault().post("新增或删除","TAG_EDIT_NEWLABLE");
    }

    @Override
    public int getCount() {
        return AppState.labelList.size();
    }

    @Override
    public Object getItem(int position) {
        return AppState.labelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new LabelViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_lable2_right, null);
            viewHolder.container = convertView.findViewById(R.id.ll_item);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_text1);
            viewHolder.icon=(ImageView) convertView.findViewById(R.id.tv_text2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LabelViewHolder) convertView.getTag();
        }

        Lable2 lable2 = AppState.labelList.get(position);
        viewHolder.title.setText(lable2.getLabel());
        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity,lable2.getImg(),viewHolder.icon);

        // Selection is re-read from AppState on every bind, so a recycled view always matches the
        // shared list.
        if (AppState.selectedLabels.contains(lable2)) {
            viewHolder.container.setBackgroundResource(R.drawable.shape_baikuang_zhusediao);
        } else {
            viewHolder.container.setBackgroundResource(R.drawable.circus_corner_white12);
        }
        // The listener captures this bind's label and holder, and it is replaced on each bind, so
        // a reused view never toggles a label from an earlier position.
        viewHolder.container.setOnClickListener(view -> onLabelClick(lable2,viewHolder,view));

        return convertView;
    }

    class LabelViewHolder {
        TextView title;
        ImageView icon;
        View container;
    }
}
