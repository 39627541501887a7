/*
 * Runs a nine-cell prize draw. Prize data, past results and a draw flag arrive as intent extras,
 * and two overlapping grids are stacked: one shows the prizes, the one beneath shows a moving
 * highlight. Tapping the centre cell asks the server for a result and maps it to a target cell.
 * The handler then walks the highlight round the outer ring, speeding up, holding steady and
 * slowing down until it lands on the target, and then opens a result dialog. The phase field is
 * shared by the click path, the handler and the dialog: a new draw is requested only while it is
 * 0, and each handler loop reschedules itself only while the phase still matches it.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.adapter.putong.LotteryAdapter;
import com.belbetro.jianduixiang.entity.ChouJiang;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shequ_cj2)
public class SheQu_CJ2_Activity extends BaseActivity {

    /**
     * Front grid with the prize cells that takes the clicks. It gets the same size and position as
     * luckyBgGrid, so each prize sits over its own background cell.
     */
    @ViewInject(R.id.lucky_gridview)
    public GridView luckyGrid;
    /**
     * Back grid whose only job is drawing cell backgrounds, including the moving highlight.
     */
    @ViewInject(R.id.lucky_gridviewbg)
    public GridView luckyBgGrid;

    @ViewInject(R.id.toolbar)
    private View toolbar;

    @ViewInject(R.id.iv_title)
    private ImageView titleImage;

    @ViewInject(R.id.iv_jiqi)
    private ImageView jiqiImage;
    @ViewInject(R.id.ll_scroll)
    private LinearLayout scrollLayout;

    /**
     * Static, so these lists outlive the activity and are shared by every instance. onCreate
     * replaces prizes each time, but replaces records only when its extra is non-empty.
     */
    public static ArrayList<ChouJiang> prizes = new ArrayList<>();
    public static ArrayList<ChouJiang> records = new ArrayList<>();

    LuckyGridAdapter adapter;

    /**
     * Grid positions visited in turn, with nine cells in three rows. This order walks the outer
     * ring clockwise and skips the centre position 4; stepIndex % 8 picks the next entry.
     */
    int[] slotOrder = {0, 1, 2, 5, 8, 7, 6, 3};

    /**
     * Set from the "msg" extra. While false, a tap only shows the wait notice and never contacts
     * the server.
     */
    boolean isFree = false;

    /**
     * Milliseconds between accelerating steps. It is reset to 200 before every draw and falls by
     * 20 per tick.
     */
    int accelDelay = 200;

    /**
     * Milliseconds between slowing steps. It is set to 40 when slowing begins and grows by 20 each
     * tick with no upper limit.
     */
    int decelDelay = 50;

    /**
     * Ticks in the steady phase. The initial 64 is never read, because message 1 sets 32 before
     * message 2 is first sent.
     */
    int spinCount = 64;
    /**
     * Grid position the spin must stop on. It stays 0 until a draw response sets it.
     */
    int targetIndex = 0;

    /**
     * currentIndex is the highlighted position, and -1 means no cell is lit before the first spin.
     * stepIndex counts steps and is never reset, so each new spin starts where the last one
     * stopped.
     */
    int currentIndex = -1;
    int stepIndex = -1;

    /**
     * Draw state: 0 idle, 1 speeding up, 2 steady, 3 slowing, 4 stopped with the result showing.
     */
    int phase = 0;

    /**
     * Bound to the looper of the thread that constructs the activity, so every tick and adapter
     * refresh runs on that thread. Message 0 moves the highlight one step. Messages 1 to 3 either
     * step or change phase, then reschedule themselves only if the phase is unchanged, so the old
     * loop ends exactly when the next one starts.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    // 更新当前拉霸位置
                    stepIndex++;
                    // stepIndex starts at -1, so the first step lights slotOrder[0] = 0, and the
                    // ninth step wraps back to it. notifyDataSetChanged makes the back grid redraw
                    // with the new highlight.
                    currentIndex = slotOrder[stepIndex % 8];
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // 加速阶段
                    accelDelay -= 20;
                    // From 200 the delay falls to 180, 160 … 60, giving seven steps. On the eighth
                    // tick it reaches 40 and the steady phase starts, with no step on that tick.
                    if (accelDelay <= 40) {
                        LogUtil.logDebug("dangqianweizhi", "开启匀速");
                        spinCount = 32;
                        phase = 2;
                        handler.sendEmptyMessage(2);
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                    // 仍在加速阶段则继续
                    if (phase == 1) handler.sendEmptyMessageDelayed(1, accelDelay);
                    break;
                case 2:
                    // 匀速转圈
                    spinCount--;
                    // With spinCount at 32, ticks 1 to 31 each step the highlight 40 ms apart, and
                    // tick 32 switches to slowing without a step.
                    if (spinCount == 0) {
                        LogUtil.logDebug("dangqianweizhi", "开启减速");
                        // 减速阶段
                        phase = 3;
                        decelDelay = 40;
                        handler.sendEmptyMessage(3);
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                    // 匀速转圈阶段
                    if (phase == 2) handler.sendEmptyMessageDelayed(2, 40);
                    break;

                case 3:
                    // 减速阶段逻辑：逐渐增大延迟，到达目标位置时停止
                    decelDelay += 20;
                    // Delays from 60 to 180 give seven plain steps. From 200 on, the cell is
                    // compared with the target after every tick, and each miss steps once more
                    // with a delay 20 ms longer. Every mapped target lies on the ring, so at most
                    // seven extra steps are needed.
                    if (decelDelay >= 200) {
                        if(targetIndex == currentIndex){
                            LogUtil.logDebug("dangqianweizhi", "p:" + targetIndex + "  currentp:" + currentIndex);
                            phase = 4;
                            handler.sendEmptyMessage(4);
                        }else {
                            LogUtil.logDebug("dangqianweizhi", "时间到了不匹配继续运行"+"  p:" + targetIndex + "  currentp:" + currentIndex);
                            handler.sendEmptyMessage(0);
                        }
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                    if (phase == 3) handler.sendEmptyMessageDelayed(3, decelDelay);
                    break;

                case 4:
                    // Only message 3 sends this, once the highlight sits on targetIndex. Phase
                    // stays 4 until the dialog resets it.
                    showResult();
                    break;
            }
        }
    };
    /**
     * Handles a tap on the centre cell. With the draw flag set, a request goes out only while
     * phase is 0, so taps during a spin, or before the result dialog returns choice 2, do nothing.
     */
    private void drawLottery() {
        if(!isFree ){
            DialogHelper dialogHelper = new DialogHelper(SheQu_CJ2_Activity.this);
            dialogHelper.showDismissDialog(1, "", "确定", "确定", null,
                    "两次抽奖需间隔1小时噢", new DialogHelper.OnDialogChoiceListener() {
                        @Override
                        public void onChoice(int which) {

                        }
                    });
        } else {
            if(phase == 0){
                RequestParams params = new RequestParams();
                params.put("ucode",getUcode2());

                new HttpRequest(SheQu_CJ2_Activity.this, "https://app.example/api.php/Luckydraw/get_Item_p", params, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        // Every non-zero status is reported with the same wait notice, whatever
                        // its cause.
                        if(msg.what != 0){
                            ToastUtils.show(SheQu_CJ2_Activity.this, "两次抽奖需间隔1小时噢");
                        }else {
                            Bundle bundle = msg.getData();
                            String data = bundle.getString("data");
                            LogUtil.logDebug("datadata", "data="+data);
                            // A null or empty result leaves phase at 0, so nothing spins and the
                            // next tap can try again.
                            if(data != null && !data.equals("")){
                                // Text that is not a number ends the draw with no spin. A value not
                                // listed in the switch leaves targetIndex unchanged from the
                                // previous draw.
                                int result;
                                try {
                                    result = Integer.valueOf(data);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // Reset so each draw accelerates from the same 200 ms start.
                                // decelDelay and spinCount are reset at their own phase changes.
                                accelDelay = 200;
                                // Server values 1 to 9 map to grid position value − 1, and 4 has
                                // no case because position 4 is the button. Example: "6" gives
                                // targetIndex 5, the fourth cell on the ring.
                                switch (result){
                                    case 1:
                                        targetIndex = 0;
                                        break;
                                    case 2:
                                        targetIndex = 1;
                                        break;
                                    case 3:
                                        targetIndex = 2;
                                        break;
                                    case 5:
                                        targetIndex = 3;
                                        break;
                                    case 6:
                                        targetIndex = 5;
                                        break;
                                    case 7:
                                        targetIndex = 6;
                                        break;
                                    case 8:
                                        targetIndex = 7;
                                        break;
                                    case 9:
                                        targetIndex = 8;
                                        break;
                                }
                                // Phase must be 1 before message 1 is handled, or the accelerating
                                // loop would not reschedule itself. Message 1 is sent with no
                                // delay, so the first step happens at once and the next one 180 ms
                                // later.
                                phase = 1;
                                LogUtil.logDebug("dangqianweizhi", "应该抽中:" + prizes.get(targetIndex).getText());
                                LogUtil.logDebug("dangqianweizhi", "zuizhongzhi:" + targetIndex);
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                });
            }
        }

    }
    @Event(R.id.iv_close)
    private void onCloseClick(View view) {
        // Resetting the phase and clearing queued messages stops every self-rescheduling loop in
        // the handler.
        phase = 0;
        handler.removeCallbacksAndMessages(null);
        exitWithAnimation();
    }

    /**
     * Rebuilds the record strip from records: one 84 dp square view per entry, 7 dp apart, with no
     * gap before the first. An empty list leaves the strip's current views untouched.
     */
    private void showRecords(){
        if(records.size() > 0){
            int height = dpToPx(84);
            scrollLayout.removeAllViews();
            for (int j = 0; j < records.size(); j++) {
                View itemview = LayoutInflater.from(this).inflate(
                         R.layout.item_choujiang_jilu, null, false);
                TextView tvTime = (TextView) itemview.findViewById(R.id.tv_time);
                ImageView ivImg = (ImageView) itemview.findViewById(R.id.iv_img);
                TextView tvText = (TextView) itemview.findViewById(R.id.tv_text);
                ChouJiang tb = records.get(j);
                GlideImageLoader.getInstance().loadImageWithPlaceholder(this, tb.getImg(), ivImg);
                // Concatenating with "" turns any value into text, so a null value shows as
                // "null".
                tvTime.setText(""+tb.getCreate_time());
                tvText.setText(""+tb.getDesc());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
                params.setMargins(j == 0 ? 0 : dpToPx(7),0,0,0);
                itemview.setLayoutParams(params);

                scrollLayout.addView(itemview);
            }
        }
    }

    /**
     * Reads the prize at targetIndex from the same list the front grid shows. Text equal to the
     * phrase in the check is shown alone, and any other text is wrapped in the congratulation
     * sentence.
     */
    public void showResult() {
        String text3 = prizes.get(targetIndex).getText();
        text3 = text3.equals("谢谢参与") ? "谢谢参与" : "恭喜抽中"+text3+",请到会员服务页面查看";


        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showDismissDialog(1, "", "确定", "确定", null,
                text3, new DialogHelper.OnDialogChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        // Only choice 2 returns phase to 0. Until then, drawLottery ignores
                        // further taps while the draw flag is set.
                        if(which == 2){
                            phase = 0;
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.hide();
        setLightStatusBar(false);
        applyStatusBarPadding(toolbar, 4);

        String msg = getIntent().getStringExtra("msg");
        String jilu = getIntent().getStringExtra("jilu");
        String shujuyuan = getIntent().getStringExtra("shujuyuan");


        prizes = new Gson().fromJson(shujuyuan, new TypeToken<List<ChouJiang>>() {
        }.getType());
        // When jilu is empty, records keeps whatever the static field already held.
        if(!PermissionsActivity.isEmptyString(jilu)){
            records = new Gson().fromJson(jilu, new TypeToken<List<ChouJiang>>() {
            }.getType());
        }
        ChouJiang addchoujiang = new ChouJiang();
        // Placing an empty entry at index 4 makes the centre cell the button and leaves the eight
        // ring cells for prizes. The parsed list needs at least four entries for this insert.
        prizes.add(4, addchoujiang);
        // msg must be present, since a switch on a null String throws. "0" turns drawing off and
        // any other value turns it on.
        switch (msg){
            case "0":
                isFree = false;
                break;
            default:
                isFree = true;
                break;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // The design width that the sizes below are scaled against. Each dp size is multiplied by
        // width / width2, so on a screen twice width2 every size doubles. Multiplying before
        // dividing keeps integer precision.
        int width2 = dpToPx(390);
        LogUtil.logDebug("dangqianweizhi", "width2:" + width2);

        // Height keeps a 1170:1836 ratio to width: a 1080 px wide screen gives 1080 * 1836 / 1170
        // = 1694 px after integer division.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, width * 1836 / 1170);
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        jiqiImage.setLayoutParams(layoutParams);

        int width01 = dpToPx(296) * width / width2;
        int height01 = dpToPx(116) * width / width2;
        ConstraintLayout.LayoutParams layoutParams01 = new ConstraintLayout.LayoutParams(width01, height01);
        layoutParams01.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams01.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams01.bottomToTop = R.id.iv_jiqi;
        titleImage.setLayoutParams(layoutParams01);



        int width02 = dpToPx(280) * width / width2;
        int height02 = dpToPx(261) * width / width2;
        ConstraintLayout.LayoutParams layoutParams02 = new ConstraintLayout.LayoutParams(width02, height02);
        layoutParams02.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams02.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams02.topToTop = R.id.iv_jiqi;
        layoutParams02.topMargin = dpToPx(69) * width / width2;
        layoutParams02.rightMargin = dpToPx(1);
        luckyBgGrid.setLayoutParams(layoutParams02);

        // Same size, anchors and margins as the back grid, so the two grids overlap exactly and
        // the highlight lines up under each prize.
        ConstraintLayout.LayoutParams layoutParams03 = new ConstraintLayout.LayoutParams(width02, height02);
        layoutParams03.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams03.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams03.topToTop = R.id.iv_jiqi;
        layoutParams03.topMargin = dpToPx(69) * width / width2;
        layoutParams03.rightMargin = dpToPx(1);
        luckyGrid.setLayoutParams(layoutParams03);

        // Row height for three rows once 20 dp is taken from the grid height. Both adapters use it
        // so their rows match.
        int lvheight = (height02-dpToPx(20)) / 3;
        LotteryAdapter lotteryAdapter = new LotteryAdapter(activity, prizes, lvheight);
        luckyGrid.setAdapter(lotteryAdapter);
        // Only position 4, the inserted centre entry, starts a draw; taps on ring cells are
        // ignored.
        luckyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        break;
                    case 4:
                        SheQu_CJ2_Activity.this.drawLottery();
                        break;
                }
            }
        });


        // The background adapter uses the shared prizes list only for its count; getView reads
        // just the position and currentIndex.
        adapter = new LuckyGridAdapter(activity, prizes, lvheight);
        luckyBgGrid.setAdapter(adapter);


        showRecords();

    }

    /**
     * Draws only backgrounds for the back grid. It reads the outer activity's currentIndex on each
     * refresh, so the handler's notifyDataSetChanged is what moves the highlight.
     */
    public class LuckyGridAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<ChouJiang> items = new ArrayList<>();

        int itemHeight = 0;

        public LuckyGridAdapter(Activity activity, ArrayList<ChouJiang> items, int itemHeight) {
            this.activity = activity;
            this.items = items;
            this.itemHeight = itemHeight;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The holder and item height are set once per new view. Each branch below sets a
         * background, so a recycled view never keeps a stale highlight. Position 4 always gets its
         * own drawable, the highlighted cell gets bg1 and every other cell gets bg2.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_choujiangbg, null);
                viewHolder.itemLayout = (View) view.findViewById(R.id.ll_item);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                viewHolder.itemLayout.setLayoutParams(layoutParams);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if(i == 4){
                viewHolder.itemLayout.setBackgroundResource(R.drawable.shape_choujiang_cj1);
            }else if(currentIndex == i){
                viewHolder.itemLayout.setBackgroundResource(R.drawable.shape_choujiang_bg1);
            }else {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.shape_choujiang_bg2);
            }

            return view;
        }

        class ViewHolder {
            View itemLayout;
        }
    }


}
