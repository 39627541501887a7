/*
 * Shows an anonymous community topic as one RecyclerView list: a vote header at position 0, one
 * row per GossipBar post, and a loading footer in the last position. getItemViewType chooses the
 * type by position, onCreateViewHolder inflates by type, and onBindViewHolder binds by holder
 * class, shifting post rows down by one to skip the header. Rows load the avatar and up to six
 * images, format the voice length, and pass praise and avatar taps to CommunityActions and
 * UserResourceHelper. The header lists the vote options, shows per-sex percentages once the user
 * has voted, and on a pick posts the vote to the server, then on success posts a refresh event on
 * EventBus.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.putong.ConditionalImageGridAdapter;
import com.belbetro.jianduixiang.entity.ContentBean;
import com.belbetro.jianduixiang.entity.GossipBar;
import com.belbetro.jianduixiang.entity.TouPiao;
import com.belbetro.jianduixiang.utils.CommunityActions;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.MutilRadioGroup;
import com.belbetro.jianduixiang.view.MyGridView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class CommunityAnonymityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_FOOT = 2;
    private LayoutInflater inflater;
    public static int initialCount = 1;
    /**
     * Set by the owner once no more pages remain; bindFoot reads it to decide whether to show the
     * spinner.
     */
    boolean loadFinished = false;
    private int headerCount = 1;//头部的个数
    Activity activity;
    ArrayList<GossipBar> gossipBars;
    /**
     * The topic vote bound into the header; when null, bindHeader binds nothing.
     */
    TouPiao vote;
    /**
     * Last picked choice, shared by every header bind; the vote request sends whatever it holds at
     * that moment.
     */
    String selectedChoice = "";

    /**
     * Takes effect only when the footer is next bound, so the caller must refresh that item.
     */
    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    @Override
    public int getItemCount() {
        // Header plus posts plus the footer.
        return headerCount + gossipBars.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the ID, so an item's ID changes whenever posts are added above
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerCount != 0 && position < headerCount) {//头部View
            return TYPE_HEADER;
        } else if (position + 1 == getItemCount()) {
            return TYPE_FOOT;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * Replaces the header data without notifying; the header shows it on its next bind.
     */
    public void setVote(TouPiao vote) {
        this.vote = vote;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) viewHolder, position);
        } else if (viewHolder instanceof ContentViewHolder) {
            // Subtracts the one header: with three posts, positions 1 to 3 map to gossipBars
            // indices 0 to 2 and position 4 is the footer.
            bindContent((ContentViewHolder) viewHolder, position - 1);
        } else {
            // Any holder that is neither header nor content is cast to the footer holder.
            bindFoot((FootViewHolder) viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_nmb_xiangqing_header, viewGroup, false));
        } else if (viewType == headerCount) {
            return new ContentViewHolder(inflater.inflate(R.layout.activity_nmb_bar_layout, viewGroup, false));
        } else if (viewType == TYPE_FOOT) {
            return new FootViewHolder(inflater.inflate(R.layout.item_foot, viewGroup, false));
        }
        // Not reached for the three types getItemViewType returns.
        return null;
    }

    /**
     * Views for one post row; cityText receives the poster's nickname and praiseArea is the tap
     * target for praising.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, cityText, ageText, browseCountText, praiseCountText, praiseButton;
        ImageView avatarImage, sexIcon;
        EmojiconTextView contentText;
        LinearLayout voiceLayout;
        TextView voiceTimeText;
        ImageView voiceAnimImage1;
        ImageView voiceAnimImage2;
        MyGridView imageGrid;
        View praiseArea;

        public ContentViewHolder(View itemView) {
            super(itemView);
            browseCountText = (TextView) itemView.findViewById(R.id.love_liulan);
            avatarImage = (ImageView) itemView.findViewById(R.id.love_back);
            imageGrid = (MyGridView) itemView.findViewById(R.id.love_gridview);
            timeText = (TextView) itemView.findViewById(R.id.love_time);
            sexIcon = (ImageView) itemView.findViewById(R.id.iv_sex);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            praiseCountText = (TextView) itemView.findViewById(R.id.love_dianzan);
            cityText = (TextView) itemView.findViewById(R.id.tv_age_city);
            praiseButton = (TextView) itemView.findViewById(R.id.prised);
            praiseArea = (View) itemView.findViewById(R.id.allprise);
            contentText = (EmojiconTextView) itemView.findViewById(R.id.love_content);
            voiceLayout = (LinearLayout) itemView.findViewById(R.id.ll_voice_public);
            voiceTimeText = (TextView) itemView.findViewById(R.id.tv_voice_time);
            voiceAnimImage1 = (ImageView) itemView.findViewById(R.id.iv_donghua);
            voiceAnimImage2 = (ImageView) itemView.findViewById(R.id.iv_donghua1);
        }
    }

    /**
     * position is already shifted past the header. The post text, image grid and voice views are
     * bound only when the post's content is non-null; avatar, time, profile and praise are bound
     * either way.
     */
    private void bindContent(final ContentViewHolder holder, int position) {
        final GossipBar gossipBar = (GossipBar) gossipBars.get(position);
        final ContentBean content = gossipBar.getContent();
        GlideImageLoader.getInstance().loadImageCropped(activity, gossipBar.getHead_img(), holder.avatarImage);
        if (content != null) {
            // Both null and empty text hide the view, so a post with only images or voice shows no
            // blank line.
            if (content.getContent() != null && !content.getContent().equals("")) {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(content.getContent());
            } else {
                holder.contentText.setVisibility(View.GONE);
            }
            //九宫格图片
            ArrayList<String> imageUrlList = new ArrayList<String>();
            //底部图片，显示动态列表图片
            if (content.getImages() != null && !content.getImages().equals("")) {
                // Strips backslashes, splits on commas and keeps at most six entries, each trimmed
                // and prefixed with the server base address; for example "a.jpg, b.jpg" gives two
                // URLs.
                String[] image = content.getImages().trim().replace("\\", "").split(",");
                int maxImageCount = image.length > 6 ? 6 : image.length;
                for (int i = 0; i < maxImageCount; i++) {
                    imageUrlList.add("https://app.example" + image[i].toString().trim());
                }
                // The column count is the image count capped at three: 1 image gives 1 column, 2
                // give 2, and 4 to 6 give 3 columns over two rows.
                if (imageUrlList.size() >= 3) {
                    holder.imageGrid.setNumColumns(3);
                } else {
                    holder.imageGrid.setNumColumns(imageUrlList.size());
                }
                holder.imageGrid.setVisibility(View.VISIBLE);
            } else {
                holder.imageGrid.setVisibility(View.GONE);
            }
            // Set even when the list is empty, which replaces any images the holder showed for an
            // earlier post.
            ConditionalImageGridAdapter imageGridAdapter = new ConditionalImageGridAdapter(activity, imageUrlList, true, 2);
            holder.imageGrid.setAdapter(imageGridAdapter);
            //语音
            if (content.getVoice() != null && !content.getVoice().equals("")) {
                holder.voiceLayout.setVisibility(View.VISIBLE);
                try {
                    // voice_time is text treated as seconds: 45 shows 45'', 120 shows 2', and 75
                    // shows 1'15''. A value that is not an integer lands in the catch and clears
                    // the label.
                    int touchTime = Integer.valueOf(content.getVoice_time());
                    LogUtil.logDebug("yinyue", "touchTime=" + content.getVoice_time());
                    if (touchTime >= 60) {
                        if (touchTime % 60 == 0) {
                            holder.voiceTimeText.setText(touchTime / 60 + "'");
                        } else {
                            holder.voiceTimeText.setText(touchTime / 60 + "'" + touchTime % 60 + "''");
                        }
                    } else {
                        holder.voiceTimeText.setText(touchTime + "''");
                    }
                } catch (Exception e) {
                    holder.voiceTimeText.setText("");
                }
            } else {
                holder.voiceLayout.setVisibility(View.GONE);
            }
            // Attached whenever content exists, even if the voice layout was hidden above; it
            // plays the voice path joined to the same base address and animates the two icons.
            holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.playWithSecondIcon(activity, "https://app.example" + content.getVoice(), "动态列表", holder.voiceAnimImage1, holder.voiceAnimImage2);
                }
            });
        }
        String time = TextUtil.nullToEmptyTrim(gossipBar.getCreate_time());
        if (time != null) {
            try {
                // If DateUtil throws, the exception is swallowed and the time label is not set in
                // this bind.
                String showTimeFormat = DateUtil.formatMonthDayLogged(time);
                holder.timeText.setText(showTimeFormat);
            } catch (Exception e) {
            }
        } else {
            holder.timeText.setText("");
        }
        // cityText is filled with the nickname, not a city.
        holder.cityText.setText(TextUtil.nullToEmptyTrim(gossipBar.getNack_name()));
        String age = gossipBar.getAge() + "岁";
        final String sex = gossipBar.getSex();

        holder.ageText.setText(age);
        // Starts as the female icon and is replaced only by an exact match.
        int resourceId = R.mipmap.icon_female;
        // Any sex value other than "男" shows the female icon. A null sex also shows it.
        if ("男".equals(sex)) {
            resourceId = R.mipmap.icon_male;
        }
        GlideImageLoader.getInstance().loadResourceImage(activity, resourceId, holder.sexIcon);
        holder.praiseCountText.setText(TextUtil.nullToEmptyTrim(gossipBar.getPraise()));
        String browse = gossipBar.getBrowse() + "次浏览";
        holder.browseCountText.setText(TextUtil.nullToEmptyTrim(browse));
        // Captured once per bind. setPraised below updates the model but not this value, which is
        // why the click also checks gossipBar.getPraised(): a second tap before the next bind
        // still reaches the toast.
        final String praised = TextUtil.nullToEmptyTrim(gossipBar.getPraised());
        if (praised.equals("1")) {
            holder.praiseButton.setBackgroundResource(R.mipmap.topic_icon_zan_pre);
        } else {
            holder.praiseButton.setBackgroundResource(R.mipmap.topic_icon_zan);
        }
        holder.praiseArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praised.equals("1") || "1".equals(gossipBar.getPraised())) {
                    Toast.makeText(activity, "只能赞一次哟", Toast.LENGTH_SHORT).show();
                } else {
                    // The icon switches before the count is parsed, so if the praise count is not
                    // a number the icon still changes and the request below is still sent, while
                    // the count text and the praised flag stay as they were. With a count of "7"
                    // the label becomes "8".
                    holder.praiseButton.setBackgroundResource(R.mipmap.topic_icon_zan_pre);
                    try {
                        int praiseCount = Integer.valueOf(TextUtil.nullToEmptyTrim(gossipBar.getPraise()));
                        String newCount = (praiseCount + 1) + "";
                        holder.praiseCountText.setText(newCount);
                        gossipBar.setPraised("1");
                    } catch (Exception e) {
                    }
                    CommunityActions.addPraise(activity, gossipBar.getId());
                }
            }
        });
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the poster's uid to UserResourceHelper.
                UserResourceHelper.loadBenrenResources(activity, gossipBar.getUid());
            }
        });
    }

    /**
     * Footer holder; bindFoot toggles its spinner and text.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView footText;
        public RelativeLayout footContainer;
        public ProgressBar progressBar;

        public FootViewHolder(View itemView) {
            super(itemView);
            footContainer = (RelativeLayout) itemView.findViewById(R.id.ll_item);
            footText = (TextView) itemView.findViewById(R.id.tv_footer);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * The spinner shows only when at least 10 posts are loaded and loading has not finished. With
     * 8 posts, or with loadFinished set, the footer is blank.
     */
    private void bindFoot(FootViewHolder holder) {
        if (gossipBars.size() >= 10 && !loadFinished) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.footText.setText("数据加载…");
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.footText.setText("");
        }
    }

    /**
     * ===========================头部信息===========================
     */
    /**
     * 只有头部可用的ViewHolder
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View container;//容器
        private MutilRadioGroup voteGroup;//投票
        private TextView voteTitle;
        private ImageView topicImage;
        private TextView maleVote1Text, maleVote2Text, maleVote3Text, maleVote4Text;
        private TextView femaleVote1Text, femaleVote2Text, femaleVote3Text, femaleVote4Text;
        private RadioButton option1Button, option2Button, option3Button, option4Button;
        private RelativeLayout option1Layout, option2Layout, option3Layout, option4Layout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item);
            voteGroup = (MutilRadioGroup) itemView.findViewById(R.id.rg_fl);
            voteTitle = (TextView) itemView.findViewById(R.id.toupiao_title);
            topicImage = (ImageView) itemView.findViewById(R.id.iv_woqu);
            maleVote1Text = (TextView) itemView.findViewById(R.id.tv_male1);
            maleVote2Text = (TextView) itemView.findViewById(R.id.tv_male2);
            maleVote3Text = (TextView) itemView.findViewById(R.id.tv_male3);
            maleVote4Text = (TextView) itemView.findViewById(R.id.tv_male4);
            femaleVote1Text = (TextView) itemView.findViewById(R.id.tv_fmale1);
            femaleVote2Text = (TextView) itemView.findViewById(R.id.tv_fmale2);
            femaleVote3Text = (TextView) itemView.findViewById(R.id.tv_fmale3);
            femaleVote4Text = (TextView) itemView.findViewById(R.id.tv_fmale4);
            option1Button = (RadioButton) itemView.findViewById(R.id.radioBtn1);
            option2Button = (RadioButton) itemView.findViewById(R.id.radioBtn2);
            option3Button = (RadioButton) itemView.findViewById(R.id.radioBtn3);
            option4Button = (RadioButton) itemView.findViewById(R.id.radioBtn4);
            option1Layout = (RelativeLayout) itemView.findViewById(R.id.ll_radioBtn1);
            option2Layout = (RelativeLayout) itemView.findViewById(R.id.ll_radioBtn2);
            option3Layout = (RelativeLayout) itemView.findViewById(R.id.ll_radioBtn3);
            option4Layout = (RelativeLayout) itemView.findViewById(R.id.ll_radioBtn4);
        }

        /**
         * Static accessors through which bindHeader reaches this holder's private views.
         */
        static ImageView getTopicImage(HeaderViewHolder holder) {
            return holder.topicImage;
        }

        static View getContainer(HeaderViewHolder holder) {
            return holder.container;
        }

        static RelativeLayout getOption1Layout(HeaderViewHolder holder) {
            return holder.option1Layout;
        }

        static RelativeLayout getOption2Layout(HeaderViewHolder holder) {
            return holder.option2Layout;
        }

        static RelativeLayout getOption3Layout(HeaderViewHolder holder) {
            return holder.option3Layout;
        }

        static RelativeLayout getOption4Layout(HeaderViewHolder holder) {
            return holder.option4Layout;
        }

        static RadioButton getOption1Button(HeaderViewHolder holder) {
            return holder.option1Button;
        }

        static RadioButton getOption2Button(HeaderViewHolder holder) {
            return holder.option2Button;
        }

        static RadioButton getOption3Button(HeaderViewHolder holder) {
            return holder.option3Button;
        }

        static RadioButton getOption4Button(HeaderViewHolder holder) {
            return holder.option4Button;
        }

        static MutilRadioGroup getVoteGroup(HeaderViewHolder holder) {
            return holder.voteGroup;
        }

        static TextView getVoteTitle(HeaderViewHolder holder) {
            return holder.voteTitle;
        }

        static TextView getFemaleVote1Text(HeaderViewHolder holder) {
            return holder.femaleVote1Text;
        }

        static TextView getFemaleVote2Text(HeaderViewHolder holder) {
            return holder.femaleVote2Text;
        }

        static TextView getFemaleVote3Text(HeaderViewHolder holder) {
            return holder.femaleVote3Text;
        }

        static TextView getFemaleVote4Text(HeaderViewHolder holder) {
            return holder.femaleVote4Text;
        }

        static TextView getMaleVote1Text(HeaderViewHolder holder) {
            return holder.maleVote1Text;
        }

        static TextView getMaleVote2Text(HeaderViewHolder holder) {
            return holder.maleVote2Text;
        }

        static TextView getMaleVote3Text(HeaderViewHolder holder) {
            return holder.maleVote3Text;
        }

        static TextView getMaleVote4Text(HeaderViewHolder holder) {
            return holder.maleVote4Text;
        }
    }

    /**
     * The inflater is built once from the activity and reused by onCreateViewHolder; gossipBars is
     * kept as the caller's list, and getItemCount reads its size on each call.
     */
    public CommunityAnonymityAdapter(Activity activity, ArrayList<GossipBar> gossipBars, TouPiao vote) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.gossipBars = gossipBars;
        this.vote = vote;
    }

    /**
     * Expects vote.getIs_tou() to be non-null, which bindHeader checks before calling. The option
     * whose number equals is_tou is checked and its two percentages turn pink; the others turn
     * grey and are not unchecked here. With is_tou "2", only option 2 is checked and highlighted.
     */
    private void highlightVote(String voteValue, RadioButton voteButton, TextView maleText, TextView femaleText) {
        if (vote.getIs_tou().equals(voteValue)) {
            voteButton.setChecked(true);
            maleText.setTextColor(Color.parseColor("#ff4d75"));
            femaleText.setTextColor(Color.parseColor("#ff4d75"));
        } else {
            maleText.setTextColor(Color.parseColor("#999999"));
            femaleText.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * 绑定头部数据
     */
    private void bindHeader(final HeaderViewHolder holder, int position) {
        // With no vote nothing is bound, and the container is only made visible at the end of this
        // block.
        if (vote != null) {
            HeaderViewHolder.getVoteTitle(holder).setText(vote.getContent());
            HeaderViewHolder.getOption1Button(holder).setText("" + vote.getChoice1());
            showView(HeaderViewHolder.getOption1Layout(holder));
            HeaderViewHolder.getOption2Button(holder).setText("" + vote.getChoice2());
            showView(HeaderViewHolder.getOption2Layout(holder));
            // Waits for the first layout pass before loading the topic image with corner radius
            // 12, then removes itself so the load runs once per registration.
            HeaderViewHolder.getTopicImage(holder).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    HeaderViewHolder.getTopicImage(holder).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    GlideImageLoader.getInstance().loadRoundedUrl(activity, vote.getHuati_img(), HeaderViewHolder.getTopicImage(holder), 12);
                }
            });
            // A non-empty is_tou means the user has voted: matching options are highlighted,
            // percentages shown and each shown option button made unclickable. Otherwise only the
            // option labels are shown, so the user can pick one.
            if (vote.getIs_tou() != null && !vote.getIs_tou().equals("")) {
                highlightVote("1", HeaderViewHolder.getOption1Button(holder), HeaderViewHolder.getMaleVote1Text(holder), HeaderViewHolder.getFemaleVote1Text(holder));
                highlightVote("2", HeaderViewHolder.getOption2Button(holder), HeaderViewHolder.getMaleVote2Text(holder), HeaderViewHolder.getFemaleVote2Text(holder));
                highlightVote("3", HeaderViewHolder.getOption3Button(holder), HeaderViewHolder.getMaleVote3Text(holder), HeaderViewHolder.getFemaleVote3Text(holder));
                highlightVote("4", HeaderViewHolder.getOption4Button(holder), HeaderViewHolder.getMaleVote4Text(holder), HeaderViewHolder.getFemaleVote4Text(holder));
                showView(HeaderViewHolder.getMaleVote1Text(holder));
                showView(HeaderViewHolder.getFemaleVote1Text(holder));
                HeaderViewHolder.getMaleVote1Text(holder).setText("男:" + vote.getMale1() + "%");
                HeaderViewHolder.getFemaleVote1Text(holder).setText("女:" + vote.getFemale1() + "%");
                HeaderViewHolder.getOption1Button(holder).setClickable(false);
                showView(HeaderViewHolder.getMaleVote2Text(holder));
                showView(HeaderViewHolder.getFemaleVote2Text(holder));
                HeaderViewHolder.getMaleVote2Text(holder).setText("男:" + vote.getMale2() + "%");
                HeaderViewHolder.getFemaleVote2Text(holder).setText("女:" + vote.getFemale2() + "%");
                HeaderViewHolder.getOption2Button(holder).setClickable(false);
                // Option 3 shows only when choice3 is non-empty, and option 4 only when both
                // choice3 and choice4 are; a fourth choice with an empty third is not shown.
                if (vote.getChoice3() != null && !vote.getChoice3().equals("")) {
                    showView(HeaderViewHolder.getOption3Layout(holder));
                    HeaderViewHolder.getOption3Button(holder).setText("" + vote.getChoice3());
                    showView(HeaderViewHolder.getMaleVote3Text(holder));
                    showView(HeaderViewHolder.getFemaleVote3Text(holder));
                    HeaderViewHolder.getMaleVote3Text(holder).setText("男:" + vote.getMale3() + "%");
                    HeaderViewHolder.getFemaleVote3Text(holder).setText("女:" + vote.getFemale3() + "%");
                    HeaderViewHolder.getOption3Button(holder).setClickable(false);
                    if (vote.getChoice4() != null && !vote.getChoice4().equals("")) {
                        showView(HeaderViewHolder.getOption4Layout(holder));
                        showView(HeaderViewHolder.getMaleVote4Text(holder));
                        showView(HeaderViewHolder.getFemaleVote4Text(holder));
                        HeaderViewHolder.getMaleVote4Text(holder).setText("男:" + vote.getMale4() + "%");
                        HeaderViewHolder.getFemaleVote4Text(holder).setText("女:" + vote.getFemale4() + "%");
                        HeaderViewHolder.getOption4Button(holder).setText("" + vote.getChoice4());
                        HeaderViewHolder.getOption4Button(holder).setClickable(false);
                    }
                }
            } else {
                if (vote.getChoice3() != null && !vote.getChoice3().equals("")) {
                    showView(HeaderViewHolder.getOption3Layout(holder));
                    HeaderViewHolder.getOption3Button(holder).setText("" + vote.getChoice3());
                    if (vote.getChoice4() != null && !vote.getChoice4().equals("")) {
                        showView(HeaderViewHolder.getOption4Layout(holder));
                        HeaderViewHolder.getOption4Button(holder).setText("" + vote.getChoice4());
                    }
                }
            }
            //选中选项后提交投票
            HeaderViewHolder.getVoteGroup(holder).setOnCheckedChangeListener(new MutilRadioGroup.OnCheckedListener() {
                @Override
                public void onCheckedChanged(MutilRadioGroup group, int checkedId) {
                    // An unmatched checkedId leaves selectedChoice at its previous value, which is
                    // then sent.
                    switch (checkedId) {
                        case R.id.radioBtn1:
                            selectedChoice = "Choice1";
                            break;
                        case R.id.radioBtn2:
                            selectedChoice = "Choice2";
                            break;
                        case R.id.radioBtn3:
                            selectedChoice = "Choice3";
                            break;
                        case R.id.radioBtn4:
                            selectedChoice = "Choice4";
                            break;
                    }
                    // The request carries the stored user code, the choice name and the vote's ID.
                    RequestParams params = new RequestParams();
                    params.put("ucode", getUcode());
                    params.put("choice", selectedChoice);
                    params.put("sid", vote.getId());
                    LogUtil.logDebug("niming", "话题投票params=" + params.toString());
                    new HttpRequest(activity, "https://app.example/api.php/Community/huati_toupiao", params, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message msg) {
                            // msg.what 0 is the success path; data "1" posts a REFRESH_NMB_TOUPIAO
                            // event with an empty payload, and any other result is only logged.
                            if (msg.what == 0) {
                                String data = msg.getData().getString("data");
                                LogUtil.logDebug("niming", "话题投票data=" + data);
                                if (data != null && data.equals("1")) {
                                    EventBus.getDefault().post("", "REFRESH_NMB_TOUPIAO");
                                }
                            }
                        }
                    });
                }
            });
            // Shown last, after all options and percentages are set.
            showView(HeaderViewHolder.getContainer(holder));
        }
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public String getUcode() {
        // Reads the stored user code under "jdx_ucode", falling back to an empty string.
        return SpUtils.get(activity, "jdx_ucode", "").toString();
    }
}
