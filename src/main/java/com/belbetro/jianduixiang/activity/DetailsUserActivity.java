/*
 * Shows one dating profile, chosen by the rid intent extra, and handles every action a viewer can
 * take on it. onCreate starts requestResource, whose callback parses the reply with Gson into the
 * shared details field; bindUserDetails then fills the header, the photo and video tabs, the
 * profile tags, the partner requirements and the contact section. Several network callbacks, and
 * the share image load, post a code to messageHandler, which then opens chat or the map, shows
 * membership dialogs, reveals the contact, appends a page of topics or sends the WeChat share.
 * Paging repeats the same request with page raised and only appends topics. EventBus tags trigger
 * full reloads or bring back the see-limit dialog.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.PhotoAdapter;
import com.belbetro.jianduixiang.adapter.TopicAdapter;
import com.belbetro.jianduixiang.adapter.VideoAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.FaQiLiaoTian;
import com.belbetro.jianduixiang.entity.Friends;
import com.belbetro.jianduixiang.entity.HuaTi;
import com.belbetro.jianduixiang.entity.MeiPoBean;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.util.AppManager;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.ImageCompressor;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.ScreenUtil;
import com.belbetro.jianduixiang.util.ScreenUtil2;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.StringUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.LineBreakLayout;
import com.belbetro.jianduixiang.view.MutilRadioGroup;
import com.belbetro.jianduixiang.view.MyDetialsScrollView;
import com.belbetro.jianduixiang.view.MyGridView;
import com.belbetro.jianduixiang.view.XCRoundRectImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * onCreate uses injected views such as topicRecycler and scrollView straight after super.onCreate,
 * so they must already be bound by then. The activity is also the click listener for the back
 * button and the scroll listener for the custom scroll view.
 */
@ContentView(R.layout.activity_user_details)
public class DetailsUserActivity extends BaseActivity implements View.OnClickListener, MyDetialsScrollView.ScrollViewListener {
    /**
     * Stays empty when the intent has no rid extra; onCreate then skips the first load and adds
     * nothing to shareUrl.
     */
    String rid = "";  //默认值
    /**
     * Null until the first successful reply, then replaced by every reply, paging replies
     * included; most handlers below read it without a null check, so they rely on that first load
     * having completed.
     */
    private UserDetailsBean details;
    private Dialog loadingDialog;
    /**
     * onCreate appends rid to this base once, and the result becomes the link in the WeChat share.
     */
    String shareUrl = "https://www.dating.example/api.php/Global/resourcesShare/rid/";
    /**
     * bindUserDetails sets this to true when the profile's uid equals the signed-in user's uid,
     * and nothing sets it back to false; it switches the action areas and is passed to the topic
     * and video adapters.
     */
    boolean isSelf = false;
    @ViewInject(R.id.ib_back1)
    private ImageButton backButton2;
    @ViewInject(R.id.titlevg)
    private LinearLayout titleBar; //标题
    @ViewInject(R.id.im_header)
    private ImageView headerImage;
    @ViewInject(R.id.tv_juli)
    private TextView distanceText;
    @ViewInject(R.id.tv_juzhu)
    private TextView residenceText;
    @ViewInject(R.id.iv_shipin)
    private ImageView videoIcon;
    @ViewInject(R.id.iv_shiming)
    private ImageView verifyIcon;
    @ViewInject(R.id.tv_more)
    private TextView moreText;
    @ViewInject(R.id.tv_recommendation)
    private TextView recommendationText; //标语
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    private PopupWindow popupWindow;
    /**
     * A pre-draw listener in onCreate uses this flag so it records the right bar button's height
     * only on the first frame; showSharePopup later uses buttonTopOffset for the popup's vertical
     * position.
     */
    private boolean measured = false;
    private int buttonTopOffset = 0;
    @ViewInject(R.id.bar_right_button)
    private LinearLayout rightBarButton;
    @ViewInject(R.id.ll_tadeziliao)
    private LineBreakLayout profileTagsLayout;
    @ViewInject(R.id.ll_user_life)
    private LinearLayout lifeLayout; //生活
    @ViewInject(R.id.ll_user_life_content)
    private LineBreakLayout lifeContentLayout;
    @ViewInject(R.id.ll_lixianfangshi)
    private LinearLayout offlineLayout;
    @ViewInject(R.id.ll_xianshilixian)
    private LinearLayout offlineVisibleLayout;
    @ViewInject(R.id.tv_lixianfangshi)
    private TextView offlineText;
    @ViewInject(R.id.detial_recyclerview)
    private RecyclerView topicRecycler;
    @ViewInject(R.id.ll_user_hope)
    private LinearLayout hopeLayout;
    @ViewInject(R.id.ll_user_hope_content)
    private LineBreakLayout hopeContentLayout;
    @ViewInject(R.id.detial_mutilradiogroup)
    private MutilRadioGroup tabGroup;
    @ViewInject(R.id.tpsp_gengduo)
    private LinearLayout moreLayout;
    @ViewInject(R.id.myscrollview)
    private MyDetialsScrollView scrollView;
    @ViewInject(R.id.tv_lianxifangshi)
    private TextView contactText;
    @ViewInject(R.id.ll_otherhandlearea)
    private LinearLayout otherActionArea;
    @ViewInject(R.id.ll_myhandlearea)
    private LinearLayout myActionArea;
    @ViewInject(R.id.tv_chaoji)
    private TextView superTag;
    private TopicAdapter topicAdapter;
    @ViewInject(R.id.ll_user_huati)
    private LinearLayout topicLayout;
    @ViewInject(R.id.cb_line1)
    private View photoLine;
    @ViewInject(R.id.cb_line2)
    private View videoLine;
    @ViewInject(R.id.ll_noshipin)
    private LinearLayout noVideoLayout;
    @ViewInject(R.id.id_gallery_tupian)
    private MyGridView photoGrid;
    @ViewInject(R.id.tp_num)
    private TextView photoCountText;
    @ViewInject(R.id.id_gallery_shipin)
    private MyGridView videoGrid;
    @ViewInject(R.id.sp_num)
    private TextView videoCountText;
    VideoAdapter videoAdapter;
    PhotoAdapter photoAdapter;
    @ViewInject(R.id.zaixian)
    private ImageView onlineIcon;  //在线
    @ViewInject(R.id.iv_chaoji)
    private ImageView superIcon;
    @ViewInject(R.id.iv_collect)
    private ImageView collectIcon;
    @ViewInject(R.id.iv_head)
    private XCRoundRectImageView headImage;
    @ViewInject(R.id.iv_vipdengji)
    private ImageView vipIcon; //会员等级
    @ViewInject(R.id.ll_user_require_content)
    private TextView requireText; //期望
    @ViewInject(R.id.textView2)
    private TextView likeText;
    LinearLayoutManager layoutManager;
    private Dialog shareDialog;
    /**
     * Tracks which tab is active, photos (true) or videos (false), so the shared expand button and
     * moreLayout act on the matching grid.
     */
    boolean showingPhotos = true;
    /**
     * Set to true by showUserInfoHeader when the VIP level is not zero, and never reset; openChat
     * sends it to the chat screen as "1" or "0".
     */
    boolean isVip = false;
    /**
     * Copy of see_ok from the latest full load; "1" means the see-limit dialog is shown, both
     * after the load and when the quit-detail event arrives.
     */
    String seeOk = "0";
    /**
     * Sent with every resources_view request; only onMoreClick raises it, so a reload through
     * loadDetails reuses whatever page was reached last.
     */
    int page = 1;
    /**
     * Codes for messageHandler; the handler also takes the literal codes 1 (topics page), 6 (share
     * bitmap ready), 100001 (show contact), 100002 (daily limit) and 100003 (offline privilege
     * needed).
     */
    private final int MSG_CHAT = 8200;
    private final int MSG_MAP = 8201;
    private final int MSG_VIP = 8208;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posting here moves follow-up work from network and image callbacks onto the UI
     * thread.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            DialogUtil dialogUtil = new DialogUtil(DetailsUserActivity.this);
            if (msg.what == 8200) {
                openChat();
            } else if (msg.what == MSG_VIP) {
                // Two-button dialog; button id 2 leads to the service page with type "6", and any
                // other id just closes it.
                dialogUtil.showDialog(2, "", "取消", "了解", null, getResources().getString(R.string.nosvip), new DialogUtil.DialogClickListener() {
                    @Override
                    public void onDialogClick(int id) {
                        if (id == 2) {
                            openSixServicePage();
                        }
                    }
                });
            } else if (msg.what == MSG_MAP) {
                // Opened only after yanzheng_vip answers "1"; the coordinates come from the
                // profile's userinfo and are passed to the map screen as doubles.
                Intent intent = new Intent(DetailsUserActivity.this, ChatLocationMapActivity.class);
                intent.putExtra("lat", Double.valueOf(details.getUserinfo().getLat()));
                intent.putExtra("lng", Double.valueOf(details.getUserinfo().getLng()));
                startActivity(intent);
            } else if (msg.what == 1) {
                // Code 1 follows every successful resources_view reply. The page's topics are
                // appended to topicList, and previousTopicCount keeps the size from before the
                // append.
                ArrayList<HuaTi> listData = details.getHuati();
                LogUtil.debug("xiangqinghuati", "listData=" + (listData == null ? 0 : listData.size()));
                if (listData != null && listData.size() > 0) {
                    previousTopicCount = topicList.size();
                    topicList.addAll(details.getHuati());
                }
                // A page with fewer than 3 topics counts as the last one; onMoreClick compares the
                // button text with this exact string to stop paging. A null list leaves the text
                // as it is.
                if (listData != null && listData.size() < 3) {
                    moreText.setText("没有更多啦");
                }
                // The adapter is created once, on the first non-empty list, and later pages only
                // notify it because it holds the same topicList instance. An empty list after a
                // full load hides the whole topic section.
                if (topicList.size() > 0) {
                    if (topicAdapter != null && topicAdapter instanceof TopicAdapter) {
                        topicAdapter.notifyDataSetChanged();
                    } else {
                        LogUtil.debug("xiangqinghuati", "listData1.getC_id()=" + topicList.toString());
                        topicAdapter = new TopicAdapter(DetailsUserActivity.this, topicList, isSelf);
                        topicRecycler.setAdapter(topicAdapter);
                    }
                } else {
                    topicLayout.setVisibility(View.GONE);
                }

            } else if (msg.what == 100003) {
                dialogUtil.showDialog(2, "", "取消", "开通", null, "需要离线特权噢", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onDialogClick(int id) {
                        if (id == 2) {
                            openOfflinePrivilege();
                        }
                    }
                });
            } else if (msg.what == 100001) {
                // Shown after look_Offline answers "1": the prompt is hidden and the contact value
                // is shown with a tappable copy suffix.
                String contactMethod = details.getUserinfo().getExpand6();
                offlineText.setVisibility(View.GONE);
                offlineVisibleLayout.setVisibility(View.VISIBLE);
                contactText.setText(buildCopyableSpan(contactMethod));
                // Without LinkMovementMethod the TextView would not send taps to the
                // ClickableSpan, and the copy action would never run.
                contactText.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (msg.what == 100002) {
                // Single-button notice; its listener is empty, so the dialog only closes.
                dialogUtil.showDialog(1, "", null, "确定", null, "您今日的次数已用完，请改日再来", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onDialogClick(int id) {

                    }
                });
            } else if (msg.what == 6) {
                // Code 6 carries the bitmap loaded by shareToWeChat. The title is the
                // recommendation text, and the description lists age, sex and city on separate
                // lines.
                Bitmap bitmap1 = (Bitmap) msg.obj;
                String title = details.getRecommendation();
                String description;
                if (details != null) {
                    String age = String.format(getString(R.string.share_age), details.getAge());
                    String sex = String.format(getString(R.string.share_sex), details.getSex());
                    String city = String.format(getString(R.string.share_city), details.getCity());
                    description = age + "\n" + sex + "\n" + city;
                } else {
                    description = title;
                }
                WXWebpageObject localWebpageObject = new WXWebpageObject();
                localWebpageObject.webpageUrl = shareUrl;
                WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWebpageObject);
                localWXMediaMessage.title = title;
                localWXMediaMessage.description = description;
                // WeChat gets a 200×200 filtered copy as the thumbnail, not the full loaded
                // bitmap; only that scaled copy is recycled here.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap1, 200, 200, true);
                localWXMediaMessage.setThumbImage(thumbBmp);
                thumbBmp.recycle();
                SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                // Prefixing "webpage" to the current millis gives each request its own transaction
                // string.
                localReq.transaction = buildWeChatTransaction("webpage");
                localReq.message = localWXMediaMessage;
                // shareToWeChat stores the scene just before loading the image: 0 sends to a chat
                // session, any other value to the timeline.
                localReq.scene = shareScene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                MyApplication.wxApi.sendReq(localReq);
            }
        }
    };


    /**
     * Builds the top-right menu once in onCreate; showSharePopup reuses this instance, so it must
     * exist before the share button can be tapped.
     */
    private void initPopupWindow() {
        this.popupWindow = new PopupWindow(this);
        int width = ScreenUtil.getScreenWidth(this);
        // The width is a quarter of the screen width, for example 1080 px gives 270 px; the height
        // wraps the inflated menu.
        this.popupWindow.setWidth(width / 4);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOutsideTouchable(true);
        // A background drawable, here fully transparent, is set together with outside-touchable so
        // that a tap outside the popup dismisses it.
        ColorDrawable background = new ColorDrawable(0x00000000);
        this.popupWindow.setBackgroundDrawable(background);
        this.popupWindow.setAnimationStyle(R.style.AnimationPreview);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_top, null);
        bindPopupListeners(view);
        popupWindow.setContentView(view);
    }


    /**
     * Wires the three menu rows: block (with confirmation), report, and share. Each row also
     * closes the popup after acting.
     */
    private void bindPopupListeners(View contentView) {
        LinearLayout layoutEmpty = (LinearLayout) contentView.findViewById(R.id.lin_car_empty);
        LinearLayout layoutHalf = (LinearLayout) contentView.findViewById(R.id.lin_car_half);
        LinearLayout layoutRest = (LinearLayout) contentView.findViewById(R.id.lin_car_rest);
        layoutEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlacklistDialog();
                popupWindow.dismiss();
            }
        });
        layoutHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReport();
                popupWindow.dismiss();
            }
        });
        layoutRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog opens only when WeChat is installed; otherwise a toast explains
                // why and the popup closes.
                if (!isWeixinInstalled()) {
                    ToastUtil.showToast(DetailsUserActivity.this, "检测到您尚未安装微信，请确认后再试");
                    popupWindow.dismiss();
                    return;
                }
                showShareDialog();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Splits comma-separated text into label strings for LineBreakLayout. String.split drops
     * trailing empty parts, so "a,b," gives [a, b], while ",a" keeps a leading empty label.
     */
    private ArrayList<String> splitLabels(String content) {
        String[] split = content.split(",");
        ArrayList<String> tags = new ArrayList<>();
        for (int r = 0; r < split.length; r++) {
            tags.add(split[r]);
        }
        return tags;
    }

    /**
     * A "fresh_collect" event reloads the whole profile so the like icon and its text follow the
     * new collection state.
     */
    @Subscriber(tag = "fresh_collect")
    private void onCollectRefresh(String msg) {
        loadDetails(this.rid, false);
    }

    /**
     * Appends the current time in millis to the prefix, for example "webpage1700000000000"; a null
     * prefix yields only the millis.
     */
    private String buildWeChatTransaction(String s) {
        if (s == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return s + System.currentTimeMillis();
    }

    /**
     * Sends collection_add for this rid. On success it stores the profile's default image under
     * the key "<own uid>love" and reloads, which flips the like button to its "取消喜欢" state.
     */
    private void addCollection() {
        final Dialog dialog = DialogUtil.createLoadingDialog(DetailsUserActivity.this, null, false);
        RequestParams params = new RequestParams();
        params.add("rid", rid);
        params.add("ucode", getUcode2());
        new HttpRequest(DetailsUserActivity.this, "https://www.dating.example/api.php/Resources/collection_add", params,
                false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // The loading dialog is closed first, so it closes whether the request succeeds or
                // fails.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (msg.what == 0) {
                    // 收藏成功
                    ToastUtil.showToast(DetailsUserActivity.this, "好感已发出，期待ta回复吧");
                    SpUtil.putString(DetailsUserActivity.this, getUser2().getUid() + "love", details.getDefault_img());
                    loadDetails(rid, false); //刷新取消喜欢的文字
                }
            }
        });
    }

    /**
     * Click handler for the view bound by this id; it starts the contact-access check in
     * lookOffline.
     */
    @Event(2131297677)
    private void onOfflineClick(View v) {
        lookOffline();
    }

    /**
     * Click handler for the view bound by this id; map access is granted only after the VIP check
     * in checkVipStatus.
     */
    @Event(2131296837)
    private void onLocationClick(View v) {
        checkVipStatus();
    }

    /**
     * The button text drives the state: "展开" expands the active tab's adapter and the text becomes
     * "收起", "收起" collapses it and the text goes back to "展开", and any other text is ignored. A
     * video tab without an adapter still flips the text.
     */
    @Event(R.id.tpsp_more)
    private void onExpandClick(View view) {
        String buttonText = expandText.getText().toString();
        if (showingPhotos) {

            switch (buttonText) {
                case "展开":
                    photoAdapter.setExpanded(true);
                    break;
                case "收起":
                    photoAdapter.setExpanded(false);
                    expandText.setText("展开");
                    return;
                default:
                    return;
            }

        } else {
            switch (buttonText) {
                case "展开":
                    if (videoAdapter != null)
                        videoAdapter.setExpanded(true);
                    break;
                case "收起":
                    if (videoAdapter != null)
                        videoAdapter.setExpanded(false);
                    expandText.setText("展开");
                    return;
                default:
                    return;
            }
        }
        // Reached only from the two "展开" branches; every other path returns before this line.
        expandText.setText("收起");
    }

    @ViewInject(R.id.tpsp_more)
    private TextView expandText;

    /**
     * Builds label + two spaces + "复制" and makes only the "复制" part clickable and pink. For
     * example, label "abc" gives "abc  复制", with the span over [5, 7).
     */
    private SpannableString buildCopyableSpan(String label) {
        ListenerClickSpan copyHandler = new ListenerClickSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击事件添加数据到粘贴板
                String expand6 = details.getUserinfo().getExpand6();
                ScreenUtil2.copyToClipboard(expand6, DetailsUserActivity.this);
                ToastUtil.showToast(DetailsUserActivity.this, "复制成功");
            }
        });
        String title = label + "  ";
        String insert = title + "复制";
        SpannableString ss = new SpannableString(insert);
        int startIndex = title.length();
        int endIndex = insert.length();
        // INCLUSIVE_EXCLUSIVE keeps the click span's start inclusive if text is ever inserted at
        // that point; the colour span is exclusive at both ends.
        ss.setSpan(copyHandler, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e95376")), startIndex,
                endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Fetches one page of the profile. When fromPaging is false it clears the topics, rebinds
     * every section and checks the see limit; when true it only feeds the new topics to
     * messageHandler. Any non-zero result, or a parse failure, finishes the activity.
     */
    private void requestResource(String rid, boolean showLimitDialogOnError, final boolean fromPaging) {
        RequestParams params = new RequestParams();
        params.put("rid", rid);
        // Only the very first load from onCreate passes true, which adds news=1; reloads and
        // paging leave it out.
        if (showLimitDialogOnError) {
            params.put("news", "1");
        }
        params.put("version", "1");
        params.put("page", page);
        params.put("ucode", getUcode2());
        new HttpRequest(DetailsUserActivity.this, "https://www.dating.example/api.php/Resources/resources_view", params,
                false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String data = bundle.getString("data");
                    LogUtil.debug("detials", "data=" + data);
                    // Empty, "" or "null" data returns quietly, without finishing the activity and
                    // without posting topics.
                    if (data == null || data.equals("") || data.equals("null")) {
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        details = gson.fromJson(data, UserDetailsBean.class);
                        LogUtil.debug("xiangqinghuati", "userDetailsBean=" + details.toString());
                        LogUtil.debug("xiangqinghuati", "0000000000000000");
                        // Paging replies still replace details, but the header and sections are
                        // not rebound, so only the topic list grows.
                        if (!fromPaging) {
                            topicList.clear();
                            if (details == null) {
                                DetailsUserActivity.this.finishWithAnimation();
                            } else {
                                bindUserDetails();
                            }

                            seeOk = details.getSee_ok();
                            if (seeOk != null && seeOk.equals("1")) {
                                showSeeLimitDialog();
                            }
                        }
                        // Code 1 appends this reply's topics; the return keeps the success path
                        // away from the finish call below.
                        messageHandler.sendEmptyMessage(1);
                        return;
                    } catch (Exception e) {
                        e.getStackTrace();
                        ToastUtil.showToast(DetailsUserActivity.this, "获取用户数据失败");
                    }
                }
                // Reached on a non-zero result or after a parse exception; the user leaves the
                // screen.
                DetailsUserActivity.this.finishWithAnimation();

            }
        });
    }

    /**
     * Opens the service purchase page with type "9"; used when look_Offline reports that the
     * privilege is missing.
     */
    private void openOfflinePrivilege() {
        Intent intent = new Intent(this, OpenServiceActivity.class);
        intent.putExtra("type", "9");
        startActivity(intent);
    }

    /**
     * headerHidden keeps onScrollChanged from setting full opacity again on every frame while the
     * header is off screen. scrollThreshold is the scroll distance over which the title bar fades
     * in.
     */
    boolean headerHidden;
    int scrollThreshold = 0;
    int previousTopicCount = 0;
    /**
     * Holds the topics shown by the adapter; full loads clear it and every reply appends to it, so
     * paging grows this one list.
     */
    ArrayList<HuaTi> topicList = new ArrayList<>();

    /**
     * Builds the photo URL list from the comma-separated imgs, sets up both grids, and registers
     * the tab listener over the lists of this call.
     */
    private void showImages() {
        String pictures = details.getImgs();
        List<String> imgs = Arrays.asList(pictures.split(","));
        ArrayList<String> list = new ArrayList<>();
        for (String str : imgs) {
            String url = str;
            LogUtil.debug("tupian", "url=" + str);
            // For URLs marked small=1 without a 600_ name, "600_" is put before the last path
            // segment. For example "/up/x.jpg?small=1" becomes "/up/600_x.jpg?small=1". Values not
            // starting with "http:" then also get the site host in front.
            if (str.startsWith("http:")) {
                // small=1 的图片加 600_ 前缀
                if (!url.contains("600_") && url.contains("small=1")) {
                    int index = url.lastIndexOf("/") + 1;
                    String name = url.substring(index);
                    // String.replace changes every occurrence of the segment, not just the last
                    // one.
                    url = url.replace(name, "600_" + name);
                }
            } else {
                if (!url.contains("600_") && url.contains("small=1")) {
                    int index = url.lastIndexOf("/") + 1;
                    String name = url.substring(index);
                    url = url.replace(name, "600_" + name);
                }
                url = "https://www.dating.example" + url;
            }
            list.add(url);
        }
        // The count shows every entry of imgs, and splitting an empty imgs string still yields one
        // entry.
        photoCountText.setText(list.size() + "");

        photoAdapter = new PhotoAdapter(this, list);
        photoGrid.setAdapter(photoAdapter);
        // The video grid is built only when videos exist; with none, the empty state is shown here
        // only if the video tab is already active, and the tab listener handles it later
        // otherwise.
        ArrayList videoList = details.getVideo_list();
        if (videoList != null && videoList.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            videoCountText.setText(videoList.size() + "");

            videoAdapter = new VideoAdapter(this, videoList, isSelf);
            videoGrid.setAdapter(videoAdapter);
        } else {
            if (!showingPhotos) {
                videoCountText.setText("0");
                videoGrid.setVisibility(View.GONE);
                noVideoLayout.setVisibility(View.VISIBLE);
            }
        }
        // More than 3 items brings up the expand row; with 3 or fewer the grid already shows
        // everything.
        if (showingPhotos) {
            if (list.size() > 3) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        }

        // Registered again on every full load; the listener keeps the list and videoList of that
        // load, so switching tabs uses the latest data.
        tabGroup.setOnCheckedChangeListener(new MutilRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MutilRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.detial_sp:
                        showingPhotos = false;
                        // Leaving a tab collapses that tab's adapter, so when the user comes back
                        // it starts collapsed, which matches the "展开" text set at the end.
                        photoAdapter.setExpanded(false);
                        photoGrid.setVisibility(View.GONE);
                        if (videoList == null || videoList.size() <= 0) {
                            videoGrid.setVisibility(View.GONE);
                            noVideoLayout.setVisibility(View.VISIBLE);
                        } else {
                            videoGrid.setVisibility(View.VISIBLE);
                            noVideoLayout.setVisibility(View.GONE);
                        }

                        if (videoList != null && videoList.size() > 3) {
                            moreLayout.setVisibility(View.VISIBLE);
                        } else {
                            moreLayout.setVisibility(View.GONE);
                        }
                        photoLine.setVisibility(View.GONE);
                        videoLine.setVisibility(View.VISIBLE);
                        break;
                    case R.id.detial_tp:
                        showingPhotos = true;
                        if (videoAdapter != null)
                            videoAdapter.setExpanded(false);
                        photoGrid.setVisibility(View.VISIBLE);
                        videoGrid.setVisibility(View.GONE);
                        noVideoLayout.setVisibility(View.GONE);
                        if (list.size() > 3) {
                            moreLayout.setVisibility(View.VISIBLE);
                        } else {
                            moreLayout.setVisibility(View.GONE);
                        }
                        photoLine.setVisibility(View.VISIBLE);
                        videoLine.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // Whichever tab was picked, the expand button starts over at "展开".
                expandText.setText("展开");

            }
        });
    }

    /**
     * Fans the parsed profile out to the views. It sets isSelf before showImages so the video
     * adapter gets the right value, then the header, tags and requirements, and finally the like,
     * boom, verification and video badges.
     */
    private void bindUserDetails() {
        UserInfo userInfo = details.getUserinfo();
        // Comparing the profile's uid with the signed-in user marks one's own profile; that shows
        // the edit area and hides the share button.
        if (userInfo != null && userInfo.getUid().equals(getUser2().getUid())) { //自己的资料
            isSelf = true;
        }
        recommendationText.setText(details.getRecommendation());
        String distance = details.getDistance();
        // The distance is read as meters and shown in km. For example "2500" becomes 2.5 before
        // formatDistance. A value that fails to parse is shown as 0 km.
        if (distance != null && !distance.equals("未知距离")) {

            double value = 0;
            try {
                value = Double.parseDouble(distance);
                value = value / 1000;
            } catch (Exception ex) {

            }
            distanceText.setText("相距(" + PickerDataUtil.formatDistance(value) + "km)");
        } else {
            distanceText.setText("未知距离");
        }
        String city = details.getCity();
        // "A(B)" keeps B, the part inside the parentheses: the substring from "(" is "(B)", and
        // both brackets are then removed. Without "(" the whole value is wrapped in "当前在(...)".
        if (city != null && city.contains("(")) {
            String currentCity = city.substring(city.indexOf("("));
            currentCity = currentCity.replace("(", "");
            currentCity = currentCity.replace(")", "");
            residenceText.setText(currentCity);
        } else {
            residenceText.setText("当前在(" + city + ")");
        }
        try {
            LogUtil.debug("xiangqinghuati", "userInfo.getHead_img()=" + userInfo.getHead_img());
            ImageLoader.getInstance().displayImage("https://www.dating.example" + userInfo.getHead_img(), headImage, MyApplication.getInstance().imageOptions);
            ImageLoader.getInstance().displayImage("https://www.dating.example" + userInfo.getViptou(), vipIcon, MyApplication.getInstance().imageOptions);
            // Closes the progress dialog from onCreate 500 ms after the images start loading. The
            // task runs on the Timer's own thread and cancels the timer so that thread ends.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    timer.cancel();
                }
            }, 500);
        } catch (Exception ex) {

        }

        // Own profile shows myActionArea and hides the share button as INVISIBLE, so the title
        // layout keeps its space; others get the interaction area.
        if (isSelf) {
            myActionArea.setVisibility(View.VISIBLE);
            otherActionArea.setVisibility(View.GONE);
            rightBarButton.setVisibility(View.INVISIBLE);
        } else {
            myActionArea.setVisibility(View.GONE);
            otherActionArea.setVisibility(View.VISIBLE);
        }
        // These calls read details and the isSelf/isVip flags set above, so they must run after
        // those assignments.
        showImages();
        showUserInfoHeader(userInfo);
        showProfileTags();
        showRequirements();
        // Collection "1" means the viewer already likes this profile, and onCollectClick will
        // remove the like instead of adding it.
        if (details.getCollection().equals("1")) { //已收藏
            collectIcon.setImageResource(R.mipmap.res_collect_cl);
            likeText.setText("取消喜欢");
        } else {
            collectIcon.setImageResource(R.mipmap.res_collect);
            likeText.setText("喜欢");
        }
        if (details.getIs_boom().equals("1")) {
            superTag.setText("已爆灯");
            superIcon.setImageResource(R.mipmap.ziliao_icon_baodeng_pre);
        } else {
            superTag.setText("爆灯");
            superIcon.setImageResource(R.mipmap.ziliao_icon_baodeng);
        }
        // Only examine "2" shows the verified icon; any other value shows the unverified one.
        String examine = details.getExamine();
        switch (examine) {
            case "2":
                verifyIcon.setImageResource(R.mipmap.xiaoxi_ysm);
                break;
            default:
                verifyIcon.setImageResource(R.mipmap.xiaoxi_wrz);
                break;
        }
        // card_car "1" shows the video badge next to the name.
        String card_car = details.getCard_car();
        if (card_car != null && card_car.equals("1")) { //视频
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Name with occupation in parentheses, defaulting to "(自由职业)" when none is given. It also sets
     * isVip from the level, which openChat reads later.
     */
    private void showUserInfoHeader(UserInfo userInfo) {
        recommendationText.setText(details.getRecommendation());

        if (userInfo == null) {
            return;
        }
        String occupation = userInfo.getOccupation();
        boolean isAvailable = occupation != null && !occupation.equals("");
        String occupationLabel = isAvailable ? "(" + occupation + ")" : "(自由职业)";
        nameText.setText(StringUtil.nonNull(userInfo.getNack_name()) + occupationLabel);
        int vipLevel = userInfo.getVipdengji();
        // Any non-zero level counts as VIP. A level of 0 hides the badge only while no earlier
        // load has set isVip, because the flag is never cleared.
        if (vipLevel != 0) {
            isVip = true;
        }
        if (isVip) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Collects the basic profile facts as tags, then fills the life section and the contact
     * section, which shows only when the profile has a contact value.
     */
    private void showProfileTags() {
        ArrayList<String> data = new ArrayList<>();
        String cityName = details.getCity();
        // Here the city keeps the part before "(", the reverse of residenceText: "A(B)" gives "A".
        int headOffIndex = cityName.indexOf("(");
        if (headOffIndex >= 0) {
            cityName = cityName.substring(0, headOffIndex);
        }
        data.add("居住在" + cityName);
        data.add(details.getAge() + getString(R.string.age_unit));
        if (!ToastUtil.isEmpty(details.getHeight())) {
            data.add(details.getHeight() + "cm");
        }
        String degreeValue = details.getDegree();
        LogUtil.debug("degree", "degree1=" + degreeValue);
        // Coded fields such as degree, car and house skip "0" and are turned into text through the
        // picker tables before being added.
        if (!ToastUtil.isEmpty(degreeValue) && !degreeValue.equals("0")) {
            ArrayList degreePicker = PickerDataUtil.getPickerData("degree");
            String degreeLabel = PickerDataUtil.getPickerLabel(degreePicker, details.getDegree());
            LogUtil.debug("degree", "degree2=" + degreeLabel);
            data.add(PickerDataUtil.getPickerLabel(degreePicker, details.getDegree()));
        }
        if (!ToastUtil.isEmpty(details.getConstellation())) {
            data.add(details.getConstellation());
        }
        if (!ToastUtil.isEmpty(details.getFurlough())) {
            data.add(details.getFurlough());
        }
        if (!ToastUtil.isEmpty(details.getMarital_status())) { //婚姻状况
            data.add(details.getMarital_status());
        }
        if (!ToastUtil.isEmpty(details.getStature())) { //身材
            data.add("身材:" + details.getStature());
        }

        String car = details.getCar();
        if (!ToastUtil.isEmpty(car) && !car.equals("0")) {
            ArrayList carPicker = PickerDataUtil.getPickerData("car");
            data.add("汽车:" + PickerDataUtil.getPickerLabel(carPicker, car));
        }
        String house = details.getHouse();
        if (!ToastUtil.isEmpty(house) && !house.equals("0")) {
            ArrayList housePicker = PickerDataUtil.getPickerData("house");
            data.add("住房:" + PickerDataUtil.getPickerLabel(housePicker, house));

        }

        String monthlyIncome = details.getMonthly_profit(); //月收入
        if (!ToastUtil.isEmpty(monthlyIncome) && !monthlyIncome.equals("0")) {
            // Income codes longer than one character use the first character in units of 万, for
            // example "20" gives "月收入:2万以上"; a single character is read in units of 千, for example
            // "5" gives "5千以上".
            if (monthlyIncome.trim().length() > 1) {
                data.add("月收入:" + monthlyIncome.trim().charAt(0) + "万以上");
            } else {
                data.add("月收入:" + monthlyIncome.trim() + "千以上");
            }
        }
        if (!ToastUtil.isEmpty(details.getZodiac())) { //感情经历
            data.add("感情经历:" + details.getZodiac() + "");
        }
        if (!ToastUtil.isEmpty(details.getBusiness_travel())) { //结婚计划
            data.add("结婚计划:" + details.getBusiness_travel() + "");
        }
        profileTagsLayout.setLables(data);

        // Interest and life situation are merged into one comma list when both exist; the section
        // hides only when both are empty.
        if (!ToastUtil.isEmpty(details.getInterest())) {
            lifeLayout.setVisibility(View.VISIBLE);
            String content;
            if (!ToastUtil.isEmpty(details.getLife_situation())) {
                content = details.getInterest() + "," + details.getLife_situation();
            } else {
                content = details.getInterest();
            }
            ArrayList<String> labels = splitLabels(content);
            lifeContentLayout.setLables(labels);
        } else if (ToastUtil.isEmpty(details.getLife_situation())) {
            lifeLayout.setVisibility(View.GONE);
        } else {
            lifeLayout.setVisibility(View.VISIBLE);
            String content = details.getLife_situation(); //生活情况
            ArrayList<String> labels = splitLabels(content);
            lifeContentLayout.setLables(labels);
        }

        // An absent, empty or "0" contact value hides the whole contact section.
        String contactInfo = details.getUserinfo().getExpand6();
        boolean contactInfoAvailable = true;
        if (contactInfo == null || contactInfo.equals("")
                || contactInfo.equals("0")) {
            contactInfoAvailable = false;
        }
        if (contactInfoAvailable) { //离线方式
            String openMode = details.getOpen_phone();
            offlineLayout.setVisibility(View.VISIBLE);
            boolean isOpen = false;
            String status = details.getUserinfo().getResources().getIs_offlinedel();
            if (status != null && status.equals("1")) {
                isOpen = true;
            }
            // The contact is shown right away only when open_phone is "1" and is_offlinedel is
            // "1"; otherwise a prompt is shown, and tapping it goes through lookOffline.
            if (openMode != null && openMode.equals("1") && isOpen) { //查看
                offlineText.setVisibility(View.GONE);
                offlineVisibleLayout.setVisibility(View.VISIBLE);
                contactText.setText(buildCopyableSpan(contactInfo));
                contactText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                offlineText.setVisibility(View.VISIBLE);
            }
        } else {
            offlineLayout.setVisibility(View.GONE);
        }
        // Unlike the checks above, zaixian, collection, is_boom and examine are compared with no
        // null check, so they must be present in the reply.
        if (details.getZaixian().equals("1")) { //是否在线
            onlineIcon.setVisibility(View.VISIBLE);
        } else {
            onlineIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Builds one sentence of partner requirements from the f_ fields, then fills the hope tags.
     */
    private void showRequirements() {
        ArrayList<String> data = new ArrayList<>();
        requireText.setVisibility(View.VISIBLE);
        data.add(details.getF_sex() + "士");
        if (!ToastUtil.isEmpty(details.getF_age())) {
            String ageUnit = getString(R.string.age_unit);
            // The age unit is appended only when the value does not already contain it. For
            // example "20,30" becomes "20-30" plus the unit; a value without a comma is shown as
            // it is.
            String unit = details.getF_age().contains(ageUnit) ? "" : ageUnit;
            String[] ages = details.getF_age().split(",");
            if (ages.length > 1) {
                data.add(ages[0] + "-" + ages[1] + unit);
            } else {
                data.add(details.getF_age());
            }
        }
        data.add("常生活在" + details.getF_city());
        if (!ToastUtil.isEmpty(details.getF_height())) {
            // Height follows the same rule, with "cm" added only when missing; a value with more
            // than two parts uses only the first two.
            String unit = details.getF_height().contains("cm") ? "" : "cm";
            String[] heights = details.getF_height().split(",");
            if (heights.length > 1) {
                data.add("身高" + heights[0] + "-" + heights[1] + unit);
            } else {
                data.add("身高" + details.getF_height());
            }
        }
        if (!ToastUtil.isEmpty(details.getF_degree())) {
            data.add(details.getF_degree() + "学历");
        }
        if (!ToastUtil.isEmpty(details.getF_stature())) {
            data.add("身材" + details.getF_stature());
        }
        if (!ToastUtil.isEmpty(details.getF_marital_status()) && !details.getF_marital_status().equals("无所谓")) {
            data.add("" + details.getF_marital_status());
        }
        if (!ToastUtil.isEmpty(details.getF_car()) && !details.getF_car().equals("无所谓")) {
            data.add("" + details.getF_car());
        }
        if (!ToastUtil.isEmpty(details.getF_house()) && !details.getF_house().equals("无所谓")) {
            data.add("" + details.getF_house());
        }
        String monthlyIncome = details.getF_monthly_profit();
        if (!ToastUtil.isEmpty(monthlyIncome)) {
            if (monthlyIncome.trim().length() > 1) {
                data.add("月收入" + monthlyIncome.trim().charAt(0) + "万以上");
            } else {
                data.add("月收入" + monthlyIncome.trim() + "千以上");
            }
        }
        data.add("期待在这里遇见你");
        // List.toString joins items with ", " inside brackets, and the brackets are then removed,
        // for example "女士, 20-30岁, ...". Any bracket inside an item is removed too.
        String requirement = data.toString().replace("[", "").replace("]", "");
        requireText.setText(requirement);
        if (!ToastUtil.isEmpty(details.getF_hopeta())) {
            hopeLayout.setVisibility(View.VISIBLE);
            // Split by hand like splitLabels, so the same comma rules apply.
            String[] split = details.getF_hopeta().split(",");
            ArrayList<String> labels = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                labels.add(split[i]);
            }
            hopeContentLayout.setLables(labels);
        } else {
            hopeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lets a plain OnClickListener serve as a span: ClickableSpan's abstract onClick(View) and the
     * listener interface share one signature, so one method satisfies both.
     */
    class ListenerClickSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public ListenerClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            this.listener.onClick(v);
        }
    }

    /**
     * Passes only the profile uid to the report screen.
     */
    private void openReport() {
        Bundle bundle = new Bundle();
        bundle.putString("uid", details.getUid());
        launchActivityWithBundle(DetialReportActivity.class, bundle);
    }


    /**
     * The "TAG_TUICHUXIANGQING" event shows the see-limit dialog again when the payload is true
     * and the last full load flagged the limit.
     */
    @Subscriber(tag = "TAG_TUICHUXIANGQING")
    private void onQuitDetail(boolean msg) {
        if (seeOk.equals("1") && msg) {
            showSeeLimitDialog();
        }
    }

    /**
     * Opens the chat screen with a ChatMessage that describes the recipient. Any exception is
     * swallowed, so a failure means no chat opens and no message is shown.
     */
    private void openChat() {
        try {
            if (details.getUserinfo() != null) {
                // Serializing userinfo to JSON and parsing it back as MeiPoBean copies the
                // matching fields into the type the chat code reads.
                Friends mainuser = new Gson().fromJson(new Gson().toJson(details.getUserinfo()), MeiPoBean.class);

                Intent intent = new Intent(getApplicationContext(), ChatBoardActivity.class);

                ChatMessage entity = new ChatMessage();
                entity.setTo_uid(mainuser.getUid());
                entity.setTouid_logo(mainuser.getHead_img());
                entity.setTouid_name(mainuser.getNack_name());
                String vip = "0";
                if (isVip) {
                    vip = "1";
                }
                entity.setTo_vip(vip);
                // The chat screen receives the recipient under "obj_send", with to_vip "1" or "0"
                // taken from isVip.
                intent.putExtra("obj_send", entity);
                startActivity(intent);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Service page with type "6", used both by the VIP prompts and by the see-limit dialog.
     */
    private void openSixServicePage() {
        Intent intent = new Intent(this, OpenServiceActivity.class);
        intent.putExtra("type", "6");
        startActivity(intent);
    }

    /**
     * Sends Pull_the_black for this profile. On success or on a failure code it posts the uid on
     * "TAG_LAHEIXIAOHUISHUJU" and finishes. A success with null data, or an exception, leaves the
     * screen open.
     */
    private void blockUser() {
        RequestParams params = new RequestParams();
        params.put("ucode", this.getUcode2());
        params.put("to_uid", details.getUid());
        new HttpRequest(this.getApplicationContext(), "https://www.dating.example/api.php/userblack/Pull_the_black", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    try {
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("data");
                        if (data != null) {
                            Toast.makeText(getApplicationContext(), "你已成功将" + details.getUserinfo().getNack_name() + "拉黑", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(details.getUid(), "TAG_LAHEIXIAOHUISHUJU");
                            DetailsUserActivity.this.finishWithAnimation();
                            return;
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Non-zero results also post the event and close the screen, with no success
                    // toast.
                    EventBus.getDefault().post(details.getUid(), "TAG_LAHEIXIAOHUISHUJU");
                    DetailsUserActivity.this.finishWithAnimation();
                }

            }
        });
    }


    /**
     * Boom works only while the label reads "爆灯", so an already-boomed profile does nothing on
     * tap.
     */
    @Event(R.id.iv_chaoji)
    private void onBoomClick(View v) {
        String value = superTag.getText().toString();
        if (value.equals("爆灯")) {
            RequestParams params = new RequestParams();
            params.put("ucode", this.getUcode2());
            params.put("uid", details.getUid());
            new HttpRequest(this, "https://www.dating.example/api.php/Boom/addBoom", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    if (msg.what == 0) {
                        superTag.setText("已爆灯");
                        superIcon.setImageResource(R.mipmap.ziliao_icon_baodeng_pre);
                    } else {
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("request");
                        // A failure with request "1" leads to OpenSuperBGActivity; other failures
                        // change nothing.
                        if (data != null && data.equals("1")) {
                            launchActivityWithBundle(OpenSuperBGActivity.class, null);
                            return;
                        }

                    }

                }
            });

        }
    }

    /**
     * Load-more handler for the view bound by this id. It raises page before the paging request,
     * so page 2 is asked for first.
     */
    @Event(2131296992)
    private void onMoreClick(View v) {
        if (!moreText.getText().equals("没有更多啦")) {
            page += 1;
            requestResource(rid, false, true);
        } else {
            ToastUtil.showToast(DetailsUserActivity.this, "没有更多啦");
        }
    }


    /**
     * Uses see_num from the latest reply in the text. Button id 1 leaves the profile, and id 2
     * opens the membership page and keeps this screen open.
     */
    private void showSeeLimitDialog() {
        final DialogUtil dialogUtil = new DialogUtil(DetailsUserActivity.this);
        String num = details.getSee_num();
        dialogUtil.showDialog(2, "", "取消", "开通", null, "非会员每天只能查看" + num + "名异性的详细资料噢", new DialogUtil.DialogClickListener() {
            @Override
            public void onDialogClick(int id) {
                if (id == 1) {
                    DetailsUserActivity.this.finishWithAnimation(); //返回主页面
                } else if (id == 2) {
                    openSixServicePage(); //开通会员
                }
            }
        });

    }

    /**
     * The stored collection flag picks the action. Removal goes through UserUtil, and this method
     * does not reload itself after it.
     */
    @Event(R.id.iv_collect)
    private void onCollectClick(View v) {
        boolean status = details.getCollection().equals("1");

        if (!status) { //喜欢
            addCollection();
        } else {
            UserUtil.removeCollection(this, details.getRid()); //不喜欢
        }
    }


    /**
     * Edit handler for the view bound by this id; the current details object is handed to the edit
     * screen under "data".
     */
    @Event(2131296469)
    private void openResourceChange(View v) {
        Intent intent = new Intent(this, Resource_Change_Activity.class);
        intent.putExtra("data", details);
        startActivity(intent);
    }

    /**
     * Chat requests start only when the signed-in user has is_wx "1"; others are asked to bind
     * WeChat first.
     */
    @Event(2131296465)
    private void onWeChatClick(View v) {
        String is_wx = getUser2().getIs_wx();
        if (is_wx != null && is_wx.equals("1")) {
            startChatRequest(); //发起聊天
        } else {
            showBindWeixinDialog(); //提示绑定微信
        }

    }


    /**
     * Asks yanzheng_vip whether the viewer is VIP. "1" opens the map and any other value shows the
     * VIP prompt. Null or "null" data, or a failure code, does nothing beyond closing the loading
     * dialog.
     */
    private void checkVipStatus() {
        try {
            final Dialog dialog = DialogUtil.createLoadingDialog(DetailsUserActivity.this, null, false);

            RequestParams params = new RequestParams();

            params.put("ucode", getUcode2());
            new HttpRequest(this, "https://www.dating.example/api.php/Resources/yanzheng_vip", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                    if (msg.what == 0) {
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("data"); //会员
                        if (data != null && !data.equals("null") && !data.equals("null")) {
                            if (data.equals("1")) {
                                messageHandler.sendEmptyMessage(MSG_MAP);
                            } else {
                                messageHandler.sendEmptyMessage(MSG_VIP);
                            }
                        }

                    }

                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Asks look_Offline whether the viewer may see this profile's contact. "1" reveals it through
     * code 100001, and any other value shows the privilege dialog through code 100003.
     */
    private void lookOffline() {
        try {
            final Dialog dialog = DialogUtil.createLoadingDialog(DetailsUserActivity.this, null, false);

            RequestParams params = new RequestParams();

            params.put("ucode", getUcode2());
            params.put("to_uid", details.getUid());
            new HttpRequest(this, "https://www.dating.example/api.php/Offline/look_Offline", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                    if (msg.what == 0) {
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("data");
                        if (data != null && !data.equals("null") && !data.equals("null")) {
                            if (data.equals("1")) {
                                messageHandler.sendEmptyMessage(100001); //有离线特权, 返回联系方式
                            } else {
                                messageHandler.sendEmptyMessage(100003);
                            }
                        }

                    }

                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Asks faqi_liaotian whether the viewer may start a chat. Status "1" opens chat through
     * MSG_CHAT. Otherwise the reply's content is shown, and its type decides which upgrade screen
     * the second button opens.
     */
    private void startChatRequest() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "https://www.dating.example/api.php/Usermsg/faqi_liaotian", params, false,
                null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {

                    Bundle bundle = msg.getData();
                    String json = bundle.getString("data");
                    if (json != null && !json.equals("null") && !json.equals("null")) {
                        //处理数据
                        Type type = new TypeToken<FaQiLiaoTian>() {
                        }.getType();
                        Gson gson = new Gson();
                        final FaQiLiaoTian blackData = gson.fromJson(json, type);
                        String status = blackData.getStatus();
                        if (status.equals("1")) {
                            messageHandler.sendEmptyMessage(MSG_CHAT); //获取权限
                        } else {
                            //显示开通会员界面
                            DialogUtil dialogUtil = new DialogUtil(DetailsUserActivity.this);
                            final String bType = blackData.getType();
                            String cancelButtonTitle = "取消";
                            int from = 2;
                            String tip = blackData.getContent();
                            // Type "0" uses dialog mode 1, as the single-button daily-limit notice
                            // does; other types use the two-button mode with "前往了解" as the second
                            // label.
                            if (bType.equals("0")) {
                                from = 1;
                            } else {
                                cancelButtonTitle = "前往了解";
                            }
                            dialogUtil.showDialog(from, "", "取消", cancelButtonTitle, null, tip, new DialogUtil.DialogClickListener() {
                                @Override
                                public void onDialogClick(int id) {
                                    // Button id 2 routes by type: "1" leads to identity
                                    // verification, "2" to the service page with type "6", and "3"
                                    // to OpenSVIPActivity; type "0" has no route.
                                    if (id == 2) { //办理
                                        if (bType.equals("1")) { //实名
                                            Intent intent = new Intent(DetailsUserActivity.this, Publish_ShenFen_Activity.class);
                                            DetailsUserActivity.this.startActivity(intent);
                                        }
                                        if (bType.equals("2")) { //会员
                                            Intent intent = new Intent(DetailsUserActivity.this, OpenServiceActivity.class).putExtra("type", "6");
                                            DetailsUserActivity.this.startActivity(intent);
                                        }
                                        if (bType.equals("3")) {
                                            Intent intent = new Intent(DetailsUserActivity.this, OpenSVIPActivity.class);
                                            DetailsUserActivity.this.startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }


            }
        });
    }


    /**
     * The "tag_refresh_source" event reloads the profile with the current rid, without news=1.
     */
    @Subscriber(tag = "tag_refresh_source")
    private void onSourceRefresh(String msg) {
        loadDetails(rid, false);
    }

    /**
     * The popup is anchored to the top of the window; its y offset comes from the measured bar
     * button height minus 25 plus ScreenUtil's offset, so it reads 0 until the first frame is
     * drawn.
     */
    @Event(R.id.ImageButton_share)
    private void showSharePopup(View v) {
        this.popupWindow.showAtLocation(this.rightBarButton, Gravity.TOP,
                ScreenUtil.getXOffset(this), buttonTopOffset - 25 + ScreenUtil.getYOffset(DetailsUserActivity.this));
    }

    /**
     * Builds a new share dialog each time it is called, and the field keeps only the latest one,
     * which the listeners dismiss.
     */
    public void showShareDialog() {
        shareDialog = new Dialog(this, R.style.CustomDialog);
        Window window = shareDialog.getWindow();
        window.setContentView(R.layout.dialog_share);
        // 设置宽度
        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        // Integer math gives eight ninths of the display width, for example 1080 / 9 * 8 = 960 px.
        lp.width = (int) (((WindowManager) this.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()) / 9 * 8;
        shareDialog.getWindow().setAttributes(lp);
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);

        // Both icons share one listener, which tells them apart by view id.
        window.findViewById(R.id.image_share_wechat_friend_icon).setOnClickListener(shareClickListener);
        window.findViewById(R.id.image_share_wechat_friend_icon).setOnTouchListener(new ImageCompressor.TouchEffectListener());
        window.findViewById(R.id.image_share_wechat_timeline_icon).setOnClickListener(shareClickListener);
        window.findViewById(R.id.image_share_wechat_timeline_icon).setOnTouchListener(new ImageCompressor.TouchEffectListener());
        // 取消
        window.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        });
        shareDialog.show();
    }

    /**
     * Closes the dialog first, then maps the friend icon to scene 0 and the timeline icon to scene
     * 1.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            int id = v.getId();
            switch (id) {
                case R.id.image_share_wechat_friend_icon:
                    shareToWeChat(0);
                    break;
                case R.id.image_share_wechat_timeline_icon:
                    shareToWeChat(1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stores the scene chosen by shareToWeChat until the code-6 message is handled; 0 means a chat
     * session and anything else the timeline.
     */
    int shareScene = 0;

    /**
     * Stores the scene, then loads the default image with memory and disk cache. The share itself
     * is sent from messageHandler once the bitmap arrives, so a failed load sends nothing and
     * shows no message.
     */
    public void shareToWeChat(int localInt) {
        //localInt:0 微信聊天界面;   localInt:1;朋友圈
        shareScene = localInt;
        DisplayImageOptions.Builder localBuilder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        ImageLoader.getInstance().loadImage("https://www.dating.example" + details.getDefault_img(), localBuilder.build(), new ImageLoadingListener() {
            public void onLoadingCancelled(String paramAnonymousString, View paramAnonymousView) {
            }

            public void onLoadingComplete(String paramAnonymousString, View paramAnonymousView, Bitmap paramAnonymousBitmap) {
                Message message = new Message();
                message.what = 6;
                message.obj = paramAnonymousBitmap; //微信
                messageHandler.sendMessage(message);
            }

            public void onLoadingFailed(String paramAnonymousString, View paramAnonymousView, FailReason paramAnonymousFailReason) {
            }

            public void onLoadingStarted(String paramAnonymousString, View paramAnonymousView) {
            }
        });
    }


    /**
     * Fades the title bar in as the header image scrolls away. Opacity rises in steps of 0.1 over
     * scrollThreshold pixels and is fully opaque once the header leaves the screen.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The threshold is header height minus title height and is measured on the first scroll.
        // If it comes out 0, it is measured again on every scroll.
        if (scrollThreshold == 0) {
            scrollThreshold = headerImage.getHeight() - titleBar.getHeight();
        }
        //顶部图片的显示范围
        Rect localVisibleRect = new Rect(0, 0, getScreenSize(this).x, getScreenSize(this).y);
        //顶部图片距离父布局的距离
        int[] viewLocation = new int[2];
        headerImage.getLocationInWindow(viewLocation);  //可以得到两个值值(x,y坐标)

        // getLocalVisibleRect returns true while any part of the header is visible on screen.
        if (headerImage.getLocalVisibleRect(localVisibleRect)) { //判断界面是否显示
            headerHidden = false;
            // The ratio from divide2 is rounded up to the next tenth for the opacity, for example
            // 0.35 gives 0.4. Values above 1.0, or below 0, leave the opacity unchanged.
            double result = divide2(t, scrollThreshold, 1);
            if (result == 0) {
                titleBar.setAlpha(0);
            } else if (result > 0 && result <= 0.1) {
                titleBar.setAlpha( (float) 0.1);
            } else if (result > 0.1 && result <= 0.2) {
                titleBar.setAlpha((float) 0.2);
            } else if (result > 0.2 && result <= 0.3) {
                titleBar.setAlpha((float) 0.3);
            } else if (result > 0.3 && result <= 0.4) {
                titleBar.setAlpha((float) 0.4);
            } else if (result > 0.4 && result <= 0.5) {
                titleBar.setAlpha((float) 0.5);
            } else if (result > 0.5 && result <= 0.6) {
                titleBar.setAlpha((float) 0.6);
            } else if (result > 0.6 && result <= 0.7) {
                titleBar.setAlpha((float) 0.7);
            } else if (result > 0.7 && result <= 0.8) {
                titleBar.setAlpha((float) 0.8);
            } else if (result > 0.8 && result <= 0.9) {
                titleBar.setAlpha((float) 0.9);
            } else if (result > 0.9 && result <= 1.0) {
                titleBar.setAlpha(1);
            }
        } else {
            // Once the header is off screen, opacity is set to 1 a single time; the flag stops
            // this from repeating on every scroll event until the header is visible again.
            if (!this.headerHidden) {
                titleBar.setAlpha(1);
                this.headerHidden = true;
            }
        }
    }

    /**
     * Full reload: clears the topics and rebinds every section; it always passes fromPaging false.
     */
    private void loadDetails(String id, boolean showLimitDialogOnError) {
        requestResource(id, showLimitDialogOnError, false);

    }


    /**
     * Confirmation before blocking; only button id 2 calls blockUser.
     */
    public void showBlacklistDialog() {
        DialogUtil dialogUtil = new DialogUtil(DetailsUserActivity.this);
        dialogUtil.showDialog(2, "", getString(R.string.cancel), getString(R.string.lahei), null,
                getString(R.string.lijilahei),
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onDialogClick(int id) {
                        if (id == 2) {
                            blockUser();
                        }
                    }
                });


    }

    /**
     * Handles only the back button given to setOnClickListener in onCreate.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_back1:
                finishWithAnimation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // The screen draws its own title bar and fades it while scrolling, so the action bar is
        // hidden.
        actionBar.hide();
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topicRecycler.setLayoutManager(layoutManager);
        backButton2.setOnClickListener(this); //返回
        scrollView.setScrollViewListener(this); //滑动监听
        Intent intent = getIntent();
        // Without the extra, rid stays empty, no request is made and the profile stays blank.
        if (intent.hasExtra("rid")) {
            rid = intent.getStringExtra("rid");
        }
        // Appended once here, so the share link is fixed for this screen.
        shareUrl += rid;
        loadingDialog = DialogUtil.createProgressDialog(this, null, false);
        // The first load passes true, the only call that adds news=1 to the request.
        if (rid != null && !rid.equals("")) {
            loadDetails(rid, true); //加载用户资料
        }
        // The pre-draw listener records the bar button height on the first frame, when measured
        // sizes exist; it returns true so drawing goes on.
        ViewTreeObserver vto = rightBarButton.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!measured) {
                    buttonTopOffset = rightBarButton.getMeasuredHeight();
                    measured = true;
                }
                return true;
            }
        });
        // The popup must be built here because showSharePopup uses it without a null check.
        initPopupWindow();
        // nextInt(3) gives 0, 1 or 2, so each of the three header images has an equal chance.
        Random random = new Random();
        int num = random.nextInt(3);
        switch (num) {
            case 0:
                headerImage.setImageResource(R.mipmap.xiangqingtu1);
                break;
            case 1:
                headerImage.setImageResource(R.mipmap.xiangqingtu2);
                break;
            default:
                headerImage.setImageResource(R.mipmap.xiangqingtu3);
                break;
        }
        enableSlideBack();
    }

    /**
     * Each step has its own try block, so a failure while closing the loading dialog still lets
     * AppManager.finishAll and super.onDestroy run.
     */
    @Override
    protected void onDestroy() {
        try {
            loadingDialog.dismiss();
        } catch (Exception ex) {

        }
        try {
            AppManager.finishAll();
        } catch (Exception ex) {

        }
        super.onDestroy();
    }


}
