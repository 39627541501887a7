/*
 * Renders a ranking as four row kinds: a header with the top three from topList, a section row,
 * ranked entries from rankList, and a trailing footer. Position 0 is the header, position 1 the
 * section row and the last position the footer. Every position between maps to rankList after
 * subtracting the two leading rows. setData stores topList and listType without notifying, so
 * callers refresh the adapter themselves. Ranked entries are numbered from 4, and tapping any
 * avatar opens that user's details by rid.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.MeiLiOther;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class PaiHangAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Replaced by the caller's list reference in the constructor, so additions to that list show
     * after the adapter is notified.
     */
    ArrayList<MeiLiOther> rankList = new ArrayList<>();
    /**
     * Null until setData is called, which is why bindTopThree checks it before each place.
     */
    List<MeiLiOther> topList;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_HEADER_LANMU = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOT = 3;

    /**
     * These counts are static, so they are shared by every instance. Changing one alters the row
     * math of all PaiHangAdapters.
     */
    public static int headerCount = 1;
    public static int lanmuCount = 1;
    public static int footCount = 1;

    int listType;

    public PaiHangAdapter(Activity activity, ArrayList<MeiLiOther> rankList) {
        this.activity = activity;
        this.rankList = rankList;
    }

    /**
     * Binds as many of the three places as topList holds; the rest keep the layout's look.
     */
    private void bindTopThree(HeaderiewHolder holder) {
        if (topList != null && topList.size() > 0) {
            MeiLiOther first = topList.get(0);
            GlideImageLoader.getInstance().loadImageCropped(activity, first.getDefault_img(), holder.firstAvatar);
            holder.firstName.setText(first.getNack_name());
            holder.firstLove.setText("" + first.getCount());
            bindJumpListener(holder.firstAvatar, first);
        }
        if (topList != null && topList.size() > 1) {
            MeiLiOther second = topList.get(1);
            GlideImageLoader.getInstance().loadImageCropped(activity, second.getDefault_img(), holder.secondAvatar);
            holder.secondName.setText(second.getNack_name());
            holder.secondLove.setText("" + second.getCount());
            bindJumpListener(holder.secondAvatar, second);
        }
        if (topList != null && topList.size() > 2) {
            MeiLiOther third = topList.get(2);
            GlideImageLoader.getInstance().loadImageCropped(activity, third.getDefault_img(), holder.thirdAvatar);
            holder.thirdName.setText(third.getNack_name());
            holder.thirdLove.setText("" + third.getCount());
            bindJumpListener(holder.thirdAvatar, third);
        }
    }

    /**
     * Only stores the values. The header reflects them once the caller notifies the adapter, for
     * example with notifyItemChanged(0).
     */
    public void setData(List<MeiLiOther> topList, int listType) {
        this.listType = listType;
        this.topList = topList;
    }

    /**
     * pos1 is an index into rankList, so index 0 is shown as rank 4 and index 6 as rank 10.
     */
    private void bindRankItem(RankViewHolder holder, int pos1) {
        final MeiLiOther item = rankList.get(pos1);
        holder.rankView.setText("" + (pos1 + 4));
        holder.loveView.setText("" + item.getCount());

        // The entry's image path is appended to a fixed base address. Header places pass their
        // image value through unchanged.
        String gl = "https://images.example" + item.getDefault_img();
        GlideImageLoader.getInstance().loadImageCropped(activity, gl, holder.avatarView);
        holder.nameView.setText(item.getNack_name());

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserResourceHelper.openUserDetails(activity, item.getRid());
            }
        });

    }
    /**
     * Sets a tap on the given avatar that opens the given entry's details by rid. The entry is
     * captured, so it stays fixed until the next bind.
     */
    private void bindJumpListener(ImageView avatarView, final MeiLiOther first) {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserResourceHelper.openUserDetails(activity, first.getRid());
            }
        });
    }

    /**
     * The footer hides its content part and shows only a background strip, with the same look at
     * every bind.
     */
    private void bindFooter(FootViewHolder holder, int pos) {
        holder.contentLayout.setVisibility(View.GONE);
        holder.backgroundView.setVisibility(View.VISIBLE);

        // The existing layout params are changed in place, with 110 dp and 30 dp converted to
        // pixels. This needs both views to already carry layout params from inflation.
        holder.layout.getLayoutParams().height = Type.ScreenHelper.dp2px(110);
        holder.backgroundView.getLayoutParams().height = Type.ScreenHelper.dp2px(30);

        holder.backgroundView.setBackgroundResource(R.drawable.shape_tesu_bottom_white15);
    }

    @Override
    public int getItemCount() {
        // Rank entries plus header, section row and footer, so an empty rankList still yields 3
        // rows.
        return rankList.size() + headerCount + lanmuCount + footCount;
    }


    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are tested before the footer test. With an empty rankList (count 3),
        // position 2 becomes the footer.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_HEADER_LANMU;
        } else if (position + 1 == getItemCount()) {
            return TYPE_FOOT;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderiewHolder) {
            bindTopThree((HeaderiewHolder) holder);
        } else if (holder instanceof FootViewHolder) {
            bindFooter((FootViewHolder) holder, position);
        } else if (holder instanceof RankViewHolder) {
            // Adapter position 2 maps to rankList index 0. HeaderiewHolder1 matches none of the
            // checks and is left unbound.
            bindRankItem((RankViewHolder) holder, position - headerCount - lanmuCount);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == TYPE_HEADER) {
            // Inflates from the activity rather than from the parent's context.
            return new HeaderiewHolder(LayoutInflater.from(activity).inflate(R.layout.item_header_paihang, viewGroup, false));
        } else if (i == TYPE_HEADER_LANMU) {
            return new HeaderiewHolder1(LayoutInflater.from(activity).inflate(R.layout.item_header_lanmu, viewGroup, false));
        } else if (i == TYPE_ITEM) {
            return new RankViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_meilibang, viewGroup, false));
        } else if (i == TYPE_FOOT) {
            return new FootViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_foot, viewGroup, false));
        }
        // Not reached, because getItemViewType only returns the four types handled above.
        return null;
    }

    public static class HeaderiewHolder extends RecyclerView.ViewHolder {

        public ImageView secondAvatar;
        public TextView secondName;
        public TextView secondLove;

        public ImageView firstAvatar;
        public TextView firstName;
        public TextView firstLove;

        public ImageView thirdAvatar;
        public TextView thirdName;
        public TextView thirdLove;

        public HeaderiewHolder(View itemView) {
            super(itemView);
            secondAvatar = itemView.findViewById(R.id.iv_image2);
            secondName = itemView.findViewById(R.id.tv_name2);
            secondLove = itemView.findViewById(R.id.tv_xihuan2);

            firstAvatar = itemView.findViewById(R.id.iv_image1);
            firstName = itemView.findViewById(R.id.tv_name1);
            firstLove = itemView.findViewById(R.id.tv_xihuan1);

            thirdAvatar = itemView.findViewById(R.id.iv_image3);
            thirdName = itemView.findViewById(R.id.tv_name3);
            thirdLove = itemView.findViewById(R.id.tv_xihuan3);
        }
    }

    public static class HeaderiewHolder1 extends RecyclerView.ViewHolder {

        public HeaderiewHolder1(View itemView) {
            super(itemView);
        }
    }

    /**
     * Not static, unlike the other holders, so each instance keeps a reference to its enclosing
     * adapter.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        TextView rankView;
        ImageView avatarView;
        TextView nameView;
        TextView loveView;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.meilizhi_paiming);
            avatarView = itemView.findViewById(R.id.meili_header);
            nameView = itemView.findViewById(R.id.meili_name);
            loveView = itemView.findViewById(R.id.meili_love);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public TextView footerText;
        public ProgressBar progressBar;
        public View backgroundView;
        public View contentLayout;

        public FootViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ll_item);
            contentLayout = itemView.findViewById(R.id.ll_item1);
            backgroundView = itemView.findViewById(R.id.beijing);
            footerText = itemView.findViewById(R.id.tv_footer);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
