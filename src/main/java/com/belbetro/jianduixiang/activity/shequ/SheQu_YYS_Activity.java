/*
 * Runs the tree screen. A purse edited on another screen arrives through the TAG_GUAHEBAO
 * subscriber, and voice purses are uploaded first. addLove then posts the purse and, on a "1"
 * reply, starts the fly animation that was prepared after the tree's first layout. The two pick
 * buttons call pickPurse, which fetches one purse, shows it in a dialog and pauses the looping
 * background music for voice purses. The MediaPlayer is created in onCreate, paused in onPause,
 * restarted in onResume unless the user switched it off with the music button, and released in
 * onDestroy; musicPaused is the flag these paths share.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.HeBao;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 姻缘树：把文字或语音装进荷包挂到树上（SheQu_YYSTC_Activity 编辑，结果经 TAG_GUAHEBAO 发回），
 * 摘同城/全国的荷包，查看我的荷包（SheQu_MyHeBao_Activity）；背景音乐循环播放
 */
@ContentView(R.layout.activity_she_qu__yys_)
public class SheQu_YYS_Activity extends BaseActivity {

    @ViewInject(R.id.rl_caonima)
    private RelativeLayout containerLayout;
    @ViewInject(R.id.iv_shu)
    private ImageView treeImage;
    @ViewInject(R.id.iv_tongcheng)
    private ImageView localImage;
    @ViewInject(R.id.iv_quanguo)
    private ImageView nationImage;
    @ViewInject(R.id.ib_yinyue)
    private ImageView musicButton;
    @ViewInject(R.id.rl_paohebao1)
    private ImageView purseImage;

    /**
     * Null when MediaPlayer.create fails in startMusic, so every use checks for null first.
     */
    private MediaPlayer player;
    /**
     * 用户手动暂停了背景音乐
     */
    private boolean musicPaused = false;
    /**
     * 荷包挂上树后飞向树冠并缩小的动画
     */
    private final AnimatorSet flyAnimator = new AnimatorSet();

    @Event(R.id.tv_voice_end)
    private void onCloseClick(View v) {
        exitWithAnimation();
    }

    @Event(R.id.ib_fuwu)
    private void onServiceClick(View v) {
        UserResourceHelper.openVipPage(this, "12");
    }

    @Event(R.id.ib_yinyue)
    private void toggleMusic(View v) {
        // With no player the music button does nothing.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            // The flag keeps onResume from restarting music that the user stopped.
            musicPaused = true;
            musicButton.setImageResource(R.mipmap.yinyue_guan);
        } else {
            musicPaused = false;
            player.start();
            musicButton.setImageResource(R.mipmap.yinyue_kai);
        }
    }

    /**
     * 挂荷包：打开编辑页
     */
    @Event(R.id.iv_shenmeb)
    private void onThrowPurseClick(View v) {
        startActivity(new Intent(this, SheQu_YYSTC_Activity.class));
    }

    @Event(R.id.ib_hebao)
    private void onMyPurseClick(View v) {
        openActivity(SheQu_MyHeBao_Activity.class);
    }

    /**
     * 摘荷包（同城）
     */
    @Event(R.id.bag4)
    private void onBag4Click(View v) {
        // An empty city is sent here, while bag5 sends the city taken from the stored user info.
        pickPurse("");
    }

    /**
     * 摘荷包（全国，带上本人城市）
     */
    @Event(R.id.bag5)
    private void onBag5Click(View v) {
        pickPurse(getUserInfo().getResources().getCity());
    }

    /**
     * 编辑页发回的荷包：类型 1 文字直接挂；类型 3 先上传录音，再以语音（类型 2）挂
     */
    @Subscriber(tag = "TAG_GUAHEBAO")
    private void onPurseReady(HeBao heBao) {
        // Any purse voice still playing is stopped before a new purse is hung.
        VoicePlayer.stop();
        // Type 1 content is the text itself. Type 3 content is a local recording path, and its
        // time value is passed on as seconds. Any other type is ignored.
        if ("1".equals(heBao.getType())) {
            addLove(heBao.getContent(), "1");
        } else if ("3".equals(heBao.getType())) {
            uploadPurseVoice(heBao.getContent(), heBao.getTime());
        }
    }

    private void uploadPurseVoice(String path, final String seconds) {
        // The loading dialog cannot be cancelled by the user; the callback closes it first,
        // whatever the result.
        final Dialog loadingDialog = DialogHelper.showLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        try {
            params.put("sound", new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        new HttpRequest(this, "https://www.app.example/api.php/Global/uploadSound", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                DialogHelper.dismissSafely(loadingDialog);
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    // An empty reply ends here and nothing is hung.
                    if (data == null || data.equals("")) {
                        return;
                    }
                    String url = new Gson().fromJson(data, UrlResponse.class).getUrl();
                    if (url != null && !url.equals("")) {
                        // The hung content packs the uploaded url, the time and the url again. For
                        // example, url u and seconds 5 give u?time=5&content=u, which is posted as
                        // type 2.
                        addLove(url + "?time=" + seconds + "&content=" + url, "2");
                    }
                }
            }
        });
    }

    /**
     * 挂荷包：返回 "1" 表示成功并播放飞走动画，否则打开开通服务页
     */
    private void addLove(String content, String type) {
        LogUtil.logDebug("add_loves", "content=" + content);
        final Dialog loadingDialog = DialogHelper.showLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("content", content);
        params.put("type", type);
        params.put("status", "1");
        new HttpRequest(this, "https://www.app.example/api.php/Loves/add_loves", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                DialogHelper.dismissSafely(loadingDialog);
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    if (data == null || data.equals("")) {
                        return;
                    }
                    // Only the exact reply "1" counts as success. User info is refreshed before
                    // the animation starts, and any other non-empty reply opens the service page
                    // instead.
                    if (data.equals("1")) {
                        UserApi.refreshUserInfo(SheQu_YYS_Activity.this);
                        // flyAnimator has children only after the first layout pass has run
                        // setupFlyAnimation.
                        flyAnimator.start();
                    } else {
                        UserResourceHelper.openVipPage(SheQu_YYS_Activity.this, "12");
                    }
                }
            }
        });
    }

    /**
     * 摘荷包：取到后弹出拆荷包弹窗；语音荷包（类型 2）先暂停背景音乐
     */
    private void pickPurse(String city) {
        // Any purse voice still playing is stopped before a new purse is fetched.
        VoicePlayer.stop();
        final Dialog loadingDialog = DialogHelper.showLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("city", city);
        new HttpRequest(this, "https://www.app.example/api.php/loves/look_loves", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                DialogHelper.dismissSafely(loadingDialog);
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    LogUtil.logDebug("look_loves", "data=" + data);
                    if (data == null || data.equals("")) {
                        return;
                    }
                    // User info is refreshed as soon as any non-empty reply arrives, before the
                    // reply is parsed.
                    UserApi.refreshUserInfo(SheQu_YYS_Activity.this);
                    try {
                        HeBao heBao = new Gson().fromJson(data, HeBao.class);
                        // Music is paused here without setting musicPaused, so a later onResume
                        // starts it again.
                        if ("2".equals(heBao.getType()) && player != null && player.isPlaying()) {
                            player.pause();
                        }
                        new DialogHelper(SheQu_YYS_Activity.this).showHeBaoDialog(SheQu_YYS_Activity.this, heBao, getUcode2());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 荷包沿曲线飞到树冠中间，同时缩小到看不见
     */
    private void setupFlyAnimation(int targetX, int targetY) {
        Path path = new Path();
        // The path is in translation units, so (0,0) is where the purse already sits. The control
        // point at a third of X and half of Y bends the route into a curve.
        path.moveTo(0, 0);
        path.quadTo(targetX / 3f, targetY / 2f, targetX, targetY);
        // This overload drives translationX and translationY together from the path's coordinates.
        ObjectAnimator move = ObjectAnimator.ofFloat(purseImage, View.TRANSLATION_X, View.TRANSLATION_Y, path);
        move.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(purseImage, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(purseImage, "scaleY", 1f, 0f);
        // Movement and shrinking run together for 2000 ms and end at scale 0, so the purse
        // disappears at the target.
        flyAnimator.playTogether(move, scaleX, scaleY);
        flyAnimator.setDuration(2000);
    }

    private void startMusic() {
        try {
            // create returns null on failure. The next call then throws, the exception is caught,
            // and player stays null.
            player = MediaPlayer.create(this, R.raw.song4);
            player.setLooping(true);
            player.start();
            musicButton.setImageResource(R.mipmap.yinyue_kai);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(false);
        // The sizes depend on measured widths, so this code waits for the tree's first layout.
        treeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so that the layout params set below, which cause
                // another layout pass, do not run this code again.
                treeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 树图按 1080:1127 的比例显示
                int width = treeImage.getWidth();
                // Integer math: a width of 720 gives 720*1127/1080 = 751.
                int height = width * 1127 / 1080;
                containerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                treeImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                // 终点：荷包中心对准树冠水平中心，高度为荷包顶部的一半
                int targetX = containerLayout.getMeasuredWidth() / 2 - purseImage.getWidth() / 2;
                int targetY = purseImage.getHeight() / 2 - purseImage.getTop() / 2;
                setupFlyAnimation(targetX, targetY);
            }
        });
        // The two pick-button drawables are looked up by name and loaded through Glide.
        int localId = getResources().getIdentifier("zhaitongcheng", "drawable", getPackageName());
        Glide.with(this).load(localId).into(localImage);
        int nationId = getResources().getIdentifier("zhaoquanguo", "drawable", getPackageName());
        Glide.with(this).load(nationId).into(nationImage);
        startMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts music that onPause stopped, but not music the user switched off.
        if (player != null && !player.isPlaying() && !musicPaused) {
            player.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        // Leaving the screen also stops any purse voice that is playing.
        VoicePlayer.stop();
    }

    @Override
    protected void onDestroy() {
        // The player is released before super and set to null, so the null checks in the other
        // methods skip it.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
