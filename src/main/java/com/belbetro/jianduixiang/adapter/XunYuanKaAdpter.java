/*
 * Lists XunYuanKa profile cards followed by one footer row that reports the paging state.
 * getItemViewType marks the last position as the footer, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder routes by holder class to bindFooter or bindContent. The footer
 * reads the list size and the noMoreData flag set through setNoMoreData, so callers update that
 * flag and notify the adapter as pages load. Content rows fill a name, a basic-info line, a label
 * strip and a recommendation, and wire taps to the contact and profile actions.
 */
package com.belbetro.jianduixiang.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.XunYuanKa;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.view.LineBreakLayout_new;

import java.util.ArrayList;
import java.util.List;

public class XunYuanKaAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_FOOT = 2;
    /**
     * Starts false, so once 10 or more items are loaded the footer shows the loading state until a
     * caller sets it.
     */
    boolean noMoreData;
    private Activity activity;
    private List<XunYuanKa> items;
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public ImageView headImage;
        public LineBreakLayout_new labelLayout;
        public TextView contentText;
        View contactButton;
        ImageView iconImage;
        TextView wordText;
        TextView nameText;
        TextView detailText;
        public ContentViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cl_item);
            headImage = itemView.findViewById(R.id.iv_head);
            labelLayout = itemView.findViewById(R.id.ll_sex);
            contentText = itemView.findViewById(R.id.tv_content);
            contactButton = itemView.findViewById(R.id.lianxifangshi);
            iconImage = itemView.findViewById(R.id.iv_tubiao);
            wordText = itemView.findViewById(R.id.iv_wenzi);
            nameText = itemView.findViewById(R.id.tv_name);
            detailText = itemView.findViewById(R.id.tv_detial);
        }
    }
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public TextView footerText;
        public ProgressBar progressBar;
        public FootViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item);
            footerText = itemView.findViewById(R.id.tv_footer);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
    /**
     * The list passed in replaces the new ArrayList and is held by reference, so the caller's
     * later changes appear after a notify call.
     */
    public XunYuanKaAdpter(Activity activity, List<XunYuanKa> items) {
        this.items = new ArrayList<>();
        this.activity = activity;
        this.items = items;
    }
    Activity getActivity() {
        return activity;
    }

    /**
     * Adds one slot after the items for the footer.
     */
    private int footerCount = 1;
    public void setNoMoreData(boolean value) {
        noMoreData = value;
    }
    @Override
    public int getItemCount() {
        return items.size() + footerCount;
    }
    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position. For example, with 3 items the count is 4, so
        // position 3 is the footer and positions 0 to 2 are content.
        if (position + 1 == getItemCount())
            return TYPE_FOOT;
        else
            return TYPE_CONTENT;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FootViewHolder) {
            bindFooter((FootViewHolder) viewHolder);
        } else if (viewHolder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) viewHolder, position);
        }
    }
    private void bindFooter(FootViewHolder footViewHolder) {
        // With 10 or more items and more data expected, the footer shows a spinner and loading
        // text. With 1 to 9 items, or once noMoreData is set, it shows the end text without the
        // spinner. With no items it is hidden.
        if (items.size() >= 10 && !noMoreData) {
            footViewHolder.container.setVisibility(View.VISIBLE);
            footViewHolder.progressBar.setVisibility(View.VISIBLE);
            footViewHolder.footerText.setText("数据加载…");
        } else {
            if (items.size() == 0) {
                footViewHolder.container.setVisibility(View.GONE);
            } else {
                footViewHolder.container.setVisibility(View.VISIBLE);
                footViewHolder.progressBar.setVisibility(View.GONE);
                footViewHolder.footerText.setText("此处无数据");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindContent(ContentViewHolder contentHolder, final int position) {
        // Guards against positions past the item list, such as a stale bind of the footer slot.
        if(items.size()>0&&position<items.size()) {
            final XunYuanKa item = items.get(position);
            GlideImageLoader.getInstance().loadRoundedUrl(activity, item.getHead_img(), contentHolder.headImage, 16);
            contentHolder.nameText.setText(item.getNack_name() + "");
            ArrayList<String> list_content = new ArrayList<>();
            // The info line takes the age (with an empty default) and the location when it is not
            // empty, joined by a middle dot through ToastUtils helpers.
            ToastUtils.addOrDefault(list_content,item.getAge(),"");
            ToastUtils.addIfNotEmpty(list_content,item.getLocation_address());
            String content_basic_info = ToastUtils.joinWithSeparator(list_content,"·");
            contentHolder.detailText.setText(content_basic_info);
            List<String> labels = new ArrayList<>();
            // The MBTI value is added with no check, while height and degree are added only when
            // they are not empty and not "0".
            labels.add(item.getMbti());
            String height = item.getHeight();
            if (!ToastUtils.isEmpty(height) && !height.equals("0")) {
                labels.add(height + "cm");
            }
            String degree = item.getDegree();
            if (!ToastUtils.isEmpty(degree) && !degree.equals("0")) {
                // The stored degree code is turned into display text by looking it up in the
                // "degree" option list.
                labels.add(AppHelper.getOptionValue(AppHelper.getOptionList("degree"), degree));
            }
            String[] labelsArr = labels.toArray(new String[0]);
            // Clearing first stops a reused row from piling up labels left from earlier binds.
            contentHolder.labelLayout.removeAllViews();
            contentHolder.labelLayout.setLables_xyk(activity, labelsArr);
            contentHolder.contentText.setText(item.getRecommendation() + "");
            final String expand6 = item.getExpand6();
            // The contact icon shows only when expand6 holds a value, and its picture depends on
            // whether the app channel contains "oppo".
            if (expand6 != null && !expand6.equals("")) {
                contentHolder.iconImage.setVisibility(View.VISIBLE);
            } else {
                contentHolder.iconImage.setVisibility(View.GONE);
            }
            if (AnalyticsHelper.getChannel(activity).contains("oppo")) {
                contentHolder.iconImage.setImageResource(R.mipmap.like_btn_fate);
            } else {
                contentHolder.iconImage.setImageResource(R.mipmap.like_btn_wechat);
            }
            contentHolder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tapped view, the user id and the expand6 value to
                    // UserApi.checkOfflineContact.
                    UserApi.checkOfflineContact(getActivity(),v,item.getUid(),expand6);
                }
            });
            contentHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserResourceHelper.loadBenrenResources(getActivity(),item.getUid());
                }
            });
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // getItemViewType only returns these two types, so the null branch is not reached through
        // normal binding.
        if (i == TYPE_CONTENT)
            return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gongxiang, viewGroup, false));
        else if (i == TYPE_FOOT)
            return new FootViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_foot, viewGroup, false));
        else
            return null;
    }
    private void addIfNotEmpty(String value, ArrayList<String> list) {
        if (value!=null&&!value.equals("")) {
            list.add(value);
        }
    }

}
