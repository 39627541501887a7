/*
 * Shows Examine profiles in a list that ends with a loading footer. Each row loads the avatar,
 * shows the nickname and two badges driven by the examine and card_car fields, and builds a
 * details line from age, degree label and city. Tapping the avatar loads that user's resources.
 * Tapping the action area starts a chat check when the current user's is_wx is "1", and otherwise
 * posts an event tagged TAG_BANGDINGWEIXIN. The owner supplies data through setExamines and
 * setEndReached, which only store values and do not refresh the list.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.Examine;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.DensityUtils2;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class ExamineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_FOOT = 2;
    /**
     * Static and rewritten by each constructor. Each ContentViewHolder copies it when it is
     * created, so holders built afterwards take the latest size.
     */
    static ConstraintLayout.LayoutParams itemLayoutParams;
    Activity activity;
    /**
     * When true, the footer shows nothing even if ten or more items are loaded.
     */
    boolean endReached = false;
    List<Examine> examines = new ArrayList<Examine>();
    /**
     * Never changed in this class, so the list always has one footer row.
     */
    private int footerCount = 1;

    /**
     * n is an available width in pixels. For example, with n = 1080 and 42dp converting to 126 px,
     * each avatar is (1080 - 126) / 2 = 477 px square.
     */
    public ExamineAdapter(Activity activity, int n) {
        this.activity = activity;
        // square image, half of the given width minus 42dp
        n = (n - DensityUtils2.dip2px(activity, 42.0f)) / 2;
        itemLayoutParams = new ConstraintLayout.LayoutParams(n, n);
    }

    /**
     * Binds examines[n]. Both badges, the details text and both listeners are set on each call, so
     * a reused holder shows only this profile.
     */
    private void bindExamine(ContentViewHolder contentViewHolder, int n) {
        final Examine examine = this.examines.get(n);
        GlideImageLoader.getInstance().loadImageWithPlaceholder(this.activity, examine.getDefault_img(), contentViewHolder.headerImage);
        contentViewHolder.nameText.setText(examine.getNack_name());
        String examineState = examine.getExamine();
        // The first badge appears only when examine equals "2", and the second only when card_car
        // equals "1"; null values hide them.
        if (examineState != null && examineState.equals("2")) {
            contentViewHolder.realNameIcon.setVisibility(View.VISIBLE);
        } else {
            contentViewHolder.realNameIcon.setVisibility(View.GONE);
        }
        String cardCar = examine.getCard_car();
        if (cardCar != null && cardCar.equals("1")) {
            contentViewHolder.shipingIcon.setVisibility(View.VISIBLE);
        } else {
            contentViewHolder.shipingIcon.setVisibility(View.GONE);
        }
        // Parts are collected in the order age, degree, city and joined with a separator. A degree
        // that is empty or "0" is left out; otherwise its code is mapped to a label from the
        // "degree" option list. For example, with an age and a city but degree "0", the line has
        // two parts.
        ArrayList<String> list = new ArrayList<String>();
        ToastUtils.addWithSuffix(list, examine.getAge(), "\u5c81");
        String degree = examine.getDegree();
        if (!ToastUtils.isEmpty(degree) && !degree.equals("0")) {
            ToastUtils.addItem(list, AppHelper.getOptionValue(AppHelper.getOptionList("degree"), examine.getDegree()));
        }
        ToastUtils.addItem(list, examine.getCity());
        String details = ToastUtils.join(list, "\u00b7");
        contentViewHolder.detailsText.setText(details);
        contentViewHolder.headerImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                UserResourceHelper.loadBenrenResources(ExamineAdapter.this.activity, examine.getUid());
            }
        });
        contentViewHolder.actionLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The current user is read at tap time, so a change to is_wx takes effect without
                // rebinding.
                String isWx = UserInfoHelper.getCurrentUser(ExamineAdapter.this.activity).getIs_wx();
                if (isWx != null && isWx.equals("1")) {
                    // The chat target is described by the profile's uid, avatar and nickname.
                    ChatMessage message = new ChatMessage();
                    message.setTo_uid(examine.getUid());
                    message.setTouid_logo(examine.getDefault_img());
                    message.setTouid_name(examine.getNack_name());
                    UserApi.checkChatPermission(ExamineAdapter.this.activity, message, true, null);
                } else {
                    EventBus.getDefault().post("", "TAG_BANGDINGWEIXIN");
                }
            }
        });
    }

    /**
     * The spinner and loading text show only with at least 10 items and endReached false. For
     * example, 10 items with more to fetch show them, while 9 items show a blank footer.
     */
    private void bindFooter(FootViewHolder footViewHolder) {
        if (this.examines.size() >= 10 && !this.endReached) {
            footViewHolder.progressBar.setVisibility(View.VISIBLE);
            footViewHolder.footerText.setText("\u6570\u636e\u52a0\u8f7d\u2026");
        } else {
            footViewHolder.progressBar.setVisibility(View.GONE);
            footViewHolder.footerText.setText("");
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setExamines(List<Examine> list) {
        this.examines = list;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    @Override
    public int getItemCount() {
        return this.examines.size() + this.footerCount;
    }

    @Override
    public int getItemViewType(int n) {
        // The last position is the footer; with 5 examines the count is 6 and position 5 gets type
        // 2.
        if (n + 1 == this.getItemCount()) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        // Footer and content rows are told apart by holder class, not by position.
        if (viewHolder instanceof FootViewHolder) {
            this.bindFooter((FootViewHolder)viewHolder);
        } else if (viewHolder instanceof ContentViewHolder) {
            this.bindExamine((ContentViewHolder)viewHolder, n);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        if (n == 1) {
            return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_examin, viewGroup, false));
        }
        if (n == 2) {
            return new FootViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_foot, viewGroup, false));
        }
        return null;
    }

    public static class ContentViewHolder
    extends RecyclerView.ViewHolder {
        public LinearLayout actionLayout;
        public ImageView contactIcon;
        public TextView detailsText;
        public ShapeableImageView headerImage;
        public TextView nameText;
        public ImageView realNameIcon;
        public ImageView shipingIcon;

        /**
         * Views are looked up once per inflated row, so binding only has to set values.
         */
        public ContentViewHolder(View view) {
            super(view);
            this.headerImage = (ShapeableImageView)view.findViewById(R.id.iv_examine_header);
            this.nameText = (TextView)view.findViewById(R.id.tv_examine_name);
            this.realNameIcon = (ImageView)view.findViewById(R.id.ll_shiming);
            this.shipingIcon = (ImageView)view.findViewById(R.id.ll_shiping);
            this.detailsText = (TextView)view.findViewById(R.id.tv_examine_detials);
            this.actionLayout = (LinearLayout)view.findViewById(R.id.ll_examine_jianzou);
            this.contactIcon = (ImageView)view.findViewById(R.id.lianxifangshi);
            // Copies the one static params object, so every avatar gets the same square size.
            this.headerImage.setLayoutParams(new ConstraintLayout.LayoutParams(itemLayoutParams));
        }
    }

    public static class FootViewHolder
    extends RecyclerView.ViewHolder {
        public RelativeLayout footerLayout;
        public TextView footerText;
        public ProgressBar progressBar;

        public FootViewHolder(View view) {
            super(view);
            this.footerLayout = (RelativeLayout)view.findViewById(R.id.ll_item);
            this.footerText = (TextView)view.findViewById(R.id.tv_footer);
            this.progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        }
    }

}
