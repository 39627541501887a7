/*
 * Shows system notices and chat rows built from ChatMessage records, using one row layout whose
 * sections are switched on or off for each message. Each bind parses the message content JSON into
 * a NeiRong with Gson, then picks a look from the message type and sender. Type 23 from sender "0"
 * becomes a titled notice card, type 23 from any other sender becomes a bubble holding text or a
 * sized image, and type 36 becomes a notice card with a fixed tap target. Notice cards get their
 * tap action through setJumpAction, which maps a numeric jump code to a page. The adapter holds
 * the caller's message list and the Activity it uses for strings, sizes and starting pages.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_LoveMeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_PhotoActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_ShenFen_Activity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.NeiRong;
import com.belbetro.jianduixiang.utils.CRequest;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.TimeUtil;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.view.image.ImagePagerActivity;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All rows share one view type and one reused holder class, so every branch of bindMessage sets
 * the visibility of the notice, content and receive sections itself rather than relying on a fresh
 * view.
 */
public class SystemRecyclerAdapter extends RecyclerView.Adapter<SystemRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and the next-message lookup in
     * updateTimeVisibility both read it, so changes must be followed by a notify call on the
     * adapter.
     */
    List<ChatMessage> messages;
    final Activity activity;
    int bubbleSide = 2;

    public SystemRecyclerAdapter(Activity activity, List<ChatMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    /**
     * Looks up the row's child views once per inflated row so binds do not repeat findViewById;
     * bindMessage reaches them only through the static getters below.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private LinearLayout messageLayout;
        private TextView title;
        private TextView content;

        private RelativeLayout jumpLayout;

        private LinearLayout contentLayout;
        private ShapeableImageView sendAvatar;
        private LinearLayout sendContentLayout;
        private EmojiconTextView sendContentText;

        private RelativeLayout receiveLayout;
        private ShapeableImageView receiveAvatar;
        private EmojiconTextView receiveText;
        private ImageView receiveImage;


        public ViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.sys_date);
            messageLayout = view.findViewById(R.id.sys_message);
            title = view.findViewById(R.id.sys_title);
            content = view.findViewById(R.id.sys_content);
            jumpLayout = view.findViewById(R.id.sys_jump);
            contentLayout = view.findViewById(R.id.sys_content_layout);
            sendAvatar = view.findViewById(R.id.sys_send_avatar);
            sendContentText = view.findViewById(R.id.sys_send_content_text);

            receiveLayout = view.findViewById(R.id.receive_content_layout);
            receiveAvatar = view.findViewById(R.id.receive_avatar);
            receiveText = view.findViewById(R.id.receive_content_text);
            receiveImage = view.findViewById(R.id.receive_content_image);
            sendContentLayout = view.findViewById(R.id.ll_chat_send_content);

        }

        static LinearLayout getSendContentLayout(ViewHolder viewHolder) {
            return viewHolder.sendContentLayout;
        }

        static ShapeableImageView getReceiveAvatar(ViewHolder viewHolder) {
            return viewHolder.receiveAvatar;
        }

        static ImageView getReceiveImage(ViewHolder viewHolder) {
            return viewHolder.receiveImage;
        }

        static RelativeLayout getReceiveLayout(ViewHolder viewHolder) {
            return viewHolder.receiveLayout;
        }

        static EmojiconTextView getReceiveText(ViewHolder viewHolder) {
            return viewHolder.receiveText;
        }


        static TextView getContent(ViewHolder viewHolder) {
            return viewHolder.content;
        }


        static TextView getDate(ViewHolder viewHolder) {
            return viewHolder.date;
        }


        static RelativeLayout getJumpLayout(ViewHolder viewHolder) {
            return viewHolder.jumpLayout;
        }


        static LinearLayout getMessageLayout(ViewHolder viewHolder) {
            return viewHolder.messageLayout;
        }


        static ShapeableImageView getSendAvatar(ViewHolder viewHolder) {
            return viewHolder.sendAvatar;
        }


        static LinearLayout getContentLayout(ViewHolder viewHolder) {
            return viewHolder.contentLayout;
        }

        static EmojiconTextView getSendContentText(ViewHolder viewHolder) {
            return viewHolder.sendContentText;
        }

        static TextView getTitle(ViewHolder viewHolder) {
            return viewHolder.title;
        }

    }


    /**
     * Uses the position itself as the id, so an item's id shifts whenever messages are inserted or
     * removed above it.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Mode 0 shows the date on the last row, and on any other row only when
     * TimeUtil.isGapOver5Minutes is true for this message and the one after it. For example, with
     * 5 messages, position 4 always shows its date. Mode 1 always shows the date, and any other
     * mode leaves the visibility as it was.
     */
    private void updateTimeVisibility(ViewHolder holder, int position, ChatMessage message, int value) {
        switch (value) {
            case 0:
                if (position == messages.size() - 1) {
                    ViewHolder.getDate(holder).setVisibility(View.VISIBLE);
                } else if (TimeUtil.isGapOver5Minutes(message, messages.get(position + 1)))
                    ViewHolder.getDate(holder).setVisibility(View.VISIBLE);
                else ViewHolder.getDate(holder).setVisibility(View.GONE);
                break;
            case 1:
                ViewHolder.getDate(holder).setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * The date text is set for every message before parsing, so rows that end up with no matching
     * type still show a formatted timestamp.
     */
    private void bindMessage(ViewHolder viewHolder, final int position) {
        final ChatMessage message = messages.get(position);
        LogUtil.logDebug("xitongxiaoxi", "ChatMessage=" + message.toString());
        ViewHolder.getDate(viewHolder).setText(DateUtil.formatTimestamp(message.getAddtime(), activity.getString(R.string.dateformat46)));
        Gson gson = new Gson();
        // Gson returns null for null or empty JSON, and in that case nothing past the date text is
        // bound.
        NeiRong neiRong = gson.fromJson(message.getContent(), NeiRong.class);

        if (neiRong != null) {
            // Only types 23 and 36 are handled; any other type keeps whatever section visibility
            // the reused row already had.
            switch (message.getType()) {
                case 23: {
                    // The sender id is compared as a string, so only the exact text "0" selects
                    // the notice card and every other value selects the bubble.
                    switch (message.getFrom_uid()) {
                        case "0":
                            ViewHolder.getReceiveLayout(viewHolder).setVisibility(View.GONE);
                            ViewHolder.getSendAvatar(viewHolder).setImageResource(R.mipmap.ic_launcher);
                            String content = neiRong.getContent();
                            neiRong.getZjssb();
                            ViewHolder.getDate(viewHolder).setVisibility(View.VISIBLE);
                            bubbleSide = 1;
                            ViewHolder.getContentLayout(viewHolder).setVisibility(View.GONE);
                            ViewHolder.getMessageLayout(viewHolder).setVisibility(View.VISIBLE);
                            if (content != null) {
                                ViewHolder.getContent(viewHolder).setText(content);
                                // The checks run in order and the first match wins. For example,
                                // content that holds both the photo-rejection phrase and "VIP"
                                // gets jump code 6, not 7.
                                if (content.contains("您上传的照片未通过审核")) {
                                    ViewHolder.getJumpLayout(viewHolder).setVisibility(View.VISIBLE);
                                    setJumpAction(ViewHolder.getJumpLayout(viewHolder), 6);
                                } else if (content.contains("证件")) {
                                    ViewHolder.getJumpLayout(viewHolder).setVisibility(View.VISIBLE);
                                    setJumpAction(ViewHolder.getJumpLayout(viewHolder), 5);
                                } else if (content.contains("VIP") || content.contains("vip")) {
                                    ViewHolder.getJumpLayout(viewHolder).setVisibility(View.VISIBLE);
                                    setJumpAction(ViewHolder.getJumpLayout(viewHolder), 7);
                                } else if (content.contains("实力")) {
                                    ViewHolder.getJumpLayout(viewHolder).setVisibility(View.VISIBLE);
                                    setJumpAction(ViewHolder.getJumpLayout(viewHolder), 8);
                                } else {
                                    ViewHolder.getJumpLayout(viewHolder).setVisibility(View.GONE);
                                }
                            } else {
                                // When the parsed content is null, a fixed fallback message is
                                // shown in place of the notice body.
                                ViewHolder.getContent(viewHolder).setText("未获取到正确的系统信息，请向客服反馈");
                            }
                            // A null title falls back to the fixed default notice title.
                            String title3 = neiRong.getTitle();
                            if (title3 != null)
                                ViewHolder.getTitle(viewHolder).setText(title3);
                            else ViewHolder.getTitle(viewHolder).setText("系统通知");
                            break;
                        default:
                            // Chat bubbles use the gap rule of mode 0, so a run of messages sent
                            // close together shows only one date.
                            updateTimeVisibility(viewHolder, position, message, 0);
                            bubbleSide = 0;
                            ViewHolder.getMessageLayout(viewHolder).setVisibility(View.GONE);
                            ViewHolder.getContentLayout(viewHolder).setVisibility(View.GONE);
                            ViewHolder.getReceiveLayout(viewHolder).setVisibility(View.VISIBLE);
                            String images = neiRong.getImages();

                            // A null or empty image path selects the text bubble in the else
                            // branch.
                            if (images != null && !images.equals("")) {
                                ViewHolder.getSendContentLayout(viewHolder).setBackgroundResource(R.drawable.shape_chat_bg);
                                ViewHolder.getReceiveImage(viewHolder).setVisibility(View.VISIBLE);
                                ViewHolder.getReceiveText(viewHolder).setVisibility(View.GONE);
                                // The defaults of 1 give a square image when the URL does not
                                // carry size parameters.
                                int imageWidth = 1;
                                int imageHeight = 1;
                                // All three markers must be present before the query is parsed.
                                // Integer.valueOf throws NumberFormatException if either value is
                                // missing or is not an integer.
                                if (images.contains("?") && images.contains("width") && images.contains("height")) {
                                    Map<String, String> map = CRequest.URLRequest(images);
                                    String value_width = map.get("width");
                                    String value_height = map.get("height");
                                    imageWidth = Integer.valueOf(value_width);
                                    imageHeight = Integer.valueOf(value_height);
                                }
                                // This is the fixed display width of the image, from
                                // ClipboardUtils.dpToPx given 120.
                                int screenWidthPx = ClipboardUtils.dpToPx(activity, 120.0F);

                                // Keeps the source aspect ratio. For example, if the fixed width
                                // is 240 and the URL gives a width of 600 and a height of 900, the
                                // height is 900 * 240 / 600 = 360.
                                int scaledHeight = (imageHeight * screenWidthPx) / imageWidth;
                                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(screenWidthPx, scaledHeight);
                                ViewHolder.getReceiveImage(viewHolder).setLayoutParams(para);
                                GlideImageLoader.getInstance().loadRoundedUrl(activity, images, ViewHolder.getReceiveImage(viewHolder), 10);
                                // Tapping opens the pager with a single entry at index 0, built by
                                // adding a fixed host prefix to the stored image path.
                                ViewHolder.getReceiveImage(viewHolder).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(activity, ImagePagerActivity.class);
                                        ArrayList<String> setPhotoList = new ArrayList<>();
                                        setPhotoList.add("https://app.example" + images);
                                        intent.putExtra("image_urls", setPhotoList);
                                        intent.putExtra("image_index", 0);
                                        activity.startActivity(intent);
                                    }
                                });
                            } else {
                                // Text messages get their own bubble background, and the image
                                // view is hidden so a reused row does not keep an old picture.
                                ViewHolder.getSendContentLayout(viewHolder).setBackgroundResource(R.drawable.chat_word_bg_right);
                                ViewHolder.getReceiveImage(viewHolder).setVisibility(View.GONE);
                                ViewHolder.getReceiveText(viewHolder).setVisibility(View.VISIBLE);
                                ViewHolder.getReceiveText(viewHolder).setText(neiRong.getContent());
                            }
                            // The avatar on the receive side always comes from the current user's
                            // default image path with the same host prefix, loaded with the
                            // app-wide display options.
                            ImageLoader.getInstance().displayImage("https://app.example" + UserInfoHelper.getCurrentUser(activity).getResources().getDefault_img(), ViewHolder.getReceiveAvatar(viewHolder), MyApplication.getInstance().displayImageOptions);
                            break;
                    }
                    break;
                }
                // Type 36 always shows its date, always shows the jump area and always uses jump
                // code 9, whatever the content says.
                case 36: {
                    updateTimeVisibility(viewHolder, position, message, 1);
                    bubbleSide = 1;
                    String title = neiRong.getTitle();
                    if (title != null)
                        ViewHolder.getTitle(viewHolder).setText(title);
                    else ViewHolder.getTitle(viewHolder).setText("系统通知");
                    ViewHolder.getMessageLayout(viewHolder).setVisibility(View.VISIBLE);
                    ViewHolder.getContentLayout(viewHolder).setVisibility(View.GONE);
                    ViewHolder.getReceiveLayout(viewHolder).setVisibility(View.GONE);

                    ViewHolder.getContent(viewHolder).setText(neiRong.getContent());
                    ViewHolder.getTitle(viewHolder).setText(neiRong.getTitle());
                    ViewHolder.getJumpLayout(viewHolder).setVisibility(View.VISIBLE);
                    setJumpAction(ViewHolder.getJumpLayout(viewHolder), 9);
                    break;
                }
            }
        }
    }

    /**
     * Each call replaces the layout's earlier click listener, so a reused row takes the code from
     * its latest bind. Codes 5, 6 and 9 start the matching Activity with no extras, and code 7
     * goes through UserResourceHelper.openVipPage with the argument "6". Codes without a case do
     * nothing on tap.
     */
    public void setJumpAction(RelativeLayout relativeLayout, final int jumpType) {//认证=5，上传权限=6，VIP=7，实力瓶=8，有感觉=9
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (jumpType) {
                    case 5:
                        Intent intent5 = new Intent(activity, Mine_ShenFen_Activity.class);
                        activity.startActivity(intent5);
                        break;
                    case 6:
                        Intent intent6 = new Intent(activity, Mine_PhotoActivity.class);
                        activity.startActivity(intent6);
                        break;
                    case 7:
                        UserResourceHelper.openVipPage(activity, "6");
                        break;
                    case 8:
                        break;
                    case 9:
                        Intent intent9 = new Intent(activity, Mine_LoveMeActivity.class);
                        activity.startActivity(intent9);
                        break;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        bindMessage(viewHolder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row inflates the same layout, and the view-type argument is ignored. Passing false
        // lets RecyclerView attach the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_system_add_friend, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // Has no header or footer, so the count equals the message count.
        return messages.size();
    }


}
