/*
 * Feeds a RecyclerView with pair cards built from a list of Couriers, followed by one fixed footer
 * row. Each content row loads two cropped avatars and picks a circle background for each side from
 * its sex field. It then fills in the two names and the time, and opens the user details screen
 * for whichever avatar is tapped. getItemViewType marks the last position as the footer,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder dispatches on the holder's
 * class. The list is swapped in through setCouriers, and the Activity from the constructor serves
 * as the context for image loading and navigation.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Couriers;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import java.util.ArrayList;

public class QianShouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, so getItemCount works before setCouriers is called; setCouriers
     * replaces this reference rather than filling it.
     */
    ArrayList<Couriers> couriers = new ArrayList<>();
    private Activity activity;

    public QianShouAdapter(Activity activity) {
        this.activity = activity;
    }

    public static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_FOOT = 1;

    /**
     * Fixed at 1, so exactly one footer row follows the content rows, even when the list is empty.
     */
    private int footCount = 1;

    /**
     * position indexes couriers directly because no header row comes before the content and the
     * footer is always last.
     */
    private void bindContent(QianShouViewHolder holder, int position) {
        final Couriers couriers = this.couriers.get(position);

        // The logo fields are prefixed with a fixed media host before being passed to the loader,
        // so they are expected to hold paths rather than full URLs.
        GlideImageLoader.getInstance().loadImageCropped(
                activity,
                "https://media.example"+couriers.getFrom_logo(),
                holder.fromHead
        );

        GlideImageLoader.getInstance().loadImageCropped(
                activity,
                "https://media.example"+couriers.getTo_log(),
                holder.toHead
        );

        // equals is called on the sex values, so from_sex and to_sex must be non-null; any value
        // other than the compared literal selects the nv background.
        if(couriers.getFrom_sex().equals("男")){
            holder.fromHead.setBackgroundResource(R.drawable.shape_circle_qianshou_nan);
        }else{
            holder.fromHead.setBackgroundResource(R.drawable.shape_circle_qianshou_nv);
        }
        if(couriers.getTo_sex().equals("男")){
            holder.toHead.setBackgroundResource(R.drawable.shape_circle_qianshou_nan);
        }else{
            holder.toHead.setBackgroundResource(R.drawable.shape_circle_qianshou_nv);
        }

        holder.fromName.setText(couriers.getFrom_name());
        holder.toName.setText(couriers.getTo_name());
        holder.time.setText(couriers.getTime());

        // Each avatar opens the details of its own person: the from avatar uses from_rid and the
        // to avatar uses to_rid.
        holder.fromHead.setOnClickListener(view -> {
            UserResourceHelper.openUserDetails(getActivity(), couriers.getFrom_rid());
        });

        // The tag is set again on every bind, so a recycled row always carries its current adapter
        // position.
        holder.itemView.setTag(position);
        holder.fromHead.setOnClickListener(view -> {
            UserResourceHelper.openUserDetails(getActivity(), couriers.getFrom_rid());
        });

        holder.toHead.setOnClickListener(view ->{
            UserResourceHelper.openUserDetails(getActivity(), couriers.getTo_rid());
        });

    }

    private Activity getActivity(){
        return activity;
    }

    /**
     * This footer never shows a spinner: it hides the progress bar and shows a fixed notice in
     * grey at 12, which TextView.setTextSize(float) reads as sp.
     */
    private void bindFoot(FootViewHolder holder) {
            holder.progressBar.setVisibility(View.GONE);
            holder.footerText.setText("仅展示最新30条牵手内容");
            holder.footerText.setTextColor(Color.parseColor("#999999"));
            holder.footerText.setTextSize(12);
    }

    @Override
    public int getItemCount() {
        // For example, 3 couriers give 4 rows, the last being the footer.
        return couriers.size() + footCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 couriers the count is 4, so position 3 is the footer and positions 0 to 2 are
        // content; with an empty list, position 0 is the footer.
        return (position + 1) == getItemCount() ? VIEW_TYPE_FOOT : VIEW_TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is on the holder class; each class is only created for one view type, so this
        // matches getItemViewType.
        if (holder instanceof FootViewHolder) {
            bindFoot((FootViewHolder) holder);
        } else if (holder instanceof QianShouViewHolder) {
            bindContent((QianShouViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only returns the two constants, so one of these branches runs for every
        // row.
        if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qianshou, parent, false);
            holder = new QianShouViewHolder(view);
        } else if (viewType == VIEW_TYPE_FOOT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot1, parent, false);
            holder = new FootViewHolder(view);
        }
        return holder;
    }

    /**
     * Non-static inner class that looks up the five row views once per inflated item_qianshou
     * view.
     */
    class QianShouViewHolder extends RecyclerView.ViewHolder {

        ImageView fromHead;
        ImageView toHead;
        TextView fromName;
        TextView toName;
        TextView time;

        public QianShouViewHolder(View view) {
            super(view);

            fromHead = (ImageView)view.findViewById(R.id.qianshou_head_image);
            toHead = (ImageView)view.findViewById(R.id.qianshou_to_head_image);
            fromName = (TextView)view.findViewById(R.id.qianshou_nack_name);
            toName = (TextView)view.findViewById(R.id.qianshou_to_nack_name);
            time = (TextView)view.findViewById(R.id.tv_time);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;
        public TextView footerText;
        public RelativeLayout root;

        public FootViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.ll_item);
            footerText = (TextView) view.findViewById(R.id.tv_footer);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }


    /**
     * Stores the caller's list reference itself and does not notify; the caller must notify the
     * adapter afterwards for the rows to change.
     */
    public void setCouriers(ArrayList<Couriers> couriers) {
        this.couriers = couriers;
    }

    /**
     * Adds one 20dp circular ImageView per comma-separated entry to the FrameLayout, stepping each
     * one further right so that neighbours overlap. For example, three entries get left margins of
     * 15, 30 and 45dp, converted by dp2px, and each image is 20dp wide, so consecutive avatars
     * overlap by 5dp.
     */
    private void addAvatars(String avatars, FrameLayout frameLayout) {
        int size = Type.ScreenHelper.dp2px(20);
        int space = Type.ScreenHelper.dp2px(15);

        int margin = Type.ScreenHelper.dp2px(15);

        String[] arr = avatars.split(",");
        for (int i = 0; i < arr.length; i++) {
            ImageView imageView = new ImageView(activity);

            imageView.setBackgroundResource(R.drawable.shape_circle_white);
            imageView.setPadding(1, 1, 1, 1);

            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, 0, 0);
            // The margin is increased only after it has been applied, so the first avatar starts
            // at the initial 15dp.
            margin += space;

            imageView.setLayoutParams(params);

            GlideImageLoader.getInstance().loadImageCropped(
                    activity,
                    arr[i],
                    imageView
            );
            frameLayout.addView(imageView);
        }
    }

}
