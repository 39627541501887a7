/*
 * Serves as the common base for the app's screens: it installs a custom action-bar header,
 * registers with the event bus for the life of the activity, loads the signed-in user, and records
 * analytics sessions. Touches pass through dispatchTouchEvent into a swipe detector, which closes
 * the screen only after enableSlideBack has been called. The launch helpers add CLEAR_TOP and a
 * push animation to each navigation. Static helpers cover decimal division, duration formatting,
 * media-store Uris and navigation-bar detection. A static registry groups live activities by
 * component name so finishActivities can close them together.
 */
package com.belbetro.jianduixiang.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yalantis.ucrop.UCrop;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.activity.pay.WxPayConfig;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.FileUtil;
import com.belbetro.jianduixiang.util.ImageCompressor;
import com.belbetro.jianduixiang.util.KeyboardHeightUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PreferenceCleaner;
import com.belbetro.jianduixiang.util.ScreenUtil2;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;

import inject.core.Injector;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BaseActivity extends PermissionsActivity  {
	private static final String TAG="BaseActivity";
	/**
	 * Resource entry name of the decor-view child that checkNavigationBarExists looks for.
	 */
	static final String NAVIGATION_BAR_BACKGROUND_NAME = "navigationBarBackground";
	/**
	 * Shared by all instances: maps a component name to the activities registered under it. Only
	 * addActivity and finishActivities touch it, and both are synchronized on the class.
	 */
	private static Map<String, Set<Activity>> activityStacks = new HashMap<>();
	public Activity activity;
	private DialogUtil dialog;
	public TextView titleView;
	public ImageButton backButton;
	public TextView rightButton,rightButtonText;
	public ImageButton rightButton2;
	public ActionBar actionBar;
	/**
	 * Set in onWindowFocusChanged, so it stays false until the window first gains or loses focus.
	 */
	public boolean navigationBarExists;

	/**
	 * Filled in onCreate from getUser2, and may stay null if nothing is cached or stored.
	 */
	UserInfo user = null ;

	/**
	 * Receives a class name over the event bus. Only the activity whose component class matches
	 * closes, and then only when slide-back is enabled.
	 */
	@Subscriber(tag = "TAG_CEHUAFANHUIXIAOGUO")
	private void closeOnSlideEvent(String className) {
		if (className.equals(BaseActivity.this.getComponentName().getClassName())){
			closeIfSlideBackEnabled();
		}
	}

	/**
	 * Creates the set the first time a name is used. Because it is a HashSet, the same activity
	 * added twice is kept once.
	 */
	public synchronized static void addActivity(String componentName, Activity activity) {
		Set<Activity> set = activityStacks.get(componentName);
		if (set == null) {
			set = new HashSet<>();
			activityStacks.put(componentName,set);
		}
		set.add(activity);
	}

	/**
	 * An unknown name returns quietly. The finished activities are left in the set.
	 */
	public synchronized static void finishActivities(String componentName) {
		Set<Activity> set = activityStacks.get(componentName);
		if(set==null)return;
		for (Activity activity: set){
			if(activity!=null)
				activity.finish();
		}
	}

	//两个Double数相除，提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
	//定精度，以后的数字四舍五入。
	//参数:
	//v1 被除数
	//v2 除数
	//scale 表示表示需要精确到小数点以后几位。
	//返回:
	//两个参数的商

	public static double divide2(double v1,double v2,int scale){
		if(scale<0){
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// Building from the string keeps a value such as 0.1 as exactly 0.1 rather than its binary
		// expansion.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));  //返回其值的字符串表示形式
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// HALF_UP rounds at scale digits, so 2 / 3 at scale 2 gives 0.67 and 10 / 3 gives 3.33. A
		// zero divisor makes divide throw ArithmeticException.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	//对时间进行格式化
	public static String formatDuration(Object obj){
		// Takes seconds. Anything other than an Integer or a String, including null, counts as 0
		// and yields "00:00". A non-numeric String makes Integer.valueOf throw
		// NumberFormatException.
		int duration = 0;
		if(obj instanceof Integer){
			duration = (Integer) obj;
		}
		//获取字符串改成int类型
		if(obj instanceof String){
			duration = Integer.valueOf((String)obj);
		}

		int second = duration % 60;
		int minute = duration / 60;
		int hours = 0;
		// Minutes and hours are split out only when there is at least one full minute. For
		// example, 3725 becomes 1 hour, 2 minutes and 5 seconds.
		if(minute > 0){
			minute = duration / 60 % 60;
			hours = duration/60/60;
		}
		StringBuffer buffer = new StringBuffer();
		// 3725 seconds formats as "1:02:05". Hours are never zero-padded.
		if(hours > 0){
			buffer.append(hours >= 10 ? "" + hours : "" + hours).append(":");
			buffer.append(minute >= 10 ? "" + minute : "0" + minute).append(":");
			buffer.append(second >= 10 ? "" + second : "0" + second);
			return buffer.toString();
		}
		// 75 seconds formats as "01:15".
		if(minute > 0){
			buffer.append(minute >= 10 ? "" + minute : "0" + minute).append(":");
			buffer.append(second >= 10 ? "" + second : "0" + second);
			return buffer.toString();
		}
		// Under a minute, 42 seconds gives "00:42".
		return "00:" + (second >= 10 ? "" + second : "0" + second);
	}

	/**
	 * 根据文件绝对路径获取文件Uri
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static Uri getImageUriFromPath(Context context , String filePath) {

		// Looks up the image row whose stored file path equals filePath and asks only for its id.
		Cursor cursor = context.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { android.provider.MediaStore.Images.ImageColumns._ID },
				android.provider.MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[] { filePath}, null);

		// A match is rebuilt as a content Uri that ends in that id.
		if (cursor!=null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		}

		else {
			// With no matching row, an existing file is inserted into the image store and the new
			// row's Uri is returned. A missing file gives null.
			if(new File(filePath).exists()) {
				ContentValues values = new ContentValues();
				values.put(android.provider.MediaStore.Images.ImageColumns.DATA, filePath);
				return context.getContentResolver().insert(
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			else 
				return null;
		}
	}



	/**
	 * Reads the hidden system property by reflection on API 19 and later. Any failure, or an older
	 * API, returns null.
	 */
	private static String getQemuMainKeys() {
		String isQemuMainKeys = null;
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				Class systemProperties = Class.forName("android.os.SystemProperties");
				Method get = systemProperties.getDeclaredMethod("get", new Class[]{String.class});
				get.setAccessible(true);
				isQemuMainKeys = (String) get.invoke(null, new Object[]{"qemu.hw.mainkeys"});
			} catch (Throwable t) {
			}
		}
		return isQemuMainKeys;
	}

	/**
	 * Returns 0 when hasNavigationBar reports no bar or the platform dimension is absent.
	 * Otherwise it returns the bar height in pixels.
	 */
	public static int getNavigationBarHeight(Context ctx) {
		int height = 0;
		if (hasNavigationBar(ctx)) {
			Resources r = ctx.getResources();
			int resourceId =
					r.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				height = r.getDimensionPixelSize(resourceId);
			}
		}
		return height;
	}


	public static Point getScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	@TargetApi(14)
	public static boolean hasNavigationBar(Context ctx) {
		boolean hasNavigationBar = true;
		Resources rs = ctx.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		// When the platform flag exists, the property overrides it. "1" means no bar, "0" keeps
		// the initial true, and anything else, including null, follows the flag.
		if (id != 0) {
			boolean showNavigationBar = rs.getBoolean(id);
			String navBarOverride = getQemuMainKeys();
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if (!"0".equals(navBarOverride)) {
				hasNavigationBar = showNavigationBar;
			}
			return hasNavigationBar;
		}
		// Without the flag, a device with no permanent menu key is assumed to show a bar.
		ViewConfiguration c = ViewConfiguration.get(ctx);
		return !c.hasPermanentMenuKey();
	}

	public static boolean isEmpty(String str){
		if (str == null || str.equals("")){
			return true;
		}
		return false;
	}

	public static boolean checkNavigationBarExists(@NonNull Activity activity) {
		boolean result = false;
		// Scans only the direct children of the decor view and matches them by resource entry
		// name.
		ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
		if (vp != null) {
			for (int i = 0; i < vp.getChildCount(); i++) {
				vp.getChildAt(i).getContext().getPackageName();
				// Children without an id are skipped before getResourceEntryName is asked for a
				// name.
				if (vp.getChildAt(i).getId() != View.NO_ID && NAVIGATION_BAR_BACKGROUND_NAME.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Event coordinates are relative to the window. Negative values, or values past the decor
	 * size, count as outside only once they go beyond the window touch slop.
	 */
	private boolean isTouchOutsideWindow(Activity activity, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		final View decorView = activity.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth()+slop))
				|| (y > (decorView.getHeight()+slop));
	}
	/**
	 * Sends the stored ucode together with the given code. Status 0 reloads the local user, 10006
	 * only logs the message, and other statuses are ignored.
	 */
	public void bindWeixin(String code){
		RequestParams params = new RequestParams();
		params.add("ucode", getUcode2());
		params.add("code", code);
		new HttpRequest(this, "https://www.datingapp.example/api.php/login/bindWx", params, Boolean.FALSE, null, null, Boolean.TRUE, Boolean.FALSE, new HttpRequest.ResponseCallback()
		{
			@Override
			public void onResponse(Message message)
			{
				String msg0 = message.getData().getString("msg");
				switch (message.what){
					case 0:
						// 刷新本地的用户信息
						UserUtil.refreshUser(BaseActivity.this.getApplicationContext());
						break;
					case 10006:
						Log.i("weixin","绑定msg0="+msg0);
						break;
				}
			}
		});

	}
	
	
	// 处理侧滑
	float downX,upX ;
	/**
	 * Positions of the last down and up events in pixels, compared in handleSlideTouch.
	 */
	float  downY = 0  ,upY = 0 ;
	/**
	 * Receives each touch from dispatchTouchEvent. A rightward move of more than 200 px with under
	 * 150 px of vertical drift closes the screen. For example, down at (50, 300) and up at (300,
	 * 360) gives 250 and 60, so it closes.
	 */
	public void handleSlideTouch(MotionEvent event){
		int action = event.getAction();
		switch (action){
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				LogUtil.log("cehua1", "x1="+downX);
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();
				LogUtil.log("cehua1", "x111111="+downX);
				LogUtil.log("cehua1", "x222222="+upX);
				if ((upX - downX) > 200 && Math.abs(upY - downY) < 150) {
					BaseActivity.this.closeIfSlideBackEnabled();
				}
		}
	}

	/**
	 * An "exit" event on the bus finishes every instance that is still registered, since each one
	 * registers in onCreate.
	 */
	@Subscriber(tag= "exit")
	public void onExitEvent(String  s) {
		// 退出所有Activity
		LogUtil.log(TAG, this.getClass().getSimpleName() + "--------csuicideMyself");
		finish();
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before the views see the event, so swipes are tracked even when a child consumes
		// them.
		BaseActivity.this.handleSlideTouch(ev);
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Relies on onCreate having created dialog.
	 */
	protected void dismissDialog(){
		dialog.dismiss();
	}


	/**
	 * Does nothing unless enableSlideBack was called first.
	 */
	public void closeIfSlideBackEnabled(){
		if (slideBackEnabled){
			this.finish();
			overridePendingTransition(0, R.anim.base_slide_right_out1);
		}
	}

	/**
	 * Returns the value stored under "jdx_ucode", or an empty string when none is stored.
	 */
	public String getUcode2(){
		String ucode = SpUtil.get(this,"jdx_ucode","").toString();
		return ucode ;
	}



	/**
	 * Returns the platform dimension in pixels, or 0 when the resource is not found.
	 */
	public int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Prefers the in-memory user. Otherwise it parses the JSON saved under "user_detail" and
	 * caches the result. It returns null when nothing is stored or the JSON is malformed.
	 */
	public UserInfo getUser2(){
		UserInfo user = CommParam.getInstance().getUser();
		if (user == null) {
			SharedPreferences sp = getSharedPreferences("user_share", Context.MODE_PRIVATE);
			String user_string = PreferenceCleaner.getString(sp, "user_detail");
			if (! user_string.equals("")) {
				Gson gson = new Gson();
				try {
					user = gson.fromJson(user_string, UserInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (user != null) {
					CommParam.getInstance().setUser(user);
				}
			}
		}

		return user;
	}


	/**
	 * 显示绑定微信对话框
	 */
	public void showBindWeixinDialog(){
		DialogUtil dialog = new DialogUtil(this);
		// Only operation 2 acts. Without a usable client it shows a toast; otherwise it starts
		// authorization.
		dialog.showConfirmDialog(2, "", "取消", "绑定", null, "请绑定微信后再使用噢", new DialogUtil.DialogClickListener() {
			@Override
			public void onClick(int operation) {
				if (operation == 2) {
					if(!isWeixinInstalled()){
						ToastUtil.show(BaseActivity.this, "检测到您尚未安装微信，请确认后再试");
					}else{
						sendWeixinAuthRequest();
					}
				}
			}
		});
	}
	/**
	 * 是否成功安装微信
	 * @return 安装情况
	 */
	public boolean isWeixinInstalled(){
		// True only when the client is installed and reports at least the API level this check
		// requires.
		IWXAPI mIwxapi = WXAPIFactory.createWXAPI(this, null);
		mIwxapi.registerApp(WxPayConfig.APP_ID);
		if(mIwxapi.isWXAppInstalled() && mIwxapi.getWXAppSupportAPI() >= 570425345){
			return true;
		}else{
			return false;
		}
	}

	protected void finishWithAnimation(){
		finish();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	protected void launchActivity(Class<?> cls){
		launchActivityWithBundle(cls, null);
	}

	protected void launchActivityForResult(Class<?> cls, int requestCode){
		launchActivityForResultWithBundle(cls, null, requestCode);
	}

	/**
	 * Puts typeId into the extras under "type" before launching.
	 */
	protected void launchActivityWithType(Class<?> cls, int typeId, boolean isInformation){
		Bundle bundle = new Bundle();
		bundle.putInt("type", typeId);
		launchActivityWithBundle(cls, bundle);
	}

	/**
	 * CLEAR_TOP brings an existing instance of cls to the front and closes the activities above
	 * it, instead of stacking a copy.
	 */
	protected void launchActivityWithBundle(Class<?> cls, Bundle bundle){
		Intent intent = new Intent(BaseActivity.this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		startActivity(intent);
		applyPushAnimation();
	}

	protected void launchActivityForResultWithBundle(Class<?> cls, Bundle bundle, int requestCode){
		Intent intent = new Intent(BaseActivity.this, cls);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, requestCode);
		applyPushAnimation();
	}

	protected void launchUrl(String url){
		launchUrlWithBundle(url, null, 0);
	}

	protected void launchUrlForResult(String url, int requestCode){
		launchUrlWithBundle(url, null, requestCode);
	}





	/**
	 * Resets the configuration to defaults on every call. As a result, system settings such as
	 * font scale do not change this screen's resources.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * The string is used as the intent action. A requestCode of 0 starts the activity without a
	 * result, so 0 cannot serve as a request code.
	 */
	protected void launchUrlWithBundle(String url, Bundle bundle, int requestCode){
		Intent intent = new Intent(url);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		if(requestCode != 0){
			startActivityForResult(intent, requestCode);
		}else{
			startActivity(intent);
		}
		applyPushAnimation();
	}




	protected void applyPushAnimation(){
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public void enableSlideBack(){
		slideBackEnabled = true;
	}
	/**
	 * Off by default. enableSlideBack is the only code that changes it, and it only ever turns it
	 * on.
	 */
	boolean slideBackEnabled = false;

	/**
	 * Destination of the most recent crop, kept so the result can be read once cropping returns.
	 */
	File cropFile;



	// 处理裁剪
	public void cropSelectedImage(Intent data){
		// Expects an intent carrying at least one path under "selectItems" and uses only the
		// first. A null intent returns without a toast.
		if(ScreenUtil2.isSdCardAvailable(this)){
			if (data == null){
				return;
			}
			ArrayList<String> imagePaths = data.getStringArrayListExtra("selectItems");
			String photoPath = imagePaths.get(0); // 原始图片路径
			String filename = photoPath.substring(photoPath.lastIndexOf("/") + 1);
			// 把图片压缩一下
			File compressImageFile = ImageCompressor.compress(photoPath, getCacheDir() + "//Meipobang/cache/photos/compressimage/" + filename, 150);

			if (ScreenUtil2.isSdCardAvailable(this)) {
				long ftime = SystemClock.currentThreadTimeMillis();
				// The name is the current thread's running time in milliseconds followed by
				// "picture.jpg".
				String photoName =ftime + "picture.jpg";
				cropFile = new File(FileUtil.getPhotoDir(this), photoName);
				Uri sourceUri = Uri.fromFile(compressImageFile);
				// Crops to a square at most 700 by 700 pixels. UCrop delivers the result to this
				// activity's onActivityResult.
				UCrop.of(sourceUri, Uri.fromFile(cropFile))
						.withAspectRatio(1, 1)
						.withMaxResultSize(700, 700)
						.start(BaseActivity.this);
				return;
			}
		}
		ToastUtil.show(BaseActivity.this, getString(R.string.nosdcartosavePic));
	}


	/**
	 * 向微信发出授权登录请求
	 */
	public void sendWeixinAuthRequest(){

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "authorization_code";

		// Sent through the shared API object held by MyApplication.
		MyApplication.wxApi.sendReq(req);


	}


	@Override
	public void onBackPressed(){
		finishWithAnimation();
	}


	@Override
	public void startActivity(Intent intent){
		super.startActivity(intent);
		// Every start, including those from the launch helpers, gets the slide-in animation here.
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		Injector.getInstance().inject(this);
		// Registering enables the @Subscriber methods. onDestroy undoes it.
		EventBus.getDefault().register(this);

		// The theme must provide an action bar, because its custom view is set without a null
		// check.
		actionBar = getSupportActionBar();
		PushAgent.getInstance(this).onAppStart();
		AppConfig.init(this);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		// The header views below come from R.layout.head. They are public so subclasses can set
		// titles and buttons.
		View v = LayoutInflater.from(this).inflate(R.layout.head, null);
		actionBar.setCustomView(v,params);
		titleView =  (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
		backButton =  (ImageButton)actionBar.getCustomView().findViewById(R.id.ib_back);
		rightButton = (TextView)actionBar.getCustomView().findViewById(R.id.bar_right_button);
		rightButtonText = (TextView)actionBar.getCustomView().findViewById(R.id.tv_right_button);
		rightButton2 = (ImageButton)actionBar.getCustomView().findViewById(R.id.bar_right_button2);
		rightButton2.setOnTouchListener(new ImageCompressor.TouchEffectListener());
		actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_SHOW_HOME );

			user = getUser2();

		dialog = new DialogUtil(this);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.this.finishWithAnimation();
			}
		});

		// 首次测量键盘高度并保存
		if((int)SpUtil.get(this,"new_KeyboardHeight",0) == 0) {
			// Runs only while the stored height is 0. The first keyboard shown saves its height
			// and stops listening, so later launches skip this.
			KeyboardHeightUtil.register(this, new KeyboardHeightUtil.KeyboardListener() {
				@Override
				public void onKeyboardShow(int keyboard_height) {
					SpUtil.put(BaseActivity.this, "new_KeyboardHeight", keyboard_height);
					KeyboardHeightUtil.unregister();
				}

				@Override
				public void onKeyboardHide(int keyboard_height) {

				}
			});
		}

	}



	@Override
	protected  void onDestroy (){
		super.onDestroy();
		LogUtil.log(TAG, this.getClass().getSimpleName() + "-------------onDestroy");
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs each resume with the pause above for analytics session timing.
		MobclickAgent.onResume(this);

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event outside the window, beyond the slop, closes the activity and consumes the
		// event.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutsideWindow(this, event)) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onWindowFocusChanged(boolean has) {
		super.onWindowFocusChanged(has);
			// Checked again on every focus change, once the decor view has its children attached.
			navigationBarExists = checkNavigationBarExists(this);
			LogUtil.log("onWindowFocusChanged", "isNavigationBarExist="+navigationBarExists);
	}
}
