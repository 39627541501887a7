/*
 * Hosts a ViewPager of service cards built by BannerPagerAdapter and reports page changes to a
 * BannerPageListener as indexes into the data list. setListener must be called before setData,
 * because setData reports the start page to the listener straight away. setData must also come
 * before configure, show, setsvipoffset and getvipinfo, which use the views and list it sets up.
 * setData records where the requested type and the "127" type sit in the list, so callers can jump
 * to them later. currentIndex is shared by the page callbacks and getvipinfo.
 */
package com.belbetro.jianduixiang.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Commodity;
import com.belbetro.jianduixiang.entity.FuWu;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private List<FuWu> items = new ArrayList<>();

    private int count = 100;
    private int currentIndex = 0;
    /**
     * Kept as the start index when no entry in setData matches the requested type; with 3 entries,
     * 2000 % 3 then starts the pager at index 2.
     */
    private int startIndex = 2000;

    private BannerPagerAdapter adapter;

    int position = 0;

    private View rootView;
    private ViewPager viewPager;


    private Activity activity;


    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        activity = (Activity) context;
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void checkList(List dataList) {
        if (dataList == null) throw new NullPointerException("The array is null at initBanner function");
        if (dataList.size() == 0) throw new ArithmeticException("Your array size is 0");
    }

    public BannerViewPager configure(int pageMargin, int leftSpace) {
        viewPager.setPageMargin(dpToPx(pageMargin));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(leftSpace), 0, dpToPx(leftSpace), 0);
        viewPager.setLayoutParams(params);
        return this;
    }

    public int dpToPx(float dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    public BannerViewPager show() {
        addView(rootView);
        return this;
    }

    public BannerViewPager setData(List<FuWu> dataList, String type) {
        checkList(dataList);
        this.items = dataList;
        count = dataList.size();
        // When several entries share a type, the later entry wins for both startIndex and
        // position, because the loop keeps overwriting them.
        for (int i = 0; i < items.size(); i++) {
            String type1 = items.get(i).getCommodity().get(0).getType();
            if (type1.equals(type)) {
                startIndex = i;
            }
            if (type1.equals("127")) {
                position = i;
            }
        }
        rootView = LayoutInflater.from(activity).inflate(R.layout.banner_view_layout, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The indicator in this layout is hidden, so page changes are reported only through the
        // listener.
        rootView.findViewById(R.id.lineIndicator).setVisibility(GONE);
        currentIndex =  startIndex%count;
        adapter = new BannerPagerAdapter(items, activity);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
       // The start position is reported after the modulo, as page changes report it.
       listener.onPageSelected(currentIndex);
        // ViewPager raises limits below 1 to 1, so the neighbouring pages are still kept loaded.
        viewPager.setOffscreenPageLimit(0);
        // Registered after setCurrentItem, so the initial jump does not reach onPageSelected and
        // is reported only by the explicit call above.
        viewPager.addOnPageChangeListener(this);

        return this;
    }
    BannerPageListener listener;

    public BannerViewPager setListener(BannerPageListener pageListener) {
        listener = pageListener;
        return this;
    }

    public List<FuWu> getlist() {
        return items;
    }
    public ArrayList<Commodity> getvipinfo(){
        // Returns the commodity list of the entry whose index was last set by setData or a page
        // change.
        return items.get(currentIndex).getCommodity();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        listener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The adapter count equals the list size, so position is already below count and the
        // modulo keeps it unchanged.
        currentIndex = position % count;
        listener.onPageSelected( currentIndex);
    }



    public interface BannerPageListener {
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    public void setpositon(int position) {
        // Calls made before setData, when no pager exists yet, are ignored.
        if(null!=viewPager) {
            viewPager.setCurrentItem(position);
        }
    }

    public void setsvipoffset() {
        viewPager.setCurrentItem(position);
        // Reports position even when the pager is already on that item, a case in which ViewPager
        // itself fires no page-selected callback.
        listener.onPageSelected(position);
    }
}
