/*
 * Shows a user's photo grid in which each entry is a relative path, and the string "0" in last
 * place marks an add slot. Tapping the add slot posts an EventBus event. Tapping a photo opens a
 * dialog whose actions send a shortened or reordered copy of the list through UserApi.uploadImgs;
 * the local list changes only when the callback answers. The first photo carries a label that
 * depends on the review flag. The cell size is measured once from a laid-out cell and reused for
 * later cells.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.aliyun.svideo.common.utils.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.TextCallback;
import com.belbetro.jianduixiang.utils.UserApi;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;

public class PhotoGridAdapter2 extends BaseAdapter {

	Dialog dialog;
	private Activity activity;

	private ArrayList<String> photos = new ArrayList<>();

	/**
	 * Cell edge in pixels; it stays zero until the first inflated cell's container has been laid
	 * out.
	 */
	int photoSize = 0;

	/**
	 * Chooses the label text over the first photo. It comes from the constructor and is afterwards
	 * only ever set to true.
	 */
	boolean reviewing;

	/**
	 * Stops a second dialog from being built; the dismiss listener clears it.
	 */
	boolean dialogShowing = false;

	public PhotoGridAdapter2(Activity activity, boolean reviewing,ArrayList<String> photos) {
		this.activity = activity;
		this.photos = photos;
		this.reviewing = reviewing;
		LogUtil.logDebug("examine_head_img","shenghezhong222="+reviewing);
	}

	/**
	 * Loads a resource id or a URL as a center-cropped bitmap, then replaces the plain bitmap
	 * shown by super.setResource with a copy rounded to a 10 dp corner radius.
	 */
	private void loadImage(PhotoHolder holder, Object image) {
		RequestOptions options = new RequestOptions().transform(new CenterCrop());
		Glide.with(activity)
				.asBitmap()
				.load(image)
				.apply(options)
				.into(new BitmapImageViewTarget(holder.image) {
					@Override
					protected void setResource(Bitmap res) {
						super.setResource(res);
						RoundedBitmapDrawable foundation = RoundedBitmapDrawableFactory
								.create(activity.getResources(), res);
						foundation.setCornerRadius(DensityUtils.dip2px(
								activity, 10));
						holder.image.setImageDrawable(foundation);
					}
				});
	}

	@Override
	public int getCount() {
		return this.photos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void markUnderReview() {
		this.reviewing = true;
	}

	public String getUserCode() {
		return SpUtils.get(this.activity, "jdx_ucode", "").toString();
	}

	/**
	 * A call while a dialog is open builds nothing new and only calls show on the existing dialog,
	 * whose buttons keep the position it was built with.
	 */
	public void showPhotoDialog(final int position) {

		if (!dialogShowing) {
			dialogShowing = true;
			dialog = new Dialog(activity, R.style.CustomDialog);
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dialog_picselete, null, false);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

			// Integer division runs before the multiply: a 1080 px display gives 1080/5*4 = 864,
			// and a 1082 px display also gives 864.
			lp.width = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth()
					/ 5 * 4;
			dialog.getWindow().setAttributes(lp);

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.getpic_fromcamer:
							// The delete is uploaded from a copy; the local list is changed only
							// after the server replies, so a failed upload keeps the photo.
							ArrayList remaining = new ArrayList();
							remaining.addAll(photos);
							remaining.remove(position);
							UserApi.uploadImgs(activity, remaining, new TextCallback() {

								@Override
								public void onText(String text) {
									Log.e("handle", "删除功能");
									photos.remove(position);
									// With nine photos and no add slot, deleting one leaves eight,
									// the last entry is a photo, and "0" is appended. When the
									// list already ends in "0", nothing is added.
									if (photos.size() < 9
											&& !photos
											.get(photos.size() - 1)
											.equals("0")) {// 当小于9张 且最后一张不是 添加图片时候，手动添加
										photos.add("0");
									}
									// The event and the redraw happen only in the success
									// callback; onEmpty leaves both the list and the grid
									// unchanged.
									EventBus.getDefault().post("","TAG_EDIT_PHOTO");
									PhotoGridAdapter2.this.notifyDataSetChanged();
								}

								@Override
								public void onEmpty() {

								}
							});

							break;
						case R.id.getpic_fromsdcard:
							// On the first photo this button is the replace action and only posts
							// an event; on other positions it moves the photo to the front.
							if (position == 0 && !photos.get(position).equals("0")) {
								EventBus.getDefault().post("xiugai", "TAG_XIANGCE_CLICK_JIAHAO");
							} else {
								// The upload gets the new order first; for example, choosing c in
								// [a,b,c,"0"] sends [c,a,b,"0"]. The same move is applied locally
								// only when the server answers.
								final String selected = photos.get(position);
								ArrayList list = new ArrayList();
								list.addAll(photos);
								list.remove(position);
								list.add(0, selected);

								UserApi.uploadImgs(activity, list, new TextCallback() {
									@Override
									public void onText(String text) {
										Log.e("handle", "调整顺序");
										photos.remove(position);
										photos.add(0, selected);
										// A new cover marks the photos as under review, which
										// changes the first cell's label, and the user info is
										// then refreshed.
										PhotoGridAdapter2.this.markUnderReview();
										PhotoGridAdapter2.this.notifyDataSetChanged();
										UserApi.refreshUserInfo(activity);
									}

									@Override
									public void onEmpty() {

									}
								});

							}
							break;
						case R.id.cancelhandl:
							break;
						default:
							break;
					}
					// Every button, cancel included, ends by closing the dialog, and any exception
					// from dismiss is ignored.
					try {
						dialog.dismiss();
					} catch (Exception e) {

					}

				}
			};

			TextView camera = (TextView) view
					.findViewById(R.id.getpic_fromcamer);
			TextView sdcard = (TextView) view
					.findViewById(R.id.getpic_fromsdcard);
			camera.setOnClickListener(listener);

			// The first photo gets no delete button, so it can only be replaced.
			if (position == 0) {
				camera.setVisibility(RelativeLayout.GONE);
				sdcard.setText("替换");
			} else {
				camera.setText("删除");
				sdcard.setText("设为封面");
			}
			sdcard.setOnClickListener(listener);
			view.findViewById(R.id.cancelhandl).setOnClickListener(listener);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogShowing = false;
				}
			});
			dialog.setContentView(view);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.select_photo_dialog_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialog.onWindowAttributesChanged(wl);
			dialog.setCanceledOnTouchOutside(true);
		}
		dialog.show();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final String path = (String) getItem(position);
		PhotoHolder photoHolder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_gridview_xiangce, null);
			photoHolder = new PhotoHolder();
			photoHolder.container = convertView
					.findViewById(R.id.rl_image);
			photoHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
			photoHolder.label = (TextView) convertView.findViewById(R.id.iv_image1);
			convertView.setTag(photoHolder);

			// Only cells inflated before the width is known add a layout listener. That listener
			// removes itself, stores the container width and squares the image to it. Later
			// inflations reuse photoSize directly.
			if (photoSize == 0) {
				final PhotoHolder h = photoHolder;
				photoHolder.container.getViewTreeObserver()
						.addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										h.container
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
										photoSize = h.container.getWidth();

										RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
												photoSize, photoSize);
										h.image.setLayoutParams(lp);
									}
								});
			} else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						photoSize, photoSize);
				photoHolder.image.setLayoutParams(lp);
			}

		} else {
			photoHolder = (PhotoHolder) convertView.getTag();
		}

		// The add slot is recognized only when "0" sits in the last position; a "0" anywhere else
		// is loaded as a photo path.
		if (position == photos.size() - 1 && path.equals("0")) {
			loadImage(photoHolder, R.mipmap.photo_icon_add);
			photoHolder.label.setVisibility(View.GONE);
		} else {

			if (position == 0) {
				photoHolder.label.setVisibility(View.VISIBLE);

				Log.e("handle", "shenghezhong2="+reviewing);
				if (reviewing) {
					photoHolder.label.setText("审核中");
				} else {
					photoHolder.label.setText("头像");
				}
			} else {
				photoHolder.label.setVisibility(View.GONE);
			}

			// Paths are relative and are joined to a fixed host prefix before loading.
			loadImage(photoHolder, "https://media.example" + path);
		}

		// The click handler repeats the add-slot test, so a recycled cell acts for its current
		// position.
		photoHolder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == photos.size() - 1 && path.equals("0")) {
					EventBus.getDefault().post("tianjia", "TAG_XIANGCE_CLICK_JIAHAO");
				} else {
					showPhotoDialog(position);
				}
			}
		});
		return convertView;
	}

	class PhotoHolder {
		ImageView image;
		RelativeLayout container;
		TextView label;
	}

}
