/*
 * Binds a list of nearby-user entries (Fujin) into wide profile cards in a RecyclerView. The
 * constructor measures the screen once and stores the card width in a static field, which every
 * CardViewHolder reads to size its square head image and its margins, so an adapter must be
 * constructed before any holder is created. onBindViewHolder fills each card from the entry's
 * string fields, showing or hiding badges by flag values. It reports button taps and the card's
 * laid-out bottom edge to other screens through EventBus posts under fixed tags instead of
 * callbacks.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Fujin;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.entity.TypeList;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.view.LineBreakLayout_Lable2;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class FindLove_CardAdapter extends RecyclerView.Adapter<FindLove_CardAdapter.CardViewHolder> {

    /**
     * The constructor replaces this with the caller's list by reference, so the caller's later
     * edits to that list are what getItemCount and onBindViewHolder see.
     */
    ArrayList<Fujin> items = new ArrayList<>();
    /**
     * Static, so each new adapter overwrites it and every instance binds with the most recently
     * given activity.
     */
    public static Activity activity;
    /**
     * Screen width in pixels minus 32dp; static because the static CardViewHolder reads it in its
     * constructor.
     */
    public static int cardWidth;
    public FindLove_CardAdapter(Activity activity, ArrayList<Fujin> users) {

        this.activity = activity;
        this.items = users;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        // getSize fills the point with the display size in pixels; for a 1080 px wide screen where
        // dp2px(32) returns 96, cardWidth becomes 984.
        wm.getDefaultDisplay().getSize(screenSize);
        // 卡片宽度为屏幕宽度减去 32dp
        cardWidth = screenSize.x - TypeList.ScreenHelper.dp2px(32);
    }



    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public ImageView headImage;
        public FrameLayout videoLayout;
        public ImageView vipBadge;
        public TextView nameText;
        public TextView infoText;
        public ImageView topImage;
        private View contactView;
        ImageView iconImage;
        TextView iconText;
        public LineBreakLayout_Lable2 labelLayout;
        public ImageView playImage;
        private View likeView;
        private View activeView;
        private View blockView;
        private View favoriteView;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.ll_item);
            this.headImage = (ImageView) itemView.findViewById(R.id.iv_head);
            this.videoLayout = (FrameLayout) itemView.findViewById(R.id.fl_shipin);
            this.vipBadge = (ImageView) itemView.findViewById(R.id.iv_vip_dengji_img);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.infoText = (TextView) itemView.findViewById(R.id.tv_info);
            this.topImage = (ImageView) itemView.findViewById(R.id.iv_zhiding);
            this.contactView = itemView.findViewById(R.id.lianxifangshi);
            this.iconImage = (ImageView) itemView.findViewById(R.id.iv_tubiao);
            this.iconText = (TextView) itemView.findViewById(R.id.iv_wenzi);
            this.labelLayout = (LineBreakLayout_Lable2) itemView.findViewById(R.id.ll_biaoqian);
            this.playImage = (ImageView) itemView.findViewById(R.id.play_img);
            this.likeView = itemView.findViewById(R.id.ll_xihuan);
            this.activeView = itemView.findViewById(R.id.ll_huoyue);
            this.blockView = itemView.findViewById(R.id.fj_pingbi);
            this.favoriteView = itemView.findViewById(R.id.fj_xihuan);

            // 重新设置界面宽度
            ConstraintLayout.LayoutParams lpHeadIV = new ConstraintLayout.LayoutParams((cardWidth), (cardWidth));
            // Width and height are both cardWidth, so the head image is always a square as wide as
            // the card.
            headImage.setLayoutParams(lpHeadIV);
            int margin = TypeList.ScreenHelper.dp2px(16);
            RecyclerView.LayoutParams mLayoutParams = new RecyclerView.LayoutParams(cardWidth, RecyclerView.LayoutParams.MATCH_PARENT);
            // The 16dp margins on each side add up to the 32dp taken off the screen width, so card
            // plus margins span the full screen width.
            mLayoutParams.setMargins(margin,0,margin,0);
            itemLayout.setLayoutParams(mLayoutParams);
        }
    }
    /**
     * Posts "1" under TAG_FUJIN_ANNIU; it is wired to blockView, and the subscriber tells the two
     * buttons apart only by this payload.
     */
    private static void onLikeClick(View v){
        EventBus.getDefault().post("1","TAG_FUJIN_ANNIU");
    }
    /**
     * Posts "2" under the same tag; it is wired to favoriteView.
     */
    private static void onPassClick(View v){
        EventBus.getDefault().post("2","TAG_FUJIN_ANNIU");
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Fujin cards = items.get(position);

        // The entry holds a relative path that is appended to the fixed host.
        String headUrl = ("https://app.example" + cards.getDefault_img());
        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, headUrl, holder.headImage);
        // 头像旁的 VIP 等级
        String heamVip=cards.getViptou();
        // Hidden only when the value is non-empty and contains "0."; a null or empty value falls
        // to the else branch, which shows the badge and loads that value as a URL.
        if(heamVip!=null && !heamVip.equals("") && heamVip.contains("0.")){
            holder.vipBadge.setVisibility(View.GONE);
        }else{
            holder.vipBadge.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("https://app.example" + cards.getViptou(), holder.vipBadge, MyApplication.getInstance().displayImageOptions);
        }
        ArrayList<Lable2> labels = cards.getLabel_v1();
        // An empty label list hides the label row, so a recycled card does not keep the previous
        // entry's labels.
        if(labels.size()>0){
            holder.labelLayout.setVisibility(View.VISIBLE);
            holder.labelLayout.setLables_fujin(activity,labels);
        }else {
            holder.labelLayout.setVisibility(View.GONE);
        }
        String playVideo=cards.getCard_car();
        // Only the value "1" shows the video frame, loading card_work as a thumbnail with a corner
        // radius argument of 8; every other value, null included, hides it.
        if(playVideo!=null && playVideo.equals("1")){
            holder.videoLayout.setVisibility(View.VISIBLE);
            String vimg = cards.getCard_work();
            GlideImageLoader.getInstance().loadRoundedUrl(activity, vimg, holder.playImage, 8);
        }else{
            holder.videoLayout.setVisibility(View.GONE);
        }
        String is_friend=cards.getIs_friend();
        // Each flag sets visibility in both branches, which is needed because holders are recycled
        // and would otherwise keep the last card's state; is_friend and is_zhiding must equal "1",
        // while huoyue only has to be non-empty.
        if(is_friend!=null && is_friend.equals("1")){
            holder.likeView.setVisibility(View.VISIBLE);
        } else {
            holder.likeView.setVisibility(View.GONE);
        }
        String is_huoyue=cards.getHuoyue();
        if(is_huoyue!=null && !is_huoyue.equals("")){
            holder.activeView.setVisibility(View.VISIBLE);
        } else {
            holder.activeView.setVisibility(View.GONE);
        }
        String is_zhiding=cards.getIs_zhiding();
        if(is_zhiding!=null && is_zhiding.equals("1")){
            holder.topImage.setVisibility(View.VISIBLE);
        } else {
            holder.topImage.setVisibility(View.GONE);
        }
        // Posts an empty string under TAG_FUJIN_ZHIDINGT; the subscriber acts on the tag alone.
        holder.topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post("","TAG_FUJIN_ZHIDINGT");
            }
        });
        // The helper receives the contact button views plus the entry's uid and expand6 value to
        // set up the contact button for this card.
        DialogHelper.showContactButton(activity,"附近", holder.contactView, holder.iconImage, holder.iconText, cards.getUid(), cards.getExpand6());
        // setOnClickListener replaces any listener from an earlier bind, so a recycled holder
        // never fires for a previous entry.
        holder.blockView.setOnClickListener(v -> {
            onLikeClick(v);
        });
        holder.favoriteView.setOnClickListener(v -> {
            onPassClick(v);
        });

        // The card and the head image open the same user details; an empty or missing rid shows a
        // toast instead.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看用户的详细信息
                String rid=cards.getRid();
                if(rid==null || rid.equals("")){
                    ToastUtils.showToast(activity, "未获取到用户数据");
                    return;
                } else {
                    UserResourceHelper.openUserDetails(activity, rid);
                }
            }
        });
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看用户的详细信息
                String rid=cards.getRid();
                if(rid==null || rid.equals("")){
                    ToastUtils.showToast(activity, "未获取到用户数据");
                    return;
                } else {
                    UserResourceHelper.openUserDetails(activity, rid);
                }
            }
        });
        //昵称
        holder.nameText.setText(TextUtil.nullToEmptyTrim(cards.getNack_name()));
        //距离
        String distance = cards.getDistance();
        String juli = "未知距离";
        // The distance is treated as metres: "2500" becomes 2.5 before formatting and gets the
        // "Km" suffix. An unparsable value leaves dd at 0 rather than failing, and null or "未知距离"
        // keeps the default text.
        if(distance != null && !distance.equals("未知距离")){
            double dd = 0;
            try {dd = Double.parseDouble(distance);} catch (Exception e) {}
            String price = AppHelper.formatPrice(dd/1000);
            juli = price+"Km";
        }
        //城市

        String city = cards.getCity();
        // Collects age with its suffix, the degree label looked up from the "degree" option list,
        // and the city, then joins them with "·".
        ArrayList<String> infoList = new ArrayList<>();
        ToastUtils.addWithSuffix(infoList, cards.getAge(), "岁");
        String degree = AppHelper.getOptionValue(AppHelper.getOptionList("degree"), cards.getDegree());
        ToastUtils.addItem(infoList, degree+" ");
        ToastUtils.addItem(infoList, city);
        String info = ToastUtils.join(infoList, "·");
        // When the city is in the list, the distance is appended after a space, so it shares the
        // last "·" segment with the city; otherwise it becomes its own item and the list is joined
        // again.
        if(infoList.contains(city)){
            info += " "+juli;
        } else {
            ToastUtils.addItem(infoList, juli);
            info = ToastUtils.join(infoList, "·");
        }
        //给最后一个·后面的部分着色
        SpannableString spannableString = new SpannableString(info);
        // For text like "25岁·X ·City 2.5Km" the colour covers "City 2.5Km"; if there is no "·",
        // lastIndex is -1 and the span starts at 0, colouring the whole text.
        int lastIndex = spannableString.toString().lastIndexOf("·");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F6BB55"));
        spannableString.setSpan(colorSpan, lastIndex+1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.infoText.setText(spannableString);
        // Every bind adds a new listener that removes itself on its first layout pass and then
        // posts the card's bottom edge, in pixels relative to its parent, under TAG_FUJIN.
        holder.itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //注意:ViewTreeObserverro会走很多次这个方法,在这里我们只在view第一次绘制时做处理就可以了,所以走一次后我们就把它移除掉.
                        holder.itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int itemLayoutBottom = holder.itemLayout.getBottom();
                        EventBus.getDefault().post(itemLayoutBottom, "TAG_FUJIN");
                    }
                });
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives RecyclerView-type layout params,
        // which the holder constructor then replaces with the fixed card width.
        View cardView = LayoutInflater.from(activity).inflate(R.layout.card_home_item, parent, false);
        return new CardViewHolder(cardView);
    }

    @Override
    public int getItemCount() {
        // One row per entry, with no header or footer rows.
        return items.size();
    }
}
