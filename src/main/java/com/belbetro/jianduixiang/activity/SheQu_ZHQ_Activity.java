/*
 * Shows an endlessly auto-scrolling list of ZhengHunQiang posts with background music, a sex
 * filter and a latest/nearby switch. requestList fetches one page over HTTP, appends the parsed
 * rows to items and sends message 1, which the main-thread handler turns into an adapter update.
 * The first successful load creates the adapter and then, through messages 2 and 3, starts a track
 * prepared on a worker thread. The autoScroll runnable reposts itself to move the list three
 * pixels per pass and asks for the next page near the end, gated by canRequest and hasMore.
 * Touches, pauses, filter changes and refresh events stop or restart scrolling, and the
 * zhenghunqiang_music preference decides whether music keeps playing.
 */
package com.belbetro.jianduixiang.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.MatchListAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.Music;
import com.belbetro.jianduixiang.entity.ZhengHunQiang;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ScreenUtil;
import com.belbetro.jianduixiang.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recy)
public class SheQu_ZHQ_Activity extends BaseActivity {
    /**
     * Row range added by the last response: rangeStart is the list size before appending and
     * rangeEnd the size after, e.g. 10 existing rows plus 10 new gives 10 and 20.
     */
    int rangeStart = 0;
    int rangeEnd = 0;

    @ViewInject(R.id.zh_player)
    private ImageView playerIcon;
    /**
     * Turns playerIcon once every five seconds, linear and endless; every play path starts it and
     * every pause path pauses it.
     */
    ObjectAnimator rotateAnimator;

    @ViewInject(R.id.rg_bg)
    private ImageView backgroundImage;

    @ViewInject(R.id.rg_zhq_select)
    private RadioGroup sexGroup;

    @ViewInject(R.id.bt_zuixin)
    private RadioButton latestButton;

    @ViewInject(R.id.ll_xingbie_saixuan)
    private LinearLayout filterLayout;

    // 性别筛选弹窗
    private PopupWindow sexPopup;
    @ViewInject(R.id.tv_xingbie)
    private TextView sexText;
    /**
     * filterLayout's measured height, refreshed on each pre-draw and added to the popup's y
     * position so the popup is shifted down by that height.
     */
    private int popupYOffset = 0;

    @Event(R.id.ll_xingbie)
    private void showSexFilter(View view) {
        sexPopup.showAtLocation(filterLayout, Gravity.TOP, ScreenUtil.getOffsetX(this), ScreenUtil.getOffsetY(this) + popupYOffset);
    }

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    private MatchListAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * canRequest is false while a request is in flight and returns to true only in message 1;
     * hasMore turns false once a page brings fewer than 10 rows. autoScroll loads more only when
     * both are true.
     */
    boolean canRequest = true;
    boolean hasMore = true;

    /**
     * Full URL of the randomly chosen track, set once in onCreate and used again each time the
     * track restarts after completion.
     */
    String musicUrl;

    /**
     * Built during activity construction on the main thread, so its callbacks run on the UI
     * thread. Message 1 applies a loaded page, 2 starts music, 3 matches playback to the saved
     * preference.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    if (!items.isEmpty()) {
                        //刷新list
                        if (adapter != null && adapter instanceof MatchListAdapter) {
                            // Page 1 replaces the whole list, so scrolling is stopped, the view
                            // rebuilt and moved to the top, then scrolling restarts; removing
                            // first keeps a single autoScroll chain.
                            if (page == 1) {
                                handler.removeCallbacks(autoScroll);
                                adapter.notifyDataSetChanged();
                                recyclerView.scrollToPosition(0);
                                handler.post(autoScroll);
                            } else {
                                // The second argument of notifyItemRangeInserted is a count, so
                                // it is the number of rows appended after rangeStart.
                                adapter.notifyItemRangeInserted(rangeStart, rangeEnd - rangeStart);
                            }
                        } else {
                            // The adapter is given the items list itself, so later appends only
                            // need notify calls. Message 2 is sent only here, so music starts
                            // once, after the first non-empty load.
                            adapter = new MatchListAdapter(SheQu_ZHQ_Activity.this, items);
                            recyclerView.setAdapter(adapter);
                            handler.sendEmptyMessage(2);
                        }
                        // Reopens paging for autoScroll now that the new rows are shown.
                        canRequest = true;

                    }
                    break;
                case 2:
                    LogUtil.debug("yinyue","2222222222222222222222222");

                    // startMusicPlayback spawns its own thread, so only the launch runs here, 100
                    // ms later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startMusicPlayback(); // 在子线程中执行音乐准备工作
                        }
                    }, 100);
                    break;
                case 3:

                    // The worker thread has already started the player; the preference (default
                    // "1" when never saved) decides whether the animation starts or the music is
                    // paused at once.
                    String shengyin=(String)SpUtil.get(SheQu_ZHQ_Activity.this,"zhenghunqiang_music","1" );
                    LogUtil.debug("yinyue","2222222222222222222222222shengyin="+shengyin);
                    if (shengyin.equals("1") ) {
                        player.start();
                        rotateAnimator.start();

                        playerIcon.setImageResource(R.mipmap.zhq_yinyue_bofang);
                    }else {
                        playerIcon.setImageResource(R.mipmap.zhq_yinyue_zanting);
                        player.pause();

                    }
                    break;
            }
            return false;
        }
    });
    Runnable autoScroll=new Runnable() {
        @Override
        public void run() {
            if(items.size()>0){
                recyclerView.scrollBy(0, 3);//每次滚动3个像素

                // A zero delay reposts on the next looper pass, giving continuous motion until
                // removeCallbacks ends the chain.
                SheQu_ZHQ_Activity.this.handler.postDelayed(autoScroll,0);

                // Equality, not >=: the next page is asked for only when the first visible row is
                // exactly eight from the end, e.g. index 12 of 20 rows. page is bumped before the
                // call so requestList sends the new number.
                if(layoutManager.findFirstVisibleItemPosition()==items.size()-8){
                    if(canRequest && hasMore){
                        page++;

                        requestList();
                    }

                }
            }
        }
    };
    /**
     * Page number sent to the server; every filter change or refresh resets it to 1, and a page-1
     * response replaces the list.
     */
    int page=1;
    ArrayList<ZhengHunQiang> items=new ArrayList<>();
    @Event(R.id.ll_finish)
    private void onBackClick(View view){
        finishWithAnimation();
    }

    @Event(R.id.ll_fabu)
    private void openPublish(View view){
        startActivity(new Intent(SheQu_ZHQ_Activity.this,Publish_ZhengHunQiang_Activity.class));
    }
    /**
     * Flips playback and saves the choice as "0" or "1", which message 3 and onResume read later.
     */
    @Event(R.id.zh_player)
    private void toggleMusic(View view){
        if(player.isPlaying()){

            SpUtil.put(this,"zhenghunqiang_music","0");

            player.pause();

            // Marks the pause for onResume; since the preference is now "0", onResume will not
            // restart the music.
            pausedByUser = true; rotateAnimator.pause();
            playerIcon.setImageResource(R.mipmap.zhq_yinyue_zanting);
        }else {
            SpUtil.put(this,"zhenghunqiang_music","1");
            pausedByUser = false;
            player.start();

            rotateAnimator.start();
            playerIcon.setImageResource(R.mipmap.zhq_yinyue_bofang);
        }
    }
    /**
     * Pause requested over the event bus leaves the preference at "1", so onResume restarts the
     * music later. MediaPlayer calls can throw IllegalStateException, which is swallowed here.
     */
    @Subscriber(tag = "TAG_ZH_PASUEMUSIC") private void onPauseMusicEvent(String data){
        pausedByUser = true; try {
        if(player!=null&& player.isPlaying()){
            player.pause();
            rotateAnimator.pause();
            playerIcon.setImageResource(R.mipmap.zhq_yinyue_zanting);
        }
    }catch (Exception e){}
    }
    /**
     * Replays the same track: reset returns the player to idle so startMusicPlayback can set the
     * data source and prepare again, and message 3 then restores icon and animation.
     */
    MediaPlayer.OnCompletionListener completionListener=new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playerIcon.setImageResource(R.mipmap.zhq_yinyue_zanting);
            rotateAnimator.pause();
            mp.reset();
            startMusicPlayback();
        }
    };
    MediaPlayer player=new MediaPlayer();


    /**
     * 初始化性别选项点击事件
     */
    private void bindSexOptions(View view) {
        LinearLayout maleLayout = view.findViewById(R.id.ll_sex_nan);
        LinearLayout femaleLayout = view.findViewById(R.id.ll_sex_nv);
        LinearLayout allLayout = view.findViewById(R.id.ll_sex_buxian);

        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "男";
                filterBySex("男");
            }
        });
        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "女";
                filterBySex("女");
            }
        });
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field holds the value sent to the server and the argument only the label, so
                // this option sends an empty sex while showing 全部.
                sex = "";
                filterBySex("全部");
            }
        });
    }

    boolean pausedByUser = false;

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only music paused by toggleMusic or the pause event is resumed; the preference tells
            // them apart because toggleMusic also saves "0".
            if (player != null && pausedByUser) {
                String shengyin = (String) SpUtil.get(this, "zhenghunqiang_music", "1");
                // 如果用户没有关闭音乐，恢复播放
                if (shengyin.equals("1")) {
                    player.start(); rotateAnimator.start();
                    playerIcon.setImageResource(R.mipmap.zhq_yinyue_bofang);
                }
            }
        } catch (Exception e) {
            // 忽略播放失败
        }
        // onPause removed the chain, so scrolling restarts two seconds after returning.
        handler.postDelayed(autoScroll, 2000);
    }

    private void startMusicPlayback() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // setDataSource and prepare need an idle player, so this runs only on a new or
                    // reset player. Any failure, such as an unreachable URL, is only printed and
                    // no music plays.
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(musicUrl);
                    player.setOnCompletionListener(completionListener);
                    player.prepare(); // 直接使用prepare()表示方法（阻塞式准备）

                    // 在准备完成后，手动调用start()并发送消息到主线程
                    player.start();
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(autoScroll);
    }
    @Override
    protected void onDestroy() {
        // The chain is removed before the views go away; player is nulled so the null checks in
        // the pause event and onResume skip it.
        handler.removeCallbacks(autoScroll);
        try {
            if(player!=null){

                player.stop();
                player.release();player = null;
            }
        }catch (Exception e){}

        super.onDestroy();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Auto-scroll stops when a finger goes down and restarts when it lifts; a cancelled
        // gesture does not restart it.
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(autoScroll);
        } else if (action == MotionEvent.ACTION_UP) {
            handler.post(autoScroll);
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        actionBar.hide();

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        // 获取 filterLayout 的高度用于性别弹窗偏移
        filterLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is never removed, so the offset follows any later height change;
                // returning true lets the frame draw.
                popupYOffset = filterLayout.getMeasuredHeight();
                return true;
            }
        });
        backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed on first call, since the resize below starts another layout. Height is
                // width*10/23 with integer division, e.g. 1080 px wide gives 469 px; the new
                // FrameLayout params replace any margins from the layout file.
                backgroundImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = backgroundImage.getWidth();
                // 设定高度为宽度的 10/23
                int height =width*10/23 ;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                backgroundImage.setLayoutParams(params);
            }
        });

        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // nearbyOnly becomes the city parameter, "1" or empty; either choice reloads from
                // page 1.
                switch (id){
                    case R.id.bt_zuixin:
                        nearbyOnly = false;
                        break;
                    case R.id.bt_fujin:
                        nearbyOnly = true;
                        break;
                }
                //修改列表数据
                page=1;
                requestList();
            }
        });
        // nextInt throws when musicList is empty, so it must be filled before this activity opens;
        // the track's relative URL is joined to the site host.
        Music muzi= AppConfig.musicList.get(new Random(). nextInt(AppConfig.musicList.size()));
        musicUrl= "https://www.dating-app.example"+muzi.getUrl();
        LogUtil.debug("urlurlurlurl","music="+muzi.toString());
        initSexPopup();// 初始化性别筛选弹窗
        // If this changes the checked button, the group listener above fires and makes the first
        // list request.
        latestButton.setChecked(true); // 设置默认选中"最新"
        enableSlideBack();
        // 创建旋转动画，旋转一周（0到360度）
        rotateAnimator = ObjectAnimator.ofFloat(playerIcon, "rotation", 0f, 360f);
        // 设置动画持续时间为5秒
        rotateAnimator.setDuration(5000);
        // 设置动画无限循环
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // 设置动画插值器为线性
        rotateAnimator.setInterpolator(new LinearInterpolator());
        // 设置动画每次从头开始
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
    }
    private boolean nearbyOnly = false;
    private String sex = "";
    @Subscriber(tag = "tag_refresh_source")
    private void onRefreshSource(String data){
        // Rows are cleared without notifying the adapter; the page-1 response calls
        // notifyDataSetChanged.
        handler.removeCallbacks(autoScroll);
        page=1;
        items.clear();
        requestList();
    }
    /**
     * 初始化性别筛选弹窗
     */
    private void initSexPopup() {
        sexPopup = new PopupWindow(this);
        // A quarter of the screen wide; focusable and outside-touchable, so a tap elsewhere
        // dismisses it.
        int width = ScreenUtil.getScreenWidth(this) / 4;
        sexPopup.setWidth(width);
        sexPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sexPopup.setFocusable(true);
        sexPopup.setTouchable(true);
        sexPopup.setOutsideTouchable(true);
        ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
        sexPopup.setBackgroundDrawable(background);
        sexPopup.setAnimationStyle(R.style.AnimationPreview);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_sex, null);
        bindSexOptions(view);
        sexPopup.setContentView(view);
    }
    /**
     * 根据性别筛选
     */
    private void filterBySex(String sex) {
        sexPopup.dismiss();
        sexText.setText(sex);
        page = 1;
        items.clear();
        handler.removeCallbacks(autoScroll);
        if (adapter != null) {
            // Empties the list on screen at once, before the filtered page 1 arrives.
            adapter.notifyDataSetChanged();
        }
        requestList();
    }
    private void requestList(){
        // Set here and restored in message 1, which stops autoScroll from stacking requests.
        canRequest=false;

        RequestParams params=new RequestParams();
        params.put("ucode",getUcode());
        params.put("sex",sex);
        params.put("city",nearbyOnly ?"1":"");
        params.put("page",page);

        LogUtil.debug("zhenghunqiang","params="+params.toString());
        new HttpRequest(this, "https://www.dating-app.example/api.php/Matrimonial/get_list", params, false,   null,  null, true,false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResult(Message msg) {
                // msg.what 0 is success; null, empty or literal "null" data is ignored.
                if (msg.what == 0) {
                    Bundle b=msg.getData();
                    String data=b.getString("data");
                    LogUtil.debug("zhenghunqiang","data liebiao="+data);
                    //请求成功
                    if(data!=null && !data.equals("null") && !data.equals("")){
                        try{


                            // Page 1 starts over, so earlier rows and the end-of-list flag are
                            // dropped before appending.
                            if(page==1){
                                items.clear();
                                hasMore=true;

                                if (adapter!=null){
                                    adapter.notifyDataSetChanged();
                                }

                            }
                            ArrayList<ZhengHunQiang> is=new Gson().fromJson(data,new TypeToken<List<ZhengHunQiang>>(){}.getType());
                            // Fewer than 10 rows marks the last page, e.g. 7 rows stops further
                            // loading.
                            if(is.size()<10){
                                hasMore=false;
                            }
                            rangeStart=items.size();
                            items.addAll(is);
                            rangeEnd=items.size();

                            handler.sendEmptyMessage(1);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
    }

}
