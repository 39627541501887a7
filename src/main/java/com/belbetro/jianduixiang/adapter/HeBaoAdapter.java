/*
 * Lists HeBao entries, which are text or voice posts with sender avatar, nickname and time,
 * followed by one footer row that can show a loading indicator. getItemCount adds footerCount to
 * the list size only when the list is non-empty, and getItemViewType marks the last position as
 * the footer; onCreateViewHolder and onBindViewHolder then dispatch on that type and on the holder
 * class. The owning screen calls setLoadingMore to change what the footer shows on its next bind.
 * Voice items take their duration from the "time" entry of a map parsed from the content and play
 * the content path on tap.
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

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.HeBao;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.CRequest;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.VoicePlayer;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class HeBaoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list by reference, so the caller's edits
     * decide the row count.
     */
    ArrayList<HeBao> items = new ArrayList<>();
    Activity activity;
    public static final int TYPE_CONTENT = 2;
    public static final int TYPE_FOOT = 3;
    /**
     * Number of rows added after the content rows; getItemViewType only ever marks the final row,
     * so one footer is assumed.
     */
    private int footerCount=1;
    /**
     * Read only in bindFootItem; setting it through setLoadingMore does not rebind the footer by
     * itself.
     */
    boolean loadingMore=false;
    public HeBaoAdapter(Activity activity, ArrayList<HeBao> users) {
        this.activity = activity;
        this.items = users;
    }
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView backImage;
        TextView timeText;
        TextView nickNameText;
        EmojiconTextView contentText;
        LinearLayout voiceLayout;
        ImageView animImage;
        ImageView animImageSecond;
        TextView voiceTimeText;
        public ContentViewHolder(View view) {
            super(view);
            this.backImage = (ImageView) view.findViewById(R.id.hebao_back);
            this.timeText = (TextView) view.findViewById(R.id.hebao_time);
            this.nickNameText = (TextView) view.findViewById(R.id.hebao_nack_name);
            this.contentText = (EmojiconTextView) view.findViewById(R.id.hebao_content);
            this.voiceLayout = (LinearLayout) view.findViewById(R.id.ll_voice_public);
            this.animImage = (ImageView) view.findViewById(R.id.iv_donghua);
            this.animImageSecond = (ImageView) view.findViewById(R.id.iv_donghua1);
            this.voiceTimeText=(TextView)view.findViewById(R.id.tv_voice_time);
        }
    }
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView footerText;
        public ProgressBar progressBar;
        public FootViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.ll_item);
            this.footerText=(TextView)itemView.findViewById(R.id.tv_footer);
            this.progressBar=(ProgressBar)itemView.findViewById(R.id.progressBar);
        }
    }
    private void bindContentItem(ContentViewHolder holder, int position) {
        // Content positions map straight to list indices because the footer is always after the
        // last entry.
        final HeBao item = items.get(position);
        String backUrl = "https://app.example" + item.getHead_img();
        ImageLoader.getInstance().displayImage(backUrl, holder.backImage, MyApplication.getInstance().displayImageOptions);
        String type = item.getType();
        // Only "1" (text) and "2" (voice) change visibility; any other type leaves the views as a
        // recycled holder last had them.
        switch (type){
            case "1"://文字
                holder.contentText.setVisibility(View.VISIBLE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.contentText.setText(item.getContent());
                break;
            case "2"://语音
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.GONE);
                Map<String, String> param = CRequest.URLRequest(item.getContent());
                String time = "";
                // Scans every key and keeps the value for "time"; if the map has no such key, time
                // stays empty.
                Iterator itr = param.keySet().iterator();
                while (itr.hasNext()) {
                    String key = String.valueOf(itr.next());
                    String value = param.get(key);
                    if (key.equals("time")) {
                        time = value;
                    }
                }
                holder.voiceTimeText.setText(AppHelper.formatAngle(time));
                break;
        }
        // Set for every type, even when the voice row is hidden; the content path is appended to
        // the host to form the audio URL.
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://app.example" + item.getContent();
                VoicePlayer.playWithSecondIcon(activity, url, "我的荷包", holder.animImage, holder.animImageSecond);
            }
        });
        // If formatting throws, the exception is swallowed and the time view keeps whatever it
        // showed before.
        String createtime = TextUtil.nullToEmptyTrim(item.getTime());
        if(createtime != null){
            try {
                createtime = DateUtil.formatWithinFifteenDays(createtime);
                holder.timeText.setText(createtime);
            } catch (Exception e) {}
        } else {
            holder.timeText.setText("");
        }
        holder.nickNameText.setText(TextUtil.nullToEmptyTrim(item.getNack_name()));
        holder.backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sender's details from the avatar using rid, with no check for an empty
                // value.
                UserResourceHelper.openUserDetails(activity, item.getRid());
            }
        });

    }
    private void bindFootItem(FootViewHolder holder){
        // The spinner and text are shown only when there are at least 10 entries and no load is in
        // progress; otherwise both are hidden.
        if(items.size()>=10 && !loadingMore){
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.footerText.setText("数据加载…");
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.footerText.setVisibility(View.GONE);
        }
    }
    public void setLoadingMore(boolean isLoadingMore){
        loadingMore = isLoadingMore;
    }
    @Override
    public int getItemCount() {
        // A null or empty list yields 0, so the footer never shows on its own.
        if(items == null || items.size()==0){
            return 0;
        }
        // For 5 entries this returns 6, with positions 0 to 4 as content and 5 as the footer.
        return items.size() + footerCount;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever entries shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; with 5 entries, position 5 is TYPE_FOOT.
        if(position + 1 == getItemCount()){
            return TYPE_FOOT;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FootViewHolder){
            bindFootItem((FootViewHolder)holder);
        } else if(holder instanceof ContentViewHolder){
            bindContentItem((ContentViewHolder)holder,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types from getItemViewType reach here; any other value returns null.
        if(viewType == TYPE_CONTENT){
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_hebao_item, parent,false);
            return new ContentViewHolder(cardView);
        } else if(viewType == TYPE_FOOT){
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent,false);
            return new FootViewHolder(cardView);
        } else {
            return null;
        }
    }
}
