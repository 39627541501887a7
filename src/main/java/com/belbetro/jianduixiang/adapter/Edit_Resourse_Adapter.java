/*
 * Lists ResourseEdit rows, each showing a title and a value, followed by one blank footer row.
 * Rows that can be edited show an arrow and pass their position to the ItemClickCallback when
 * tapped; other rows hide the arrow and ignore taps. Whether a row is editable depends on its
 * title, and for the "学校" row on the value of the row before it.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.ResourseEdit;
import com.belbetro.jianduixiang.utils.ItemClickCallback;
import com.belbetro.jianduixiang.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Edit_Resourse_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_CONTENT and TYPE_NORMAL are both 1 and TYPE_FOOT is 2, matching the literal types used
     * in getItemViewType and onCreateViewHolder.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_FOOT = 2;
    public static final int TYPE_NORMAL = 1;
    /**
     * Static, so each new adapter replaces it for every instance.
     */
    public static Activity context;
    private List<ResourseEdit> resources = new ArrayList<>();
    ItemClickCallback callback;

    public Edit_Resourse_Adapter(Activity activity, List<ResourseEdit> list, ItemClickCallback itemClickCallback) {
        context = activity;
        this.resources = list;
        this.callback = itemClickCallback;
    }

    /**
     * Binds resources[n]. A null value is shown as an empty string, and then the title decides how
     * the row reacts to clicks.
     */
    private void bindItem(ContentViewHolder contentViewHolder, int n) {
        ResourseEdit edit = this.resources.get(n);
        String title = edit.getTitle();
        contentViewHolder.titleText.setText(title);
        String value = edit.getValue();
        LogUtil.logDebug("resourseedit", "vaule=" + value);
        if (value == null) {
            contentViewHolder.contentText.setText("");
        } else {
            contentViewHolder.contentText.setText(value);
        }
        switch (title) {
            case "学校": {
                // editable only depending on the value of the previous item
                value = this.resources.get(n - 1).getValue();
                LogUtil.logDebug("resourseedit", "vaule=" + value);
                // For example, a previous value of "中专", an empty string or null makes the row
                // fixed; any other value makes it tappable.
                if (value == null || value.equals("中专") || value.equals("")) {
                    LogUtil.logDebug("resourseedit", "1111111111111111");
                    this.bindEmptyItem(contentViewHolder);
                    break;
                }
                LogUtil.logDebug("resourseedit", "222222222222222222");
                this.bindClickableItem(contentViewHolder, n);
                break;
            }
            // The "星座" row is never editable here.
            case "星座": {
                this.bindEmptyItem(contentViewHolder);
                break;
            }
            default: {
                this.bindClickableItem(contentViewHolder, n);
            }
        }
    }

    /**
     * A no-op listener replaces the old one, so a reused holder that was tappable stops reporting
     * clicks.
     */
    private void bindEmptyItem(ContentViewHolder contentViewHolder) {
        // The arrow keeps its space in the layout.
        contentViewHolder.arrowIcon.setVisibility(View.INVISIBLE);
        contentViewHolder.itemLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * The position is captured at bind time and passed to the callback unchanged.
     */
    private void bindClickableItem(ContentViewHolder contentViewHolder, final int position) {
        contentViewHolder.arrowIcon.setVisibility(View.VISIBLE);
        contentViewHolder.itemLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Edit_Resourse_Adapter.this.callback.onResult(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still gives a count of 1.
        return this.resources.size() + 1;
    }

    @Override
    public int getItemViewType(int n) {
        // Only the last position is the footer: with 3 resources the count is 4 and position 3
        // gets type 2.
        if (n + 1 == this.getItemCount()) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        // The footer row has nothing to bind.
        if (viewHolder instanceof FootViewHolder) {
            return;
        }
        if (viewHolder instanceof ContentViewHolder) {
            this.bindItem((ContentViewHolder)viewHolder, n);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        if (n == 1) {
            return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_recyclerview_edit_resourse, viewGroup, false));
        }
        if (n == 2) {
            return new FootViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_foot_kongbai, viewGroup, false));
        }
        return null;
    }

    public static class ContentViewHolder
    extends RecyclerView.ViewHolder {
        public ImageView arrowIcon;
        public TextView contentText;
        public LinearLayout itemLayout;
        public TextView titleText;

        public ContentViewHolder(View view) {
            super(view);
            this.titleText = (TextView)view.findViewById(R.id.tv_title);
            this.contentText = (TextView)view.findViewById(R.id.tv_content);
            this.arrowIcon = (ImageView)view.findViewById(R.id.iv_jump);
            this.itemLayout = (LinearLayout)view.findViewById(R.id.ll_jiben);
        }
    }

    public static class FootViewHolder
    extends RecyclerView.ViewHolder {
        public FootViewHolder(View view) {
            super(view);
        }
    }

}
