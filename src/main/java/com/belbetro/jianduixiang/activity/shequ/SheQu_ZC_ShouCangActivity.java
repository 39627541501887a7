/*
 * Hosts two fragments in a pager under two radio tabs and keeps the checked tab, its bold text and
 * the current page in step from either side. The Intent's "key" extra picks which tab is checked
 * first, and through the listener that check also selects the page.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.HomeSectionsPagerAdapter;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 社区：我的种草与我的收藏（两页：我发布的种草、我收藏的种草）
 */
@ContentView(R.layout.activity_shequ_tabs)
public class SheQu_ZC_ShouCangActivity extends BaseActivity {

    @ViewInject(R.id.container)
    private NoScrollViewPager viewPager;
    @ViewInject(R.id.rg_tabs)
    private RadioGroup tabGroup;
    @ViewInject(R.id.rb_tab1)
    private RadioButton firstTab;
    @ViewInject(R.id.rb_tab2)
    private RadioButton secondTab;

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("我的种草");
        firstTab.setText("我的种草");
        secondTab.setText("我的收藏");

        //注意:fragment的顺序要和radiogroup里radioButton的顺序相一致。
        fragments.add(new Home_Shequ_ZCZC_Fragment());
        fragments.add(new Home_Shequ_ZCSC_Fragment());
        viewPager.setAdapter(new HomeSectionsPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setNoScroll(false);
        // A limit of 2 keeps both pages alive, so switching tabs never recreates either fragment.
        viewPager.setOffscreenPageLimit(2);

        // 单选按钮与页面互相同步；选中已选中的按钮不会再触发，所以不会循环
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_tab1 is treated as the second tab.
                boolean first = checkedId == R.id.rb_tab1;
                firstTab.setTypeface(Typeface.defaultFromStyle(first ? Typeface.BOLD : Typeface.NORMAL));
                secondTab.setTypeface(Typeface.defaultFromStyle(first ? Typeface.NORMAL : Typeface.BOLD));
                viewPager.setCurrentItem(first ? 0 : 1);
            }
        });
        // A swipe reports the new page here and checks the matching tab, which calls the listener
        // above to set the bold text.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                (position == 0 ? firstTab : secondTab).setChecked(true);
            }
        });

        // extra "key"："1" 打开收藏页，其余打开我的种草
        if ("1".equals(getIntent().getStringExtra("key"))) {
            // The first tab is checked only after both listeners are set, so this check already
            // applies the bold text and the page. Checked earlier, neither would be applied.
            secondTab.setChecked(true);
        } else {
            firstTab.setChecked(true);
        }
    }
}
