/*
 * Builds a feed of video posts for a RecyclerView: an optional promo header at row 0, one row per
 * ShiPinDongTai, and a trailing footer. Video rows show the avatar, name and an info line of age,
 * degree text and marital status. They also show a bio, a location line whose suffix depends on
 * sortType, and a rounded cover. Tapping the cover plays the video, and tapping the row opens the
 * poster's resources. The header's button opens a media picker that either posts an EventBus event
 * or starts an async file copy. headerCount, sortType and loadingMore are set from outside and
 * change positions, the location suffix and the footer; refreshView redraws.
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
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.entity.ShiPinDongTai;
import com.belbetro.jianduixiang.entity.TypeList;
import com.belbetro.jianduixiang.utils.AliyunVideoUtils;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.CommunityActions;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class ShiPinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three view types returned by getItemViewType; onCreateViewHolder inflates a different
     * layout for each.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_VIDEO = 1;
    public static final int VIEW_TYPE_FOOT = 2;

    /**
     * Fixed at 1, so the last row is always the footer.
     */
    private int footCount = 1;
    /**
     * Each adapter instance keeps its own header count, which sets its row count and offsets.
     */
    public int headerCount;
    String sortType = "1";//默认时间

    /**
     * Set once in the constructor from the display width.
     */
    int width;
    private Activity activity;
    ArrayList<ShiPinDongTai> dongtais = new ArrayList<>();
    /**
     * Loaded once per adapter and used to turn a degree code into its display text.
     */
    ArrayList<Option> degrees;
    public int getHeaderCount() {
        return headerCount;
    }

    public void setHeaderCount(int count) {
        this.headerCount = count;
    }

    /**
     * The posts list is kept by reference, so the caller fills or replaces its contents and then
     * calls refreshView.
     */
    public ShiPinAdapter(Activity activity, ArrayList<ShiPinDongTai> dongtais) {
        this.activity = activity;
        this.dongtais = dongtais;
        // Default display width minus the value TypeList.ScreenHelper.dp2px returns for 26.
        width = activity.getWindowManager().getDefaultDisplay().getWidth()
                - TypeList.ScreenHelper.dp2px(26);
        degrees = AppHelper.getOptionList("degree");
    }
    private Activity getActivity() {
        return activity;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;
        public TextView footerText;
        public RelativeLayout root;

        public FootViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.ll_item);
            footerText = view.findViewById(R.id.tv_footer);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }


    /**
     * Holder for the item_home2_header promo row, with a banner image, gradient overlay, title,
     * text and action button.
     */
    public static class BaoGuanViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;

        View gradientView;// 渐变布局

        TextView title;
        TextView content;
        TextView button;


        public BaoGuanViewHolder(View itemView) {
            super(itemView);

            bannerImage=itemView.findViewById(R.id.jingxuan_image1);
            gradientView=itemView.findViewById(R.id.jianbian_view);

            title=itemView.findViewById(R.id.jingxuan_title);
            content=itemView.findViewById(R.id.jingxuan_content);
            button=itemView.findViewById(R.id.bt_submit);
        }
    }


    /**
     * Holder for one video post row inflated from item_shipin.
     */
    class ShiPinViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        EmojiconTextView nameText;
        TextView locationText;
        TextView infoText;
        TextView bioText;

        ImageView videoCover;
        ImageView playButton;
        ConstraintLayout itemLayout;

        public ShiPinViewHolder(View itemView) {
            super(itemView);avatar=itemView.findViewById(R.id.iv_shipin_header);
            nameText=itemView.findViewById(R.id.tv_shipin_name);
            locationText=itemView.findViewById(R.id.tv_shipin_dingwei);
            infoText=itemView.findViewById(R.id.tv_shipin_info);
            bioText=itemView.findViewById(R.id.tv_shipin_xuanyan);

            videoCover=itemView.findViewById(R.id.shipin_video);
            playButton=itemView.findViewById(R.id.bofang);
            itemLayout=itemView.findViewById(R.id.ll_item_layout);
        }
    }

    /**
     * All header content is fixed, and it is rebound in full each time because the holder may be
     * recycled.
     */
    private void bindHeader(BaoGuanViewHolder holder) {
            holder.gradientView.setBackgroundResource(R.drawable.shape_jianbian_header_shipin);
            holder.bannerImage.setImageResource(R.mipmap.video_img_banner);
            holder.title.setText("视频名片");
            holder.content.setText("专区推荐+附近置顶1天");
            holder.button.setText("去上传");
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogHelper(getActivity());
                    // showMediaPicker is called statically with the activity; the DialogHelper
                    // instance created just above is not kept.
                    DialogHelper.showMediaPicker(getActivity(), new DialogHelper.OnDialogChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            // Choice 1 posts a string to the default EventBus under the tag
                            // TAG_VIDEO_BENDI; choice 2 starts an async copy for the same label;
                            // any other value does nothing.
                            switch (which) {
                                case 1://本地视频
                                    EventBus.getDefault().post("互动视频", "TAG_VIDEO_BENDI");
                                    break;
                                case 2:
                                    AliyunVideoUtils.copyFilesAsync(getActivity(), "互动视频");
                                    break;
                            }
                        }
                    });
                }
            });
    }

    /**
     * pos has already had headerCount subtracted by onBindViewHolder, so it indexes dongtais
     * directly.
     */
    private void bindVideo(ShiPinViewHolder holder, int pos) {

        ShiPinDongTai dongtai = dongtais.get(pos);
        //视频地址
            String url="";
            // getContent() must return non-null here and again for the cover below.
            url+=dongtai.getContent().getVideo_path();
            // url is reassigned, so it is not effectively final; path is an effectively final copy
            // that the anonymous click listener below can capture.
            String path=url;

        //头像
            GlideImageLoader.getInstance().loadImageCropped(
                    activity,
                    "https://media.example"+dongtai.getHead_img(),
                    holder.avatar
            );

        //名字
            holder.nameText.setText(dongtai.getNack_name()+"");

            ArrayList<String> temp = new ArrayList<>();
            String age = "";
            age += dongtai.getAge();

            // The age is added with a suffix string; the pieces in temp are later joined in order
            // with a middle dot.
            ToastUtils.addWithSuffix(temp, age, "岁");

            String degree = "";
            degree += dongtai.getDegree();

            // A degree code that is empty or "0" adds nothing; any other code is mapped through
            // degrees to its display text.
            if (!(degree == null) && !degree.equals("") && !degree.equals("0")){
                ToastUtils.add(temp, AppHelper.getOptionValue(degrees, degree));
            }

            String orientation = "";
            orientation += dongtai.getMarital_status();

            ToastUtils.add(temp, orientation);
            String info = ToastUtils.join(temp, "·");
            holder.infoText.setText(info+"");

        //签名
            String dongtaiSignature = dongtai.getRecommendation();

            // INVISIBLE instead of GONE keeps the bio's space in the layout, so rows with and
            // without a bio keep the same height.
            if (dongtaiSignature != null && !dongtaiSignature.equals("")) {
                holder.bioText.setVisibility(View.VISIBLE);
                holder.bioText.setText(dongtaiSignature + "");
            } else {
                holder.bioText.setVisibility(View.INVISIBLE);
            }

        //定位距离
            String locationName = dongtai.getLocation_address();
            // Turns a null location into an empty string so the equals calls below cannot be made
            // on null.
            if (locationName == null || locationName.equals("")){
                locationName = "";
            }

        String distance = "";

        // sortType "0" appends distance in km and "1" appends the formatted creation time; any
        // other value leaves the suffix empty. For example, with location "X" and distance "3.2",
        // case "0" gives "X·3.2km"; with an empty location it gives just "3.2km".
        switch (sortType) {
            case "0":
                distance = dongtai.getDistance();

                if (distance != null && !distance.equals("")) {

                    if (locationName.equals("")) {
                        distance += "km";
                    } else {
                        distance = "·" + distance + "km";
                    }
                } else {
                    distance = "";
                }

                break;
            case "1":

                // The time is formatted by DateUtil.formatTodayOrDate and gets a leading middle
                // dot only when a location name precedes it.
                String createTime = dongtai.getCreate_time();
                if (createTime != null && !createTime.equals("")) {
                    String temp1 = DateUtil.formatTodayOrDate(createTime);

                    if (locationName.equals("")) {
                        distance += temp1;
                    } else {
                        distance = "·" + temp1;
                    }

                } else {
                    distance = "";
                }
                break;
        }

                // The location line is hidden, but keeps its space, only when both the location
                // name and the suffix are empty.
                if (locationName.equals("") && distance.equals("")) {
                    holder.locationText.setVisibility(View.INVISIBLE);
                } else {
                    holder.locationText.setVisibility(View.VISIBLE);
                    holder.locationText.setText(locationName + distance);
                }

        //视频封面
            GlideImageLoader.getInstance().loadRoundedUrl(
                    activity,
                    dongtai.getContent().getVideo_screenshot()+"",
                    holder.videoCover,10
            );

        //播放按钮
            holder.playButton.setImageResource(R.mipmap.bofang);

        //跳转个人资料页面
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    UserResourceHelper.loadBenrenResources(
                            activity,
                            dongtai.getUid()+""
                    );
                }
            });

        //点击封面 开始播放视频
            holder.videoCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityActions.playVideo(
                            getActivity(),
                            path,

                            dongtai.getUid()+"",
                            "互动视频"
                    );
                }
            });
    }


    /**
     * The spinner shows only when there are at least 10 posts and loadingMore is false. Otherwise
     * the footer is blank and gets 50dp of bottom padding. Both branches set the padding because
     * footer holders are recycled.
     */
    private void bindFoot(FootViewHolder holder) {
        if (dongtais.size() >= 10 && !loadingMore) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.footerText.setText("数据加载…");
            holder.root.setPadding(0, 0, 0, 0);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.footerText.setText("");
            holder.root.setPadding(0, 0, 0, DensityUtils.dip2px(activity, 50));
        }
    }


    @Override
    public int getItemCount() {
        // For example, headerCount 1 with 5 posts gives 7 rows: the header, 5 videos and the
        // footer.
        return dongtais.size()  + footCount + headerCount;

    }

    @Override
    public int getItemViewType(int position) {
        // With headerCount 1 and 5 posts, position 0 is the header, positions 1 to 5 are videos
        // and position 6 is the footer. With headerCount 0, position 0 is a video unless the list
        // is empty, in which case it is the footer.
        if (position == 0 && headerCount != 0) {
            return VIEW_TYPE_HEADER;
        } else if ((position + 1) == getItemCount()) {
            return VIEW_TYPE_FOOT;
        } else {
            return VIEW_TYPE_VIDEO;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaoGuanViewHolder) {
            bindHeader((BaoGuanViewHolder) holder);
        } else if (holder instanceof ShiPinViewHolder) {
            // Converts the adapter position to a list index; with headerCount 1, row 1 maps to
            // dongtais index 0.
            int pos = position - headerCount;
            bindVideo((ShiPinViewHolder) holder, pos);
        } else {
            // Any holder that is neither a header nor a video is the footer, which is the only
            // other type onCreateViewHolder creates.
            bindFoot((FootViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home2_header, parent, false);
            holder = new BaoGuanViewHolder(view);
        } else if (viewType == VIEW_TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shipin, parent, false);
            holder = new ShiPinViewHolder(view);
        } else if (viewType == VIEW_TYPE_FOOT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent, false);
            holder = new FootViewHolder(view);
        }
        return holder;
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * When a RecyclerView is given, the refresh is posted to its queue so that
     * notifyDataSetChanged runs after any layout or scroll pass in progress, which RecyclerView
     * does not allow notifications during. Without a view, it notifies immediately.
     */
    public void refreshView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.post(() -> {
                refresh();
            });
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Read only when the footer is bound; setLoadingMore does not notify the adapter.
     */
    boolean loadingMore = false;

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }
}
