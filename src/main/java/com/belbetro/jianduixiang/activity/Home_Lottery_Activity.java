/*
 * Shows a nine-cell prize wheel and drives it from a server draw. onCreate sizes the frame, the
 * wheel and the banner to the screen width and fills the wheel with nine prizes built from the two
 * parallel arrays. It also shows any minutes passed in the "shijian" extra. When an event tagged
 * TAG_VIDEOLOTTERY arrives, loadVideoPrize posts the user code to the videoPrize endpoint, parses
 * the reply into a Lottery and hands it to handler. The handler updates the minutes text and tells
 * the wheel where to stop; a failed request instead clears the wheel's start flag.
 */
package com.belbetro.jianduixiang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.Lottery;
import com.belbetro.jianduixiang.lottery.LotteryPrize;
import com.belbetro.jianduixiang.lottery.LotteryView;
import com.belbetro.jianduixiang.utils.DensityUtils2;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_home_lottery)
public class Home_Lottery_Activity extends BaseActivity {

    @ViewInject(R.id.lottery)
    public LotteryView lotteryView;
    @ViewInject(R.id.tv_total_time)
    public TextView timeText;
    @ViewInject(R.id.iv_bg)
    public ImageView bgImage;
    @ViewInject(R.id.fl_bg)
    public FrameLayout bgFrame;

    /**
     * Parallel to prizeNames: entry i of both arrays makes up the prize with id i+1, so both
     * arrays need nine entries, the count onCreate loops over.
     */
    int[] prizeIcons = {R.mipmap.lottery_key, R.mipmap.lottery_city,
            R.mipmap.lottery_mei, R.mipmap.lottery_vip,
            R.mipmap.qian, R.mipmap.lottery_offline,
            R.mipmap.lottery_nearby, R.mipmap.lottery_privacy,
            R.mipmap.lottery_svip};
    String[] prizeNames = {"钥匙2把","同城置顶1天","谢谢参与",
            "VIP会员7天", "点击抽奖","离线特权7天",
            "附近置顶1天","隐私特权1个月", "超级会员7天"};
    /**
     * Runs when the event bus delivers a post with this tag; the string argument is not read. The
     * parsed reply goes to handler as a message instead of touching views here.
     */
    @Subscriber(tag = "TAG_VIDEOLOTTERY")
    private void loadVideoPrize(String tag){
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        new HttpRequest(
                this,
                "https://www.service.example/api.php/room/videoPrize",
                params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        // what 0 marks a successful reply whose JSON sits under the "data" key;
                        // any other code is forwarded to the handler as message 1.
                        switch(msg.what){
                            case 0:
                                String data = msg.getData().getString("data");
                                Lottery lottery = new Gson().fromJson(data, new TypeToken<Lottery>() {}.getType());
                                LogUtil.log("videoPrize", "data="+ data);
                                Message message = new Message();
                                message.what = 0;
                                message.obj = lottery;
                                handler.sendMessage(message);
                                break;
                            default:
                                handler.sendEmptyMessage(1);
                                break;
                        }

                    }
                });
    }
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage can update views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Lottery lottery = (Lottery) msg.obj;
                    timeText.setText(lottery.getTime()+"分钟");
                    // Maps the server's prize number to a wheel position that skips index 4, the
                    // entry with the gold background: vid 3 gives 2, vid 5 gives 5, vid 8 gives 8.
                    int id = 0;
                    if(lottery.getVid() < 5) {
                        id = lottery.getVid() - 1;
                    }else{
                        id = lottery.getVid();
                    }
                    lotteryView.stopAt(id);
                    break;
                case 1:
                    // A failed draw clears the wheel's start flag instead of stopping it at a
                    // prize.
                    lotteryView.setStartFlags(false);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("幸运抽奖");
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();

        int padding12 = DensityUtils2.dp2px(this, 12f);
        int padding30 = DensityUtils2.dp2px(this, 30f);

        // The frame is a square as wide as the screen minus a 30dp margin on each side; at 3x
        // density on a 1080px screen padding30 is 90, so size is 900.
        int size = width - padding30 * 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        bgFrame.setPadding(padding12, padding12, padding12, padding12);

        layoutParams.setMargins(padding30, padding30, padding30, padding30);
        layoutParams.gravity = Gravity.CENTER;
        bgFrame.setLayoutParams(layoutParams);
        // The wheel fills the frame inside its 12dp padding: 900 - 2*36 = 828 in the example
        // above.
        int width2 = size - padding12 * 2;

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(width2, width2);
        layoutParams2.gravity = Gravity.CENTER;
        lotteryView.setLayoutParams(layoutParams2);

        // The banner keeps an 868:299 aspect ratio at the frame width; 900*299/868 truncates to
        // 310.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(size, size * 299 / 868);
        layoutParams3.setMargins(padding30, 0, padding30, padding30);
        layoutParams3.gravity = Gravity.CENTER;
        bgImage.setLayoutParams(layoutParams3);
        /**
         * 转动的数据
         */
        final List<LotteryPrize> prizes = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            LotteryPrize prize = new LotteryPrize();
            prize.setId(i+1);
            prize.setName(prizeNames[i]);
            prize.setBitmap(BitmapFactory.decodeResource(getResources(), prizeIcons[i]));
            // Index 4 gets the gold background and every other entry gets white.
            prize.setColor(i == 4 ? 0xFFFFC323 : 0xFFFFFFFF);       // 设置背景色
            prizes.add(prize);
        }
        lotteryView.setPrizes(prizes);
        /**
         * 抽奖回调事件
         */
        lotteryView.setOnTransferWinningListener(new LotteryView.OnWinningListener() {
            @Override
            public void onWinning(int prizeId) {
                // prizeId is used as a zero-based index into prizes, not as the id set in the loop
                // above.
                Toast.makeText(getApplicationContext(), prizes.get(prizeId).getName(), Toast.LENGTH_SHORT).show();
            }
        });
        Intent intent = getIntent();
        // Minutes passed by the caller are shown until a draw reply replaces them.
        if(intent.hasExtra("shijian")){

            String shijian = intent.getStringExtra("shijian");
            timeText.setText(shijian+"分钟");
        }

        enableSlideBack();

    }

}
