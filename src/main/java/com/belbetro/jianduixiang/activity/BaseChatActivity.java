/*
 * Provides a lighter base for chat screens, with no action-bar header or swipe handling but the
 * same user loading, launch helpers, transition animations and bus-driven exit. onCreate sets the
 * shared flag AppConfig.chatOpen to true and onDestroy sets it back to false. It can also switch
 * the status-bar icons between dark and light, and post a voice-chat report about a user.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PreferenceCleaner;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import inject.core.Injector;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BaseChatActivity extends PermissionsActivity  {
	private static final String TAG="BaseActivity";
	public Activity activity;

	UserInfo user = null ;

	/**
	 * Returns the value stored under "jdx_ucode", or an empty string when unset.
	 */
	public String getUcode(){
		String ucode = SpUtil.get(this,"jdx_ucode","").toString();
		return ucode ;
	}

	/**
	 * Checks the in-memory cache first, then the JSON under "user_detail". It returns null when
	 * that is absent or unparseable, and caches a successfully parsed user.
	 */
	public UserInfo getUser3(){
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

	protected void launchActivityWithType(Class<?> cls, int typeId, boolean isInformation){
		Bundle bundle = new Bundle();
		bundle.putInt("type", typeId);
		launchActivityWithBundle(cls, bundle);
	}

	/**
	 * CLEAR_TOP reuses an existing instance of cls rather than adding a copy on top.
	 */
	protected void launchActivityWithBundle(Class<?> cls, Bundle bundle){
		Intent intent = new Intent(BaseChatActivity.this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		startActivity(intent);
		applyPushAnimation();
	}

	protected void launchActivityForResultWithBundle(Class<?> cls, Bundle bundle, int requestCode){
		Intent intent = new Intent(BaseChatActivity.this, cls);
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
	 * url is used as the intent action. A requestCode of 0 means no result is expected.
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


	@Override
	public void onBackPressed(){
		finishWithAnimation();
	}


	@Override
	public void startActivity(Intent intent){
		// Each start also gets the slide-in animation from the override.
		super.startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		Injector.getInstance().inject(this);
		// Registering enables onExitEvent. onDestroy undoes it.
		EventBus.getDefault().register(this);


			user = getUser3();
		// Set here and cleared in onDestroy, so other code can check the flag to tell whether a
		// chat screen has been created.
		AppConfig.chatOpen = true ;

	}



	@Subscriber(tag= "exit")
	public void onExitEvent(String  s) {
		// 退出所有Activity
		LogUtil.log(TAG, this.getClass().getSimpleName() + "--------csuicideMyself");
		finish();
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();

			// Any failure is swallowed, and the resources from super are returned as they are.
			try{

				Configuration newConfig = new Configuration();
				newConfig.setToDefaults();

					createConfigurationContext(newConfig);

			}catch (Exception e){

			}
		return res;
	}

	@Override
	protected  void onDestroy (){
		super.onDestroy();
		LogUtil.log(TAG, this.getClass().getSimpleName() + "-------------onDestroy");
		AppConfig.chatOpen = false ;
		EventBus.getDefault().unregister(this);
	}


	/**
	 * On API 23 and later, true sets the light-status-bar flag so the icons draw dark, and false
	 * clears it. Other visibility flags are preserved. Older versions are left unchanged.
	 */
	public void setDarkStatusIcon(boolean bDark){

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			View decorView = getWindow().getDecorView();

			if (decorView != null) {

				int vis = decorView.getSystemUiVisibility();

				if (bDark) {

					vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

				} else {

					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

				}

				decorView.setSystemUiVisibility(vis);

			}

		}

	}

	/**
	 * Posts a report of type "4" with a fixed voice-chat reason. Only status 0 gives feedback, in
	 * the form of a success toast.
	 */
	public void reportUser(String uid){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("ucode", getUcode());
		params.put("report_type", "4");
		params.put("content", "语音聊天");

		new HttpRequest(this, "https://www.datingapp.example/api.php/user/report", params, Boolean.FALSE, null, null, Boolean.TRUE, Boolean.FALSE, new HttpRequest.ResponseCallback()
		{
			@Override
			public void onResponse(Message message)
			{
				int flag = message.what;
				switch(flag){
					case 0:
						ToastUtil.show(BaseChatActivity.this, "举报成功");

						break;
				}
			}});

	}


}
