/*
 * Wraps a ViewPager of drawable images and a row of indicator dots in a RelativeLayout. setData
 * must run first, because it inflates the root layout, finds the pager and the indicator, and
 * attaches a BannerPhotoAdapter. configure and createIndicator then work on those views, and show
 * adds the root to this layout. On each page change, onPageSelected highlights the dot at position
 * modulo pageCount. pageCount is fixed at 2, so createIndicator always builds two dots whatever
 * the data size.
 */
package com.belbetro.jianduixiang.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;

import java.util.ArrayList;
import java.util.List;

public class BannerPhotoViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * Stays null until createIndicator runs; onPageSelected iterates over it, so the indicator
     * must be created before the user can swipe.
     */
    private ImageView[] dots;
    private int pageCount = 2;
    private int currentIndex = 0;
    private int interval = 2000;
    private BannerPhotoAdapter adapter;
    private List<Integer> images = new ArrayList<>();
    int position = 0;


    private View rootView;
    private ViewPager viewPager;
    private LinearLayout indicator;

    private Activity activity;

    private int selectedDotRes = R.drawable.shape_circle_zhusediao;
    private int dotRes = R.drawable.shape_circle_dot2;

    public BannerPhotoViewPager(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores the activity that setData, createIndicator and dpToPx depend
     * on, so the view must be built from XML with a context that is an Activity. Edit mode returns
     * before the cast so the layout preview does not fail.
     */
    public BannerPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        activity = (Activity) context;
    }

    public BannerPhotoViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }




    private void checkList(List dataList) {
        if (dataList == null) throw new NullPointerException("The array is null at initBanner function");
        // An empty list is rejected here, before any page or index math runs.
        if (dataList.size() == 0) throw new ArithmeticException("Your array size is 0");
    }

    /**
     * Only the dot at selectItems gets the selected drawable; an index outside the array leaves
     * every dot unselected.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < dots.length; i++) {
            if (i == selectItems) {
                dots[i].setImageResource(selectedDotRes);
            } else {
                dots[i].setImageResource(dotRes);
            }
        }
    }


    public BannerPhotoViewPager configure(int pageMargin, int leftSpace) {
        viewPager.setPageMargin(dpToPx(pageMargin));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(leftSpace), 0, dpToPx(leftSpace), 0);
        viewPager.setLayoutParams(params);
        return this;
    }


    public BannerPhotoViewPager createIndicator(int marginLeft, int size) {
        dots = new ImageView[pageCount];
        for (int p = 0; p < pageCount; p++) {

            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(size), dpToPx(size));
            // The spacing is split evenly across both sides; 10 dp at density 2 gives 20 px, so
            // each side gets 10 px.
            params.setMargins(dpToPx(marginLeft) / 2, 0, dpToPx(marginLeft) / 2, 0);
            imageView.setLayoutParams(params);

            if (p == currentIndex) {
                imageView.setImageResource(selectedDotRes);
            } else {
                imageView.setImageResource(dotRes);
            }

            dots[p] = imageView;
            indicator.addView(dots[p]);
        }

        return this;
    }


    public int dpToPx(float dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 5 dp at density 1.5 is 7.5,
        // which becomes 8.
        return (int) (dp * density + 0.5f);
    }


    public BannerPhotoViewPager show() {
        addView(rootView);
        return this;
    }


    public BannerPhotoViewPager setData(List<Integer> dataList) {
        checkList(dataList);
        this.images = dataList;
        rootView = LayoutInflater.from(activity).inflate(R.layout.banner_view_layout1, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        indicator = (LinearLayout) rootView.findViewById(R.id.lineIndicator);

        // With interval 2000 and pageCount 2 this gives 0, so the first dot starts out selected.
        currentIndex = interval % pageCount;

        adapter = new BannerPhotoAdapter(images, activity);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // A limit equal to the data size keeps every page loaded, so swiping never re-inflates a
        // page.
        viewPager.setOffscreenPageLimit(dataList.size());
        viewPager.addOnPageChangeListener(this);

        return this;
    }




    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position % pageCount;
        setImageBackground(currentIndex);
    }



    public interface PhotoPageListener {
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    public void setsvipoffset() {
        // Jumps to the package-visible position field, which starts at 0.
        viewPager.setCurrentItem(position);
    }
}
