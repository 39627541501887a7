/*
 * Shows a two-tab ranking screen with one page for 女 and one for 男, and a header holding the
 * user's avatar, name, count and rank. Each page is a SheQu_MeiLiBang_Fragment that loads its own
 * list and posts the parsed MeiLi under an EventBus tag, which showRankInfo uses to fill the
 * header. The radio group and the ViewPager drive each other: choosing a button moves the pager
 * and bolds that button's text, and swiping checks the matching button. The tab first shown is
 * chosen from the logged-in user's sex once both listeners are in place.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.HomeSectionsPagerAdapter;
import com.belbetro.jianduixiang.entity.MeiLi;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pai_hang_bang)
public class SheQu_MeiLiBang_Activity extends BaseActivity {

    String sex = "";
    private HomeSectionsPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    @ViewInject(R.id.container)
    public NoScrollViewPager viewPager;


    @ViewInject(R.id.meili_header)
    private ImageView ivHead;

    @ViewInject(R.id.meili_name)
    private TextView tvName;

    @ViewInject(R.id.meili_love)
    private TextView tvJifen;

    @ViewInject(R.id.meili_paiming)
    private TextView tvCount;


    @ViewInject(R.id.rg_nnshenbang)
    private RadioGroup rgHeaderParent;

    @ViewInject(R.id.rb_nvshenbang)
    private RadioButton rbnv;

    @ViewInject(R.id.rb_nanshenbang)
    private RadioButton rbnan;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rlTitle;

    /**
     * Both fragments post to this tag once their list loads, so the header shows the count and
     * rank from whichever response arrived last.
     */
    @Subscriber(tag = "TAG_SHEQUSHUAXINBANGDANSHULIANG")
    private void showRankInfo(MeiLi meiLi) {
        tvJifen.setText(""+meiLi.getInfo().getCount());
        String num = meiLi.getInfo().getRank();
        // A rank of "0" means the user is not on the list; any other value is wrapped as a place,
        // for example "12" becomes 第12名.
        if (num.equals("0")){
            tvCount.setText("未上榜");
        }else {
            tvCount.setText("第"+num+"名");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setFullScreen(true);
        // The title bar is resized only after the first layout pass, because its measured height
        // and width are zero before then.
        rlTitle.getViewTreeObserver().addOnGlobalLayoutListener(new
             ViewTreeObserver.OnGlobalLayoutListener() {
              @Override public void onGlobalLayout() {
                              // Removing the listener first makes this run once; otherwise every
                              // later layout pass would add the status bar height to the title
                              // again.
                              rlTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                      int height1 = rlTitle.getHeight();
                                              int width1 = rlTitle.getWidth();
                                                      int statusHegiht = 0;
                                                              // The status bar height is read from the platform's
                                                              // own dimension resource, and 0 is kept when that
                                                              // resource is not found.
                                                              int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                                                                      if (resourceId > 0) {
                                                                                          statusHegiht = getResources().getDimensionPixelSize(resourceId);
                                                                                      }
                                                                              // A missing or zero height falls back to 60 pixels
                                                                              // so the title still clears the status bar.
                                                                              if (statusHegiht < 1)
                                                                                          statusHegiht = 60;
                                                                                          // For example, a 120 px title with a 72 px status
                                                                                          // bar becomes 192 px tall, with 72 px of top padding
                                                                                          // that keeps its contents below the status bar.
                                                                                          int heightStatus = height1 + statusHegiht;
                                                                                                  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width1, heightStatus);
                                                                                                          rlTitle.setPadding(0, statusHegiht, 0, 0);
                                                                                                                  rlTitle.setLayoutParams(params);
                                                                                                                          // The pager is padded by the new title height so
                                                                                                                          // page content starts under the title, which
                                                                                                                          // overlays the pager's top.
                                                                                                                          viewPager.setPadding(0,params.height,0,0);
                                                                                                                              }
                                              });
        // Position 0 is the 女 list and position 1 the 男 list; both listeners below rely on this
        // order.
        fragments.add(new SheQu_MeiLiBang_Fragment("女"));
		fragments.add(new SheQu_MeiLiBang_Fragment("男"));
        pagerAdapter = new HomeSectionsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                LogUtil.logDebug("rb_nvshenbang","position="+i);
                switch(i){
                    case 0:
                        // Checking a button that is already checked raises no change event, so
                        // this call and the radio listener's setCurrentItem do not call each other
                        // in a loop.
                        rbnv.setChecked(true);
                        break;
                    case 1:
                        rbnan.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The checked button's id picks the page and makes that button's text bold and the other's
        // normal. This listener must be set before the initial check at the end of onCreate, or
        // the first tab would not get its bold style.
        rgHeaderParent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i) {
                    case R.id.rb_nvshenbang:
                        viewPager.setCurrentItem(0);
                        rbnv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        rbnan.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        break;
                    case R.id.rb_nanshenbang:
                        viewPager.setCurrentItem(1);
                        rbnan.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        rbnv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        break;
                }
            }
        });

        viewPager.setNoScroll(false);
        // With two pages and a limit of 2, both fragments are kept alive, so both send their
        // requests and neither reloads when the user switches back.
        viewPager.setOffscreenPageLimit(2);

        sex = userInfo.getResources().getSex();
        //加载头像
        String head = userInfo.getHead_img();
        String url = "https://app.example"+head;
        GlideImageLoader.getInstance().loadImageCropped(activity, url, ivHead);

        tvName.setText(userInfo.getNack_name());
        // Checking a button here fires the radio listener, which sets the page and the bold text.
        // A sex other than 女 or 男 leaves both buttons unchecked and the pager on page 0.
        switch (sex){
            case "女":
                rbnv.setChecked(true);
                break;
            case "男":
                rbnan.setChecked(true);
                break;
        }


    }

    @Event(R.id.ib_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }
}
