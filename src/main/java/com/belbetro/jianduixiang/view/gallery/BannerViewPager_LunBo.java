package com.belbetro.jianduixiang.view.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.FindImage;

import java.util.List;

/**
 * A {@link BannerViewPager_LunBo} used to show a list of pictures on a view pager,
 * and loop to the first one when sliding to last one.
 * 
 * The pictures can be played automatically, and optional page indicators
 * are shown in the indicator layout.
 */

public class BannerViewPager_LunBo extends RelativeLayout implements ViewPager.OnPageChangeListener {

	/**
	 * The number of views in loop (at most 9). This number would be used to
	 * mod the real index of the items.
	 */
	private int count;

	/**
	 * The index of current item, modded by {@code count}.
	 */
	private int currentIndex = 0;

	/**
	 * The index which item starts at. The index would also be modded by
	 * {@code count} to know the current index.
	 */
	private int startIndex = 2000;

	private OnBannerItemClickListener clickListener;
	/** Set when the pager is released, so the next tick only reschedules the task */
	private boolean skipNextTick = false;

	/** Handler to postpone the {@link AutoPlayTask} */
	private Handler handler = null;

	/** Auto-playing task. @see {@link AutoPlayTask} */
	private AutoPlayTask autoPlayTask = null;

	/** The interval seconds of auto-playing task */
	private int intervalSeconds = 5000;
  
	/** The selected indicator drawable resource */
	private int selectedDrawable = R.drawable.icon_point_pre;
	/**
	 * The unselected indicator drawable resource
	 */ 
	private int unselectedDrawable = R.drawable.icon_point;

	/** The list of pictures in the banner */
	private List<FindImage> images;

	/** The indicator image views */
	private ImageView[] dots;

	private Activity activity;

	/** The status of {@link indicatorLayout} */
	private boolean indicatorsEnabled = false;

	/** The layout contains indicators */
	private LinearLayout indicatorLayout;

	private BannerPagerAdapter_LunBo adapter;

	/** The view of {@link BannerViewPager_LunBo} */
	private View rootView;

	/** The viewpager of {@link BannerViewPager_LunBo} */
	private ViewPager viewPager;
	

	public BannerViewPager_LunBo(Context context) {
		super(context);
		activity = ((Activity) context);
	}

	public BannerViewPager_LunBo(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = ((Activity) context);
	}

	public BannerViewPager_LunBo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = ((Activity) context);
	}

	/**
	 * Throw exception if list is null or list is empty
	 * 
	 * @param list
	 */
	private void checkList(List<FindImage> list) {
		if (list == null)
			throw new NullPointerException(
					"The array is null at initBanner function");
		if (list.size() == 0)
			throw new ArithmeticException("Your array size is 0");
	}

	/**
	 * Highlight the indicator at the given index
	 * 
	 * @param index
	 */
	private void setImageBackground(int index) {
		// Does nothing until setIndicators or createIndicators has created the dots.
		if (!indicatorsEnabled)
			return;

		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == index ? selectedDrawable
					: unselectedDrawable);
		}
	}

	public BannerViewPager_LunBo setItemClickListener(OnBannerItemClickListener listener) {
		this.clickListener = listener;
		return this;
	}
	/**
	 * Set the space between pages
	 * 
	 * @param pageMarginDp
	 * @param side
	 * @return
	 */
	public BannerViewPager_LunBo setPagerMargins(int pageMarginDp, int side) {
		viewPager.setPageMargin(dp2px(pageMarginDp));
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp2px(side), 0, dp2px(side), 0);
		viewPager.setLayoutParams(params);
		return this;
	}

	/**
	 * Set indicator's state & properties
	 * 
	 * @param spacingDp
	 * @param selected
	 * @param unselected
	 * @return
	 */
	public BannerViewPager_LunBo setIndicators(int spacingDp, int selected,
			int unselected) {
		indicatorsEnabled = true;
		selectedDrawable = selected;
		unselectedDrawable = unselected;

		// Call after setImages, since count and indicatorLayout are set there; each call adds
		// another row of dots to the layout.
		dots = new ImageView[count];

		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Half the spacing on each side puts spacingDp between neighbouring dots.
			lp.setMargins(dp2px(spacingDp) / 2, 0, dp2px(spacingDp) / 2, 0);
			imageView.setLayoutParams(lp);
			// The dot for the current item starts out selected, so the indicators match the start
			// position.
			imageView.setImageResource(i == currentIndex ? selectedDrawable
					: unselectedDrawable);
			dots[i] = imageView;
			indicatorLayout.addView(imageView);
		}
		return this;
	}

	/**
	 * Set the bottom padding of the {@link indicatorLayout}.
	 * @param paddingDp dp value
	 * @return
	 */
	public BannerViewPager_LunBo setIndicatorPadding(int paddingDp) {
		indicatorLayout.setPadding(0, 0, 0, dp2px(paddingDp));
		return this;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Reduces the pager position to a dot index below count.
		currentIndex = index % count;
		setImageBackground(currentIndex);
	}
	
	/**
	 * Set indicator's state & properties
	 * 
	 * @param padding
	 * @param size
	 * @return
	 */
	public BannerViewPager_LunBo createIndicators(int padding, int size) {
		// Works like setIndicators but gives every dot a fixed size in dp and keeps the current
		// drawables.
		indicatorsEnabled = true;

		dots = new ImageView[count];

		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					dp2px(size), dp2px(size));
			// Half the padding on each side puts padding dp between neighbouring dots.
			lp.setMargins(dp2px(padding) / 2, 0, dp2px(padding) / 2, 0);
			imageView.setLayoutParams(lp);
			imageView.setImageResource(i == currentIndex ? selectedDrawable : unselectedDrawable);
			dots[i] = imageView;
			indicatorLayout.addView(imageView);
		}
		return this;
	}

	/**
	 * Set the corner radius (px) of the images in {@link BannerPagerAdapter_LunBo}
	 * 
	 * @return
	 */
	public BannerViewPager_LunBo setAdapterPosition(int radius) {
		// Valid only after setImages, which creates adapter.
		adapter.setPlaceholder(radius);
		return this;
	}

	/**
	 * Start auto-playing task after some interval seconds
	 * @param intervalSeconds
	 * @return
	 */
	public BannerViewPager_LunBo startAutoPlay(int intervalSeconds) {
		this.intervalSeconds = intervalSeconds;
		// The Handler and task are created once and reused across restarts.
		if (handler == null) {
			handler = new Handler();
		}
		if (autoPlayTask == null) {
			autoPlayTask = new AutoPlayTask();
		}
		// Has no effect if the task is already running.
		autoPlayTask.start();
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
	public BannerViewPager_LunBo attachBannerView() {
		this.addView(rootView);
		return this;
	}

	/**
	 * Provide the array of items to {@link BannerViewPager_LunBo}.
	 * 
	 * @param data
	 * @return
	 */
	public BannerViewPager_LunBo setImages(List<FindImage> data) {
		checkList(data);
		// Only the first call stores the list and count; later calls keep the first list even if
		// data differs.
		if (images == null) {
            images = data;
            // At most 9 items take part in the loop and get indicators, so a list of 12 gives
            // count 9.
            if (images.size()>9) {
            	  count = 9;
			}else {
	            count = images.size();
			}
			
        } 
		rootView = LayoutInflater.from(activity).inflate(R.layout.banner_view_layout1, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) rootView.findViewById(R.id.lineIndicator);
		// For example, count 4 and startIndex 2000 give currentIndex 0.
		currentIndex = startIndex % count;
		adapter = new BannerPagerAdapter_LunBo(images, activity);
		adapter.setListener(new BannerPagerAdapter_LunBo.OnImageClickListener() {
			
			@Override
			public void onImageClick(FindImage item) {
				// A click is ignored until setItemClickListener has been called.
				if (clickListener != null) {
					clickListener.onItemClick(item);
				}
			}
		});
		
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(startIndex);
		// Uses the full list size, not the capped count.
		viewPager.setOffscreenPageLimit(data.size());
		viewPager.addOnPageChangeListener(this);
		
		return this;
	}
	
	/**
	 * Stop auto-playing task
	 */
	public void stopAutoPlay(){
		// Safe to call before startAutoPlay; nothing happens then.
		if(autoPlayTask != null){
		    autoPlayTask.stop();
		}
	}


	/**
	 * Task to run the {@link ViewPager} automatically.
	 * 
	 * If the view has been released since last tick, the next tick only
	 * reschedules the task; otherwise the viewpager proceeds to the next item.
	 * 
	 */
	private class AutoPlayTask implements Runnable {

		boolean running = false;

		public void start() {
			if (!running) {
				running = true;
				// Clears any pending post first, so at most one tick is queued.
				handler.removeCallbacks(this);
				// The stored interval is multiplied by 1000 before it is used as a delay in
				// milliseconds.
				handler.postDelayed(this, 1000 * intervalSeconds);
			} 
		}

		public void stop() {
			if (running) {
				handler.removeCallbacks(this);
				running = false;
			}
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public void run() {
			// A normal tick advances one page and schedules the next tick.
			if (running && !skipNextTick) {
				int currentItem = viewPager.getCurrentItem() + 1;
				viewPager.setCurrentItem(currentItem);
				// Keeps currentIndex in step with the auto-advanced page.
				currentIndex = currentItem % count;
				setImageBackground(currentIndex);
				handler.postDelayed(this, 1000 * intervalSeconds);
			} 
			// A tick after a touch release does not advance; it only waits one more full interval,
			// so the user's page stays visible.
			if (skipNextTick) {
				handler.postDelayed(this, 1000 * intervalSeconds);
				skipNextTick = false;
			}
			// The listener is installed again on every tick, replacing the previous one.
			viewPager.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						// While the finger is down or moving, pending ticks are cancelled, so the
						// page does not change under the touch.
						handler.removeCallbacks(autoPlayTask);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// The release posts a tick immediately; that tick only reschedules because
						// skipNextTick is set.
						skipNextTick = true;
						handler.post(autoPlayTask);
					    
					    break;
					}
					// Returning false lets the ViewPager still handle the swipe itself.
					return false;
				}
			});
		}
	}

	public interface ImageItemListener {

		void onItemClick(FindImage item);
	}
	
	public interface OnBannerItemClickListener {
		void onItemClick(FindImage item);
	}
}
