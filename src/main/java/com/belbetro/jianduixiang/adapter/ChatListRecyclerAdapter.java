/*
 * Renders a chat conversation in a RecyclerView: one fixed row at the top, an optional row at the
 * bottom, and one row per ChatMessage between them. For each message row, bindItem first resets
 * every view. It then picks a side of the row by comparing the sender with the current user's uid,
 * fills the views for the numeric message type (text, image, gift, voice, emoji, two timed game
 * types, and question cards of types 41 and 42), and wires click and long-click handlers. The
 * toUid field is written on every bind and read later by click handlers, so it holds the uid from
 * the most recently bound row. Clicks open other activities, post EventBus events, call UserApi or
 * play voice clips.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_Account_Activity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.entity.MoQi;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.CRequest;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.TimeUtil;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.view.image.ImagePagerActivity;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

/**
 * Row layout example: with 10 messages and footerCount 1 there are 12 rows. Row 0 is the extra top
 * row, rows 1 to 10 show messages 0 to 9, and row 11 is the bottom row. Message rows are shifted
 * by headerCount before indexing into messages.
 */
public class ChatListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<ChatMessage> messages;
    private Activity activity;
    private UserInfo user;
    /**
     * Shared between binding and clicks: bindBubbleSide sets this to the other party's uid for
     * every message. Avatar, question-card and footer handlers read the field when clicked, not
     * when bound.
     */
    String toUid = "";
    String myUid = "";
    private String selfAvatarUrl;
    private String otherAvatarUrl;
    /**
     * Adds a bottom row to getItemCount when non-zero; only setFooterCount changes it.
     */
    private int footerCount = 0;
    /**
     * Fixed at 1; it reserves row 0 and is subtracted from the position in onBindViewHolder.
     */
    private int headerCount = 1;

    /**
     * getItemViewType returns TYPE_FOOTER for row 0 and TYPE_HEADER for the last row when
     * footerCount is set. onCreateViewHolder maps TYPE_FOOTER to item_chat_footer and TYPE_HEADER
     * to item_chat_header.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_BOARD = 2;
    public static final int TYPE_FOOTER = 3;
    /**
     * Holds the most recently created long-press menu; each showMessageMenu call replaces it, and
     * the menu's click listener dismisses whatever dialog this field holds at click time.
     */
    private Dialog menuDialog;

    /**
     * The current user is read once here, so selfAvatarUrl and myUid keep the values they had when
     * the adapter was built.
     */
    public ChatListRecyclerAdapter(Activity _activity, List<ChatMessage> _messages, String otherAvatar) {
        this.messages = _messages;
        this.activity = _activity;
        this.otherAvatarUrl = otherAvatar;
        this.user = UserInfoHelper.getCurrentUser(_activity);
        this.inflater = LayoutInflater.from(_activity);

        selfAvatarUrl = user.getHead_img();
        myUid = user.getUid();
    }

    /**
     * Chooses the row side by comparing myUid with the sender's uid as a string. Messages the
     * current user sent go into the receive views, with the user's own avatar. Messages from the
     * other party go into the send views, with otherAvatarUrl. It returns true only for messages
     * from the other party, and callers pass that flag on to pick which set of views to fill.
     */
    private boolean bindBubbleSide(BoardViewHolder holder, ChatMessage item, int position) {
        boolean finalBierenfaqi1;
        int type = item.getType();
        if (myUid.equals(String.valueOf(item.getFrom_uid()))) {

            // The user sent this message, so the other party is the recipient.
            toUid = item.getTo_uid() + "";
            // 隐藏发送方内容
            holder.sendContentLayout.setVisibility(View.GONE);
            // 显示接收方内容
            holder.receiveContentLayout.setVisibility(View.VISIBLE);
            // 加载接收方头像
            loadAvatar(holder.receiveAvatar, "https://jdx.jianduixiang.com"+selfAvatarUrl);

            // A false result makes later binding steps fill the receive-side views.
            finalBierenfaqi1 = false;

            // On own messages a non-null jump value decides the background by itself: "1" to "4"
            // use the jump shape and any other value uses the right bubble. Only when jump is null
            // do types 2, 3, 5, 6 and 7 get the plain shape_chat_bg background.
            String jump = item.getJump();
            if (jump != null) {
                switch (jump) {
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                        holder.receiveContent.setBackgroundResource(R.drawable.shape_chat_jump1);
                        break;
                    default:
                        holder.receiveContent.setBackgroundResource(R.drawable.chat_word_bg_right);
                }
            } else {
                // 默认处理
                if (type == 3 || type == 2 || type == 5 || type == 6 || type == 7) {
                    holder.receiveContent.setBackgroundResource(R.drawable.shape_chat_bg);
                } else {
                    holder.receiveContent.setBackgroundResource(R.drawable.chat_word_bg_right);
                }
            }

        } else {
            // 发送方逻辑
            toUid = item.getFrom_uid() + "";
            // 隐藏接收方内容
            holder.receiveContentLayout.setVisibility(View.GONE);
            // 显示发送方内容
            holder.sendContentLayout.setVisibility(View.VISIBLE);
            // 加载发送方头像
            loadAvatar(holder.sendAvatar, "https://jdx.jianduixiang.com" + otherAvatarUrl);

            // A true result makes later binding steps fill the send-side views.
            finalBierenfaqi1 = true;
            if (type == 3 || type == 2 || type == 5 || type == 6 || type == 7) {
                holder.sendContent.setBackgroundResource(R.drawable.shape_chat_bg);
            } else {
                // For types other than 2, 3, 5, 6 and 7, is_xiuqiu equal to "1" shows the xiuqiu
                // gif and the ball bubble; hideAllViews hid the gif earlier, so it stays hidden
                // otherwise.
                String is_xiuqiu = item.getIs_xiuqiu();
                if (is_xiuqiu != null && is_xiuqiu.equals("1")) {
                    holder.xiuqiuGif.setVisibility(View.VISIBLE);
                    holder.sendContent.setBackgroundResource(R.drawable.chat_word_bg_left_ball);
                } else {
                    holder.sendContent.setBackgroundResource(R.drawable.chat_word_bg_left);
                }
            }
        }
        // 设置头像点击事件
        holder.sendAvatar.setOnClickListener(v -> UserResourceHelper.loadBenrenResources(activity, toUid));
        // The send-side avatar opens the profile for toUid as read at click time, and the
        // receive-side avatar always opens the current user's own profile.
        holder.receiveAvatar.setOnClickListener(v -> UserResourceHelper.loadBenrenResources(activity, myUid));
        return finalBierenfaqi1;
    }

    /**
     * Reads the time query parameter from the voice content and shows it as minutes and seconds.
     * For example, 75 gives 1'15'', 120 gives 2', and 45 gives 45''. Content without "?" or
     * without a time parameter leaves the label blank.
     */
    private void bindVoiceLength(ChatMessage item, TextView body) {
        if (item.getContent().contains("?")) {
            Map<String, String> stringStringMap = CRequest.URLRequest(item.getContent());
            String item_time = "";
            for (String key : stringStringMap.keySet()) {
                String val = stringStringMap.get(key);
                if (key.equals("time")) {
                    item_time = val;
                }
            }
            try {
                // A missing time parameter leaves item_time empty, so valueOf throws. The catch
                // turns that, and any non-numeric value, into an empty label.
                int time = Integer.valueOf(item_time);
                if (time >= 60) {
                    int m = time % 60;
                    if (m == 0) {
                        body.setText((time / 60) + "'");
                    } else {
                        body.setText((time / 60) + "'" + (time % 60) + "''");
                    }
                } else {
                    body.setText(item_time + "''");
                }
            } catch (Exception e) {
                body.setText("");
            }
        } else {
            body.setText("");
        }
    }

    /**
     * Views are reused across rows, so every optional part is hidden before binding; each later
     * step shows only the views its message needs. sendContentCover is not reset here because
     * bindItem sets it on every bind.
     */
    private void hideAllViews(BoardViewHolder holder) {
        holder.dateText.setVisibility(View.GONE);
        holder.receiveContentText.setVisibility(View.GONE);
        holder.sendContentText.setVisibility(View.GONE);
        holder.receiveContentImage.setVisibility(View.GONE);
        holder.sendContentImage.setVisibility(View.GONE);
        holder.receiveVoiceContainer.setVisibility(View.GONE);
        holder.sendVoiceContainer.setVisibility(View.GONE);
        holder.xiuqiuGif.setVisibility(View.GONE);
        holder.receiveContentGif.setVisibility(View.GONE);
        holder.sendContentGif.setVisibility(View.GONE);
        holder.receiveContentGift.setVisibility(View.GONE);
        holder.sendContentGift.setVisibility(View.GONE);
        holder.sendGiftText.setVisibility(View.GONE);
        holder.receiveCaiquan.setVisibility(View.GONE);
        holder.sendCaiquan.setVisibility(View.GONE);
        holder.receiveContentInteract.setVisibility(View.GONE);
        holder.sendContentInteract.setVisibility(View.GONE);
        holder.sendVoicePoint.setVisibility(View.GONE);
        holder.chongfaLayout.setVisibility(View.GONE);
        holder.moqiCard.setVisibility(View.GONE);
    }

    /**
     * Routes a tap by message type. Type 2 opens the image viewer, type 1 posts an event chosen by
     * jump, type 3 opens account settings, and type 4 plays the voice clip. Other types do
     * nothing.
     */
    private void onItemClick(View view, ChatMessage item, BoardViewHolder holder) {
        switch (item.getType()) {
            case 2:
                // 检查内容是否包含特定标识
                if (!item.getContent().contains("?") || !item.getContent().contains("lat") || !item.getContent().contains("lng")) {
                    // 普通图片处理逻辑（非地理位置消息）
                    Intent intent = new Intent(activity, ImagePagerActivity.class);
                    // 准备图片URL列表，拼接完整图片路径
                    ArrayList<String> urls = new ArrayList<>();
                    // This runs unless the content contains all three of "?", "lat" and "lng". The
                    // viewer gets a one-element list with the server prefix and starts at index 0.
                    urls.add("https://jdx.jianduixiang.com" + item.getContent());
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0); // 从第一张图开始显示
                    activity.startActivity(intent);
                }
                break;
            case 1:
                // Only jump values "2" and "4" post events; other values and null do nothing on
                // tap.
                String jump = item.getJump();
                if (jump != null) {
                    switch (jump) {
                        case "2":
                            EventBus.getDefault().post("6", "TAG_JUMP_VIP"); // 跳转VIP特权
                            break;
                        case "4":
                            EventBus.getDefault().post("", "TAG_BANGDINGWEIXIN"); // 绑定微信
                            break;
                    }
                }
                break;
            case 3: // 礼物消息
                // Gifts the user sent open account settings plainly. Received gifts add the
                // "qianbao" extra set to "1".
                if (myUid.equals(String.valueOf(item.getFrom_uid()))) { // 自己送出的礼物
                    activity.startActivity(new Intent(activity, Setting_Account_Activity.class));
                } else { // 自己收到礼物
                    activity.startActivity(new Intent(activity, Setting_Account_Activity.class).putExtra("qianbao", "1"));
                }
                break;
            case 4: // 语音消息
                // Playback depends on which content container was tapped. Taps coming from the
                // text views match neither id, so they play nothing.
                switch (view.getId()) {
                    case R.id.ll_chat_receive_content: // 自己语音
                        VoicePlayer.play(activity, "https://jdx.jianduixiang.com" + item.getContent(), "聊天", holder.receiveVoiceAnim);
                        break;
                    case R.id.ll_chat_send_content: // 对方语音
                        // A to_phone value of 1 marks the other party's voice clip as unplayed. It
                        // is set to 0, saved through ChatMessageDao, and the dot is hidden before
                        // playback, so the dot stays hidden after a rebind.
                        if (item.getTo_phone() == 1) { // 标记为已读
                            ChatMessageDao Dao = new ChatMessageDao(activity);
                            item.setTo_phone(0);
                            Dao.update(item);
                            holder.sendVoicePoint.setVisibility(View.GONE);
                        }
                        VoicePlayer.play(activity, "https://jdx.jianduixiang.com" + item.getContent(), "聊天", holder.sendVoiceAnim);
                        break;
                }
                break;
        }
    }

    /**
     * The long-press handlers return false, which leaves the event unconsumed. On release the
     * view's click listener also runs, so a long press can show the menu and trigger onItemClick.
     */
    private void bindListeners(BoardViewHolder holder, ChatMessage item) {
        // 发送方文本长按（显示菜单）
        holder.sendContentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Text messages carrying any non-empty jump value get no copy menu.
                String jump = item.getJump();
                if (jump == null || jump.equals("")) {
                    showMessageMenu(item);
                }
                return false;
            }
        });

        // 接收方文本长按
        holder.receiveContentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String jump = item.getJump();
                if (jump == null || jump.equals("")) {
                    showMessageMenu(item);
                }
                return false;
            }
        });

        // 发送方文本点击
        holder.sendContentText.setOnClickListener(view -> {
            onItemClick(view, item, holder);
        });

        // 接收方文本点击
        holder.receiveContentText.setOnClickListener(view -> {
            onItemClick(view, item, holder);
        });

        // 礼物文本点击（跳转到收益）
        holder.sendGiftText.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, Setting_Account_Activity.class).putExtra("qianbao", "1"));
        });

        // 接收方内容点击
        holder.receiveContent.setOnClickListener(view -> {
            onItemClick(view, item, holder);
        });

        // 接收方内容长按
        holder.receiveContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageMenu(item);
                return false;
            }
        });

        // 发送方内容点击
        holder.sendContent.setOnClickListener(view -> {
            onItemClick(view, item, holder);
        });

        // 发送方内容遮罩点击（开通VIP）
        holder.sendContentCover.setOnClickListener(v -> {
            // The cover shown over contact messages for non-svip users posts the same event as
            // jump "2".
            EventBus.getDefault().post("6", "TAG_JUMP_VIP");
        });

        // 发送方内容长按（显示菜单）
        holder.sendContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageMenu(item);
                return false;
            }
        });
    }

    /**
     * Returns the numeric name before a trailing ".png", so "/gift/12.png" gives "12". Otherwise
     * it falls back to the text between the last slash and the last dot, so "/a/rose.jpg" gives
     * "rose". Null input or a path with no dot after the last slash gives "".
     */
    private String extractImageId(String contentUrl) {
        if (contentUrl == null) return "";

        // 使用正则表达式提取图片ID
        Pattern pattern = Pattern.compile("/(\\d+)\\.png$");
        Matcher matcher = pattern.matcher(contentUrl);

        if (matcher.find()) {
            return matcher.group(1); // 返回第一个捕获组（数字部分）
        }

        // 备用方法：尝试直接提取文件名
        int lastSlashIndex = contentUrl.lastIndexOf("/");
        int lastDotIndex = contentUrl.lastIndexOf(".");

        // The dot must come after the slash; in "/a.b/c" the last dot comes before the last slash,
        // so nothing is extracted.
        if (lastSlashIndex != -1 && lastDotIndex != -1 && lastDotIndex > lastSlashIndex) {
            return contentUrl.substring(lastSlashIndex + 1, lastDotIndex);
        }

        return "";
    }

    /**
     * Shows the offline hint only when messages is non-empty, ChatBoardActivity.currentWechat is
     * non-empty, and messages.get(0) was sent by the current user with from_wx equal to 1. The
     * hint view is hidden first so a reused row does not keep it.
     */
    private void bindFooter(FooterViewHolder holder) {
        holder.liixanText.setVisibility(View.GONE);
        if (messages.size() > 0) {
            if (TextUtil.isEmpty(ChatBoardActivity.currentWechat)) {
               //不显示
            } else {
                ChatMessage item = messages.get(0);
                LogUtil.logDebug("chatziji","chatziji="+item.toString());
                // 自己发送的消息且 from_wx 为 1 时显示提示
                if (item.getFrom_uid().equals(myUid)&&item.getFrom_wx()==1) {
                    holder.liixanText.setVisibility(View.VISIBLE);
                    // 创建可点击文字
                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                    spannable.append("对方下线超1小时了，可能无法及时回复。可查看TA的"+"【手机或微信】"+"，缘分更快~");
                    // The clickable range and the colour range both use fixed indices 25 to 32 of
                    // the appended text, so changing the wording moves them onto other characters.
                    // The click reads toUid at tap time.
                    spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                UserApi.checkOfflineContact(activity, view, toUid, ChatBoardActivity.currentWechat);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        }, 25, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    // 设置“手机或微信”文字颜色为红色 (#ff4d75)
                    spannable.setSpan(
                            new ForegroundColorSpan(Color.parseColor("#ff4d75")),
                            25,
                            32,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    // 设置可点击效果
                    holder.liixanText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.liixanText.setText(spannable);
                }
            }
        }

    }

    /**
     * 根据图片名称获取资源ID
     *
     * @param context   上下文对象
     * @param imageName 图片名称（不含扩展名）
     * @return 资源ID，如果找不到返回0
     */
    private int getMipmapId(Context context, String imageName) {
        // 使用Resources.getIdentifier()获取资源ID
        return context.getResources().getIdentifier(
                imageName,
                "mipmap",
                context.getPackageName()
        );
    }

    /**
     * The tip string resource is parsed as HTML, so markup inside it is rendered rather than shown
     * as text.
     */
    private void bindHeader(HeaderViewHolder holder) {
        holder.tipText.setText(Html.fromHtml(activity.getString(R.string.fengxiantishi)));
    }

    /**
     * The layout size is set before the load starts so the row keeps its computed height while the
     * image is fetched; the 10 is the corner value passed to loadRoundedUrl.
     */
    private void loadSizedImage(ImageView targetView, String imageUrl, LinearLayout.LayoutParams layoutParams) {
        targetView.setLayoutParams(layoutParams);
        GlideImageLoader.getInstance().loadRoundedUrl(activity, imageUrl, targetView, 10);
        targetView.setVisibility(View.VISIBLE);
    }

    /**
     * Only a type 41 card from the other party (receive true) sends a selection; answered type 42
     * cards and the user's own cards ignore the tap.
     */
    private void onMoqiOption1Click(int type, boolean receive, MoQi moQi,View view) {
        LogUtil.logDebug("tacit","type="+type);
        LogUtil.logDebug("tacit","finalBierenfaqi1="+receive);
        if (type == 41 && receive) { // 默契问答第一选项且为接收方
            UserApi.selectToUser(activity, view, moQi.getId(), toUid, "1");
        }
    }

    private void onMoqiOption2Click(int type, boolean receive, MoQi moQi,View view) {
        if (type == 41 && receive) { // 默契问答第二选项且为接收方
            UserApi.selectToUser(activity, view, moQi.getId(), toUid, "2");
        }
    }

    /**
     * Types 41 and 42 replace the normal bubbles with a card. The option strings are image paths:
     * on type 41 cards the user sent, opt1 and opt2 fill the first option's two images. On type 42
     * each option can hold "a,b" for two images. Both options and both images are reset on every
     * bind because the card view is reused.
     */
    private void bindMoqi(BoardViewHolder holder, ChatMessage item, int type, boolean receive) {
        if (type == 41 || type == 42) {
            // 隐藏普通聊天气泡
            holder.sendContentLayout.setVisibility(View.GONE);
            holder.receiveContentLayout.setVisibility(View.GONE);
            holder.sendGiftText.setVisibility(View.GONE);
            holder.moqiCard.setVisibility(View.VISIBLE);

            // 解析默契问答数据
            Gson gson = new Gson();
            // The message content is expected to be the JSON form of MoQi.
            MoQi moQi = gson.fromJson(item.getContent(), MoQi.class);

            // 判断选项是否有效
            boolean opt1Valid = moQi.getOpt1() != null && !moQi.getOpt1().equals("");
            boolean opt2Valid = moQi.getOpt2() != null && !moQi.getOpt2().equals("");

            String option11 = "", option12 = "", option21 = "", option22 = "";
            boolean hasAnsweredOpt1 = false;
            boolean hasAnsweredOpt2 = false;
            boolean showOpt1Selected = false;
            boolean showOpt2Selected = false;

            // 根据消息类型处理不同逻辑
            switch (type) {
                case 41: { // 41，发起
                    // On the sender's own type 41 card, an option counts as answered when its path
                    // is non-empty. For a card received from the other party, both options stay
                    // unhighlighted and no images are set.
                    hasAnsweredOpt1 = !receive && opt1Valid;
                    hasAnsweredOpt2 = !receive && opt2Valid;

                    if (!receive) { // 发送方消息
                        option11 = moQi.getOpt1();
                        option12 = moQi.getOpt2();
                    }
                    break;
                }
                case 42: { // 42,接受
                    // 判断用户选择状态
                    boolean isOpt1Selected = receive
                            ? moQi.getTo_opt().equals("1")
                            : moQi.getFrom_opt().equals("1");
                    // The other party's card shows the current user's answer in to_opt, and the
                    // user's own card shows from_opt; "1" highlights option 1, and any other value
                    // highlights option 2.
                    showOpt1Selected = isOpt1Selected;
                    showOpt2Selected = !isOpt1Selected;

                    // 解析选项图片和文本
                    if (opt1Valid) {
                        // Example: "/p/1.jpg,/p/2.jpg" splits into option11 "/p/1.jpg" and
                        // option12 "/p/2.jpg"; parts after the second are ignored.
                        if (moQi.getOpt1().contains(",")) {
                            String[] parts = moQi.getOpt1().split(",");
                            option11 = parts[0];
                            option12 = parts[1];
                        } else {
                            option11 = moQi.getOpt1();
                        }
                    }

                    if (opt2Valid) {
                        if (moQi.getOpt2().contains(",")) {
                            String[] parts = moQi.getOpt2().split(",");
                            option21 = parts[0];
                            option22 = parts[1];
                        } else {
                            option21 = moQi.getOpt2();
                        }
                    }
                    break;
                }
            }

            // 加载背景图片
            GlideImageLoader.getInstance().loadRoundedResource(
                    activity,
                    R.mipmap.mine_bg_top,
                    holder.moqiBackground,
                    12
            );

            // 加载发起者头像
            String avatarUrl = "https://jdx.jianduixiang.com" + (receive ? otherAvatarUrl : selfAvatarUrl);
            // The avatar shown is the card sender's: otherAvatarUrl for received cards, the
            // current user's for their own.
            GlideImageLoader.getInstance().loadImageCropped(activity, avatarUrl, holder.initiatorAvatar);

            // 设置标题和按钮文字
            holder.moqiTitleText.setText(moQi.getTitle() + "");
            holder.option1Text.setText(moQi.getOption1() + "");
            holder.option2Text.setText(moQi.getOption2() + "");

            // 设置选项背景
            if (hasAnsweredOpt1 || showOpt1Selected) {
                // Answered or selected options use tiem1 and others use tiem2. Both branches set a
                // background, so a reused card never keeps the previous row's state.
                holder.option1Layout.setBackgroundResource(R.drawable.shape_corner_moqi_tiem1);
            } else {
                holder.option1Layout.setBackgroundResource(R.drawable.shape_corner_moqi_tiem2);
            }

            if (hasAnsweredOpt2 || showOpt2Selected) {
                holder.option2Layout.setBackgroundResource(R.drawable.shape_corner_moqi_tiem1);
            } else {
                holder.option2Layout.setBackgroundResource(R.drawable.shape_corner_moqi_tiem2);
            }

            // 重置图片可见性
            holder.option11Image.setVisibility(View.GONE);
            // Images are hidden first, and each one is shown again only when its path is
            // non-empty.
            holder.option12Image.setVisibility(View.GONE);
            holder.option21Image.setVisibility(View.GONE);
            holder.option22Image.setVisibility(View.GONE);

            // 加载选项图片
            if (!option11.equals("")) {
                holder.option11Image.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance().loadImageCropped(
                        activity,
                        "https://jdx.jianduixiang.com" + option11,
                        holder.option11Image
                );
            }

            if (!option12.equals("")) {
                holder.option12Image.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance().loadImageCropped(
                        activity,
                        "https://jdx.jianduixiang.com" + option12,
                        holder.option12Image
                );
            }

            if (!option21.equals("")) {
                holder.option21Image.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance().loadImageCropped(
                        activity,
                        "https://jdx.jianduixiang.com" + option21,
                        holder.option21Image
                );
            }

            if (!option22.equals("")) {
                holder.option22Image.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance().loadImageCropped(
                        activity,
                        "https://jdx.jianduixiang.com" + option22,
                        holder.option22Image
                );
            }

            // 设置点击事件
            holder.option1Layout.setOnClickListener(view -> {
                // The listeners capture this bind's type, side and parsed MoQi, so a tap acts on
                // the card as it was last bound.
                onMoqiOption1Click(type, receive, moQi, view);
            });

            holder.option2Layout.setOnClickListener(view -> {
                onMoqiOption2Click(type, receive, moQi, view);
            });
        }
    }

    /**
     * Fills the content for the message type on the side chosen by bindBubbleSide: a false flag
     * fills receive-side views, a true flag fills send-side views. Types 41 and 42 match no case
     * and are handled by bindMoqi.
     */
    private void bindContentByType(BoardViewHolder holder, ChatMessage item,
                            int type, boolean finalBierenfaqi1) {
        switch (type) {
            case 1: // 文字消息
                if (!finalBierenfaqi1) {
                    holder.receiveContentText.setVisibility(View.VISIBLE);
                    TextUtil.linkifyPhoneNumbers(activity, item.getContent(), holder.receiveContentText);
                } else {
                    holder.sendContentText.setVisibility(View.VISIBLE);
                    TextUtil.linkifyPhoneNumbers(activity, item.getContent(), holder.sendContentText);
                }
                break;

            case 2: // 图片消息
                // The server prefix is added for loading, but width and height are parsed from the
                // raw content below.
                String imgContent = "https://jdx.jianduixiang.com"+item.getContent();

                // 默认宽高
                int imgWidth = 1;
                int imgHeight = 1;

                // 如果包含宽高参数，提取并计算高度
                if (imgContent.contains("?") && imgContent.contains("width") && imgContent.contains("height")) {
                    // Integer.parseInt throws NumberFormatException for a missing (null) value as
                    // well as for bad text, so any bad size keeps the 1 by 1 default.
                    Map<String, String> params = CRequest.URLRequest(item.getContent());

                    String wStr = params.get("width");
                    String hStr = params.get("height");

                    try {
                        int parsedWidth = Integer.parseInt(wStr);
                        int parsedHeight = Integer.parseInt(hStr);
                        if (parsedWidth > 0 && parsedHeight > 0) {
                            imgWidth = parsedWidth;
                            imgHeight = parsedHeight;
                        }
                    } catch (NumberFormatException e) {
                        // 宽高无法解析时使用默认宽高
                    }
                }

                // The image is always 120dp wide, and the height keeps the parsed ratio. For
                // example, at 360 px wide an 800 by 600 image gives 360 * 600 / 800 = 270 px. The
                // 1 by 1 default gives a square and never divides by zero.
                int width = ClipboardUtils.dip2px(this.activity, 120f);
                int height = width * imgHeight / imgWidth;

                // 设置布局参数
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

                if (!finalBierenfaqi1) {
                    loadSizedImage(holder.receiveContentImage, imgContent, lp);
                } else {
                    loadSizedImage(holder.sendContentImage, imgContent, lp);
                }

                break;


            case 3: // 礼物消息
                // The gift image is looked up locally first by loadGiftImage; the prefix matters
                // only if it falls back to a network load.
                String content = "https://jdx.jianduixiang.com" + item.getContent();
                if (!finalBierenfaqi1) { // 接收方
                    loadGiftImage(content, holder.receiveContentGift);
                    holder.receiveContentGift.setVisibility(View.VISIBLE);
                } else { // 发送方
                    loadGiftImage(content, holder.sendContentGift);
                    // The colour span covers characters 9 to 15 of this fixed text, so changing
                    // the text needs new indices.
                    SpannableString str = new SpannableString("收到一份礼物,查看'我的收益'");
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4d75")),
                            9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.sendGiftText.setText(str);
                    holder.sendContentGift.setVisibility(View.VISIBLE);
                    holder.sendGiftText.setVisibility(View.VISIBLE);
                }
                break;

            case 4: // 语音消息
                LogUtil.logDebug("fuwu", "item.getContent()=" + item.getContent());
                if (!finalBierenfaqi1) { // 接收方
                    holder.receiveVoiceContainer.setVisibility(View.VISIBLE);
                    bindVoiceLength(item, holder.receiveVoiceLength);
                } else { // 发送方
                    holder.sendVoiceContainer.setVisibility(View.VISIBLE);
                    // The unplayed dot appears only on the other party's voice clips with to_phone
                    // equal to 1; onItemClick clears it.
                    if (item.getTo_phone() == 1) {
                        holder.sendVoicePoint.setVisibility(View.VISIBLE);
                    } else {
                        holder.sendVoicePoint.setVisibility(View.GONE);
                    }
                    bindVoiceLength(item, holder.sendVoiceLength);
                }
                break;

            case 5: // 表情消息
                if (!finalBierenfaqi1) { // 接收方
                    holder.receiveContentGif.setVisibility(View.VISIBLE);
                    // The content is used as a drawable name; getIdentifier returns 0 when no
                    // drawable has that name.
                    int emojiId = activity.getResources().getIdentifier(
                            "" + item.getContent(), "drawable", activity.getPackageName());
                    holder.receiveContentGif.setImageResource(emojiId);
                } else { // 发送方
                    holder.sendContentGif.setVisibility(View.VISIBLE);
                    int emojiId = activity.getResources().getIdentifier(
                            "" + item.getContent(), "drawable", activity.getPackageName());
                    holder.sendContentGif.setImageResource(emojiId);
                }
                break;

            case 6: // 石头剪刀布游戏
                // The no-argument Handler binds to the calling thread's Looper, here the UI
                // thread. The delayed message swaps the animation for the result image, and it
                // returns early when ChatBoardActivity.isChatVisible is false.
                Handler handlerRps = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        item.setGame(0);
                        // 获取游戏结果图片ID
                        //1=石头,2=剪刀,3=布
                        int gameImageId = getRpsResource(item);
                        if (!ChatBoardActivity.isChatVisible) {
                            return;
                        }
                        switch (msg.what) {
                            case 1: // 接收方结果
                                holder.receiveCaiquan.setImageResource(gameImageId);
                                break;
                            case 2: // 发送方结果
                                holder.sendCaiquan.setImageResource(gameImageId);
                                break;
                        }
                    }
                };

                if (item.getGame() == 1) { // 播放游戏动画
                    // The flag is cleared before the delay, so a rebind during the animation shows
                    // the result image at once instead of replaying it.
                    item.setGame(0);
                    if (!finalBierenfaqi1) { // 接收方
                        holder.receiveCaiquan.setVisibility(View.VISIBLE);
                        holder.receiveCaiquan.setImageResource(R.drawable.caiquan);
                        // After 1900 ms, what=1 updates the receive-side view and what=2 updates
                        // the send-side view.
                        handlerRps.sendEmptyMessageDelayed(1, 1900);
                    } else { // 发送方
                        holder.sendCaiquan.setVisibility(View.VISIBLE);
                        holder.sendCaiquan.setImageResource(R.drawable.caiquan);
                        handlerRps.sendEmptyMessageDelayed(2, 1900);
                    }
                } else { // 直接显示游戏结果
                    // 获取游戏结果图片ID
                    //1=石头,2=剪刀,3=布
                    int gameImageId = getRpsResource(item);
                    if (!finalBierenfaqi1) { // 接收方
                        holder.receiveCaiquan.setVisibility(View.VISIBLE);
                        holder.receiveCaiquan.setImageResource(gameImageId);
                    } else { // 发送方
                        holder.sendCaiquan.setVisibility(View.VISIBLE);
                        holder.sendCaiquan.setImageResource(gameImageId);
                    }
                }

                break;
                case 7: // 骰子游戏
                    // Same pattern as type 6 with an 800 ms delay. Here the game flag is cleared
                    // only when the message arrives, so a rebind before then starts the animation
                    // again.
                    Handler handlerDice = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            item.setGame(0);
                            // 获取骰子结果图片ID
                            int gameImageId = getDiceResource(item);
                            if (!ChatBoardActivity.isChatVisible) {
                                return;
                            }

                            switch (msg.what) {
                                case 1: // 接收方结果
                                    holder.receiveContentInteract.setImageResource(gameImageId);
                                    break;
                                case 2: // 发送方结果
                                    holder.sendContentInteract.setImageResource(gameImageId);
                                    break;
                            }
                        }
                    };

                    if (item.getGame() == 1) { // 播放游戏动画
                        if (!finalBierenfaqi1) { // 接收方
                            holder.receiveContentInteract.setVisibility(View.VISIBLE);
                            holder.receiveContentInteract.setImageResource(R.drawable.yaoshaizi);
                            handlerDice.sendEmptyMessageDelayed(1, 800L);
                        } else { // 发送方
                            holder.sendContentInteract.setVisibility(View.VISIBLE);
                            holder.sendContentInteract.setImageResource(R.drawable.yaoshaizi);
                            handlerDice.sendEmptyMessageDelayed(2, 800L);
                        }
                    } else { // 直接显示游戏结果
                        // 获取骰子结果图片ID
                        int gameImageId = getDiceResource(item);
                        if (!finalBierenfaqi1) { // 接收方
                            holder.receiveContentInteract.setVisibility(View.VISIBLE);
                            holder.receiveContentInteract.setImageResource(gameImageId);
                        } else { // 发送方
                            holder.sendContentInteract.setVisibility(View.VISIBLE);
                            holder.sendContentInteract.setImageResource(gameImageId);
                        }
                    }
                    break;
            }
        }

        /**
         * Maps content "1" to "6" to a die face; any other content falls back to face 1.
         */
        private int getDiceResource(ChatMessage item) {
            int gameImageId = R.drawable.yaoshaizi1;
            switch (item.getContent()) {
                case "1":
                    gameImageId = R.drawable.yaoshaizi1;
                    break;
                case "2":
                    gameImageId = R.drawable.yaoshaizi2;
                    break;
                case "3":
                    gameImageId = R.drawable.yaoshaizi3;
                    break;
                case "4":
                    gameImageId = R.drawable.yaoshaizi4;
                    break;
                case "5":
                    gameImageId = R.drawable.yaoshaizi5;
                    break;
                case "6":
                    gameImageId = R.drawable.yaoshaizi6;
                    break;
            }
            return gameImageId;
        }

        /**
         * Maps "1", "2" and "3" to the three result images; any other content returns 0, meaning
         * no image.
         */
        private int getRpsResource(ChatMessage item){
            int gameImageId=0;
            switch (item.getContent()) {
                case "1":
                    gameImageId = R.drawable.caiquan_shitou;
                    break;
                case "2":
                    gameImageId = R.drawable.caiquan_jiandao;
                    break;
                case "3":
                    gameImageId = R.drawable.caiquan_bu;
                    break;
            }
            return gameImageId;
        }

        /**
         * The date appears on the last message and on any message where TimeUtil.isGapOver5Minutes
         * reports a gap to the message at the next index. The text is set either way, and addtime
         * must parse as a long.
         */
        private void bindDateHeader(BoardViewHolder holder, ChatMessage item, int position) {
            // 设置日期头部显示逻辑
            if (position == messages.size() - 1) {
                holder.dateText.setVisibility(View.VISIBLE);
            } else {
                ChatMessage messageOta = messages.get(position + 1);
                if (TimeUtil.isGapOver5Minutes(item, messageOta)) {
                    holder.dateText.setVisibility(View.VISIBLE);
                } else {
                    holder.dateText.setVisibility(View.GONE);
                }
            }

            // 格式化并设置日期文本
            holder.dateText.setText(TimeUtil.formatRelativeTime(Long.valueOf(item.getAddtime())));
        }

        @Override
        public int getItemCount() {
            // Example: 10 messages, footerCount 0, headerCount 1 gives 11 rows.
            return messages.size() + footerCount + headerCount;
        }

        @Override
        public int getItemViewType(int postion) {
            // Row 0 gets TYPE_FOOTER while headerCount is 1; the last row gets TYPE_HEADER only
            // when footerCount is non-zero.
            if (postion == 0 && headerCount == 1) {
                return TYPE_FOOTER;
            }

            if ((postion + 1) == getItemCount() && footerCount != 0) {
                return TYPE_HEADER;
            }

            return TYPE_BOARD;
        }

        /**
         * The URL is stored as the view's tag, and a view already tagged with the same URL is
         * skipped. This avoids reloading the same avatar when rows rebind; a null URL shows the
         * launcher icon.
         */
        public void loadAvatar(ShapeableImageView avatarView, String avatarUrl) {
            if (avatarUrl == null) {
                avatarView.setImageResource(R.mipmap.ic_launcher);
                return;
            }

            String currentTag = (String) avatarView.getTag();
            if (currentTag != null && currentTag.equals(avatarUrl)) {
                return;
            }

            // The tag is set before the load starts, so a second bind with the same URL during
            // loading also returns early.
            avatarView.setTag(avatarUrl);
            ImageLoader.getInstance().displayImage(avatarUrl,
                    avatarView,
                    MyApplication.getInstance().displayImageOptions);
        }

        /**
         * Builds a menu only for type 1 messages, so only the copy entry is shown. The dialog is
         * 4/5 of the display width; for example, 1080 px gives 1080 / 5 * 4 = 864 px, with the
         * division done first.
         */
        public void showMessageMenu(ChatMessage message) {

            if (message.getType() == 1) {
                menuDialog = new Dialog(this.activity, R.style.CustomDialog);
                Window window = menuDialog.getWindow();
                window.setContentView(R.layout.dialog_selete);
                window.findViewById(R.id.item2).setVisibility(View.GONE);
                window.findViewById(R.id.item3).setVisibility(View.GONE);
                WindowManager m = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams p = menuDialog.getWindow().getAttributes();
                p.width = m.getDefaultDisplay().getWidth() / 5 * 4;
                menuDialog.getWindow().setAttributes(p);

                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Every entry dismisses the dialog, and only item1 copies the message text
                        // and shows a toast.
                        menuDialog.dismiss();
                        int id = v.getId();
                        if (id == R.id.item1) {
                            ClipboardUtils.copyText(message.getContent(), ChatListRecyclerAdapter.this.activity);
                            ToastUtils.showToast(ChatListRecyclerAdapter.this.activity, "复制成功");
                        }
                    }
                };
                TextView tv = (TextView) window.findViewById(R.id.item1);

                switch (message.getType()) {
                    case 1:
                        tv.setOnClickListener(listener);
                        tv.setText("复制");
                        tv.setVisibility(View.VISIBLE);

                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        tv.setVisibility(View.GONE);
                        break;

                }


                TextView tv2 = (TextView) window.findViewById(R.id.item2);
                tv2.setOnClickListener(listener);
                tv2.setText("转发");

                TextView tv3 = (TextView) window.findViewById(R.id.item3);
                tv3.setOnClickListener(listener);
                tv3.setText("删除");

                // item4 only dismisses the menu, since the shared listener acts on item1 alone.
                View tv4 = window.findViewById(R.id.item4);
                tv4.setOnClickListener(listener);
                menuDialog.setCancelable(true);
                menuDialog.setCanceledOnTouchOutside(true);
                menuDialog.show();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
            // The FooterViewHolder at row 0 is not bound here, so it shows its layout as inflated.
            if (recyclerHolder instanceof HeaderViewHolder) {
                bindHeader((HeaderViewHolder) recyclerHolder);
            } else if (recyclerHolder instanceof BoardViewHolder) {
                // Subtracting headerCount turns row 1 into message index 0.
                bindItem((BoardViewHolder) recyclerHolder, position - headerCount);
            } else if (recyclerHolder instanceof FooterViewHolder) {
                // 页脚不做绑定
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // These are the only three types getItemViewType returns, so the null at the end is
            // reached only for other values.
            if (type == TYPE_HEADER) {
                return new HeaderViewHolder(
                        inflater.inflate(R.layout.item_chat_header, parent, false));

            } else if (type == TYPE_BOARD) {
                return new BoardViewHolder(
                        inflater.inflate(R.layout.item_chat_board, parent, false));

            } else if (type == TYPE_FOOTER) {
                return new FooterViewHolder(
                        inflater.inflate(R.layout.item_chat_footer, parent, false));
            }

            return null;
        }

        /**
         * Looks up a local mipmap named "gift" plus the extracted id, so "/g/12.png" looks for
         * gift12. If none exists it loads the URL with Glide and a placeholder. When no id can be
         * extracted, nothing is loaded into the view.
         */
        public void loadGiftImage(String imageurl, ImageView view2) {
            // 提取图片ID
            String imageId = extractImageId(imageurl);
            if (!TextUtil.isEmpty(imageId)) {
                // getMipmapId returns 0 when no resource has that name, which is what triggers the
                // network load.
                int resId = getMipmapId(activity,"gift" + imageId);

                if (resId != 0) {
                    view2.setImageResource(resId);
                } else {
                    // 本地没有对应资源时加载网络图片
                    RequestBuilder<Drawable> request = Glide.with(activity).load(imageurl);

                    // 链式调用后续方法
                    request.placeholder(R.mipmap.dasdasd).into(view2);
                }
            }
        }

        /**
         * Order matters here. hideAllViews must run first so reused rows start hidden.
         * bindBubbleSide must run before bindMoqi and bindContentByType, because it returns the
         * side flag and sets toUid for their click handlers.
         */
        public void bindItem(BoardViewHolder holder, int position) {
            // 获取当前消息
            ChatMessage item = messages.get(position);
            LogUtil.logDebug("sendchatmessage","item="+item.toString());
            int type = item.getType();

            // 隐藏所有内容视图（初始化状态）
            hideAllViews(holder);

            // 绑定日期时间头部
            bindDateHeader(holder, item, position);

            // 绑定消息气泡位置（左侧或右侧）
            boolean finalBierenfaqi1=bindBubbleSide(holder, item, position);

            //绑定默契问答和发起
            bindMoqi(holder,item,type,finalBierenfaqi1);

            // 根据消息类型绑定内容
            bindContentByType(holder,item,type,finalBierenfaqi1);

            // 绑定各种事件监听器
            bindListeners(holder, item);

            // For svip users the cover is always hidden. For other users, is_contacts equal to "1"
            // hides the send-side bubble behind the cover; on own messages the whole send side is
            // already gone.
            String is_contacts = item.getIs_contacts();
            if(UserInfoHelper.getCurrentUser(activity).getResources().getIs_svip().equals("1")){
                holder.sendContentCover.setVisibility(View.GONE);
                holder.sendContent.setVisibility(View.VISIBLE);
            }else{
                if(is_contacts.equals("1")){
                    holder.sendContentCover.setVisibility(View.VISIBLE);
                    holder.sendContent.setVisibility(View.GONE);
                }else{
                    holder.sendContentCover.setVisibility(View.GONE);
                    holder.sendContent.setVisibility(View.VISIBLE);
                }

            }

        }


        /**
         * Only the first argument is stored. Changing the count does not notify the RecyclerView,
         * so a notify call must follow for the extra row to appear or go away.
         */
        public void setFooterCount(int coun, int header) {
            this.footerCount = coun;
        }

        /**
         * Looks up every view of a message row once; binding then toggles visibility instead of
         * inflating per message type.
         */
        class BoardViewHolder extends RecyclerView.ViewHolder {
            TextView dateText;
            LinearLayout sendContentLayout;
            ShapeableImageView sendAvatar;
            EmojiconTextView sendContentText;
            ImageView sendContentImage;
            ImageView receiveContentGift;
            ImageView sendContentGift;
            LinearLayout sendVoiceContainer;
            LinearLayout receiveContentLayout;
            ShapeableImageView receiveAvatar;
            EmojiconTextView receiveContentText;
            ImageView receiveContentImage;
            LinearLayout receiveVoiceContainer;
            LinearLayout receiveContent;
            LinearLayout sendContent;
            View sendContentCover;
            ImageView receiveVoiceAnim;
            ImageView sendVoiceAnim;
            TextView sendVoiceLength;
            TextView receiveVoiceLength;
            TextView sendGiftText;
            GifImageView sendContentInteract;
            GifImageView receiveContentInteract;
            GifImageView receiveCaiquan;
            GifImageView sendCaiquan;
            View sendVoicePoint;
            GifImageView receiveContentGif;
            GifImageView sendContentGif;
            LinearLayout chongfaLayout;
            // 绣球gif
            GifImageView xiuqiuGif;
            // 默契问答
            View moqiCard;
            ImageView moqiBackground;
            ImageView initiatorAvatar;
            TextView moqiTitleText;
            LinearLayout option1Layout;
            TextView option1Text;
            ImageView option12Image;
            ImageView option11Image;
            LinearLayout option2Layout;
            TextView option2Text;
            ImageView option22Image;
            ImageView option21Image;
            public BoardViewHolder(View view) {
                super(view);
                sendContentGif = (GifImageView) view.findViewById(R.id.iv_chat_send_content_gif);
                receiveContentGif = (GifImageView) view.findViewById(R.id.iv_chat_receive_content_gif);
                chongfaLayout = (LinearLayout) view.findViewById(R.id.ll_chongfa);
                sendVoicePoint = view.findViewById(R.id.tv_chat_send_content_voice_point);
                dateText = (TextView) view.findViewById(R.id.tv_msg_chat_date);
                sendVoiceLength = (TextView) view.findViewById(R.id.tv_chat_send_content_voice_length);
                receiveVoiceLength = (TextView) view.findViewById(R.id.tv_chat_receive_content_voice_length);
                sendContentLayout = (LinearLayout) view.findViewById(R.id.chat_send_content_layout);
                sendAvatar = (ShapeableImageView) view.findViewById(R.id.iv_chat_send_avatar);
                sendContentText = (EmojiconTextView) view.findViewById(R.id.tv_chat_send_content_text);
                sendContentImage = (ImageView) view.findViewById(R.id.iv_chat_send_content_image);
                receiveContentGift = (ImageView) view.findViewById(R.id.iv_chat_receive_content_gift);
                sendContentGift = (ImageView) view.findViewById(R.id.iv_chat_send_content_gift);
                sendVoiceContainer = (LinearLayout) view.findViewById(R.id.ll_chat_send_content_voice_container);
                receiveContentLayout = (LinearLayout) view.findViewById(R.id.chat_receive_content_layout);
                receiveAvatar = (ShapeableImageView) view.findViewById(R.id.iv_chat_receive_avatar);
                receiveContentText = (EmojiconTextView) view.findViewById(R.id.tv_chat_receive_content_text);
                receiveContentImage = (ImageView) view.findViewById(R.id.iv_chat_receive_content_image);
                receiveVoiceContainer = (LinearLayout) view.findViewById(R.id.ll_chat_receive_content_voice_container);
                receiveContent = (LinearLayout) view.findViewById(R.id.ll_chat_receive_content);
                sendContent = (LinearLayout) view.findViewById(R.id.ll_chat_send_content);
                //覆盖层,非超级会员时遮挡联系方式消息
                sendContentCover= (View) view.findViewById(R.id.ll_chat_send_content_fugai);
                receiveVoiceAnim = (ImageView) view.findViewById(R.id.tv_chat_receive_content_voice_anim);
                sendVoiceAnim = (ImageView) view.findViewById(R.id.tv_chat_send_content_voice_anim);
                sendGiftText = (TextView) view.findViewById(R.id.tv_chat_send_content_gift);
                sendContentInteract = (GifImageView) view.findViewById(R.id.iv_chat_send_content_hudong);
                receiveContentInteract = (GifImageView) view.findViewById(R.id.iv_chat_receive_content_hudong);
                receiveCaiquan = (GifImageView) view.findViewById(R.id.iv_chat_receive_content_caiquan);
                sendCaiquan = (GifImageView) view.findViewById(R.id.iv_chat_send_content_caiquan);
                // 绣球gif
                xiuqiuGif = (GifImageView) view.findViewById(R.id.gif_xiuqiu);

                // 默契问答
                moqiCard = (View) view.findViewById(R.id.cl_moqi);
                moqiBackground = (ImageView) view.findViewById(R.id.moqibeijing);
                initiatorAvatar = (ImageView) view.findViewById(R.id.iv_faqizhe);
                moqiTitleText = (TextView) view.findViewById(R.id.tv_title);
                option1Layout = (LinearLayout) view.findViewById(R.id.ll_option1);
                option1Text = (TextView) view.findViewById(R.id.tv_option1);
                option12Image = (ImageView) view.findViewById(R.id.iv_option12);
                option11Image = (ImageView) view.findViewById(R.id.iv_option11);
                option2Layout = (LinearLayout) view.findViewById(R.id.ll_option2);
                option2Text = (TextView) view.findViewById(R.id.tv_option2);
                option22Image = (ImageView) view.findViewById(R.id.iv_option22);
                option21Image = (ImageView) view.findViewById(R.id.iv_option21);

            }



        }

        /**
         * Holds the tip text filled by bindHeader; it is used for the last row when footerCount is
         * non-zero.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView tipText;

            public HeaderViewHolder(View view) {
                super(view);
                tipText = (TextView) view.findViewById(R.id.tv_tip);
            }
        }

        /**
         * Holds the text view that bindFooter fills; it is used for row 0.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            TextView liixanText;

            public FooterViewHolder(View view) {
                super(view);
                liixanText = (TextView) view.findViewById(R.id.tv_liixan);
            }
        }
    }
