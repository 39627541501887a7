/*
 * Adapts a list of ShiPinDongTai voice posts into a RecyclerView with an optional header row at
 * position 0, the posts, and one footer row that is always last. getItemViewType picks the type
 * from the position, and onCreateViewHolder inflates the matching holder. onBindViewHolder
 * dispatches on the holder class and subtracts headerCount to index items. Post rows show avatar,
 * info, signature, and location plus distance or time depending on sortType, and they play the
 * voice on click. The footer shows a loading text only while the list is long enough and more data
 * may follow.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.common.utils.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.entity.ShiPinDongTai;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.CommunityActions;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.view.ImagePlayView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class YuYinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //条目类型：头部、内容、底部
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOT = 2;

    /**
     * Header count of this adapter instance; it only affects the position math of this list.
     */
    public int headerCount = 0;
    /**
     * Fixed at 1, so the footer row is always counted and always occupies the last position.
     */
    private int footerCount = 1;

    private Activity activity;
    /**
     * Loaded once in the constructor, then used to turn a post's degree code into display text.
     */
    ArrayList<Option> options = new ArrayList<>();

    /**
     * Holds the caller's list itself, not a copy, so changes made by the caller appear only after
     * refresh or a notify call.
     */
    ArrayList<ShiPinDongTai> items;
    /**
     * "0" shows distance, "1" shows creation time, and any other value shows neither.
     */
    String sortType = "1";
    boolean noMoreData=false;//如果没有更多帖子，不显示正在加载...

    public YuYinAdapter(Activity activity, ArrayList<ShiPinDongTai> items) {
        this.activity = activity;
        this.items = items;
        options = AppHelper.getOptionList("degree");
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setHeaderCount(int count) {
        headerCount = count;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    @Override
    public int getItemCount() {
        // Example: 5 items with headerCount 1 gives 7 rows: header at 0, items at 1 to 5, footer
        // at 6.
        return items.size() + footerCount+headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header. With headerCount 0 and no items the count is 1, so
        // position 0 falls through to the footer branch.
        if (position == 0 && headerCount != 0) {
            return TYPE_HEADER;
        }else if (position + 1 == getItemCount()) {
            //最后一个,应该加载Footer
            return TYPE_FOOT;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * 传入RecyclerView时在其post中刷新，否则直接刷新
     * @param view
     */
    public void refresh(RecyclerView view) {
        // Posting defers the notify until the RecyclerView's current layout or scroll pass ends;
        // notifying during that pass raises an IllegalStateException.
        if (view != null) {
            view.post(() -> notifyChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    private void notifyChanged() {
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder's class rather than the view type. Anything that is not a
        // header or post holder is assumed to be a FootViewHolder.
        if (holder instanceof BaoGuanViewHolder) {
            bindHeader(((BaoGuanViewHolder) holder));
        } else if (holder instanceof VoiceViewHolder) {
            // Converts the adapter position to an index into items. With headerCount 1, position 3
            // binds items.get(2).
            bindVoiceItem((VoiceViewHolder)holder,position-headerCount);
        } else {
            bindFooter(((FootViewHolder) holder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new BaoGuanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home2_header, parent, false));
        } else if (viewType == TYPE_ITEM) {
            return new VoiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yuyin, parent, false));
        } else if (viewType == TYPE_FOOT) {
            return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent, false));
        }
        // Not reached for the three types getItemViewType produces.
        return null;
    }

    private void bindHeader(BaoGuanViewHolder holder) {
        holder.gradientView.setBackgroundResource(R.drawable.shape_jianbian_header_shengyin);
        holder.imageView.setImageResource(R.mipmap.voice_img_banner);
        holder.titleView.setText("声波名片");
        holder.contentView.setText("专区推荐+心动钥匙1把");
        holder.submitView.setText("去录制");
        // Tapping the button posts an empty event under the "TAG_UP_VOICE" tag; the EventBus
        // subscriber for that tag reacts to it.
        holder.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**通知打开上传语音界面*/
                EventBus.getDefault().post("","TAG_UP_VOICE");
            }
        });
    }

    private void bindVoiceItem(VoiceViewHolder holder, int position) {
        // Final so the click listeners below capture this row's post, not whichever post the
        // holder shows later.
        final ShiPinDongTai item = items.get(position);

        // The post stores a relative path, which is appended to the fixed host.
        GlideImageLoader.getInstance().loadImageCropped(activity,"https://files.example"+ item.getHead_img(), holder.avatarView);//设置头像

        holder.nameView.setText(item.getNack_name());//设置昵称
        // Age with a 岁 suffix, the degree text and marital status are collected in this order,
        // then joined with "·" into one info line.
        ArrayList<String> infos = new ArrayList<>();
        ToastUtils.addWithSuffix(infos, item.getAge(),"岁");//年龄
        String education = item.getDegree();
        // An empty or "0" degree is left out without a lookup in options.
        if (education != null && !education.equals("")
                && !education.equals("0")) {
            ToastUtils.add(infos, AppHelper.getOptionValue(options, education));
        }
        ToastUtils.add(infos, item.getMarital_status());//状态
        String infoString = ToastUtils.join(infos, "·");
        holder.infoView.setText(infoString);//资料行

        String signature = item.getRecommendation();
        if (signature != null && !signature.equals("")) {
            holder.signatureView.setVisibility(View.VISIBLE);
            holder.signatureView.setText(signature);
        } else {
            // INVISIBLE rather than GONE keeps the space, so rows keep the same layout whether or
            // not they have a signature.
            holder.signatureView.setVisibility(View.INVISIBLE);
        }

        String locationAddress = item.getLocation_address();
        // Normalised to "" so the equals checks and the concatenation below never meet null or
        // print "null".
        if (locationAddress == null || locationAddress.equals("")) {
            locationAddress="";
        }

        String distance = "";
        // Distance or time is appended after the address, with "·" only when an address exists.
        // Example: sortType "0", address "A", distance "3.2" gives "A·3.2km"; with no address it
        // gives "3.2km".
        switch (this.sortType) {
            case "0"://距离
                distance = item.getDistance();
                if (distance != null && !distance.equals("")) {
                    if(locationAddress.equals("")){
                        distance += "km";
                    }else{
                        //位置后面不为空，就添加分隔符
                        distance = "·"+distance + "km";
                    }

                } else {
                    distance = "";
                }
                break;
            case "1"://时间
                String createTime = item.getCreate_time();
                if (createTime != null && !createTime.equals("")) {
                    // The raw creation time is reformatted by DateUtil before it is shown.
                    distance = DateUtil.formatTodayOrDate(createTime);
                    LogUtil.logDebug("shijian", item.getNack_name()+"  转换时间："+distance +"标准时间="+createTime);
                    if(locationAddress.equals("")){
                        //当前位置是空值
                        distance = "" + distance;
                    }else{
                        //位置后面不为空，就添加分隔符
                        distance = "·"+distance;
                    }
                } else {
                    distance = "";
                }
                break;
            default:
                distance = "";
                break;
        }

        //两个地址为空，就将地址栏隐藏
        if(locationAddress.equals("") && distance.equals("")){
            holder.locationView.setVisibility(View.INVISIBLE);
        }else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(locationAddress + distance);//位置行
        }

        // The same avatar path feeds a blurred copy into the large image.
        GlideImageLoader.getInstance().loadBlurredImage(activity,"https://files.example"+item.getHead_img(), holder.imageView,"互动语音");

        // Sets the play icon on every bind, so a recycled row never keeps what its button showed
        // before.
        Glide.with(activity).load(R.mipmap.bofang).placeholder(R.mipmap.bofang)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.voiceButton);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row loads resources for this post's uid.
                UserResourceHelper.loadBenrenResources(activity,item.getUid());

            }
        });
        // Playback is built per click from the post's voice path; see playVoice.
        holder.playView.setOnClickListener(v -> playVoice(item,holder,v));
    }

    private void bindFooter(FootViewHolder holder) {
        // The loading text and spinner show only with at least 10 items and noMoreData false. With
        // 8 items, or after setNoMoreData(true), the footer is blank with 50dp bottom padding.
        if (items.size() >= 10&&!noMoreData) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.textView.setText("数据加载…");
            holder.container.setPadding(0, 0, 0, 0);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.textView.setText("");
            holder.container.setPadding(0, 0, 0, DensityUtils.dip2px(activity,50.0F));
        }
    }

    /**
     * Caches the post row's child views, looked up once when the holder is created.
     */
    class VoiceViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        EmojiconTextView nameView;
        TextView locationView;
        TextView infoView;
        TextView signatureView;

        ImageView voiceButton;
        ImageView imageView;

        ImagePlayView playView;

        ConstraintLayout itemLayout;



        public VoiceViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_shipin_header);
            nameView=itemView.findViewById(R.id.tv_shipin_name);
            locationView= itemView.findViewById(R.id.tv_shipin_dingwei);
            infoView= itemView.findViewById(R.id.tv_shipin_info);
            signatureView = itemView.findViewById(R.id.tv_shipin_xuanyan);
            voiceButton = itemView.findViewById(R.id.shipin_voice);
            imageView = itemView.findViewById(R.id.shipin_img);
            itemLayout = itemView.findViewById(R.id.ll_item_layout);
            playView = itemView.findViewById(R.id.fl_item);
        }
    }

    /**
     * Header row views, filled with fixed content in bindHeader.
     */
    public static class BaoGuanViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View gradientView;
        TextView titleView;
        TextView contentView;
        TextView submitView;

        public BaoGuanViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.jingxuan_image1);
            gradientView= itemView.findViewById(R.id.jianbian_view);
            titleView = itemView.findViewById(R.id.jingxuan_title);
            contentView = itemView.findViewById(R.id.jingxuan_content);
            submitView = itemView.findViewById(R.id.bt_submit);
        }
    }

    /**
     * 底部内容显示的布局格式
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public TextView textView;
        public ProgressBar progressBar;

        public FootViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item);
            textView = itemView.findViewById(R.id.tv_footer);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
    private void playVoice(ShiPinDongTai item, VoiceViewHolder holder, View v) {
        // The voice file path is appended to the same fixed host used for images.
        String url = "https://files.example"+item.getVoice();
        CommunityActions.playVoice(activity, url, item.getUid(), holder.voiceButton, null, holder.playView,1);
    }
}
