/*
 * Full-screen image browser. It reads a list of image URLs and a start index from the launching
 * Intent, gives each URL its own ImageDetailFragment through a FragmentStatePagerAdapter on a
 * HackyViewPager, and keeps a page indicator text in step with the current page. After recreation,
 * the saved page takes priority over the Intent index.
 */
package com.belbetro.jianduixiang.view.image;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;

import java.util.ArrayList;

/**
 * 图片显示界面，滑动浏览该界面
 */
public class ImagePagerActivity extends FragmentActivity {
    private static final String STATE_POSITION_KEY = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private HackyViewPager pager;
    private int position;
    private TextView indicator;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager); // 内部使用ViewPager
        // Falls back to 0 when the Intent has no index extra.
        position = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        ArrayList<String> imgUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        pager = (HackyViewPager) findViewById(R.id.pager);

        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imgUrls);
        pager.setAdapter(adapter);
        // 显示标题
        indicator = (TextView) findViewById(R.id.indicator);
        // Always starts at page 1; when setCurrentItem below moves to another page, the listener
        // rewrites it, e.g. index 3 shows 4 with the count.
        String text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Pages are 0-based but the text is 1-based, so page 0 of 5 shows 1 and 5.
                String text = getString(R.string.viewpager_indicator, arg0 + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // A saved position overrides the Intent index, so recreation returns to the page last
        // viewed instead of the first one requested.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION_KEY);
        }

        pager.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the page shown now, which onCreate reads back under the same key.
        outState.putInt(STATE_POSITION_KEY, pager.getCurrentItem());
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> imageUrls;
        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
            super(fm);
            this.imageUrls=imageUrls;
        }

        @Override
        public int getCount() {
            // Null list means zero pages, so the pager shows nothing and getItem is never called.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // position is always below getCount(), so it is within the list.
            String url = imageUrls.get(position);
            return ImageDetailFragment.newInstance(url);
        }

    }
}
