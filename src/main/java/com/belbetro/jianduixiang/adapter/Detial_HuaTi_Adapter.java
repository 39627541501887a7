/*
 * Binds topics (HuaTi) into rows that show content text, title, an image grid, a voice clip with
 * its length, the creation time, and either a delete button or praise controls, chosen by
 * showDelete. Praising updates the row at once and then calls CommunityActions.addPraise. Deleting
 * goes through DeleteClickListener and DeleteResponseHandler, which read this adapter's activity,
 * items and listener fields directly and change items after the server replies, so those fields
 * are state shared by the three classes.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.putong.ConditionalImageGridAdapter;
import com.belbetro.jianduixiang.entity.HuaTi;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.CommunityActions;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.view.MyGridView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class Detial_HuaTi_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Width in pixels of each grid image, fixed once in the constructor from the screen width.
     */
    int imageWidth;
    boolean showDelete;
    Activity activity;
    /**
     * Held by reference rather than copied; DeleteResponseHandler removes deleted topics from this
     * same list.
     */
    ArrayList<HuaTi> items;
    /**
     * Receives TRUE once a delete leaves the list empty.
     */
    SingleCallback listener;

    public Detial_HuaTi_Adapter(Activity activity, ArrayList<HuaTi> list, boolean showDelete, SingleCallback singleCallback) {
        this.activity = activity;
        this.items = list;
        this.showDelete = showDelete;
        this.listener = singleCallback;
        // For example, on a screen 1080 px wide where 72dp converts to 216 px, imageWidth is (1080
        // - 216) / 3 = 288 px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // three images per row, screen width minus 72dp of margins
        this.imageWidth = (displayMetrics.widthPixels - ClipboardUtils.dip2px(activity, 72.0f)) / 3;
    }

    /**
     * Fills one row from items[n]. Visibility and listeners are set again on every call because
     * RecyclerView reuses holders that last showed another topic.
     */
    private void bindContent(final ContentViewHolder holder, final int n) {
        final HuaTi huaTi = this.items.get(n);
        if (huaTi != null) {
            holder.contentText.setVisibility(View.VISIBLE);
            // A null or empty content hides the text view instead of showing a blank line.
            if (huaTi.getContent() != null && !huaTi.getContent().equals("")) {
                String str = huaTi.getContent();
                holder.contentText.setText(str);
            } else {
                holder.contentText.setVisibility(View.GONE);
            }
            String str = "" + huaTi.getTitle1();
            holder.titleText.setText(str);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
        // Each image path is prefixed with the API host to form the full URL handed to the grid.
        ArrayList<String> arrayList = new ArrayList<>();
        if (huaTi.getImg() != null && huaTi.getImg().size() > 0) {
            for (int index = 0; index < huaTi.getImg().size(); ++index) {
                arrayList.add("https://api.dating.example" + huaTi.getImg().get(index));
            }
            holder.imageGrid.setVisibility(View.VISIBLE);
            // A new grid adapter is created on every bind, with each cell sized by imageWidth.
            ConditionalImageGridAdapter conditionalImageGridAdapter = new ConditionalImageGridAdapter(this.activity, arrayList, true, this.imageWidth);
            holder.imageGrid.setAdapter(conditionalImageGridAdapter);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }
        if (huaTi.getVoice() != null && !huaTi.getVoice().equals("")) {
            holder.voiceLayout.setVisibility(View.VISIBLE);
            try {
                // Formats the clip length in seconds: 45 shows 45'', 120 shows 2', and 75 shows
                // 1'15''. A null or non-numeric voice_time throws inside the try and leaves the
                // label empty.
                int seconds = Integer.valueOf(huaTi.getVoice_time());
                LogUtil.logDebug("yinyue", "touchTime=" + huaTi.getVoice_time());
                if (seconds >= 60) {
                    if (seconds % 60 == 0) {
                        holder.voiceTimeText.setText(seconds / 60 + "'");
                    } else {
                        holder.voiceTimeText.setText(seconds / 60 + "'" + seconds % 60 + "''");
                    }
                } else {
                    holder.voiceTimeText.setText(seconds + "''");
                }
            }
            catch (Exception exception) {
                holder.voiceTimeText.setText("");
            }
        } else {
            holder.voiceLayout.setVisibility(View.GONE);
        }
        // The listener is set even when the voice row is hidden. It plays the clip at the host
        // plus the voice path and passes both icon views to VoicePlayer.
        holder.voiceLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                VoicePlayer.playWithSecondIcon(Detial_HuaTi_Adapter.this.activity, "https://api.dating.example" + huaTi.getVoice(), "详情动态", holder.playIconNormal, holder.playIconPressed);
            }
        });
        // Delete and praise are exclusive: showDelete shows the delete button and hides praise,
        // and otherwise the reverse.
        if (this.showDelete) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.praiseLayout.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.praiseLayout.setVisibility(View.VISIBLE);
        }
        holder.praiseCount.setText(TextUtil.nullToEmptyTrim(huaTi.getPraise()));
        // Read once at bind time; the click handler below checks this captured value rather than
        // reading the topic again.
        final String praised = TextUtil.nullToEmptyTrim(huaTi.getPraised());
        if (praised.equals("1")) {
            holder.praiseIcon.setImageResource(R.mipmap.topic_icon_zan_pre);
        } else {
            holder.praiseIcon.setImageResource(R.mipmap.topic_icon_zan);
        }
        holder.praiseLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // An already praised topic only gets a toast and sends no request.
                if (praised.equals("1")) {
                    Toast.makeText(Detial_HuaTi_Adapter.this.activity, "\u53ea\u80fd\u8d5e\u4e00\u6b21\u54df", 0).show();
                } else {
                    // The icon switches before the count is parsed. If the praise count is not a
                    // number, the count text and the praised flag stay as they were, but the
                    // request at the end is still sent.
                    holder.praiseIcon.setImageResource(R.mipmap.topic_icon_zan_pre);
                    try {
                        int count = Integer.valueOf(TextUtil.nullToEmptyTrim(huaTi.getPraise()));
                        holder.praiseCount.setText("" + (count + 1));
                        huaTi.setPraised("1");
                    }
                    catch (Exception exception) {
                    }
                    CommunityActions.addPraise(Detial_HuaTi_Adapter.this.activity, huaTi.getId());
                }
            }
        });
        // The delete listener keeps this adapter and the topic so that the reply can remove that
        // topic from items.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, huaTi, n));
        String time = TextUtil.nullToEmptyTrim(huaTi.getCreate_time());
        if (time != null) {
            // If DateUtil.formatTime throws, the exception is swallowed and setText is skipped, so
            // the view keeps the text it already had.
            try {
                time = DateUtil.formatTime(time);
                holder.timeText.setText(time);
            }
            catch (Exception exception) {}
        } else {
            holder.timeText.setText("");
        }
    }

    /**
     * Reads the user code saved under jdx_ucode, falling back to an empty string;
     * DeleteClickListener sends it with each delete.
     */
    public String getUcode(Activity activity) {
        return SpUtils.get(activity, "jdx_ucode", "").toString();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Ids are just positions, so they shift when a topic is removed.
     */
    @Override
    public long getItemId(int n) {
        return n;
    }

    /**
     * Casts without checking, since onCreateViewHolder only ever creates ContentViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        this.bindContent((ContentViewHolder)viewHolder, n);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_detialhuati_layout, viewGroup, false));
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only has to set values.
     */
    public static class ContentViewHolder
    extends RecyclerView.ViewHolder {
        MyGridView imageGrid;
        LinearLayout praiseLayout;
        ImageView playIconNormal;
        ImageView playIconPressed;
        ImageView deleteButton;
        EmojiconTextView contentText;
        TextView timeText;
        TextView titleText;
        LinearLayout voiceLayout;
        TextView praiseCount;
        ImageView praiseIcon;
        TextView voiceTimeText;

        public ContentViewHolder(View view) {
            super(view);
            this.imageGrid = (MyGridView)view.findViewById(R.id.love_gridview);
            this.timeText = (TextView)view.findViewById(R.id.love_time);
            this.contentText = (EmojiconTextView)view.findViewById(R.id.love_content);
            this.voiceLayout = (LinearLayout)view.findViewById(R.id.ll_voice_public);
            this.playIconNormal = (ImageView)view.findViewById(R.id.iv_donghua);
            this.playIconPressed = (ImageView)view.findViewById(R.id.iv_donghua1);
            this.deleteButton = (ImageView)view.findViewById(R.id.tv_huati_delete);
            this.voiceTimeText = (TextView)view.findViewById(R.id.tv_voice_time);
            this.titleText = (TextView)view.findViewById(R.id.tv_dongtai_title);
            this.praiseLayout = (LinearLayout)view.findViewById(R.id.allprise);
            this.praiseIcon = (ImageView)view.findViewById(R.id.prised);
            this.praiseCount = (TextView)view.findViewById(R.id.love_dianzan);
        }
    }

}
