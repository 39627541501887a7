/*
 * Shows a task centre where each task's progress and done state come from a server list, and where
 * the two reward claims and a WeChat share are sent back to that server. All server calls go
 * through requestTaskList, whose int type picks the endpoint and what happens on success. A type-1
 * response is parsed into taskInfo and posted to the handler, which fills the progress texts,
 * marks finished tasks and formats the reward labels. The click handlers read the same taskInfo to
 * decide between opening a task's screen and a "done" toast. Share results and logins come in as
 * EventBus events, each of which leads back to a type-1 reload.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.home.Home_H_FuJin_Activity;
import com.belbetro.jianduixiang.activity.mine.Mine_HaoPingActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_ShenFen_Activity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_ZHQ_Activity;
import com.belbetro.jianduixiang.entity.Tasks;
import com.belbetro.jianduixiang.entity.WebJiZan;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_task)
public class MyTaskActivity extends BaseActivity {

  @ViewInject(R.id.wanchengdu1)
  private TextView imgsProgressText;
  @ViewInject(R.id.wanchengdu2)
  private TextView contactsProgressText;
  @ViewInject(R.id.wanchengdu3)
  private TextView videoProgressText;
  @ViewInject(R.id.wanchengdu4)
  private TextView collectionProgressText;
  @ViewInject(R.id.wanchengdu5)
  private TextView goodProgressText;
  @ViewInject(R.id.wanchengdu6)
  private TextView sharingProgressText;
  @ViewInject(R.id.wanchengdu7)
  private TextView invitationProgressText;
  @ViewInject(R.id.wanchengdu8)
  private TextView matrimonialProgressText;
  @ViewInject(R.id.wanchengdu9)
  private TextView vipProgressText;
  @ViewInject(R.id.wanchengdu10)
  private TextView offlineProgressText;
  @ViewInject(R.id.wanchengdu11)
  private TextView authenticationProgressText;

  @ViewInject(R.id.quwancheng1)
  private TextView imgsButton;
  @ViewInject(R.id.quwancheng2)
  private TextView contactsButton;
  @ViewInject(R.id.quwancheng3)
  private TextView videoButton;
  @ViewInject(R.id.quwancheng4)
  private TextView collectionButton;
  @ViewInject(R.id.quwancheng5)
  private TextView goodButton;
  @ViewInject(R.id.quwancheng6)
  private TextView sharingButton;
  @ViewInject(R.id.quwancheng7)
  private TextView invitationButton;
  @ViewInject(R.id.quwancheng8)
  private TextView matrimonialButton;
  @ViewInject(R.id.quwancheng9)
  private TextView vipButton;
  @ViewInject(R.id.quwancheng10)
  private TextView offlineButton;
  @ViewInject(R.id.quwancheng11)
  private TextView authenticationButton;

  @ViewInject(R.id.chuji_lingqu)
  private TextView lowClaimButton;
  @ViewInject(R.id.gaoji_lingqu)
  private TextView advancedClaimButton;

  @ViewInject(R.id.shuoming1)
  private TextView taskDescriptionText;

  @ViewInject(R.id.renwu_beijing)
  private ImageView taskBackgroundImage;

  @ViewInject(R.id.swipeRefreshLayout)
  private SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Built anew on each showShareDialog call. The share icons and the cancel text dismiss whichever
   * instance is current.
   */
  private Dialog shareDialog;

  /**
   * Stays null until the first type-1 response parses. Every task click handler returns early while
   * it is null, so a tap before that response arrives does nothing.
   */
  Tasks taskInfo;
  WebJiZan webJiZanInfo;

  /**
   * Gives "webpage" plus the current millisecond count for a typed call, or just the count when
   * type is null, so two requests in the same millisecond share an id.
   */
  private String buildTransactionId(final String type) {
    return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
  }

  /**
   * 初级奖励领取
   */
  @Event(R.id.chuji_lingqu)
  private void onLowClaimClick(View v) {
    // Claims through the same received endpoint as the high claim; only the type value "low"
    // differs. Success shows a toast and does not reload the task list.
    requestTaskList(3);
  }

  /**
   * 高级奖励领取
   */
  @Event(R.id.gaoji_lingqu)
  private void onHighClaimClick(View v) {
    requestTaskList(4);
  }

  /**
   * 请求列表信息
   * 1:任务列表
   * 2.分享
   * 3.初级领取
   * 4.高级领取
   */
  private void requestTaskList(final int type) {
    // ucode is sent for every type. Types 3 and 4 add a type field, and types 1 and 2 send it
    // alone.
    RequestParams params = new RequestParams();
    params.put("ucode", getUcode2());
    String url = null;
    switch (type) {
      case 1:
        url = "https://www.matchapp.example/api.php/Mandate/get_info";
        break;
      case 2:
        url = "https://www.matchapp.example/api.php/Mandate/sharing";
        break;
      case 3:
        params.put("type", "low");
        url = "https://www.matchapp.example/api.php/Mandate/received";
        break;
      case 4:
        params.put("type", "high");
        url = "https://www.matchapp.example/api.php/Mandate/received";
        break;
    }
    new HttpRequest(this, url, params, new HttpRequest.ResponseCallback() {
      @Override
      public void onResponse(Message msg) {
        // Stops the pull-to-refresh spinner on every reply, whether it failed or not, so a swipe
        // never leaves it spinning.
        swipeRefreshLayout.setRefreshing(false);
        // A nonzero what means the request failed. Only a failed list load closes the screen,
        // because nothing could be shown. Failed share reports and claims just return silently.
        if (msg.what != 0) {
          if (type == 1) {
            exitWithAnimation();
          }
          return;
        }
        String content = msg.getData().getString("data");
        LogUtil.log("shitidian", "liebiao=" + content);
        switch (type) {
          case 1:
            // An empty or literal "null" body keeps the previous taskInfo, so the screen keeps its
            // last values.
            if (content == null || content.equals("null") || content.equals("")) return;
            taskInfo = new Gson().<Tasks>fromJson(content, new TypeToken<Tasks>() {
            }.getType());
            if (taskInfo != null) {
              // The UI update goes through the handler rather than being done here, so the views
              // are always touched on the thread that created the handler.
              handler.sendEmptyMessage(MSG_REFRESH);
            }
            break;
          case 2:
            // A reported share changes the server's progress, so the list is fetched again to show
            // it.
            requestTaskList(1);
            break;
          case 3:
          case 4:
            ToastUtils.show(MyTaskActivity.this, "领取成功");
            break;
        }
      }
    });
  }

  /**
   * The only message code handleMessage acts on. Any other what is ignored.
   */
  private final int MSG_REFRESH = 8196;

  /**
   * Created with the no-argument constructor during activity construction, so it is bound to the
   * main thread's looper.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MSG_REFRESH) {
        imgsProgressText.setText("完成 " + taskInfo.getImgs().getProgress());
        contactsProgressText.setText("完成 " + taskInfo.getContacts().getProgress());
        videoProgressText.setText("完成 " + taskInfo.getVideo().getProgress());
        collectionProgressText.setText("完成 " + taskInfo.getCollection().getProgress());
        goodProgressText.setText("完成 " + taskInfo.getGood().getProgress());
        sharingProgressText.setText("完成 " + taskInfo.getSharing().getProgress());
        invitationProgressText.setText("完成 " + taskInfo.getInvitation().getProgress());
        matrimonialProgressText.setText("完成 " + taskInfo.getMatrimonial().getProgress());
        vipProgressText.setText("完成 " + taskInfo.getVip().getProgress());
        offlineProgressText.setText("完成 " + taskInfo.getOffline().getProgress());
        authenticationProgressText.setText("完成 " + taskInfo.getAuthentication().getProgress());
        // Only an ok of "1" restyles a button, and markTaskCompleted has no reverse. A button
        // marked done stays done across refreshes even if a later list says otherwise.
        if (taskInfo.getImgs().getOk().equals("1")) {
          markTaskCompleted(imgsButton);
        }
        if (taskInfo.getContacts().getOk().equals("1")) {
          markTaskCompleted(contactsButton);
        }
        if (taskInfo.getVideo().getOk().equals("1")) {
          markTaskCompleted(videoButton);
        }
        if (taskInfo.getCollection().getOk().equals("1")) {
          markTaskCompleted(collectionButton);
        }
        if (taskInfo.getGood().getOk().equals("1")) {
          markTaskCompleted(goodButton);
        }
        if (taskInfo.getSharing().getOk().equals("1")) {
          markTaskCompleted(sharingButton);
        }
        if (taskInfo.getInvitation().getOk().equals("1")) {
          markTaskCompleted(invitationButton);
        }
        if (taskInfo.getMatrimonial().getOk().equals("1")) {
          markTaskCompleted(matrimonialButton);
        }
        if (taskInfo.getVip().getOk().equals("1")) {
          markTaskCompleted(vipButton);
        }
        if (taskInfo.getOffline().getOk().equals("1")) {
          markTaskCompleted(offlineButton);
        }
        if (taskInfo.getAuthentication().getOk().equals("1")) {
          markTaskCompleted(authenticationButton);
        }
        // Both claim labels use the same string resource with a different amount. For example,
        // money1 of 5 fills the placeholder with "5元".
        String lingquxianjin = String.format(getString(R.string.lingquxianjin), taskInfo.getMoney1() + "元");
        String lingquxianjin2 = String.format(getString(R.string.lingquxianjin), taskInfo.getMoney2() + "元");
        lowClaimButton.setText(lingquxianjin);
        advancedClaimButton.setText(lingquxianjin2);
        String shuoming = String.format(getString(R.string.task_shuoming1), taskInfo.getMoney1() + "元");
        taskDescriptionText.setText(shuoming);
      }
    }
  };

  @Event(R.id.wanchengdu1)
  private void onImgsTaskClick(View v) {
    if (taskInfo == null) return;
    // "0" means not done and sends the user to their own profile page. Any other value, not just
    // "1", counts as done and shows the toast.
    if (taskInfo.getImgs().getOk().equals("0")) {
      UserResourceHelper.openUserDetails(this, userInfo.getUid());
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu10)
  private void onOfflineTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getOffline().getOk().equals("0")) {
      UserResourceHelper.openVipPage(this, "9");
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu11)
  private void onAuthenticationTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getAuthentication().getOk().equals("0")) {
      openActivity(Mine_ShenFen_Activity.class);
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu2)
  private void onContactsTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getContacts().getOk().equals("0")) {
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu3)
  private void onVideoTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getVideo().getOk().equals("0")) {
      // A card_car value of "0" shows a toast instead of opening the identity screen again.
      if ("0".equals(userInfo.getResources().getCard_car())) {
        ToastUtils.show(this, "正在审核……");
      } else {
        openActivity(Mine_ShenFen_Activity.class);
      }
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu4)
  private void onCollectionTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getCollection().getOk().equals("0")) {
      // This screen is closed right after the nearby screen starts, so going back skips the task
      // list.
      openActivity(Home_H_FuJin_Activity.class);
      exitWithAnimation();
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu5)
  private void onGoodTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getGood().getOk().equals("0")) {
      openActivity(Mine_HaoPingActivity.class);
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu6)
  private void onSharingTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getSharing().getOk().equals("0")) {
      shareToTimeline();
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu7)
  private void onInvitationTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getInvitation().getOk().equals("0")) {
      // A tap on button 2 opens the share dialog in mode 2, which keeps the WeChat friend entry
      // visible for the invitation.
      new DialogHelper(this).showThreeButtonDialog(2, "", "取消", "邀请", null, "邀请单身好友下载‘捡对象’，注册时推荐人填写您的手机号码", new DialogHelper.OnDialogChoiceListener() {
        @Override
        public void onChoice(int button) {
          if (button == 2) {
            showShareDialog(2);
          }
        }
      });
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu8)
  private void onMatrimonialTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getMatrimonial().getOk().equals("0")) {
      openActivity(SheQu_ZHQ_Activity.class);
    } else {
      showTaskCompletedToast();
    }
  }

  @Event(R.id.wanchengdu9)
  private void onVipTaskClick(View v) {
    if (taskInfo == null) return;
    if (taskInfo.getVip().getOk().equals("0")) {
      UserResourceHelper.openVipPage(this, "6");
    } else {
      showTaskCompletedToast();
    }
  }

  private void shareToTimeline() {
    // A timeline share with no dialog. Its result comes back only through the TAG_SHARE_SUCCESS
    // event.
    shareWebpageToWeChat(SendMessageToWX.Req.WXSceneTimeline);
  }

  private void showTaskCompletedToast() {
    ToastUtils.show(this, "您已完成了该任务,去完成其他任务吧");
  }

  @Subscriber(tag = "login_suc")
  private void onLoginSuccess(final String ignore) {
    // A reload after login, so tasks tied to the new account replace whatever was shown.
    requestTaskList(1);
  }

  @Subscriber(tag = "TAG_SHARE_SUCCESS")
  private void onShareSuccess(final String ignore) {
    // Reports the share to the server first. The list reload follows from that report's success
    // branch, not from here.
    requestTaskList(2);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleText.setText("任务中心");
    taskBackgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The listener is removed before the layout params change, because the change starts
        // another layout pass that would otherwise run this code again.
        taskBackgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int mh = taskBackgroundImage.getWidth();
        // Height is two fifths of the measured width, with integer division. A width of 1080 gives
        // 1080 * 2 / 5 = 432.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mh, mh * 2 / 5);
        taskBackgroundImage.setLayoutParams(layoutParams);
      }
    });
    // setFlags replaces every paint flag, anti-alias included. That is why setAntiAlias must come
    // after it and not before.
    lowClaimButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    advancedClaimButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    lowClaimButton.getPaint().setAntiAlias(true);
    advancedClaimButton.getPaint().setAntiAlias(true);
    swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
      android.R.color.holo_green_light,
      android.R.color.holo_orange_light,
      android.R.color.holo_red_light);
    // A swipe only reloads the list. Claims and shares are never repeated by a refresh.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        requestTaskList(1);
      }
    });
    // The first load. Until its reply is parsed, every task tap is ignored.
    requestTaskList(1);
    enableSlideBack();
  }

  public void markTaskCompleted(TextView taskTextView) {
    // Sets text, background and grey colour together, so a done button looks the same whichever
    // task it belongs to.
    taskTextView.setText("已完成");
    taskTextView.setBackgroundResource(R.drawable.shape_task_yiwancheng);
    taskTextView.setTextColor(Color.parseColor("#696969"));
  }

  /**
   * 显示分享对话框
   *
   * @param i 1 隐藏微信好友入口；2 显示微信好友入口
   */
  public void showShareDialog(final int i) {
    shareDialog = new Dialog(this, R.style.CustomDialog);
    Window window = shareDialog.getWindow();
    window.setContentView(R.layout.dialog_share);
    WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
    // The width is worked out as screen width / 9 * 8 in integer maths, dividing first. A screen
    // width of 1080 gives 120 * 8 = 960 pixels.
    lp.width = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 9 * 8; // 设置窗口宽度
    shareDialog.getWindow().setAttributes(lp);
    shareDialog.setCancelable(true);
    shareDialog.setCanceledOnTouchOutside(true);

    window.findViewById(R.id.image_share_wechat_friend_icon).setOnClickListener(shareClickListener);
    window.findViewById(R.id.image_share_wechat_friend_icon).setOnTouchListener(new ImageUtils.ButtonTouchListener());

    // Modes other than 1 and 2 leave the friend icon with whatever visibility the layout gives it.
    switch (i) {
      case 1:
        window.findViewById(R.id.image_share_wechat_friend_icon).setVisibility(View.GONE);
        break;
      case 2:
        window.findViewById(R.id.image_share_wechat_friend_icon).setVisibility(View.VISIBLE);
        break;
    }

    // The timeline icon is wired up in every mode. Only the friend icon depends on i.
    window.findViewById(R.id.image_share_wechat_timeline_icon).setOnClickListener(shareClickListener);
    window.findViewById(R.id.image_share_wechat_timeline_icon).setOnTouchListener(new ImageUtils.ButtonTouchListener());
    window.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (shareDialog != null) {
          shareDialog.dismiss();
        }
      }
    });
    shareDialog.show();
  }

  View.OnClickListener shareClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The dialog is closed before sharing starts, so it is gone when WeChat takes the
      // foreground.
      if (shareDialog != null) {
        shareDialog.dismiss();
      }
      // Picks the WeChat scene from the tapped view's id. The same listener serves both icons.
      switch (view.getId()) {
        case R.id.image_share_wechat_friend_icon:
          shareWebpageToWeChat(SendMessageToWX.Req.WXSceneSession);
          break;
        case R.id.image_share_wechat_timeline_icon:
          shareWebpageToWeChat(SendMessageToWX.Req.WXSceneTimeline);
          break;
      }
    }
  };

  public void shareWebpageToWeChat(int scene) {
    // 初始化一个WXWebpageObject对象
    WXWebpageObject webpage = new WXWebpageObject();
    // 填写网页的url
    webpage.webpageUrl = "https://www.matchapp.example/api.php/Shareapp";

    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
    WXMediaMessage msg = new WXMediaMessage(webpage);
    // Every share sends the same title, description and launcher-icon thumbnail, whichever scene
    // is chosen.
    msg.title = "遇见属于你的浪漫爱情";
    msg.description = "我发现这里有许多不错的异性，你也进来认识帅哥美女吧！";
    // 对应ic_launcher的图片资源
    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    msg.setThumbImage(thumb);
    // 构造一个Req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // transaction字段用于唯一标识一个请求
    req.transaction = buildTransactionId("webpage");
    req.message = msg;
    // Only a scene of 0 is sent as a chat share. Any other value, including one that is not a
    // WeChat scene, is sent to the timeline.
    req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
    // 调用api接口发送数据到微信
    MyApplication.wxApi.sendReq(req);
  }
}
