/*
 * Sets up the process-wide singleton and, in onCreate, starts crash reporting, xUtils injection,
 * push pre-init, analytics logging and two image loaders whose network fetches go through
 * HttpRequest.serverUrl. The full push SDK starts on a background thread only once the stored
 * privacy flag reads "1". A sync component is created lazily under the instance lock, so
 * startSyncService and getSyncService share one object. On Android P and later, each process gets
 * its own WebView data directory.
 */
package com.belbetro.jianduixiang;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.commonsdk.UMConfigure;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.belbetro.jianduixiang.utils.helper.PushHelper;
import com.belbetro.jianduixiang.utils.model.AppComponent;

import org.xutils.x;

import java.io.IOException;
import java.io.InputStream;

@TargetApi(14)
public class MyApplication extends MultiDexApplication {
	/**
	 * Assigned in onCreate; getInstance constructs one with new only if it is still null.
	 */
	public static MyApplication instance;

	public static boolean debugEnabled;

	public DisplayImageOptions displayImageOptions;

	public static IWXAPI wxApi;
	public static String wxAppId = "YOUR_WECHAT_APP_ID";

	/**
	 * Null until startSyncService first runs; after that it holds the same object for the life of
	 * the process.
	 */
	private AppComponent syncService;

	public MyApplication() {
		super();
	}

	/**
	 * Synchronized on the class; normally returns the object stored by onCreate.
	 */
	public synchronized static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	private void initPrivacyDependentSdks(){
		// SpUtils.get falls back to "0" when the key is absent, so push stays off until the value
		// "1" has been stored.
		String privacy = SpUtils.get(getApplicationContext(), "jdx_yinsixieyi", "0").toString();
		boolean hasAccepted = privacy!=null && privacy.equals("1");
		if(hasAccepted) {
			// PushHelper.init runs on a new thread, so onCreate returns without waiting for it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					PushHelper.init(getApplicationContext());
				}
			}).start();
		}
	}


	public synchronized AppComponent getSyncService() {
		return syncService;
	}

	/**
	 * Shares the instance lock with getSyncService; the null check makes repeat calls do nothing,
	 * so start and then initialize run once.
	 */
	public synchronized void startSyncService() {
		if (syncService == null) {
			syncService = new AppComponent(getApplicationContext());
			syncService.start();
			syncService.initialize();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before CrashReporter.init so that getInstance returns this object instead of
		// constructing a new one.
		instance = this;

		CrashReporter.init(getInstance());

		// xUtils（@ContentView/@ViewInject 注入）
		x.Ext.init(this);

		// Universal Image Loader：displayImage 之前必须 init
		// 网络图片从 HttpRequest.serverUrl 给出的地址取（设置 jdx.server 时换成该服务器）；取不到或地址为空时显示占位图
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.img_placeholder).showImageForEmptyUri(R.drawable.img_placeholder).build()).imageDownloader(new BaseImageDownloader(this) {
			@Override
			protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
				// Each network URI is rewritten by HttpRequest.serverUrl and then opened by the
				// stock downloader; file, content and drawable URIs take other paths in
				// BaseImageDownloader.
				return super.getStreamFromNetwork(HttpRequest.serverUrl(imageUri), extra);
			}
		}).build());
		// Glide 同样：所有 http(s) 图片地址经 HttpRequest.serverUrl；失败或地址为空时显示占位图
		Glide.init(this, new GlideBuilder().setDefaultRequestOptions(new RequestOptions().error(R.drawable.img_placeholder)));
		// Registered after Glide.init so it replaces the default GlideUrl loader in that
		// instance's registry; each URL is rewritten and then handed to a stock
		// HttpGlideUrlLoader.
		Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
			@Override
			public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
				final HttpGlideUrlLoader http = new HttpGlideUrlLoader();
				return new ModelLoader<GlideUrl, InputStream>() {
					@Override
					public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
						return http.buildLoadData(new GlideUrl(HttpRequest.serverUrl(url.toStringUrl())), width, height, options);
					}

					@Override
					public boolean handles(GlideUrl url) {
						// Claims every GlideUrl, so no request falls through to another loader.
						return true;
					}
				};
			}

			@Override
			public void teardown() {
			}
		});
		// Shared options that callers pass explicitly; unlike the defaults above, these also cache
		// in memory and on disk.
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.img_placeholder).showImageForEmptyUri(R.drawable.img_placeholder)
				.build();

		UMConfigure.setLogEnabled(true);

		// 初始化推送
		PushHelper.preInit(this);

		initPrivacyDependentSdks();

		// From API 28, processes that use WebView must not share a data directory; the
		// process-name suffix keeps them apart.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				String processName = Application.getProcessName();
				WebView.setDataDirectorySuffix(processName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
