/*
 * Feeds a RecyclerView of introductions in up to three row kinds: an optional promoted-user row at
 * position 0, one row per GongXiangDC, and an optional footer at the end. getItemCount and
 * getItemViewType work out every position from headerCount(), items and showFooter, and
 * onBindViewHolder maps a content position back into items by subtracting the header count. Header
 * and content rows share one holder class and one layout, so each bind resets whatever the other
 * kind changed. Row taps go to the replaceable listener, while contact and long-press choices
 * leave as EventBus posts that carry the item.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.shequ.SheQu_JSDX_GL_Activity;
import com.belbetro.jianduixiang.entity.BaoGuang;
import com.belbetro.jianduixiang.entity.GongXiangDC;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.view.LineBreakLayout_new;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 介绍对象列表（SheQu_JSDX_Activity）和我的介绍（SheQu_JSDX_GL_Activity）共用：每行一条 GongXiangDC，
 * 有超级曝光时第一行是被曝光的用户，末尾可带一行脚注。
 * 点“联系方式”发 TAG_GONGXIANGPENGYOU，由页面去换微信号；长按一行，在我的介绍里删除（TAG_DELETEGONGXIANG），
 * 在列表里隐藏（TAG_DELETEGONGXIANG1）。
 */
public class GongXiangAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; only TYPE_FOOT gets its own layout, and the
     * other two both build a ContentViewHolder.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_FOOT = 2;
    public static final int TYPE_HEADER = 3;

    public interface OnItemClickListener {
        void onItemClick(GongXiangDC item);
    }

    private Activity activity;
    private List<GongXiangDC> items;
    private BaoGuang baoGuang;
    /**
     * The footer row is counted by default; with it off, getItemCount drops one and no position
     * maps to TYPE_FOOT.
     */
    private boolean showFooter = true;
    /**
     * False until set, so a full first page shows the loading footer; setHasMore and setNoMore
     * write this same flag with opposite meanings.
     */
    private boolean noMore;
    private OnItemClickListener listener;

    public GongXiangAdapter(Activity activity, List<GongXiangDC> items) {
        this.activity = activity;
        this.items = items;
        // 默认点一行打开发布人的资料；我的介绍里都是自己发的，页面用 setListener(null) 关掉
        this.listener = new OnItemClickListener() {
            @Override
            public void onItemClick(GongXiangDC item) {
                UserResourceHelper.loadBenrenResources(GongXiangAdapter.this.activity, item.getUid());
            }
        };
    }

    /**
     * Only swaps the reference, with no notify call, so the view shows the new list once
     * notifyDataSetChanged is called; setList behaves the same.
     */
    public void setData(List<GongXiangDC> items) {
        this.items = items;
    }

    public void setList(List<GongXiangDC> items) {
        setData(items);
    }

    public void setHasMore(boolean hasMore) {
        noMore = !hasMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 超级曝光的用户放在第一行；null 去掉这一行
     */
    public void setBaoGuang(BaoGuang baoGuang) {
        this.baoGuang = baoGuang;
        // Notifies here because adding or removing the header shifts every content and footer
        // position by one.
        notifyDataSetChanged();
    }

    private int headerCount() {
        return baoGuang == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 3 items and the footer give 1 + 3 + 1 = 5 rows; position 0 is the
        // header, positions 1 to 3 map to items 0 to 2, and 4 is the footer.
        return headerCount() + items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so with an empty list the header still holds position 0.
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        if (showFooter && position + 1 == getItemCount()) {
            return TYPE_FOOT;
        }
        return TYPE_CONTENT;
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView headImage;
        LineBreakLayout_new labelLayout;
        TextView contentText;
        View contactButton;
        TextView wordText;
        TextView nameText;
        TextView detailText;

        ContentViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.iv_head);
            labelLayout = itemView.findViewById(R.id.ll_sex);
            contentText = itemView.findViewById(R.id.tv_content);
            contactButton = itemView.findViewById(R.id.lianxifangshi);
            wordText = itemView.findViewById(R.id.iv_wenzi);
            nameText = itemView.findViewById(R.id.tv_name);
            detailText = itemView.findViewById(R.id.tv_detial);
        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView footerText;
        ProgressBar progressBar;

        FootViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item);
            footerText = itemView.findViewById(R.id.tv_footer);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Every type except TYPE_FOOT, TYPE_HEADER included, inflates item_gongxiang, which is why
     * bindHeader can cast to ContentViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOT) {
            return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent, false));
        }
        return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gongxiang, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is recognised by its holder class and the header by its position; the content
        // index subtracts headerCount so the header never takes an item's slot.
        if (holder instanceof FootViewHolder) {
            bindFooter((FootViewHolder) holder);
        } else if (getItemViewType(position) == TYPE_HEADER) {
            bindHeader((ContentViewHolder) holder);
        } else {
            bindContent((ContentViewHolder) holder, items.get(position - headerCount()));
        }
    }

    private void bindFooter(FootViewHolder holder) {
        // 满一页（10 条）且还有下一页时显示加载中，没有数据时不显示
        if (items.size() >= 10 && !noMore) {
            // Visibility is set again in every branch because the same footer holder may have been
            // hidden by an earlier bind.
            holder.container.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.footerText.setText("数据加载…");
        } else if (items.size() == 0) {
            holder.container.setVisibility(View.GONE);
        } else {
            // Example: 4 items, or 10 items with noMore true, show the end text with the progress
            // bar hidden.
            holder.container.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.footerText.setText("此处无数据");
        }
    }

    private void bindHeader(ContentViewHolder holder) {
        // Captured in a final local so the click opens the user shown at bind time, even if
        // setBaoGuang changes the field later.
        final BaoGuang user = baoGuang;
        GlideImageLoader.getInstance().loadRoundedUrl(activity, user.getHead_img(), holder.headImage, 16);
        holder.nameText.setText(user.getNack_name() + "");
        ArrayList<String> info = new ArrayList<>();
        ToastUtils.addIfNotEmpty(info, user.getSex());
        ToastUtils.addWithSuffix(info, user.getAge(), "岁");
        ToastUtils.addIfNotEmpty(info, user.getDistance());
        holder.detailText.setText(ToastUtils.joinWithSeparator(info, "·"));
        holder.contentText.setText(user.getText() + "");
        // The header clears the labels, hides the contact button and drops the long-press handler,
        // because a recycled content holder may still carry them.
        holder.labelLayout.removeAllViews();
        holder.contactButton.setVisibility(View.GONE);
        holder.wordText.setText("超级曝光");
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserResourceHelper.loadBenrenResources(activity, user.getUid());
            }
        });
    }

    private void bindContent(ContentViewHolder holder, final GongXiangDC item) {
        // 照片是被介绍的单身（Ta），昵称是发布人
        GlideImageLoader.getInstance().loadRoundedUrl(activity, item.getImg(), holder.headImage, 16);
        holder.nameText.setText(item.getNack_name() + "");
        ArrayList<String> info = new ArrayList<>();
        ToastUtils.addIfNotEmpty(info, item.getAge());
        ToastUtils.addIfNotEmpty(info, item.getCity());
        ToastUtils.addIfNotEmpty(info, item.getDistance());
        holder.detailText.setText(ToastUtils.joinWithSeparator(info, "·"));
        ArrayList<String> labels = new ArrayList<>();
        ToastUtils.addIfNotEmpty(labels, item.getSex());
        ToastUtils.addIfNotEmpty(labels, item.getNexus());
        ToastUtils.addIfNotEmpty(labels, item.getOccupation());
        // Cleared before the new labels are added, because a recycled holder still holds the
        // previous row's labels.
        holder.labelLayout.removeAllViews();
        holder.labelLayout.setLables_xyk(activity, labels.toArray(new String[0]));
        holder.contentText.setText(item.getContent() + "");
        // Shown again because the holder may last have been bound as the header, which hides it.
        holder.contactButton.setVisibility(View.VISIBLE);
        holder.wordText.setText(item.getCtime());
        holder.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(item, "TAG_GONGXIANGPENGYOU");
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null after setListener(null), and then a tap does nothing.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Decided at long-press time from the hosting activity: SheQu_JSDX_GL_Activity
                // deletes and any other activity hides, and the word on the button and in the
                // prompt follows that choice.
                final boolean mine = activity instanceof SheQu_JSDX_GL_Activity;
                String action = mine ? "删除" : "隐藏";
                new DialogHelper(activity).showThreeButtonDialog(2, "", "取消", action, null, action + "这条介绍？", new DialogHelper.OnDialogChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        // Only choice 2 posts the item, under the delete or hide tag picked above;
                        // any other choice does nothing here.
                        if (which == 2) {
                            EventBus.getDefault().post(item, mine ? "TAG_DELETEGONGXIANG" : "TAG_DELETEGONGXIANG1");
                        }
                    }
                });
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }
}
