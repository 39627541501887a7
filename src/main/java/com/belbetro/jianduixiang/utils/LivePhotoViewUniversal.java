/*
 * FrameLayout that shows a cover image and, when the image carries a motion part, plays that part
 * on request. setLivePhoto loads the cover with Glide, then runs LivePhotoUtils detection on a new
 * thread and posts the result to the UI thread. There, state picks the path: 1 or 2 prepare a
 * MediaPlayer that draws into the TextureView's Surface, and 3 shows videoUri as a GIF in the
 * cover view. Preparation needs both videoUri and the Surface, so whichever arrives second starts
 * it. A play() made before preparation sets playPending, and onPrepared replays it.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;

/**
 * Live Photo播放视图 - 封面图片，支持内嵌视频和内嵌GIF动效
 */
public class LivePhotoViewUniversal extends FrameLayout {
    private static final String TAG = "UniversalLivePhotoView";

    public interface PlaybackListener {
        void onPlay();
        void onPause();
        void onCompletion();
        void onLoadResult(boolean hasVideo);
    }

    public interface LoadCallback {

        void onLoaded(int type);

        void onFailure();
    }
    private ImageView coverView;
    private TextureView textureView;
    private ImageView playButton;
    private MediaPlayer mediaPlayer;
    private Surface surface;

    private Uri sourceUri;
    private Uri videoUri;
    /**
     * 0 means nothing detected, 1 a Motion Photo, 2 an embedded video, 3 an embedded GIF; the
     * value comes from result.getType2(), and reset() sets it back to 0.
     */
    private int state = 0;
    private PlaybackListener listener;
    /**
     * True only between onPrepared and the next releaseMediaPlayer, so play() never starts a
     * player that is unprepared or released.
     */
    private boolean prepared = false;
    private boolean playing = false;
    /**
     * Records a play() request made before the player was ready; onPrepared clears it and calls
     * play() again.
     */
    private boolean playPending = false;
    private boolean showPlayButton = true;
    private boolean looping = false;
    private boolean restoreCoverWhenDone = true;
    /**
     * In dp; createPlayButtonParams converts it to pixels each time the button's layout params are
     * built.
     */
    private int playButtonSize = 80;



    public LivePhotoViewUniversal(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LivePhotoViewUniversal(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LivePhotoViewUniversal(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Later children draw on top in a FrameLayout, so the cover is at the bottom, the video above
     * it, and the play button on top.
     */
    private void initViews() {
        // 图片视图
        coverView = new ImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 视频预览视图
        textureView = new TextureView(getContext());
        textureView.setVisibility(GONE);
        addView(textureView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 播放按钮
        playButton = new ImageView(getContext());
        playButton.setVisibility(GONE);
        playButton.setScaleType(ImageView.ScaleType.CENTER);
        playButton.setOnClickListener(this::onPlayButtonClick);
        addView(playButton, createPlayButtonParams());

        // 设置TextureView监听
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // If detection has already finished with state 1 or 2, preparation starts here;
                // otherwise onLoadFinished starts it once videoUri is known.
                surface = new Surface(surfaceTexture);
                // 类型1：Motion Photo，类型2：内嵌视频
                if (videoUri != null && (state == 1 || state == 2)) {
                    prepareMediaPlayer();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Surface size changed
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The Surface is nulled so prepareMediaPlayer returns early until a new texture is
                // available; returning true lets the TextureView release the SurfaceTexture
                // itself.
                if (LivePhotoViewUniversal.this.surface != null) {
                    LivePhotoViewUniversal.this.surface.release();
                    LivePhotoViewUniversal.this.surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Surface updated
            }
        });
    }

    private FrameLayout.LayoutParams createPlayButtonParams() {
        int size = dpToPx(playButtonSize);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        return params;
    }

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel; for example 80 dp at density 2.75 gives 220 px, and 48 dp
        // at 1.5 gives 72 px.
        return Math.round(dp * density);
    }

    private void onPlayButtonClick(View v) {
        togglePlayback();
    }

    private void loadCoverImage(Uri imageUri){
        // Loads asynchronously and replaces the cover drawable; pause() calls this again to bring
        // back the still image after a GIF.
        RequestOptions options = new RequestOptions()
                .autoClone()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(getContext())
                .load(imageUri)
                .apply(options)
                .into(coverView);
    }
    private void loadLivePhotoAsync(final Uri imageUri, final LoadCallback callback) {
        // 检测Live Photo类型
        final LivePhotoUtils.MotionPhotoResult result = LivePhotoUtils.detectMotionPhoto(getContext(), imageUri);

        post(() -> {
            // Reference comparison: if setLivePhoto was called again with another Uri object in
            // the meantime, this older result is dropped.
            if (imageUri == sourceUri) {
                onLoadFinished(result, callback);
            }
        });
    }

    /**
     * The callback gets onLoaded(state) for any result with video, even when the type is outside
     * 1–3; the listener always gets onLoadResult.
     */
    private void onLoadFinished(LivePhotoUtils.MotionPhotoResult result, LoadCallback callback) {
        if (result.hasVideo()) {
            videoUri = result.getVideoUri();  // 视频URI
            state = result.getType2();   // 设置Live Photo类型1Motion3-gif
            // If the texture has no surface yet, onSurfaceTextureAvailable prepares the player
            // later, because state and videoUri are already set.
            if(state==1){
                // Motion Photo - 准备视频播放
                if (textureView.isAvailable()) {
                    prepareMediaPlayer();
                }
                if (showPlayButton) {
                    showPlayButtonView();
                }
            }
            else if(state == 2){
                // 内嵌视频
                prepareAndShowVideo();
                // 显示播放按钮（如果还没显示）
                if (showPlayButton) {
                    showPlayButtonView();
                }
            }else if(state== 3){
                //内嵌GIF动效
                if (showPlayButton) {
                    showPlayButtonView();
                }
            }
            if (callback != null) {
                callback.onLoaded(state);
            }

        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
        if (listener != null) {
            listener.onLoadResult(result.hasVideo());
        }
    }

    private void prepareAndShowVideo() {
        prepareMediaPlayer();
    }

    private void showPlayButtonView() {
        playButton.setVisibility(VISIBLE);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        // Black with alpha 0x66 (102 of 255, about 40%) behind the play icon.
        playButton.setBackgroundColor(0x66000000);
    }

    private void hidePlayButton() {
        playButton.setVisibility(GONE);
    }

    private void togglePlayback() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    private void prepareMediaPlayer() {
        // Returns early when either input is missing; this method runs again on the other event,
        // so the order of the two does not matter.
        if (videoUri == null || surface == null) {
            return;
        }

        // Any earlier player is released first and prepared is reset, so preparing again never
        // leaves two players alive.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(getContext(), videoUri);
            mediaPlayer.setSurface(surface);

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);

        } catch (IOException e) {
            // Only IOException is caught; the new player then stays unprepared, so play() keeps
            // setting playPending.
            Log.e(TAG, "prepareMediaPlayer error: " + e.getMessage());
        }
    }

    private void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Applies the looping value again here, in case setLooping was called before this player
        // existed.
        mediaPlayer.setLooping(looping);
        if (playPending) {
            playPending = false;
            play();
        }
    }

    /**
     * Runs only when playback ends without looping; the cover comes back only if
     * restoreCoverWhenDone is set, but the listener is told either way.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        playing = false;

        if (!looping) {
            if (restoreCoverWhenDone) {
                textureView.setVisibility(GONE);
                coverView.setVisibility(VISIBLE);

                if (showPlayButton) {
                    showPlayButtonView();
                }
            }
        }

        if (listener != null) {
            listener.onCompletion();
        }
    }

    /**
     * The fluent setters return this so that calls can be chained.
     */
    public LivePhotoViewUniversal setRestoreCoverWhenDone(boolean restore) {
        this.restoreCoverWhenDone = restore;
        return this;
    }

    public LivePhotoViewUniversal setListener(PlaybackListener listener) {
        this.listener = listener;
        return this;
    }

    public LivePhotoViewUniversal setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
        return this;
    }

    public LivePhotoViewUniversal setPlayButtonSize(int sizeDp) {
        this.playButtonSize = sizeDp;
        // The new size takes effect at once by replacing the button's layout params.
        playButton.setLayoutParams(createPlayButtonParams());
        return this;
    }

    public LivePhotoViewUniversal setShowPlayButton(boolean show) {
        this.showPlayButton = show;
        // Passing true does not show the button now; it appears at the next showPlayButtonView
        // call.
        if (!show) {
            hidePlayButton();
        }
        return this;
    }

    /**
     * With state 0, only the play button is hidden. For 1 and 2 the TextureView is made visible
     * first so its surface can be created, and the cover stays until the player actually starts.
     */
    public void play() {
        if (playing) {return;}

        hidePlayButton();

        if (state == 1 || state == 2) {
            // Motion Photo / 内嵌视频播放
            textureView.setVisibility(VISIBLE);
            if (mediaPlayer != null && prepared) {
                coverView.setVisibility(GONE);
                mediaPlayer.start();
                playing = true;

                if (listener != null) {listener.onPlay();}
            } else {
                playPending = true;
            }
        } else if (state == 3) {
            // 内嵌GIF - 暂时显示效果
            coverView.setVisibility(GONE);
            // Glide decodes videoUri as a GIF into the same ImageView that holds the cover.
            Glide.with(getContext()).asGif().load(videoUri).into(coverView);
            coverView.setVisibility(VISIBLE);
            playing = true;

            // 延长显示时间，然后自动暂停
            if (!looping && restoreCoverWhenDone) {
                // After 3000 ms pause() runs; it returns early if playback has already stopped.
                postDelayed(this::pause, 3000); // 播放3秒
            }

            if (listener != null) {listener.onPlay();}
        }
    }

    /**
     * Video is rewound to 0, so the next play() starts from the beginning. For a GIF, the cover is
     * reloaded from sourceUri.
     */
    public void pause() {
        if (!playing) {
            return;
        }

        if (state == 1 || state == 2) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            }
            textureView.setVisibility(GONE);

        } else if (state == 3) {
            loadCoverImage(sourceUri);
        }

        coverView.setVisibility(VISIBLE);
        playing = false;

        if (showPlayButton) {
            showPlayButtonView();
        }

        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Same as setLivePhoto with no LoadCallback.
     */
    public void setLivePhoto(Uri imageUri) {
        setLivePhoto(imageUri, null);
    }


    /**
     * After this the Surface is null, so no player is prepared again until the TextureView
     * supplies a new surface.
     */
    public void release() {
        pause();
        releaseMediaPlayer();

        if (surface != null) {
            surface.release();
            surface = null;
        }


    }

    /**
     * sourceUri is kept, so a detection still running for the same Uri object applies its result
     * when it posts.
     */
    public void reset() {
        pause();
        releaseMediaPlayer();
        // 清理资源
        videoUri = null;
        state = 0;
        playing = false;
        playPending = false;

        // 重置UI
        coverView.setImageDrawable(null);
        coverView.setVisibility(VISIBLE);
        textureView.setVisibility(GONE);
        hidePlayButton();
    }

    /**
     * sourceUri is set before the thread starts, so results from earlier calls fail the check in
     * loadLivePhotoAsync.
     */
    public void setLivePhoto(Uri imageUri, final LoadCallback callback) {
        sourceUri = imageUri;
        loadCoverImage(imageUri); //优先加载图片
        // The button stays hidden until detection finds a motion part.
        playButton.setVisibility(GONE);
        // 启动异步线程进行耗时检测
        new Thread(() -> loadLivePhotoAsync(imageUri, callback)).start();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // The player is stopped only while it plays, before it is released.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /**
     * Empty defaults, so a subclass overrides only the callbacks it needs.
     */
    public static abstract class PlaybackListenerAdapter implements PlaybackListener {
        @Override public void onPlay() {}
        @Override public void onPause() {}
        @Override public void onCompletion() {}
        @Override public void onLoadResult(boolean hasVideo) {}
    }
}
