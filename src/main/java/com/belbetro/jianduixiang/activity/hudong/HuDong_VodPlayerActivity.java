/*
 * Plays one remote video full screen by rendering a MediaPlayer onto a SurfaceView, and acts as a
 * MediaController.MediaPlayerControl whose queries pass through a "prepared" guard. onCreate
 * builds the source from the "url" extra via HttpRequest.serverUrl, wires the surface callback and
 * a tap-to-toggle listener, then playVideo shows a loading dialog and prepares the player
 * asynchronously. When preparation finishes, the prepared listener sizes the surface, pause icon
 * and container, then dismisses the dialog; the surface callbacks attach the display and start
 * playback once prepared. With an "ismy" extra, a delete icon opens a confirm dialog whose confirm
 * choice sends a delete request and, on success, posts a refresh event and exits.
 */
package com.belbetro.jianduixiang.activity.hudong;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.io.IOException;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_skin)
public class HuDong_VodPlayerActivity extends BaseActivity implements MediaController.MediaPlayerControl {
	private Dialog loadingDialog;
	Uri videoUri;
	SurfaceView surfaceView;
	ImageView pauseIcon;
	private int surfaceHeight; // 设置的高度
	private int surfaceWidth; // 设置的宽度
	FrameLayout videoContainer;
	/**
	 * Set false before each new player and true in onPrepared; hasPreparedPlayer checks it so no
	 * playback call reaches an unprepared player.
	 */
	private boolean prepared;
	private MediaPlayer mediaPlayer;
	private Uri sourceUri;
	private SurfaceHolder surfaceHolder;
	/**
	 * -1 means unknown; getDuration caches the first positive value and resets to -1 while
	 * unprepared.
	 */
	private int duration = -1;

	/**
	 * Seek requested before preparation; 0 means "none", so a seek to 0 can never be queued.
	 */
	private int pendingSeekPosition;

	private int bufferPercent;

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
								   int height) {
			surfaceHeight = height;
			surfaceWidth = width;
			// Resumes only once prepared, applying any queued seek before start.
			if (mediaPlayer != null && prepared) {
				seekToPendingPosition();
				mediaPlayer.start();

			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LogUtil.logDebug("onPrepared", "surfaceCreated");
			surfaceHolder = holder;
			// prepareMediaPlayer runs from onCreate, usually before the surface exists, so it may
			// have set a null display; the display is attached here instead.
			if (surfaceView != null && holder == surfaceView.getHolder()
					&& mediaPlayer != null) {
				mediaPlayer.setDisplay(holder);
				mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
				start();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing the holder and pausing stops playback while no surface exists to draw on.
			surfaceHolder = null;
			pause();
		}
	};

	private boolean hasPreparedPlayer() {
		return mediaPlayer != null && prepared;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Finishes on back, yet still hands the event to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			LogUtil.logDebug("onPrepared", "KEYCODE_BACK");
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public int getAudioSessionId() {
		// Always reports 0 instead of a real session id.
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		if (hasPreparedPlayer()) {
			return bufferPercent;
		} else
			return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (hasPreparedPlayer()) {
			return mediaPlayer.getCurrentPosition();
		}

		return 0;
	}

	@Override
	public int getDuration() {
		if (hasPreparedPlayer()) {
			// E.g. the first call after preparation reads 15000 from the player, stores it and
			// returns it; later calls return the cache. A non-positive reading is not cached, so
			// the player is asked again.
			return duration > 0 ? duration : (duration = mediaPlayer
					.getDuration());
		} else {
			return duration = -1;
		}
	}

	@Override
	public boolean isPlaying() {
		if (hasPreparedPlayer()) {
			return mediaPlayer.isPlaying();
		} else
			return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.hide();
		setContentView(R.layout.activity_skin);
		// The raw value goes to the delete listener, while playback uses the server-resolved URI.
		String video_url = getIntent().getStringExtra("url");
		videoUri = Uri.parse(HttpRequest.serverUrl(video_url));
		if (getIntent().hasExtra("ismy")) {
			ImageView iv_delete = (ImageView) findViewById(R.id.iv_delete);
			iv_delete.setVisibility(View.VISIBLE);
			iv_delete.setOnClickListener(new DeleteClickListener(this,video_url));
		}
		surfaceView = (SurfaceView) findViewById(R.id.videoview);
		surfaceView.getHolder().addCallback(surfaceCallback);
		surfaceView.setZOrderOnTop(true);
		surfaceView.setZOrderMediaOverlay(true);
		videoContainer = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
		pauseIcon = (ImageView) findViewById(R.id.pause);
		videoContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch event toggles play and pause; returning false leaves the event
				// unconsumed.
				if (isPlaying()) {
					pause();
				} else
					start();
				return false;
			}
		});
		playVideo(this, videoUri);
	}

	/**
	 * Listeners are attached after prepareAsync; an IOException is only logged, so prepared stays
	 * false and every control call is ignored.
	 */
	private void prepareMediaPlayer() {
		prepared = false;
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(this, sourceUri);
			// surfaceHolder may still be null here; surfaceCreated attaches the display later.
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// 设置异步缓冲，防止界面卡死
			mediaPlayer.prepareAsync();

		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				Display currentDisplay = getWindowManager()
						.getDefaultDisplay();
				int dw = currentDisplay.getWidth();
				int dh = currentDisplay.getHeight();

				int vWidth = mp.getVideoWidth();
				int vHeight = mp.getVideoHeight();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				// 选择屏幕和视频中最大的比，将视频分辨率缩放到与屏幕一样
				float max = Math.max((float) vWidth / (float) dw,
						(float) vHeight / (float) dh);

				// 视频分辨率根据缩放倍数计算实际应该显示的分辨率
				vWidth = (int) Math.ceil((float) vWidth / max);
				vHeight = (int) Math.ceil((float) vHeight / max);
				
				LogUtil.logDebug("initStartPlayer", "vWidth="+vWidth);
				
				LogUtil.logDebug("initStartPlayer", "vWidth2="+dw);
				// 设置surfaceView的布局参数
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(vWidth, vHeight);
				lp.gravity = Gravity.CENTER;
				surfaceView.setLayoutParams(lp);

				// 设置暂停图标的布局参数
				FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(dpToPx(50), dpToPx(50));
				lp2.gravity = Gravity.CENTER;
				pauseIcon.setLayoutParams(lp2);

				// 设置videoSurfaceContainer的布局参数

				int height = vWidth * 16 / 9;
				FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(dw, height);
				lp3.gravity = Gravity.CENTER;
				videoContainer.setLayoutParams(lp3);

				// The dialog is null when showLoadingDialog failed before creating it.
				if (loadingDialog != null)
					loadingDialog.dismiss();

			}

		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the player is paused and the icon shown, not released, so a tap
				// can call start again.
				pause();
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Stored for getBufferPercentage, which reports it only while prepared.
				bufferPercent = percent;
			}
		});
	}

	/**
	 * Nulling the field makes hasPreparedPlayer false, so later control calls do nothing.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void showLoadingDialog(Context context) {
		// dialog_loading为自定义的对话框xml文件
		try {
			View v = LayoutInflater.from(context).inflate(
					R.layout.dialog_loading, null);
			ImageView im = (ImageView) v.findViewById(R.id.img_loading);
			Animation loadingAnimation = AnimationUtils.loadAnimation(context,
					R.anim.ani_loading);
			im.setAnimation(loadingAnimation);

			TextView msg = (TextView) v.findViewById(R.id.msg);
			msg.setText("努力加载中……");
			// Kept in loadingDialog so onPrepared can dismiss it.
			loadingDialog = new Dialog(context, R.style.CustomDialog);
			loadingDialog.setContentView(v);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);// 禁止外围屏蔽
			// Back dismisses on the first press only (repeat count 0); returning false lets the
			// key keep propagating.
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						dialog.dismiss();
					}
					return false;
				}
			});
			loadingDialog.show();
		} catch (Exception e) {
			// Any failure is swallowed; loadingDialog then keeps its previous value.
			e.getStackTrace();
		}
	}

	public void playVideo(Context context, Uri sourceUri) {
		// The dialog is shown before preparation starts so onPrepared finds it to dismiss, and a
		// new source drops any queued seek.
		showLoadingDialog(context);
		this.sourceUri = sourceUri;
		pendingSeekPosition = 0;
		LogUtil.logDebug("onPrepared", "111111111111111111111111");
		prepareMediaPlayer();
		surfaceView.requestLayout();
		surfaceView.invalidate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}

	@Override
	public void onPause() {
		super.onPause();
		pause();
		resumed4 = false;
	}

	boolean paused = false;
	boolean resumed4 = false;

	@Override
	public void onResume() {
		super.onResume();
		resumed4 = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void pause() {
		LogUtil.logDebug("onPrepared", "暂停");
		// Ignored until prepared, so the pause icon appears only for a real pause.
		if (hasPreparedPlayer()) {
			paused = true;
			pauseIcon.setVisibility(View.VISIBLE);
			mediaPlayer.pause();
		}
	}

	@Override
	public void seekTo(int paramInt) {
		if (hasPreparedPlayer()) {
			// Before preparation the position is queued and applied in surfaceChanged.
			mediaPlayer.seekTo(paramInt);
		} else
			pendingSeekPosition = paramInt;
	}

	@Override
	public void start() {
		LogUtil.logDebug("onPrepared", "播放");
		// Ignored until prepared, so taps during loading do nothing.
		if (hasPreparedPlayer()) {
			paused = false;
			pauseIcon.setVisibility(View.GONE);
			mediaPlayer.start();
		}
	}

	private void seekToPendingPosition() {
		// Clearing after the seek applies it only once.
		if (pendingSeekPosition != 0) {
			mediaPlayer.seekTo(pendingSeekPosition);
			pendingSeekPosition = 0;
		}
	}

	/**
	 * Sends the user code and raw video url; a response with what == 0 posts "suc" under the
	 * "tag_refresh_source" tag, then leaves with the exit animation.
	 */
	private void requestDeleteVideo(String video) {
		RequestParams params = new RequestParams();
		params.put("ucode", getUcode2());
		params.put("url", video);
		new HttpRequest(this, "https://app.example/api.php/Community/delVideo", params, new HttpRequest.ResponseCallback() {

			@Override
			public void onResponse(Message msg) {
				if (msg.what == 0) {
					EventBus.getDefault().post("suc", "tag_refresh_source");
					HuDong_VodPlayerActivity.this.exitWithAnimation();
				}
			}
		});
	}

	/**
	 * Holds the activity and raw url so the confirm step can reach requestDeleteVideo.
	 */
	static class DeleteClickListener implements View.OnClickListener {
		final HuDong_VodPlayerActivity activity;
		final String url;
		DeleteClickListener(HuDong_VodPlayerActivity activity,String url){
			this.activity=activity;
			this.url=url;
		}
		@Override
		public void onClick(View view) {
			// The dialog is shown with id 2; its choice goes to DeleteConfirmListener.
			new DialogHelper(activity).showDismissDialog(2,
					"", "取消", "确定", null, "是否立即删除当前视频？",new DeleteConfirmListener(this));
		}
	}
	
	static class DeleteConfirmListener implements DialogHelper.OnDialogChoiceListener{
		final DeleteClickListener deleteClickListener;
		DeleteConfirmListener(DeleteClickListener deleteClickListener){
			this.deleteClickListener=deleteClickListener;
		}
		@Override
		public void onChoice(int dialogID){
			// 2 为确定按钮
			if(dialogID==2){
				deleteClickListener.activity.requestDeleteVideo(deleteClickListener.url);
			}
		}
	}
}
