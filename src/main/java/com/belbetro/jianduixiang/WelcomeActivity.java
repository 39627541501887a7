/*
 * Launcher screen. When it is the task root, it stores an optional push payload and starts
 * auto-login from the base class. A "login_suc" event then sends the user either to profile
 * completion or to home, and the screen finishes itself.
 */
package com.belbetro.jianduixiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.login.Login_RegisterZL_Activity;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.belbetro.jianduixiang.utils.UserInfoHelper;

import org.simple.eventbus.Subscriber;

public class WelcomeActivity extends WelcomeBaseActivity {
	/**
	 * Cleared on the first goNext, so a repeated login event does not navigate twice.
	 */
	boolean navigated = true;

	@Subscriber(tag = "login_suc")
	private void onLoginSuccess(String complete) {
		goNext();
	}

	void goNext() {
		if (navigated) {
			navigated = false;
			UserInfo userInfo = UserInfoHelper.getCurrentUser(this);
			String status = userInfo.getResources_status();
			// A null, empty or "0" status leads to Login_RegisterZL_Activity; any other value,
			// such as "1", marks AppState logged in and opens HomeActivity.
			if(status == null || status.equals("") || status.equals("0")){
				startActivity(new Intent(this, Login_RegisterZL_Activity.class));
			}else{
				AppState.loggedIn = true;

				Intent intent = new Intent(this, HomeActivity.class);
				// pushBody defaults to "", so the extra is added only when the launch intent
				// carried a body.
				if(pushBody!=null && !pushBody.equals("")) {
					intent.putExtra("body", pushBody);
				}
				startActivity(intent);
			}

			finishWithAnimation();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which registers this screen with EventBus.
		CrashReporter.getInstance().setMode(2);
		super.onCreate(savedInstanceState);
		// When this is not the first activity in its task, the screen closes without auto-login;
		// onDestroy still unregisters it from the bus.
		if (!this.isTaskRoot()) {
			finish();
			return;
		}

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point();
		wm.getDefaultDisplay().getSize(outSize);

		setLightStatusBar(false);

		if (getIntent().hasExtra("body")) {
			pushBody = getIntent().getStringExtra("body");
		}

		autoLogin();
	}
}
