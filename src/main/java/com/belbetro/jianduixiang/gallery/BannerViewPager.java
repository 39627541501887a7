package com.belbetro.jianduixiang.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Commodity;
import com.belbetro.jianduixiang.entity.FuWu;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BannerViewPager} used to show a list of items on a view pager,
 * and loop to the first one when sliding to last one.
 */

public class BannerViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

	/**
	 * The number of views in loop. This number would be used to mod the real
	 * index of the items.
	 */
	private int count = 100;

	/**
	 * The index of current item, modded by {@code count}.
	 */
	private int realIndex = 0;

	/**
	 * The index which item starts at. The index would also be modded by
	 * {@code count} to know the current index.
	 */
	private int startIndex = 2000;

	private Activity activity;
	/** The list of items in the banner */
	private List<FuWu> items;
	/** The adapter of the view pager */
	private BannerAdapter adapter;

	/** The view of {@link BannerViewPager} */
	private View rootView;

	/** The viewpager of {@link BannerViewPager} */
	private ViewPager viewPager;

	/**
	 * Must be set through setPageListener before setData, because setData calls it directly.
	 */
	PageChangeListener pageListener;
	
	/** Index of the item whose commodity type is "127" */
	int vipIndex=0;


	public BannerViewPager(Context context) {
		super(context);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor stores the Activity, which dp2px and setData rely on for resources
		// and inflation.
		activity = ((Activity) context);
	}

	public BannerViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Throw exception if list is null or list is empty
	 * 
	 * @param list
	 */
	private void checkList(List<FuWu> list) {
		if (list == null)
			throw new NullPointerException(
					"The array is null at initBanner function");
		if (list.size() == 0)
			throw new ArithmeticException("Your array size is 0");
	}

	/**
	 * Set the space between pages
	 * 
	 * @param pageMarginDp
	 * @param side
	 * @return
	 */
	public BannerViewPager setPagerMargins(int pageMarginDp, int side) {
		// Valid only after setData, which creates viewPager.
		viewPager.setPageMargin(dp2px(pageMarginDp));
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp2px(side), 0, dp2px(side), 0);
		viewPager.setLayoutParams(params);
		return this;
	}

	/**
	 * Pass an option value to the {@link BannerAdapter}
	 * 
	 * @return
	 */
	public BannerViewPager setAdapterOption(int w) {
		// Valid only after setData, which creates adapter.
		adapter.setOption(w);
		return this;
	}

	/**
	 * Turn dp into px, which depends on the density of current phone
	 * 
	 * @param dp
	 * @return
	 */
	public int dp2px(float dp) {
		return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * root view must be attached to the layout
	 * 
	 * @return
	 */
	public BannerViewPager attachRootView() {
		this.addView(rootView);
		return this;
	}

	/**
	 * Provide the array of items to {@link BannerViewPager}.
	 * 
	 * @param data
	 * @return
	 */
	public BannerViewPager setData(List<FuWu> data,String gia) {
		// Rejects null or empty data before count is taken from its size.
		checkList(data);
		items = data;
		// count equals the item count, so every index taken modulo count is a valid list position.
		count = data.size();
        for (int i = 0; i < items.size(); i++) {
  		   // Each item needs at least one commodity with a non-null type. Only the first
  		   // commodity's type is compared.
  		   String type= items.get(i).getCommodity().get(0).getType();
  		   if (type.equals(gia)) {
				// The last matching item wins. If no type equals gia, startIndex keeps its earlier
				// value (2000 by default).
				startIndex=i;
			}
  		   if (type.equals("127")) {
				// The last "127" item wins. With no match, vipIndex stays 0.
				vipIndex=i;
			}
		}
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.banner_view_layout, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		View indicatorLayout = rootView
				.findViewById(R.id.lineIndicator);
		indicatorLayout.setVisibility(View.GONE);
		// This maps the start position into the list. For example, count 3 and startIndex 2000
		// give realIndex 2.
		realIndex = startIndex % count;
		adapter = new BannerAdapter(items, activity);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(startIndex);
		// The listener receives realIndex before this view is registered on the pager.
		pageListener.onPageSelected(realIndex);
		// Keeps every page alive, so no page is rebuilt while sliding.
		viewPager.setOffscreenPageLimit(data.size());
		viewPager.addOnPageChangeListener(this);
		return this;
	}

	public BannerViewPager setPageListener(PageChangeListener pageListener) {
		this.pageListener = pageListener;
		return this;
	}

	public ArrayList<Commodity> getvipinfo() {
		// realIndex is always below count, so this stays in range once setData has run.
		FuWu ino = items.get(realIndex);
		ArrayList<Commodity> commodity = ino.getCommodity();
		return commodity;
	}
	public interface PageChangeListener {

		void onPageScrollStateChanged(int state);

		void onPageSelected(int position);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		pageListener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Reduces the pager position to 0..count-1 before it reaches the listener.
		realIndex = index % count;
		pageListener.onPageSelected(realIndex);
	}
	
	public void setsvipoffset() {
		// vipIndex is already a list position below count, so it is passed on without a modulo.
		viewPager.setCurrentItem(vipIndex);
		pageListener.onPageSelected(vipIndex);
	}
	
}
