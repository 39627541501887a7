/*
 * Shows one user's profile in detail and lets the viewer chat, like, block, report or share it to
 * WeChat. onCreate reads a resource id from the intent, and requestDetails posts it to the server,
 * parses the JSON reply with Gson into userDetails, and calls bindAllViews, which runs the
 * per-section binders in a fixed order. Every successful reply then posts message 1 to
 * messageHandler, which appends that reply's topics to the shared topics list behind the
 * RecyclerView adapter. Scrolling to the bottom requests the next topic page through the same
 * request path, and scrolling fades the title bar in. EventBus subscribers refresh the like state,
 * reload the whole profile and track video upload progress, and the back key can be diverted into
 * a contact upsell dialog.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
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
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.adapter.Detial_HuaTi_Adapter;
import com.belbetro.jianduixiang.adapter.putong.ConditionalImageGridAdapter;
import com.belbetro.jianduixiang.adapter.putong.MbtiResultAdapter;
import com.belbetro.jianduixiang.adapter.putong.VideoGridAdapter;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.CeShi_JG;
import com.belbetro.jianduixiang.entity.HuaTi;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.entity.Matrimonial;
import com.belbetro.jianduixiang.entity.ShiPinID;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.ActivityHandler;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.AliyunVideoUtils;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.CommunityActions;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.HuoyueHelper;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ScreenUtils;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.DividerItemDecoration;
import com.belbetro.jianduixiang.view.LineBreakLayout;
import com.belbetro.jianduixiang.view.LineBreakLayout_Lable2;
import com.belbetro.jianduixiang.view.MyDetialsScrollView;
import com.belbetro.jianduixiang.view.MyGridView;
import com.belbetro.jianduixiang.view.image.ImagePagerActivity;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户详情页-用户信息Activity
 */
@ContentView(R.layout.activity_user_details)
public class Mine_DetailsUserActivity extends BaseActivity implements MyDetialsScrollView.ScrollListener {
    /**
     * Created on the first non-empty topic merge and reused after that; it holds the topics list
     * by reference, so later pages only need a notify call.
     */
    private Detial_HuaTi_Adapter topicAdapter;

    @ViewInject(R.id.id_gallery_shipin)
    private MyGridView videoGrid;
    /**
     * Despite the id it is bound to, this image is shown only when the profile's card_car value is
     * "1".
     */
    @ViewInject(R.id.ll_shiping)
    private ImageView carImage;
    /**
     * Receives the label list built in bindTopicsAndHeader and is hidden when that list ends up
     * empty.
     */
    @ViewInject(R.id.ll_dubai_xwz)
    private LineBreakLayout_Lable2 labelLayout;
    @ViewInject(R.id.ll_dubai)
    private View dubaiView;
    @ViewInject(R.id.tv_recommendation)
    private TextView recommendationText;
    @ViewInject(R.id.tv_xihuan)
    private TextView likeText;
    @ViewInject(R.id.zaixian)
    private ImageView onlineImage;
    @ViewInject(R.id.ll_otherhandlearea)
    private LinearLayout otherActionArea;
    @ViewInject(R.id.ll_user_huati)
    private LinearLayout topicLayout;
    @ViewInject(R.id.ll_collect)
    private View collectView;
    @ViewInject(R.id.iv_collect)
    private ImageView collectImage;
    @ViewInject(R.id.ll_title_right)
    private View titleRight;
    @ViewInject(R.id.detial_recyclerview)
    private RecyclerView detailRecycler;
    @ViewInject(R.id.myscrollview)
    private MyDetialsScrollView scrollView;
    @ViewInject(R.id.iv_fenxian)
    private View shareIconView;

    @ViewInject(R.id.ll_user_life)
    private LinearLayout lifeLayout;
    @ViewInject(R.id.iv_head1)
    private ImageView headImage1;
    @ViewInject(R.id.ll_title_header)
    private View titleHeaderLayout;
    @ViewInject(R.id.ll_xiangce)
    private View albumLayout;

    @ViewInject(R.id.cl_title_item)
    private View titleItemView;
    @ViewInject(R.id.cl_view_item)
    private View viewItem;
    @ViewInject(R.id.view_bottom)
    private View bottomView;
    @ViewInject(R.id.iv_title_header)
    private ImageView titleHeaderImage;
    @ViewInject(R.id.tv_title_name)
    private TextView titleNameText;
    @ViewInject(R.id.zh_content)
    private EmojiconTextView marriageContentText;

    /**
     * 头像
     */
    @ViewInject(R.id.iv_head)
    private ImageView headImage;
    /**
     * 昵称
     */
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    /**
     * 用户实名
     */
    @ViewInject(R.id.iv_shiming)
    private ImageView realNameImage;
    /**
     * 用户vip
     */
    @ViewInject(R.id.iv_vipdengji)
    private ImageView vipLevelImage;
    /**
     * 更多
     */
    @ViewInject(R.id.ll_gengduo)
    private View moreView;
    @ViewInject(R.id.tv_juli)
    private TextView distanceText;
    @ViewInject(R.id.ll_user_zhenghun)
    private LinearLayout marriageLayout;
    @ViewInject(R.id.zh_tv_time)
    private TextView marriageTimeText;
    /**
     * 正婚照片列表
     */
    @ViewInject(R.id.zh_gridview)
    private MyGridView marriageGrid;

    @ViewInject(R.id.iv_donghua)
    private ImageView voiceAnimImage;
    /**
     * 聊天对话
     */
    @ViewInject(R.id.ll_zhoahu1)
    private View chatView;
    /**
     * 个人资料
     */
    @ViewInject(R.id.ll_ziliao)
    private View profileLayout;

    @ViewInject(R.id.ll_tadeziliao)
    private LineBreakLayout selfLabelLayout;

    @ViewInject(R.id.ll_youceshi)
    private View testLayout;
    /**
     * MBIT内容显示
     */
    @ViewInject(R.id.tv_title1)
    private TextView mbtiLetterText;
    @ViewInject(R.id.tv_title2)
    private TextView mbtiTitleText;
    @ViewInject(R.id.tv_miaosu)
    private TextView mbtiDescText;

    /**
     * 语音文件时间
     */
    @ViewInject(R.id.tv_voice_time)
    private TextView voiceTimeText;

    /**
     * 性格测试
     */
    @ViewInject(R.id.ll_user_renge)
    private LinearLayout personalityLayout;
    /**
     * 测试模型：宫格显示
     */
    @ViewInject(R.id.gridview)
    private GridView testGrid;
    @ViewInject(R.id.ll_user_xingqu)
    private LineBreakLayout_Lable2 hobbyLayout;
    /**
     * 语音
     */
    @ViewInject(R.id.ll_yuyin)
    private LinearLayout voiceLayout;
    @ViewInject(R.id.iv_ceshi_tianjia)
    private ImageView addTestImage;
    /**
     * Base share address; onCreate appends resourceId to it once, so with no rid extra it stays
     * the bare base.
     */
    private String shareUrl = "https://api.matchapp.example/api.php/Global/resourcesShare/rid/", resourceId = "";


    /**
     * Only ever set to true, in bindAllViews, when the loaded profile's uid matches the logged-in
     * user; it then hides the action area, skips bias labels and is passed to the photo and topic
     * adapters.
     */
    private boolean isSelfProfile = false;
    /**
     * True when the most recent response carried at least one topic; onScrollBottom requests
     * another page only while it is true.
     */
    public boolean hasTopics = false;

    /**
     * Replaced as a whole by every successful response, topic page requests included, and most
     * click handlers read it directly, so they assume a response has already arrived.
     */
    private UserDetailsBean userDetails;
    /**
     * Overflow menu holding the block, report and share entries; it is built once in onCreate by
     * initSharePopup.
     */
    private PopupWindow sharePopup;

    /**
     * headerHeight is taken once, from the first pre-draw pass, and it sets the vertical popup
     * offset in showMoreMenu.
     */
    private boolean headerMeasured = false;
    private int headerHeight = 0;
    /**
     * Scroll distance, set to 262dp in onCreate, over which the title bar fades in.
     */
    private int scrollThreshold = 0;
    private Dialog shareDialog;
    VideoGridAdapter photoAdapter;

    /**
     * Pixel height of the system status bar, falling back to 60 when the platform dimension is
     * missing or zero.
     */
    int statusBarHeight = 0;

    /**
     * Copy of the server's see_ok value; "1" makes the member limit dialog appear after loading
     * and again on a TAG_TUICHUXIANGQING event.
     */
    String seeOkFlag = "0";

    /**
     * Sent as "page" on every details request, including full reloads; onScrollBottom increments
     * it before each further topic request.
     */
    int topicPage = 1;

    /**
     * Guards against overlapping page requests: set in onScrollBottom and cleared in the response
     * callback of a topic mode request.
     */
    boolean loadingTopics = false;

    /**
     * One of the four conditions onBackOrExit checks before it can show the contact dialog.
     */
    boolean needsVipCheck = false;
    /**
     * Rebuilt from scratch on each bindTopicsAndHeader call.
     */
    ArrayList<Lable2> labels = new ArrayList<>();

    boolean isVip = false;

    /**
     * Share target chosen in shareToWeChat: 0 sends to a chat session, any other value to the
     * timeline; message 6 reads it after the thumbnail finishes loading.
     */
    int shareScene = 0;

    /**
     * Accumulates topics across pages and is shared with topicAdapter; a full reload clears it
     * before the new first page is merged.
     */
    ArrayList<HuaTi> topics = new ArrayList<>();

    /**
     * Passes the profile uid to the report screen and does nothing until details have loaded.
     */
    private void openReport() {
        if (userDetails != null) {
            Bundle b = new Bundle();
            b.putString("uid", userDetails.getUid());
            openActivityWithBundle(Mine_ReportActivity.class, b);
        }
    }

    /**
     * Sends the viewer's ucode and the profile uid to the blacklist endpoint; nothing happens
     * locally unless the response code is 0.
     */
    private void blockUser() {
        if (userDetails == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("to_uid", userDetails.getUid());

        new HttpRequest(this, "https://api.matchapp.example/api.php/userblack/Pull_the_black", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // A successful block broadcasts the blocked uid and leaves the screen.
                if (msg.what == 0) {
                    EventBus.getDefault().post(userDetails.getUid(), "TAG_LAHEIXIAOHUISHUJU");
                    exitWithAnimation();
                }
            }
        });
    }

    /**
     * Drops the overflow popup from the top of the window, with a horizontal offset from
     * ScreenUtils and a vertical offset of headerHeight - 25 + statusBarHeight; for example, a
     * 150px header and a 60px status bar place it at 185px, and before the first pre-draw pass
     * headerHeight is still 0.
     */
    @Event(R.id.iv_set)
    private void showMoreMenu(View v) {
        int xoff = ScreenUtils.getPopupOffsetX(Mine_DetailsUserActivity.this);
        sharePopup.showAtLocation(titleRight, Gravity.TOP, xoff, headerHeight - 25 + statusBarHeight);
    }

    @Event(R.id.iv_ceshi_tianjia)
    private void onMbtiButtonClick(View v) {
        openMbtiTest();
    }

    /**
     * The stored voice path is relative, so the API host is prefixed; both animation ImageViews
     * are handed to the player so it can animate them during playback.
     */
    @Event(R.id.ll_yuyin)
    private void playVoice(View v) {
        CommunityActions.playVoice(this, "https://api.matchapp.example" + userDetails.getVoice(), userDetails.getUid(),
                voiceAnimImage, ((ImageView) findViewById(R.id.iv_donghua1)), null, 2);
    }

    @Event(R.id.ll_zhoahu1)
    private void onChatClick(View v) {
        startChat();
    }

    /**
     * The message names the daily limit from see_num; choice 1 leaves this screen entirely, while
     * choice 2 opens the VIP purchase page and keeps the profile open.
     */
    private void showMemberLimitDialog() {
        DialogHelper dh = new DialogHelper(Mine_DetailsUserActivity.this);
        dh.showDismissDialog(2, "", "取消", "开通", null, "非会员每天只能查看" + userDetails.getSee_num() + "名异性的详细资料噢", new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int flag) {
                switch (flag) {
                    case 1:
                        exitWithAnimation();
                        break;
                    case 2:
                        UserResourceHelper.openVipPage(Mine_DetailsUserActivity.this,"6");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Picks add or remove from the current collection flag but leaves the heart icon alone;
     * onCollectUpdated repaints it when a fresh_collect event arrives.
     */
    @Event(R.id.ll_collect)
    private void onCollectClick(View v) {
        if (userDetails == null) {
            return;
        }
        if (!userDetails.getCollection().equals("1")) {
            //添加喜欢
            UserApi.addCollection(this, userDetails);
        } else {
            //取消喜欢
            UserApi.removeCollection(this, userDetails.getRid());
        }
    }

    /**
     * Full reload without the "news" flag; the response clears the accumulated topics before
     * merging, though the page value sent is whatever topicPage has reached.
     */
    @Subscriber(tag = "tag_refresh_source")
    private void onSourceRefresh(String tag) {
        //重新刷新详情
        loadDetails(resourceId, false);
    }

    /**
     * Wires the three overflow entries, and each entry dismisses the popup after acting; the share
     * entry is hidden when WeChat is absent at build time and checks again on click, since the
     * popup outlives that first check.
     */
    private void initPopupButtons(View v) {
        LinearLayout lin_car_empty = (LinearLayout) v.findViewById(R.id.lin_car_empty);
        LinearLayout lin_car_half = (LinearLayout) v.findViewById(R.id.lin_car_half);
        LinearLayout lin_car_rest = (LinearLayout) v.findViewById(R.id.lin_car_rest);

        if (!isWeChatAvailable()) {
            lin_car_rest.setVisibility(View.GONE);
        } else {
            lin_car_rest.setVisibility(View.VISIBLE);
        }

        lin_car_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlacklistDialog();
                sharePopup.dismiss();
            }
        });
        lin_car_half.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReport();
                sharePopup.dismiss();
            }
        });
        lin_car_rest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWeChatAvailable()) {
                    ToastUtils.showToast(Mine_DetailsUserActivity.this, "检测到您尚未安装微信，请确认后再试");
                } else {
                    showShareDialog();
                }
                sharePopup.dismiss();
            }
        });
    }

    /**
     * Width is a quarter of the screen, for example 270px on a 1080px screen; a transparent
     * background drawable is set together with outside touchability so a tap outside the popup
     * closes it.
     */
    private void initSharePopup() {
        sharePopup = new PopupWindow(this);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        sharePopup.setWidth(screenWidth / 4);
        sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setFocusable(true);
        sharePopup.setTouchable(true);
        sharePopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        sharePopup.setBackgroundDrawable(dw);
        sharePopup.setAnimationStyle(R.style.AnimationPreview);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.pop_top, null);
        initPopupButtons(v);
        sharePopup.setContentView(v);
    }

    /**
     * Opens the personality test screen for the displayed user's uid, not the viewer's.
     */
    private void openMbtiTest() {
        Bundle b = new Bundle();
        b.putString("uid", userDetails.getUid());
        openActivityWithBundle(Mine_CeShiActivity.class, b);
    }

    /**
     * Shows the contact upsell only when all of these hold: the profile is someone else's, the
     * viewer's msg_page_switch is "1", needsVipCheck is set and the viewer lacks vip2; even then
     * it needs 120 s since the last "not now" tap, so a prompt dismissed 90 s ago means a plain
     * exit and one 150 s ago brings the dialog back.
     */
    private void onBackOrExit() {
        UserInfo currentUser = getUserInfo();
        String enabled = currentUser.getMsg_page_switch();
        if ((!isSelfProfile) && enabled.equals("1") && needsVipCheck && !currentUser.getIs_vip2()) {
            long timeDiff = System.currentTimeMillis() - AppState.lastContactPromptTime;
            LogUtil.logDebug("shijiancha", "shijiancha:" + timeDiff);
            if (timeDiff >= 120 * 1000) {
                showOfflineDialog();
            } else {
                exitWithAnimation();
            }
        } else {
            exitWithAnimation();
        }
    }

    /**
     * Copies only the collection flag from the event's bean into the current details, leaving
     * every other field of userDetails as loaded.
     */
    @Subscriber(tag = "fresh_collect")
    private void onCollectUpdated(UserDetailsBean userDetailsNet) {
        userDetails.setCollection(userDetailsNet.getCollection());
        if (userDetails.getCollection().equals("1")) {
            collectImage.setImageResource(R.mipmap.common_icon_like_pre);
            likeText.setText("已喜欢");
        } else {
            collectImage.setImageResource(R.mipmap.common_icon_like_n);
            likeText.setText("喜欢");
        }
    }

    /**
     * Builds two parallel lists: files feeds the grid and starts with the first video, if any,
     * followed by every image, while finals holds only the image URLs used for full-screen
     * viewing, so with a video present the grid positions run one ahead of finals.
     */
    private void bindPhotos() {
        albumLayout.setVisibility(View.VISIBLE);

        final ArrayList<ShiPinID> files = new ArrayList<>();// 添加大图list
        final ArrayList<String> finals = new ArrayList<>();// 添加大图list

        ArrayList<ShiPinID> shipRes = userDetails.getVideo_list();
        String str = (userDetails.getImgs());
        if (shipRes != null && shipRes.size() > 0) {
            files.add(shipRes.get(0));
        }

        // imgs is a comma-separated list; a thumbnail URL marked small=1 and lacking the 600_
        // prefix gets its last path segment prefixed, so "/u/a.jpg?small=1" becomes
        // "/u/600_a.jpg?small=1", and paths not starting with http: get the API host added.
        for (String url : str.split(",")) {
            if (url.startsWith("http:")) {
                if (!url.contains("600_")) {
                    if (url.contains("small=1")) {
                        String filename = url.substring(url.lastIndexOf("/") + 1);
                        url = url.replace(filename, "600_" + filename);
                    }
                }
                finals.add(url);
                files.add(new ShiPinID((url)));
            } else {
                if (!url.contains("600_")) {
                    if (url.contains("small=1")) {
                        String filename = url.substring(url.lastIndexOf("/") + 1);
                        url = url.replace(filename, "600_" + filename);
                    }
                }
                finals.add("https://api.matchapp.example" + url);
                files.add(new ShiPinID("https://api.matchapp.example" + url));
            }
        }
        // Tapping the avatar opens the image pager on the first photo, with all photo URLs passed
        // in.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Mine_DetailsUserActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", finals);// 大图片
                intent.putExtra("image_index", 0);// 第一张默认
                (Mine_DetailsUserActivity.this).startActivity(intent);
            }
        });


        if (files.size() > 0) {
            photoAdapter = new VideoGridAdapter(this, files, finals, userDetails.getUid(), isSelfProfile);
            videoGrid.setAdapter(photoAdapter);
            videoGrid.setVisibility(View.VISIBLE);
        } else {
            videoGrid.setVisibility(View.GONE);
        }
    }

    /**
     * 语音
     */
    private void bindVoice() {
        // Shows the voice bar only when a voice path exists, with the duration in seconds, for
        // example 12 becomes 12''.
        String vc = userDetails.getVoice();
        if (vc != null && !vc.equals("")) {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceTimeText.setText(userDetails.getVoice_time() + "''");
        } else {
            voiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 正婚资料
     */
    private void bindMarriage() {
        // The section counts as filled only when matrimonial exists and carries a non-empty uid;
        // otherwise it is hidden and nothing else is bound.
        Matrimonial matrimonial = userDetails.getMatrimonial();
        String uid = "";
        if (matrimonial != null){
            uid = matrimonial.getUid();
        }
        // 判断用户是否填写了正婚资料
        if (matrimonial == null || uid == null || uid.equals("")) {
            marriageLayout.setVisibility(View.GONE);
            return;
        }
        marriageLayout.setVisibility(View.VISIBLE);
        marriageContentText.setText(matrimonial.getContent() + "");
        final ArrayList<String> finals = new ArrayList<>();

        // Backslashes are stripped from the comma-separated image list and at most three are kept,
        // so "a,b,c,d" yields the host-prefixed a, b and c, with one grid column per kept image.
        if (matrimonial.getImages() != null && !matrimonial.getImages().equals("")) {
            String images = matrimonial.getImages().trim();
            images = images.replace("\\", "");
            String[] imageStr = images.split(",");
            int imgLength = imageStr.length;
            if (imageStr.length > 3) {
                imgLength = 3;
            }
            for (int i = 0; i < imgLength; i++) {
                //遍历所有图片
                String url = "https://api.matchapp.example" + imageStr[i];
                finals.add(url);
            }
        }

        final ConditionalImageGridAdapter adapter = new ConditionalImageGridAdapter(activity, finals, true, 3);
        marriageGrid.setAdapter(adapter);
        marriageGrid.setNumColumns(finals.size());
        // A null create_time becomes an empty string before DateUtil formats it.
        String time = DateUtil.formatTime(TextUtil.nullToEmptyTrim(matrimonial.getCreate_time()));
        marriageTimeText.setText(time + "");
    }

    ;

    /**
     * 个人资料
     */
    private void bindProfileLabels() {
        // Builds the profile tags in a fixed order; for height, degree, car, house and income the
        // value "0" counts as unset, and coded degree, car and house values are turned into
        // display text through AppHelper's option lists.
        profileLayout.setVisibility(View.VISIBLE);
        ArrayList<String> list = new ArrayList<>();
        String temp = "";
        // 婚姻状况
        temp = userDetails.getMarital_status();
        if (!ToastUtils.isEmpty(temp)) {
            list.add(temp);
        }
        // 身高
        temp = userDetails.getHeight();
        if (!ToastUtils.isEmpty(temp) && !temp.equals("0")) {
            list.add(temp + "cm");
        }
        // 身材
        temp = userDetails.getStature();
        if (!ToastUtils.isEmpty(temp)) {
            list.add("身材·" + temp);
        }
        // 学历
        temp = userDetails.getDegree();
        if (!ToastUtils.isEmpty(temp) && !temp.equals("0")) {
            temp = AppHelper.getOptionValue(AppHelper.getOptionList("degree"), userDetails.getDegree());
            list.add(temp);
        }
        // 星座
        temp = userDetails.getConstellation();
        if (!ToastUtils.isEmpty(temp)) {
            list.add(temp);
        }
        // 汽车
        temp = userDetails.getCar();
        if (!ToastUtils.isEmpty(temp) && !temp.equals("0")) {
            list.add("汽车·" + AppHelper.getOptionValue(AppHelper.getOptionList("car"), temp));
        }
        // 房子
        temp = userDetails.getHouse();
        if (!ToastUtils.isEmpty(temp) && !temp.equals("0")) {
            list.add("住房·" + AppHelper.getOptionValue(AppHelper.getOptionList("house"), temp));
        }
        // 休假（假期）
        temp = userDetails.getFurlough();
        if (!ToastUtils.isEmpty(temp)) {
            list.add("休假·" + temp);
        }
        // 月收入
        temp = userDetails.getMonthly_profit();
        // Income text is chosen by length: a one-character value such as "5" reads 月收入·5千以上, while
        // a longer one uses only its first character, so "20" reads 月收入·2万以上.
        if (!ToastUtils.isEmpty(temp) && !temp.equals("0")) {
            if (temp.trim().length() > 1) {
                temp = "月收入·" + temp.trim().charAt(0) + "万以上";
            } else {
                temp = "月收入·" + temp.trim() + "千以上";
            }
            list.add(temp);
        }
        // 感情经历（生肖）
        temp = userDetails.getZodiac();
        if (!ToastUtils.isEmpty(temp)) {
            list.add("感情经历·" + temp);
        }
        // 结婚计划（出差）
        temp = userDetails.getBusiness_travel();
        if (!ToastUtils.isEmpty(temp)) {
            list.add("结婚计划·" + temp);
        }
        selfLabelLayout.setLables_self_ziliao(list);
    }

    ;

    /**
     * Acts only while the offline dialog is open, since contactText is cleared on dismiss, and
     * only if the viewer is now vip2; it then reveals the contact value and switches the button to
     * copy mode, which the button's own click handler detects by its text.
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String tag) {
        LogUtil.logDebug("TAG_LIWU", "购买成功回调");
        if (contactText != null) {
            if (!getUserInfo().getIs_vip2()) {
                return;
            }
            contactText.setText(userDetails.getUserinfo().getExpand6() + "");
            copyText.setText("复制");
            contactText.setTextColor(Color.parseColor("#333333"));
            contactHintText.setText("* 联系方式未经平台验证，请谨慎添加");
        }
    }

    /**
     * Shows the member limit dialog again only when the event carries true and the server had
     * flagged this view.
     */
    @Subscriber(tag = "TAG_TUICHUXIANGQING")
    private void onExitDetails(boolean flag) {
        if (seeOkFlag.equals("1") && flag) {
            showMemberLimitDialog();
        }
    }

    /**
     * 点击小视频
     *
     * @param type
     */
    @Subscriber(tag = "TAG_VIDEO_BENDI")
    private void onVideoLocalClick(String type) {
        // Reacts only to the event value "详情视频", so video picks started elsewhere are ignored
        // here.
        if (type.equals("详情视频")) {
            launchVideoPicker();
        }
    }

    /**
     * 点击从视频库拍摄
     *
     * @param type
     */
    @Subscriber(tag = "TAG_VIDEO_COPY")
    private void onVideoCopy(String type) {
        // Request code 33 is the one onPermissionGranted answers by starting the recorder.
        requestPermissionsWithRationale(AppState.recordPermissions, 33);
    }

    /**
     * 小视频上传状态
     * @param progress
     */
    @Subscriber(tag = "TAG_VIDEO_UPLOADEDONGTAI")
    private void onVideoUploadState(int progress) {
        // The values 101, 102 and 103 are treated as status codes and every other value as a
        // percentage, so 45 shows 上传进度 45%; the start code builds the dialog the first time and
        // later only resets its text and shows it again.
        switch (progress) {
            case 103:
                Log.i("shipingshangchaun", "开始上传");
                if (uploadDialog == null) {
                    showUploadDialog();
                } else {
                    uploadProgressText.setText("上传进度 0%");
                    if (!isFinishing() && !isDestroyed()) {
                        uploadDialog.show();
                    }
                }
                break;
            case 101:
                Log.i("shipingshangchaun", "上传成功");
                // Records the uploaded state in shared preferences under card_car.
                SpUtils.put(this, "card_car", "1");
                // Dismissing is wrapped so a dialog that was never created cannot crash the
                // handler.
                try {
                    uploadDialog.dismiss();
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;
            case 102:
                Log.i("shipingshangchaun", "上传失败");
                try {
                    uploadDialog.dismiss();
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;
            default:
                // Assumes a start event has already created the dialog text view.
                uploadProgressText.setText("上传进度 " + progress + "%");
                break;

        }
    }
    /**
     * 显示生活标签和兴趣爱好
     */
    private void bindMbtiLabels() {
        // Fills the hobby layout from label_v1 and hides the whole life section when that list is
        // empty.
        ArrayList<Lable2> biasLabels = userDetails.getLabel_v1();
        if (biasLabels.size() > 0) {
            lifeLayout.setVisibility(View.VISIBLE);
            hobbyLayout.setLables_biaozhun(this, biasLabels);
        } else {
            lifeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 生成微信请求的 transaction 标识
     */
    private String buildTransactionId(String action) {
        // Prefixes the action to the current epoch milliseconds, so the value differs for each
        // request, for example "webpage" followed by the millisecond count.
        return (action == null) ? String.valueOf(System.currentTimeMillis()) : (action + System.currentTimeMillis());
    }

    /**
     * 性格测试 与展示
     */
    private void bindMbti() {
        // Three outcomes depend on the displayed user's mbti_status: no result with status "1"
        // hides the whole section, no result otherwise shows only the add button, and a stored
        // result fills the grid and texts, with the add button hidden when the status is "1".
        LogUtil.logDebug("ceShi_jg", "userDetailsBean.getMbti()=" + userDetails.getMbti());
        personalityLayout.setVisibility(View.VISIBLE);
        CeShi_JG mbtiObject = userDetails.getMbti();
        String personalityState = userDetails.getMbti_status();
        boolean flag = personalityState != null && personalityState.equals("1");
        if (mbtiObject == null) {
            testLayout.setVisibility(View.GONE);
            if (flag) {
                personalityLayout.setVisibility(View.GONE);
            } else {
                addTestImage.setVisibility(View.VISIBLE);
            }
        } else {
            testLayout.setVisibility(View.VISIBLE);

            LogUtil.logDebug("ceShi_jg", "ceShi_jg=" + mbtiObject.toString());
            MbtiResultAdapter adapter = new MbtiResultAdapter(this, mbtiObject);
            testGrid.setAdapter(adapter);
            //跳转MBTI页面
            testGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    openMbtiTest();
                }
            });

            mbtiLetterText.setText(mbtiObject.getLetter());
            mbtiTitleText.setText(mbtiObject.getTitle());
            mbtiDescText.setText(mbtiObject.getDesc() + "");
            if (flag) {
                addTestImage.setVisibility(View.GONE);
            } else {
                addTestImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 进入聊天室
     */
    private void startChat() {
        // The viewer must have WeChat bound, is_wx equal to "1", before anything else is checked;
        // the target's uid, avatar and nickname go into a ChatMessage, and UserApi decides whether
        // the chat may open, given the current resumed state.
        String isWx = getUserInfo().getIs_wx();
        if (isWx == null || !isWx.equals("1")) {//用户是否绑定微信
            showBindWeChatDialog();
            return;
        }
        if (userDetails == null || userDetails.getUserinfo() == null) {
            return;
        }
        UserInfo targetUser = userDetails.getUserinfo();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setTo_uid(targetUser.getUid());
        chatMessage.setTouid_logo(targetUser.getHead_img());
        chatMessage.setTouid_name((targetUser.getNack_name()));
        UserApi.checkChatPermission(this, chatMessage, isResumed, null);
    }

    /**
     * Created lazily by showUploadDialog and reused by every later upload progress event.
     */
    TextView uploadProgressText;
    Dialog uploadDialog;

    /**
     * The dialog can be dismissed with back but not by tapping outside it, and showing is skipped
     * while the activity is finishing or destroyed.
     */
    private void showUploadDialog() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
            // 加载布局
            ImageView loading = (ImageView) view.findViewById(R.id.img_loading);
            uploadProgressText = (TextView) view.findViewById(R.id.msg);
            // 加载动画
            Animation animation = AnimationUtils.loadAnimation(this,R.anim.ani_loading);
            // 使用ImageView显示动画
            loading.setAnimation(animation);// 开始动画
            uploadProgressText.setText("上传进度 0/%");
            uploadDialog = new Dialog(this, R.style.CustomDialog);
            uploadDialog.setContentView(view);
            uploadDialog.setCancelable(true);
            uploadDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing() && !isDestroyed()) {
                uploadDialog.show();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    /**
     * 特性显示
     */
    private void bindTopicsAndHeader() {

        // Label order is: the like-me heart, the bias labels (other people's profiles only), the
        // occupation unless blank or the unfilled placeholder, then a single car or house badge.
        labels.clear();
        if (userDetails.getLikeMe().equals("1")) {
            labels.add(new Lable2("1", "/Public/pullWire/heart.png", "喜欢了你"));
        }

        ArrayList<Lable2> biasLabels = userDetails.getBias_v1();
        if (!isSelfProfile && biasLabels.size() > 0) {
            for (int i = 0; i < biasLabels.size(); i++) {
                Lable2 lb = biasLabels.get(i);
                labels.add(new Lable2("1", lb.getImg(), lb.getLabel()));
            }
        }

        String occupation = userDetails.getUserinfo().getOccupation();

        if (!occupation.equals("") && !occupation.equals("职业未填写")) {
            labels.add(new Lable2("0", "/Public/pullWire/b.png", occupation + ""));
        }

        String car = "";
        boolean hasCar = false;
        String house = "";
        boolean hasHouse = false;

        //判断用户有没有房、车
        car = userDetails.getCar();
        // Car and house codes "0", "10" and "20" all count as owning nothing; for example car "30"
        // with house "10" gives only the 有车 badge, and both present gives the combined badge.
        if (!ToastUtils.isEmpty(car) && !car.equals("0") && !car.equals("10") && !car.equals("20")) {
            hasCar = true;
        }

        house = userDetails.getHouse();
        if (!ToastUtils.isEmpty(house) && !house.equals("0") && !house.equals("10") && !house.equals("20")) {
            hasHouse = true;
        }

        String iconLink = "";
        String labelText = "";
        if (!hasCar && hasHouse) {
            iconLink = "/Public/pullWire/f.png";
            labelText = "有房";
        }
        if (hasCar && !hasHouse) {
            iconLink = "/Public/pullWire/c.png";
            labelText = "有车";
        }
        if (hasCar && hasHouse) {
            iconLink = "/Public/pullWire/fc.png";
            labelText = "有车有房";
        }
        if (hasCar || hasHouse) {
            labels.add(new Lable2("0", iconLink, labelText + ""));
        }
        // The recommendation text gets 20dp of top padding only when labels sit above it.
        if (labels.size() == 0) {
            labelLayout.setVisibility(View.GONE);
            recommendationText.setPadding(0, 0, 0, 0);
        } else {
            labelLayout.setVisibility(View.VISIBLE);
            labelLayout.setLables_self(this, labels, userDetails.getUid());
            recommendationText.setPadding(0, dpToPx(20), 0, 0);
        }
        String recommendation = userDetails.getRecommendation();
        boolean hasRecommendation = false;
        if (recommendation != null && !recommendation.equals("")) {
            recommendationText.setVisibility(View.VISIBLE);
            recommendationText.setText(recommendation);
            hasRecommendation = true;
        } else {
            recommendationText.setVisibility(View.GONE);
        }

        // The whole monologue block is shown only when a recommendation exists, whether or not any
        // labels are present.
        if (hasRecommendation) {
            dubaiView.setVisibility(View.VISIBLE);
        } else {
            dubaiView.setVisibility(View.GONE);
        }
        //聊天
        chatView.setVisibility(View.VISIBLE);
        if (userDetails.getCollection().equals("1")) {
            collectImage.setImageResource(R.mipmap.common_icon_like_pre);
            likeText.setText("已喜欢");
        } else {
            collectImage.setImageResource(R.mipmap.common_icon_like_n);
            likeText.setText("喜欢");
        }
        collectView.setVisibility(View.VISIBLE);
    }

    /**
     * Full reload: the response rebinds every view instead of only appending topics.
     */
    private void loadDetails(String rid, boolean firstEntry) {
        requestDetails(rid, firstEntry, false);
    }

    /**
     * Sends rid, the "news" flag on first entry only, the current topic page and ucode; topic mode
     * differs from a full load only in clearing loadingTopics and skipping the rebind.
     */
    private void requestDetails(String rid, boolean firstEntry, boolean isTopicMode) {

        RequestParams params = new RequestParams();
        params.put("rid", rid);
        if (firstEntry) {
            params.put("news", "1");
        }
        params.put("version", "1");
        params.put("page", topicPage);
        params.put("ucode", getUcode2());

        new HttpRequest(this, "https://api.matchapp.example/api.php/Resources/resources_view", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (isTopicMode) {
                    loadingTopics = false;
                }
                // Any failure code closes the screen, including a failed request for a later topic
                // page.
                if (msg.what != 0) {
                    exitWithAnimation();
                    return;
                }
                String data = msg.getData().getString("data");
                if (data == null || data.equals("") || data.equals("null")) {
                    return;
                }
                // Replies that arrive while the activity is paused are dropped; loadingTopics has
                // already been cleared above, so paging can be retried.
                if (!isResumed) {
                    return;
                }
                // The bean is replaced even in topic mode, so the header fields then come from the
                // latest page response.
                userDetails = (new Gson()).fromJson(data, UserDetailsBean.class);
                if (!isTopicMode) {
                    topics.clear();
                    if (userDetails == null) {
                        exitWithAnimation();
                    } else {
                        bindAllViews();
                    }
                    // Read after binding so the limit dialog appears over a filled-in profile.
                    seeOkFlag = userDetails.getSee_ok();
                    if (seeOkFlag != null && seeOkFlag.equals("1")) {
                        showMemberLimitDialog();
                    }
                }
                // Both modes finish by merging the reply's topics through the handler.
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Position in topics where the most recently merged page begins.
     */
    int topicStartIndex = 0;

    /**
     * Runs on the looper of the thread that created the activity; what 1 merges topics and what 6
     * sends a WeChat share once the thumbnail is ready.
     */
    Handler messageHandler = new ActivityHandler(Looper.myLooper(), Mine_DetailsUserActivity.this) {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;


            switch (code) {
                case 1:
                    // Appends the page and notifies by range, for example 10 existing topics plus
                    // 5 new gives an insert of 5 at position 10; the very first fill (start 0)
                    // uses a full refresh instead.
                    ArrayList<HuaTi> resTopics = userDetails.getHuati();
                    if (resTopics != null && resTopics.size() > 0) {
                        hasTopics = true;
                        topicStartIndex = topics.size();
                        topics.addAll(resTopics);
                    } else {
                        hasTopics = false;
                    }
                    if (topics.size() > 0) {
                        topicLayout.setVisibility(View.VISIBLE);
                        if (topicAdapter != null && topicAdapter instanceof Detial_HuaTi_Adapter) {
                            if (hasTopics) {
                                if (topicStartIndex == 0) {
                                    topicAdapter.notifyDataSetChanged();
                                } else {
                                    topicAdapter.notifyItemRangeInserted(topicStartIndex, resTopics.size());
                                }
                            }
                        } else {
                            // The adapter's callback hides the whole topic section when it reports
                            // back, without reading the Boolean it receives.
                            topicAdapter = new Detial_HuaTi_Adapter(Mine_DetailsUserActivity.this, topics, isSelfProfile, new SingleCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean deleteSuc) {
                                    LogUtil.logDebug("deletecommunity","其用无数句模式2222222222222222222222222222222222222");
                                    topicLayout.setVisibility(View.GONE);
                                }
                            });
                            detailRecycler.setAdapter(topicAdapter);
                        }
                    } else {
                        LogUtil.logDebug("deletecommunity","其用无数句模式333333333333333333333333333333333333333");
                        topicLayout.setVisibility(View.GONE);
                    }
                    // Hides the loading indicator that onScrollBottom showed, whether or not the
                    // page had topics.
                    moreView.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    //分享到微信
                    Bitmap bitmap = (Bitmap) msg.obj;
                    String title = userDetails.getRecommendation();
                    WXWebpageObject web = new WXWebpageObject();
                    web.webpageUrl = shareUrl;
                    WXMediaMessage wxMsg = new WXMediaMessage(web);
                    wxMsg.title = title;
                    String summary = title;
                    if (userDetails != null) {
                        summary = String.format(Mine_DetailsUserActivity.this.getString(R.string.share_age), userDetails.getAge()) + "\n" + String.format(Mine_DetailsUserActivity.this.getString(R.string.share_sex), userDetails.getSex()) + "\n" + String.format(Mine_DetailsUserActivity.this.getString(R.string.share_city), userDetails.getCity());
                    }
                    wxMsg.description = summary;
                    bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                    wxMsg.setThumbImage(bitmap);
                    bitmap.recycle();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransactionId("webpage");
                    req.message = wxMsg;
                    // shareScene 0 targets a chat session; any other value targets the timeline.
                    req.scene = (shareScene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    AppState.wxRequestType = "分享";
                    MyApplication.wxApi.sendReq(req);
                    break;
                default:
                    break;
            }
        }
    };

    ;

    @Event(R.id.iv_back)
    private void onBackClick(View v) {
        onBackOrExit();
    }

    /**
     * Decides own versus someone else's profile first, because several binders read isSelfProfile;
     * on the viewer's own profile the action area and the overflow trigger are hidden and the
     * bottom spacer is set to 40dp.
     */
    private void bindAllViews() {
        UserInfo user = userDetails.getUserinfo();

        if (user != null && user.getUid().equals(getUserInfo().getUid())) {
            this.isSelfProfile = true;
            otherActionArea.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            bottomView.getLayoutParams().height=dpToPx(40);
            titleRight.setVisibility(View.INVISIBLE);

        } else {
            otherActionArea.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }
        bindUserHeader(user);
        bindTopicsAndHeader();      // 显示特性讲述
        bindVoice();                // 语音状态

        /**
         * 兴趣爱好展示
         */
        bindMbtiLabels();           // 显示生活状态
        bindPhotos();               // 展示照片

        /**
         * 性格测试展示
         */
        bindMbti();                 // 显示测试模型（mbti）
        bindProfileLabels();        // 个人资料
        bindMarriage();             // 正婚资料

        // While the chat screen reports itself visible, the chat and like actions are hidden even
        // on someone else's profile.
        if (ChatBoardActivity.isChatVisible) {
            otherActionArea.setVisibility(View.GONE);
        }
        // The scroll view is revealed only after every section has been bound.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the viewer's own status: when it is "1" the test screen opens with the viewer's uid,
     * and otherwise it opens with no extras.
     */
    @Event(R.id.ll_shezhi)
    private void onMbtiClick(View v) {
        String mbtiState = getUserInfo().getMbti_status();
        boolean useMbti = mbtiState != null && mbtiState.equals("1");
        if (useMbti) {
            Bundle b = new Bundle();
            b.putString("uid", getUserInfo().getUid());
            openActivityWithBundle(Mine_CeShiActivity.class, b);
        } else {
            openActivity(Mine_CeShiActivity.class);
        }
    }

    /**
     * The same avatar is loaded three times: cropped for the header, cropped for the title bar,
     * and blurred as the backdrop.
     */
    private void bindUserHeader(UserInfo user) {
        realNameImage.setVisibility(View.VISIBLE);
        //头像
        GlideImageLoader.getInstance().loadImageCropped(this, user.getHead_img(), headImage);
        headImage.setBackgroundResource(R.drawable.shape_circle_white);
        //标题
        GlideImageLoader.getInstance().loadImageCropped(this, user.getHead_img(), titleHeaderImage);
        //头像总部分

        GlideImageLoader.getInstance().loadBlurredImage(this, user.getHead_img(), headImage1, "详情背景");

        String nickName = user.getNack_name();
        nickName = TextUtil.nullToEmptyTrim(nickName);
        nameText.setText(nickName);
        titleNameText.setText(nickName);
        //vip
        GlideImageLoader.getInstance().loadImageCropped(this, user.getViptou(), vipLevelImage);
        //对VIP标识的更新改变。
        isVip = user.getVipdengji() != 0;
        if (isVip) {
            vipLevelImage.setVisibility(View.VISIBLE);
        } else {
            vipLevelImage.setVisibility(View.GONE);
        }
        ArrayList<String> list = new ArrayList<>();
        String city = userDetails.getUserinfo().getLocation_address();
        ToastUtils.addNotEmpty(list, city);
        //计算距离
        String distance = userDetails.getDistance();
        if (distance != null && !distance.equals("未知距离")) {
            double dist = Double.parseDouble(distance);
            dist = dist / 1000;
            distance = AppHelper.formatPrice(dist);
            String str2 = ToastUtils.join(list, "·");
            if (list.contains(city)) {
                str2 += " " + distance + "km";
            } else {
                ToastUtils.addNotEmpty(list, distance + "km");
                str2 = ToastUtils.join(list, "·");
            }
            distance = str2;
        } else {
            distance = ToastUtils.join(list, "·");
        }
        //计算年龄
        String age = userDetails.getAge();
        if (!PermissionsActivity.isEmpty(age)) {
            if (!PermissionsActivity.isEmpty(distance)) {
                distance = age + "岁·" + distance;
            } else {
                distance = age + "岁";
            }
        }
        distanceText.setText(distance);
        //是否在线
        if (userDetails.getZaixian().equals("1")) {
            onlineImage.setVisibility(View.VISIBLE);
        } else {
            onlineImage.setVisibility(View.GONE);
        }

        //是否实名认证
        String gonggao = userDetails.getExamine();
        // Only examine value "2" shows the verified ID icon; every other value shows the
        // unverified icon.
        switch (gonggao) {
            case "2":
                realNameImage.setImageResource(R.mipmap.common_icon_authentication_idcard);
                break;
            default:
                realNameImage.setImageResource(R.mipmap.common_icon_authentication_idcard_n);
        }
        String bianji_car = userDetails.getCard_car();

        if (bianji_car != null && bianji_car.equals("1")) {
            carImage.setVisibility(View.VISIBLE);
        } else {
            carImage.setVisibility(View.GONE);
        }
    }

    /**
     * Code 33 matches the request made in onVideoCopy.
     */
    @Override
    public void onPermissionGranted(int permissionCode) {
        super.onPermissionGranted(permissionCode);
        switch (permissionCode) {
            case 33:
                //阿里云视频录制
                AliyunVideoUtils.startAliyunRecorder(this, 5, 7);
                break;
        }
    }

    /**
     * The dialog width is computed with integer division first, so a 1080px screen gives
     * (1080/9)*8 = 960px; both share icons use shareClickListener, and the cancel button only
     * dismisses.
     */
    public void showShareDialog() {
        shareDialog = new Dialog(Mine_DetailsUserActivity.this, R.style.CustomDialog);
        Dialog dialog = shareDialog;
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_share);

        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        lp.width = (d.getWidth() / 9) * 8; // 设置宽度
        shareDialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialogWindow.findViewById(R.id.image_share_wechat_friend_icon).setOnClickListener(shareClickListener);
        dialogWindow.findViewById(R.id.image_share_wechat_friend_icon).setOnTouchListener(new ImageUtils.ButtonTouchListener());
        dialogWindow.findViewById(R.id.image_share_wechat_timeline_icon).setOnClickListener(shareClickListener);
        dialogWindow.findViewById(R.id.image_share_wechat_timeline_icon).setOnTouchListener(new ImageUtils.ButtonTouchListener());

        dialogWindow.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        });
        if (!isFinishing() && !isDestroyed()) {
            shareDialog.show();
        }
    }

    /**
     * Dismisses the share dialog first, then maps the friend icon to scene 0 and the timeline icon
     * to scene 1.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.image_share_wechat_friend_icon: {
                    shareToWeChat(0);
                    break;
                }
                case R.id.image_share_wechat_timeline_icon: {
                    shareToWeChat(1);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Stores the scene, then loads the profile's default image with memory and disk caching; only
     * a completed load posts message 6, so a failed or cancelled load sends no share at all.
     */
    public void shareToWeChat(int type) {
        shareScene = type;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().loadImage("https://api.matchapp.example" + userDetails.getDefault_img(), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Message m = new Message();
                m.what = 6;
                m.obj = loadedImage;
                messageHandler.sendMessage(m);


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }


    /**
     * Views of the offline dialog; contactText is set to null on dismiss and doubles as the marker
     * that the dialog is open.
     */
    EmojiconTextView contactText;
    TextView copyText;
    TextView contactHintText;
    float scrollAlpha = 0;

    /**
     * Alpha stays 0 until the scroll passes half of scrollThreshold and then jumps to t divided by
     * the threshold; at 3x density the threshold is 786px, so t = 393 gives 0 and t = 600 gives
     * about 0.76.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t > scrollThreshold / 2) {
            scrollAlpha = (float) (t) / scrollThreshold;
            LogUtil.logDebug("onScrollChanged", "alphs=" + scrollAlpha);
        } else {
            scrollAlpha = 0;
        }
        //alpha透明值从0到1
        viewItem.setAlpha(scrollAlpha);
        titleHeaderLayout.setAlpha(scrollAlpha);
    }

    /**
     * Requests the next page only when the last reply had topics and no page request is pending;
     * the page is incremented before the request and the loading indicator shown.
     */
    @Override
    public void onScrollBottom() {
        if (hasTopics && !loadingTopics) {
            loadingTopics = true;
            topicPage++;
            moreView.setVisibility(View.VISIBLE);
            requestDetails(resourceId, false, true);
        }
    }

    @Override
    public void onScrollTop() {
    }

    /**
     * Hands the picked file path to the upload authorization request.
     */
    @Override
    protected void onImagePathPicked(String imagePath) {
        AliyunVideoUtils.requestUploadAuth(activity, imagePath, false);
    }

    /**
     * After the base handling, every result is also forwarded to HuoyueHelper, tagged with this
     * screen's source label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultVaule, Intent i) {
        super.onActivityResult(requestCode, resultVaule, i);
        new HuoyueHelper(this).handleActivityResult(requestCode, resultVaule, i, "详情资料");
    }

    /**
     * The threshold and status bar height are set before the title spacer is sized to 56dp plus
     * the status bar; the load is skipped when no rid extra was supplied, and the popup is built
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        this.setLightStatusBar(true);
        shezhiheader(titleItemView);
        scrollThreshold = dpToPx(262);

        int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
        }
        if (statusBarHeight < 1) {
            statusBarHeight = 60;
        }
        viewItem.getLayoutParams().height = dpToPx(56) + statusBarHeight;
        scrollView.setScrollViewListener(Mine_DetailsUserActivity.this);

        titleText.setText("详细资料");

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailRecycler.setLayoutManager(layoutManager);
        detailRecycler.addItemDecoration(new DividerItemDecoration(Mine_DetailsUserActivity.this));

        if (getIntent().hasExtra("rid")) {
            resourceId = getIntent().getStringExtra("rid");
        }

        // An empty resourceId leaves the share link as the bare base address.
        shareUrl = shareUrl + resourceId;
        if (resourceId != null && !resourceId.equals("")) {
            loadDetails(resourceId, true);
        }
        // The listener stays registered but records the height only on the first pass, and it
        // returns true so drawing continues.
        titleRight.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!headerMeasured) {
                    headerHeight = titleRight.getMeasuredHeight();
                    headerMeasured = true;
                }
                return true;
            }
        });
        initSharePopup();
    }

    LinearLayoutManager layoutManager;

    /**
     * Stops any voice playback started from this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VoicePlayer.stop();
        LogUtil.logError("uncaughtException", "自界面退出");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so onBackOrExit can choose between the upsell dialog and the exit
        // animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackOrExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True only between onResume and onPause; it gates server replies and is passed along to the
     * chat permission check.
     */
    boolean isResumed = false;

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Pauses voice playback while the screen is not in the foreground.
        VoicePlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    // 查看离线
    public void showOfflineDialog() {
        final Dialog dialog = new Dialog(Mine_DetailsUserActivity.this, R.style.progressDialog1);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_chakanlixian);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽高
        lp.width = (d.getWidth() / 5) * 4; // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tv_title = (TextView) dialogWindow.findViewById(R.id.tv_titles);
        contactText = (EmojiconTextView) dialogWindow.findViewById(R.id.tv_lianxifangshi);
        copyText = ((TextView) dialogWindow.findViewById(R.id.tv_fuzhi));
        contactHintText = ((TextView) dialogWindow.findViewById(R.id.dasdasdas));
        String channel = AnalyticsHelper.getChannel(this);
        if (channel.equals("oppo4")) {
            tv_title.setText("缘分牵线");
            copyText.setText("升级SVIP，立即牵线");
            contactText.setText("SVIP即刻牵线，缘分直达，快速脱单");
        } else {
            tv_title.setText("手机&微信");
            copyText.setText("升级SVIP，立即查看");
            contactText.setText("SVIP即刻解锁Ta的联系方式，缘份直达，快速脱单");
        }

        contactText.setTextColor(Color.parseColor("#999999"));
        contactHintText.setText("暂时不需要");
        copyText.setOnClickListener(new View.OnClickListener(

        ) {
            public void onClick(View v) {
                String btnText = copyText.getText().toString();
                // While the button still offers the upgrade, tapping opens the VIP page; after
                // onLoginSuccess has switched it to 复制, tapping copies the expand6 contact and
                // closes the dialog.
                if (btnText.contains("升级SVIP")) {
                    UserResourceHelper.openVipPage(activity, "127");
                } else {
                    ClipboardUtils.copy(userDetails.getUserinfo().getExpand6() + "", activity);
                    ToastUtils.showToast(activity, "复制成功");
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the open-dialog marker so onLoginSuccess stops updating a dialog that is
                // gone.
                contactText = null;
            }
        });
        contactHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = contactHintText.getText().toString();
                // Tapping "not now" stamps the prompt time, which starts the 120 s quiet window
                // checked in onBackOrExit, and then leaves the screen.
                if (text.equals("暂时不需要")) {
                    AppState.lastContactPromptTime = System.currentTimeMillis();
                    Mine_DetailsUserActivity.this.exitWithAnimation();
                }
            }
        });
        dialog.show();
    }

    /**
     * 对这个用户进行屏蔽
     */
    public void showBlacklistDialog() {
        DialogHelper dh = new DialogHelper(this);
        dh.showDismissDialog(2, "", getString(R.string.cancel), getString(R.string.lahei), null, getString(R.string.lijilahei), new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int flag) {
                if (flag == 2) blockUser();
            }
        });
    }


}
