/*
 * Hosts two fragment tabs in a pager under a two-button radio header, with no action bar. The
 * radio group and the pager drive each other: checking a button moves the pager, and swiping the
 * pager checks the matching button. That button change then updates the bold typeface through the
 * group listener. The optional "fujin" intent extra is read before the fragments are built and is
 * passed only to the first fragment.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.HomeSectionsPagerAdapter;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_xihuan)
public class Mine_LoveMeActivity extends BaseActivity {

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    @ViewInject(R.id.container)
    public NoScrollViewPager viewPager;

    @ViewInject(R.id.findlove_header_saixuan)
    private RadioGroup filterGroup;

    @ViewInject(R.id.findlove_bt_recomend)
    private RadioButton recommendButton;

    @ViewInject(R.id.findlove_bt_nearby)
    private RadioButton nearbyButton;

    Mine_Love_XHW_Fragment xhwFragment;
    Mine_Love_WXH_Fragment wxhFragment;
    private HomeSectionsPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is read only when present, so fromNearby keeps its false default otherwise.
        // Field initializers run before onCreate, so the later declaration already holds that
        // value here.
        if (getIntent().hasExtra("fujin")) {
            fromNearby = getIntent().getBooleanExtra("fujin",false);
        }

        actionBar.hide();
        findViewById(R.id.ib_back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithAnimation();
            }
        });
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The recommend button maps to page 0 and the nearby button to page 1; the pager
                // listener below uses the same mapping in reverse.
                switch (checkedId) {
                    case R.id.findlove_bt_nearby:
                        nearbyButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        recommendButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.findlove_bt_recomend:
                        recommendButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        nearbyButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        viewPager.setCurrentItem(0);
                        break;
                    default:
                        break;
                }
            }
        });

        if (xhwFragment == null) {
            xhwFragment = new Mine_Love_XHW_Fragment(fromNearby);
        }
        if (wxhFragment == null) {
            wxhFragment = new Mine_Love_WXH_Fragment();
        }
        //注意:fragment的顺序要和radiogroup里radioButton的顺序相一致。
        fragments.add(xhwFragment);
        fragments.add(wxhFragment);

        pagerAdapter = new HomeSectionsPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // setChecked fires the group listener above, which sets the typefaces and
                        // asks for the page that is already showing.
                        recommendButton.setChecked(true);
                        break;
                    case 1:
                        nearbyButton.setChecked(true);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        viewPager.setNoScroll(false);
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
    }

    boolean fromNearby = false;
}
