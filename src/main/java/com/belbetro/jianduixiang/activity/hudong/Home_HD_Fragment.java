/*
 * Hosts two child pages, HD_SP_Fragment and HD_YY_Fragment, in a pager and keeps a two-button
 * radio header in step with it. Switching pages restyles the header and posts the new mode on
 * EventBus under TAG_HUDONG_QIEHUAN. loadData fetches the interaction counts; the HTTP callback
 * parses them with Gson and passes them to a Handler, which writes the two count labels. The
 * filter dialog's result is stored in inherited fields and pushed to both children. Tapping the
 * header button that is already selected asks for permissions, and a grant opens the matching
 * activity.
 */
package com.belbetro.jianduixiang.activity.hudong;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.adapter.HomeSectionsPagerAdapter;
import com.belbetro.jianduixiang.entity.HuDongNum;
import com.belbetro.jianduixiang.entity.New_SaiXuan;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_hudong)
public class Home_HD_Fragment extends BaseFragment {

    @ViewInject(R.id.container)
    public NoScrollViewPager viewPager;

    @ViewInject(R.id.ll_yidui)
    private LinearLayout yiduiLayout;

    @ViewInject(R.id.ll_shipin)
    private LinearLayout shipinLayout;
    @ViewInject(R.id.ll_yuyin)
    private LinearLayout yuyinLayout;

    @ViewInject(R.id.ll_shipinwenzi)
    private LinearLayout shipinWordLayout;
    @ViewInject(R.id.tv_shipinrenshu)
    private TextView shipinCountText;

    @ViewInject(R.id.ll_yuyinwenzi)
    private LinearLayout yuyinWordLayout;
    @ViewInject(R.id.tv_yuyinrenshu)
    private TextView yuyinCountText;

    @ViewInject(R.id.findlove_header_saixuan)
    private RadioGroup saixuanGroup;
    @ViewInject(R.id.findlove_bt_recomend)
    private RadioButton recommendButton;
    @ViewInject(R.id.findlove_bt_nearby)
    private RadioButton nearbyButton;

    /**
     * Filled only once, by setupViewPager, and its size is that method's guard, so a recreated
     * view does not add the two children a second time.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private HomeSectionsPagerAdapter pagerAdapter;

    /**
     * Any fragment can slide the bottom layout: the string "0" moves it down by dpToPx(100), and
     * any other value moves it back to its resting position.
     */
    @Subscriber(tag = "TAG_HUDONG_DONGHUA")
    private void onDonghuaEvent(String state) {
        yiduiLayout.animate()
                .translationY(state.equals("0") ? dpToPx(100) : 0f)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Created lazily in setupViewPager and kept afterwards; onSaixuanClick calls setFilter on
     * both, so it needs setupViewPager to have run first.
     */
    HD_SP_Fragment spFragment;
    HD_YY_Fragment yyFragment;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * A no-argument Handler posts to the looper of the thread that built the fragment, so the
     * labels are written on that thread and not inside the HTTP callback.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 0){
                HuDongNum num = (HuDongNum) msg.obj;

                // If video is 3 and videoCount is 2, the label reads 当前排队3人，今日可免费2次; the voice
                // label below is built the same way from the voice fields.
                String shipin = "当前排队"+num.getVideo()+"人，"+"今日可免费"+num.getVideoCount()+"次";
                SpannableString sp = new SpannableString(shipin);
                shipinCountText.setText(sp);

                String yuyin = "当前排队"+num.getVoice()+"人，"+"今日可免费"+num.getVoiceCount()+"次";
                SpannableString spy = new SpannableString(yuyin);
                yuyinCountText.setText(spy);

            }
        }
    };

    /**
     * Sends the user's ucode and, on a what == 0 reply, hands the parsed HuDongNum to the handler
     * as a what == 0 message.
     */
    private void requestInteractionData() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        new HttpRequest(activity, "https://api.example/api.php/room/interaction", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg_api) {
                if (msg_api.what == 0) {
                    Bundle bl = msg_api.getData();
                    String result = bl.getString("data");
                    // A missing or empty "data" string sends no message, so the labels keep
                    // whatever text they already had.
                    if(result != null && !result.equals("")){
                        Gson gson = new Gson();
                        HuDongNum num = gson.fromJson(result,new TypeToken<HuDongNum>() {}.getType());
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = num;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Page 0 is spFragment and page 1 is yyFragment; this order is what the radio listener and
     * onPageSelected rely on.
     */
    private void setupViewPager() {
        if (fragments.size() == 0) {
            if (spFragment == null) {
                spFragment = new HD_SP_Fragment();
            }
            if (yyFragment == null) {
                yyFragment = new HD_YY_Fragment();
            }
            fragments.add(spFragment);
            fragments.add(yyFragment);

            pagerAdapter = new HomeSectionsPagerAdapter(
                    this.getChildFragmentManager(), fragments);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setNoScroll(false);
            // 默认选择推荐
            recommendButton.setChecked(true);
        }
    }

    @Event(value = {R.id.findlove_header_saixuan}, type = View.OnClickListener.class)
    private void onSaixuanClick(View view) {
        // The dialog starts from the last applied values, which are kept in the inherited
        // pageSize, defaultHeight and category fields as age_egt, age_elt and paixu.
        New_SaiXuan saiXuan = new New_SaiXuan();
        saiXuan.setAge_egt(pageSize);
        saiXuan.setAge_elt(defaultHeight);
        saiXuan.setPaixu(category);
        pageHelper.showSexFilterDialog(activity,"互动", saiXuan, new SingleCallback<New_SaiXuan>() {

            @Override
            public void onResult(New_SaiXuan saiXuan) {
                // The chosen values are stored back so the next dialog opens with them, and both
                // children get the same filter.
                pageSize = saiXuan.getAge_egt();
                defaultHeight = saiXuan.getAge_elt();
                category = saiXuan.getPaixu();
                spFragment.setFilter(pageSize,defaultHeight,category);
                yyFragment.setFilter(pageSize,defaultHeight,category);
            }
        });
    }

    @Event(value = {R.id.findlove_bt_recomend}, type = View.OnClickListener.class)
    private void onRecommendClick(View view) {
        // A tap on a button that is already selected asks for permissions when
        // UserInfoHelper.hasCustomAvatar is true. Otherwise the tap only selects the button.
        if (recommendButton.isChecked()) {
            if (UserInfoHelper.hasCustomAvatar(activity))
                requestPermissionsWithRationale(AppState.VIDEO_PERMISSIONS, 34);
        } else {
            // setChecked fires the group listener, which switches the pager and header to this
            // page.
            recommendButton.setChecked(true);
        }
    }

    @Event(value = {R.id.findlove_bt_nearby}, type = View.OnClickListener.class)
    private void onNearbyClick(View view) {
        if (nearbyButton.isChecked()) {
            if (UserInfoHelper.hasCustomAvatar(activity)) {
                requestPermissionsWithRationale(AppState.VOICE_PERMISSIONS, 26);
            }
        } else {
            nearbyButton.setChecked(true);
        }
    }

    @Override
    public void onPermissionGranted(int canDrawOverlays) {
        super.onPermissionGranted(canDrawOverlays);
        // The value is the request code: 34 comes from onRecommendClick with the video permissions
        // and 26 from onNearbyClick with the voice permissions. Any other code opens nothing.
        if (canDrawOverlays == 34) {
            activity.startActivity(new Intent(activity, HuDong_VideoPPActivity.class));
        } else if (canDrawOverlays == 26) {
            activity.startActivity(new Intent(activity, HuDong_VoicePPActivity.class));
        }
    }

    @Override
    protected void onUserHidden() {
        super.onUserHidden();

        // Stops audio playback as soon as the fragment is hidden from the user.
        VoicePlayer.stop();
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addTopInset(view.findViewById(R.id.viewtop));
        pageHelper = new DialogHelper(activity);

        // Each branch swaps bold and normal type, shows only the active page's count label, swaps
        // backgrounds and padding, moves the pager and then posts "视频" or "语音".
        saixuanGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.findlove_bt_recomend:
                        recommendButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        nearbyButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        shipinWordLayout.setVisibility(View.VISIBLE);
                        yuyinWordLayout.setVisibility(View.GONE);
                        shipinLayout.setBackgroundResource(R.drawable.shape_circle_hd_shipin1);
                        yuyinLayout.setBackgroundResource(R.drawable.shape_circle_hd_yuyin);
                        shipinLayout.setPadding(dpToPx(17), dpToPx(0), dpToPx(17), dpToPx(0));
                        yuyinLayout.setPadding(dpToPx(7), dpToPx(7), dpToPx(7), dpToPx(7));
                        // This triggers onPageSelected, which checks the same button again. That
                        // call does nothing because the button is already checked, so the two
                        // listeners do not loop.
                        viewPager.setCurrentItem(0);
                        EventBus.getDefault().post("视频","TAG_HUDONG_QIEHUAN");
                        break;
                    case R.id.findlove_bt_nearby:
                        shipinLayout.setBackgroundResource(R.drawable.shape_circle_hd_shipin);
                        yuyinLayout.setBackgroundResource(R.drawable.shape_circle_hd_yuyin1);
                        shipinLayout.setPadding(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
                        yuyinLayout.setPadding(dpToPx(15), dpToPx(7), dpToPx(15), dpToPx(7));
                        shipinWordLayout.setVisibility(View.GONE);
                        yuyinWordLayout.setVisibility(View.VISIBLE);
                        nearbyButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        recommendButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        viewPager.setCurrentItem(1);
                        EventBus.getDefault().post("语音","TAG_HUDONG_QIEHUAN");
                        break;
                }
            }
        });

        // A swipe to another page checks the matching button, and the group listener then restyles
        // the header.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        recommendButton.setChecked(true);
                        break;
                    case 1:
                        nearbyButton.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Must come after both listeners are registered; otherwise the initial check in
        // setupViewPager would not style the header or post the first switch event.
        setupViewPager();
    }

    @Override
    protected void loadData() {
        // Each loadData call starts a fresh count request.
        requestInteractionData();
    }
}
