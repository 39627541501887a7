/*
 * Hosts the community tab: two child page fragments in a NoScrollViewPager, switched by a
 * RadioGroup whose checked button and the pager's current page are kept in step in both
 * directions. Entries open the notice list, the favorites list and a draw whose server result
 * opens a result activity. An EventBus tag shows an unread dot that only a click on the notice
 * entry hides. The first loadData call posts a one-time event.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.adapter.HomeSectionsPagerAdapter;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_sq)
public class Home_SheQu_Fragment extends BaseFragment {

    /**
     * view22 is shown while the first tab is checked and view21 while the second is checked;
     * exactly one of them is visible after any tab change.
     */
    @ViewInject(R.id.ll_guangchang)  private View   view22;
    @ViewInject(R.id.iv_danshen)  private View   view21;

    @ViewInject(R.id.radio_bt0)  private RadioGroup radioGroup;
    @ViewInject(R.id.radio_bt1) private RadioButton radioButton1;
    @ViewInject(R.id.radio_bt2) private RadioButton radioButton2;
    @ViewInject(R.id.tv_point) private TextView tvPoint;

    @ViewInject(R.id.container) public NoScrollViewPager mViewPager;


    /**
     * Cleared on the first loadData so its event is posted once per fragment instance.
     */
    boolean firstLoad = true;
    Home_SheQu_Fragment1 sheQu_Fragment1;
    Home_SheQu_Fragment2 sheQu_Fragment2;

    private ArrayList<Fragment> fragmentsPages = new ArrayList<>();

    /**
     * Any non-empty value other than "0" shows the dot; "0" or an empty value leaves it as it was,
     * so this handler never hides it.
     */
    @Subscriber(tag = "TAG_SHEQU_TONGZHI")
    private void onTongzhiEvent(String event) {
        if (event != null && !event.equals("")) {
            if (!event.equals("0")) {
                tvPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    private void request() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        // Only a callback with what equal to 0 and non-empty "data" opens SheQu_CJ2_Activity, with
        // "msg", the "params" value as "jilu", and the data as "shujuyuan". Any other response
        // does nothing.
        new HttpRequest(activity, "https://app-server.example/api.php/Luckydraw/get_Prizes_ps", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message param) {
                String jilu;
                switch (param.what) {
                    case 0:
                        Bundle bd = param.getData();
                        String jsonstr = bd.getString("data");
                        if (jsonstr != null && !jsonstr.equals("")) {
                            if (true) {
                                // The "" + prefix turns a missing bundle value into the string
                                // "null" instead of a null extra.
                                jilu = "" + bd.getString("msg");
                                String jilu2 = "" + bd.getString("params");
                                activity.startActivity(new Intent(activity, SheQu_CJ2_Activity.class).putExtra("msg", jilu).putExtra("jilu", jilu2).putExtra("shujuyuan", jsonstr));
                            } else {
                                activity.startActivity(new Intent(activity, SheQu_CJ1_Activity.class).putExtra("msg", bd.getString("msg")).putExtra("shujuyuan", jsonstr));
                            }
                        }
                        break;
                }
            }
        });
    }

    @Event(R.id.draw)
    private void onDrawClick(View v1) {
        request();
    }

    @Event(R.id.lin_tongzhi)
    private void onNoticeClick(View v1) {
            tvPoint.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        // The current page index is sent as a string, for example "0" while the first tab is
        // shown.
        bundle.putString("key", "" + mViewPager.getCurrentItem());
        startActivityClearTop(SheQu_ZC_TongZhiActivity.class, bundle);
    }

    @Event(R.id.lin_shoucang)
    private void onFavoriteClick(final View v) {
        Bundle bundle =new Bundle();
        // Favorites always open with key "1", whatever page is current.
        bundle.putString("key","1");
        startActivityClearTop(SheQu_ZC_ShouCangActivity.class, bundle);
    }


    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);

        addTopInset(paramView.findViewById(R.id.viewtop));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Pages change without animation because false is passed. The resulting
                // onPageSelected re-checks a button that is already checked, which fires no new
                // change, so the two listeners do not loop.
                switch (checkedId) {

                    case R.id.radio_bt1:
                        // 广场
                        view22.setVisibility(View.VISIBLE);
                        view21.setVisibility(View.GONE);
                        radioButton1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        radioButton2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        mViewPager.setCurrentItem(0, false);
                        break;

                    case R.id.radio_bt2:
                        // 捡单身
                        view22.setVisibility(View.GONE);
                        view21.setVisibility(View.VISIBLE);
                        radioButton2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        radioButton1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        mViewPager.setCurrentItem(1, false);
                        break;
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page change from the pager checks the matching radio button, which in turn
                // runs onCheckedChanged to update fonts and the two header views.
                switch (position) {
                    case 0: {
                        radioButton1.setChecked(true);
                        break;
                    }
                    case 1: {
                        radioButton2.setChecked(true);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Called after both listeners are attached.
        setupPages();
    }

    private void setupPages() {
        // Runs only while fragmentsPages is empty, so the two child fragments are added once per
        // instance of this fragment. Their order, first then second, must match the page indices 0
        // and 1 used by both listeners.
        if (fragmentsPages.size() == 0) {
            if (sheQu_Fragment1 == null) {
                sheQu_Fragment1 = new Home_SheQu_Fragment1();
            }
            if (sheQu_Fragment2 == null) {
                sheQu_Fragment2 = new Home_SheQu_Fragment2();
            }
            fragmentsPages.add(sheQu_Fragment1);
            fragmentsPages.add(sheQu_Fragment2);

            // home导航的adapter
            HomeSectionsPagerAdapter sectionsPagerAdapter = new HomeSectionsPagerAdapter(getChildFragmentManager(), fragmentsPages);
            mViewPager.setAdapter(sectionsPagerAdapter);
            mViewPager.setNoScroll(false);
        }
    }

    @Override
    protected void loadData() {
        if (firstLoad) {
            firstLoad = false;
            // Posts an empty string on TAG_FAXIANTANCHUANG only on the first call; later calls do
            // nothing.
            EventBus.getDefault().post("", "TAG_FAXIANTANCHUANG");
        }
    }


}
