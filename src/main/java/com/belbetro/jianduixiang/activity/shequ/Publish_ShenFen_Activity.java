/*
 * Shows three verification rows (identity, video and WeChat binding) and runs each one's flow.
 * checkState reads the cached user resources to set each row's label, icon, arrow and tap action;
 * it runs on create and again on the login_suc event. Identity goes from a row tap through handler
 * message 0 and an input dialog to submitIdentityOrder, which opens the pay screen when the server
 * returns an order. Video goes from openVideo through the permission check (request 31), recording
 * and onActivityResult to an upload whose progress arrives by event. When both submissions are
 * done, finishAuth is called.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.activity.open.OpenPayActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_AboutUsActivity;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.Resources;
import com.belbetro.jianduixiang.util.AppConstants;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PrefsUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.util.VideoUtil;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_publish_resource)
public class Publish_ShenFen_Activity extends BaseActivity{

	@ViewInject(R.id.ll_shimingrenzheng)
	private LinearLayout ll_shiming;

	@ViewInject(R.id.ll_weixinrenzheng)
	private LinearLayout ll_weixin;

	@ViewInject(R.id.ll_shipingrenzheng)
	private LinearLayout ll_shipin;

	@ViewInject(R.id.iv_jump_wx)
	private ImageView iv_jump_wx;

	@ViewInject(R.id.sp_state)
	private TextView sp_state;

	@ViewInject(R.id.wx_state)
	private TextView wx_state;

	@ViewInject(R.id.iv_weixin)
	private ImageView iv_weixin;

	@ViewInject(R.id.iv_shiming)
	private ImageView iv_shiming;

	@ViewInject(R.id.iv_shipin)
	private ImageView iv_shipin;
	/**
	 * Snapshot of the user's resources, refreshed by checkState; when it is null, the identity and
	 * video rows keep their layout defaults.
	 */
	Resources ss;

	/**
	 * Keeps the identity input dialog so refreshCard can dismiss it once the tag_refresh_source
	 * event arrives.
	 */
	public Dialog dialog3;

	@ViewInject(R.id.bt_notip)
	private CheckBox bt_notip;

	@ViewInject(R.id.jiantou)
	private ImageView jianntou;

	@ViewInject(R.id.jiantou1)
	private ImageView jiantou1;

	@ViewInject(R.id.tv_state)
	private TextView tv_state;

	//身份认证资料已提交
	boolean identitySubmitted = false;
	//视频认证已上传
	boolean videoSubmitted = false;

	//登录成功后刷新认证状态
	@Subscriber(tag = "login_suc")
	private void loginSuccess(String id) {
		// Re-reads getUserInfo so the rows match the user who just logged in.
		checkState();
	}

	//视频上传进度与结果：101成功，102失败，其余为进度
	@Subscriber(tag = "TAG_VIDEO_UPLOADEEND")
	private void videoUploadEN(int b){
		// For example, b=45 shows the progress text and disables the video row so no second
		// recording starts mid-upload; 102 enables it again.
		if (b==101){
			myHandler.sendEmptyMessage(3);
		}else if (b==102){
			myHandler.sendEmptyMessage(4);
			ll_shipin.setEnabled(true);
		}else{
			ll_shipin.setEnabled(false);
			sp_state.setText("上传进度 "+ b+"/%");
		}
	}


	@SuppressLint("MissingSuperCall")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-zero resultCode gets in, but only request 2001 with RESULT_OK, data present and
		// result_type 4002 uploads the recorded output_path.
		if (resultCode!=0){
			LogUtil.log("resultcode","resultcode="+resultCode);
			switch (requestCode) {
				case 2001:
					LogUtil.log("resultcode","2001");
					if (resultCode == RESULT_OK && data != null) {
						int result_type = data.getIntExtra("result_type", 0);
						//录视频返回结果
						if (result_type == 4002) {
							LogUtil.log("shipingshangchaun","直接录制完成时调用");
							String record_output_path = data.getStringExtra("output_path");
							VideoUtil.uploadVideo(this,record_output_path, true);
						}
					}
					break;
			}
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoUtil.init(this,2);
		try {
			tvTitle.setText("认证中心");
			checkState();
			// The notip extra decides whether the checkbox is shown; its checked state is restored
			// from the "notip" pref, where "1" means checked.
			if (getIntent().hasExtra("notip")){
				//跳转到认证的notip表示是否显示后续不再弹出
				bt_notip.setVisibility(View.VISIBLE);
				String notip=PrefsUtil.get(this,"notip","").toString();
				if (notip!=null&&notip.equals("1")) {
					bt_notip.setChecked(true);
				}else {
					bt_notip.setChecked(false);
				}
			}else {
				bt_notip.setVisibility(View.GONE);
			}
			// The listener is attached after setChecked, so restoring the saved state does not
			// store the pref again or call finishAuth.
			bt_notip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking saves "1" and leaves at once through finishAuth; unchecking saves
					// "2".
					if (isChecked) {
						PrefsUtil.put(Publish_ShenFen_Activity.this, "notip", "1");
						finishAuth();
					}else {
						PrefsUtil.put(Publish_ShenFen_Activity.this,"notip","2");
					}
				}
			});
		}catch (Exception e){
			e.getStackTrace();
		}
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("联系客服");
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击客服跳转关于我们
				goTo(Setting_AboutUsActivity.class);
			}
		});
		checkLogin();
		// A hidden row can't be tapped, but checkState's listener still checks for WeChat before
		// authorizing.
		if (isWeixinInstalled()) {
			ll_weixin.setVisibility(View.VISIBLE);
		}else {
			ll_weixin.setVisibility(View.GONE);
		}
	}

	//权限检查通过后在此进行处理
	@Override
	public void onVerifyResult(int request) {
		super.onVerifyResult(request);
		switch (request){
			// 31 is the request code passed by openVideo, so recording starts only after the
			// record permissions are granted.
			case 31:
				VideoUtil.startRecord(this, 5, 7);

				break;
		}
	}


	//判断各个认证的状态
	private void checkState() {
		ss = getUserInfo().getResources();
		LogUtil.log("shenfen1","resources="+ss);
		if (ss!=null) {
			String examine = ss.getExamine();
			LogUtil.log("shenfen1","examine="+examine);
			// Case "1" (pending) sets no click listener here, and the arrow is made invisible.
			switch (examine){
				case "1":
					//身份认证审核中
					tv_state.setText("审核中");
					jianntou.setVisibility(View.INVISIBLE);
					tv_state.setTextColor(Color.parseColor("#e95376"));
					iv_shiming.setImageResource(R.mipmap.ture_id_default);
					break;
				case "2":
					//已经身份认证
					iv_shiming.setImageResource(R.mipmap.ture_id_down);
					tv_state.setText("已认证，点击撤销");
					jianntou.setVisibility(View.VISIBLE);
					tv_state.setTextColor(Color.parseColor("#999999"));
					ll_shiming.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//显示撤销身份认证对话框
							DialogUtil ddd=new DialogUtil(Publish_ShenFen_Activity.this);
							ddd.showConfirmDialog(2,null,"取消","撤销",null,"是否撤销您的实名认证？撤销后您将失去实名认证标签，不可恢复",new DialogUtil.OnDialogClickListener() {
								@Override
								public void onClick(int i) {
									// Only a click reported as 2 calls cancelShenfen; any other
									// value just closes the dialog.
									if (i==2) {
										cancelShenfen();
									}
								}
							});
						}
					});
					break;
				default:
					//未认证
					tv_state.setTextColor(Color.parseColor("#e95376"));
					iv_shiming.setImageResource(R.mipmap.ture_id_default);
					jianntou.setVisibility(View.VISIBLE);
					tv_state.setText("去认证");
					ll_shiming.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myHandler.sendEmptyMessage(0);
						}
					});
					break;
			}
			// String concatenation turns any value into text, so a null card_car becomes "null"
			// and falls to the default (not verified) branch.
			String isOk=""+ss.getCard_car();
			if (isOk!=null) {
				LogUtil.log("card_work","card_car="+isOk);
				switch (isOk){
					case "0":
						//审核中
						iv_shipin.setImageResource(R.mipmap.video_renzheng_default);
						sp_state.setText("审核中");
						sp_state.setTextColor(Color.parseColor("#e95376"));
						jiantou1.setVisibility(View.INVISIBLE);
						break;
					case "1":
						//已认证
						sp_state.setTextColor(Color.parseColor("#999999"));
						iv_shipin.setImageResource(R.mipmap.video_renzheng_down);
						sp_state.setText("已认证，点击更换。");
						jiantou1.setVisibility(View.VISIBLE);
						ll_shipin.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openVideo();
							}
						});
						break;
					default:
						//未认证
						sp_state.setTextColor(Color.parseColor("#e95376"));
						iv_shipin.setImageResource(R.mipmap.video_renzheng_default);
						jiantou1.setVisibility(View.VISIBLE);
						sp_state.setText("去认证");
						ll_shipin.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openVideo();
							}
						});

						break;
				}
			}
		}

		// This is read outside the ss null check, so the WeChat row is updated even when resources
		// are missing.
		String wx_fixed = getUserInfo().getWx_fixed();
		if (wx_fixed!=null&&wx_fixed.equals("1")) {
			//已绑定
			iv_jump_wx.setVisibility(View.INVISIBLE);
			wx_state.setText("已绑定");
			wx_state.setTextColor(Color.parseColor("#999999"));
			iv_weixin.setImageResource(R.mipmap.wechat_icon_down);
			// A no-op listener replaces any earlier authorize listener, so a bound account no
			// longer starts authorization on tap.
			ll_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}else {
			wx_state.setTextColor(Color.parseColor("#e95376"));
			iv_weixin.setImageResource(R.mipmap.wechat_icon_default);
			iv_jump_wx.setVisibility(View.VISIBLE);
			wx_state.setText("去认证");
			ll_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.log("weixin","授权");
					if (!isWeixinInstalled()) {
						ToastUtil.showToast(Publish_ShenFen_Activity.this,"检测到您尚未安装微信，请确认后再试");
					}else {
						authorizeWeixin();
					}
				}
			});
		}
	}

	/**
	 * 跳到录视频的页面,去录制视频，需要判断有没有权限
	 */
	private void openVideo() {

		// Stored in AppConstants before the permission check, so it is set before startRecord runs
		// in onVerifyResult.
		AppConstants.recordPrompt = "大家好,我叫___,年龄___,来自____。";

		//检查是否有相机和录音权限，有就跳转
		checkPermissions(AppConstants.RECORD_PERMISSIONS,31);
	}



	//撤销身份认证
	private void cancelShenfen() {
		RequestParams rp = new RequestParams();
		rp.put("ucode", getUcode());
		// Sends only the ucode; on response code 0 the stored user is cleared through UserUtil,
		// and other codes are ignored.
		new HttpRequest(this, "http://www.app.example/api.php/userinfo/cancelExplain", rp, false, null, null, true, false, new HttpRequest.ResponseCallback() {
			@Override
			public void onResponse(Message msg) {
				switch (msg.what) {
					case 0:
						//清除用户信息
						UserUtil.clearUser(getApplicationContext());
						break;
				}
			}
		});
	}

	//刷新页面
	@Subscriber(tag = "tag_refresh_source")
	private void refreshCard(String a) {
		// Runs when the identity submission completes: it closes the input dialog, disables the
		// identity row and sets identitySubmitted.
		if (dialog3!=null&&dialog3.isShowing()){
			dialog3.dismiss();
		}
		tv_state.setText("上传成功，等待审核");
		ll_shiming.setEnabled(false);
		identitySubmitted=true;

		// If the video was uploaded first, this second completion ends the screen.
		if (videoSubmitted==true) {
			finishAuth();
		}
	}

	//请求视频认证信息
	private void refreshCardState() {
		RequestParams rp = new RequestParams();
		rp.put("ucode", getUcode());
		// The returned data is only logged; on success it ends the screen only if identity was
		// already submitted.
		new HttpRequest(this, "http://www.app.example/api.php/Emotion/card", rp, false, null, null, true, false, new HttpRequest.ResponseCallback() {
			@Override
			public void onResponse(Message msg) {
				switch (msg.what) {
					case 0:
						String data = msg.getData().getString("data");
						LogUtil.log("card","data card="+data);
						if (identitySubmitted) {
							finishAuth();
						}
						break;
				}
			}
		});
	}

	/**
	 * Created without a looper argument, so it is bound to the thread that builds the activity,
	 * and the view updates for messages 0, 3 and 4 run there.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					//填写身份信息
					new DialogUtil(Publish_ShenFen_Activity.this).showIdentityInputDialog(new DialogUtil.UserCallback() {
						@Override
						public void onInput(String username, String userid, Dialog dddd) {
							dialog3=dddd;
							submitIdentityOrder(username, userid);
						}
					});
					break;
				case 3:
					//视频上传成功
					Toast.makeText(Publish_ShenFen_Activity.this,"上传成功,审核成功后将会自动刷新或展示",Toast.LENGTH_LONG).show();
					// Setting card_car to "0" makes a later checkState show the video row as
					// pending.
					getUserInfo().getResources().setCard_car("0");
					sp_state.setText("上传成功，等待审核");
					// Set before refreshCardState, so whichever of the identity and video
					// submissions finishes second calls finishAuth.
					videoSubmitted=true;
					refreshCardState();
					break;
				case 4:
					//视频上传失败
					Toast.makeText(Publish_ShenFen_Activity.this,"上传失败，请稍后再试",Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};




	/**
	 * 提交身份信息认证订单，返回订单时跳转支付
	 */
	private void submitIdentityOrder(String username, String userid) {
		// Not cancelable; it is dismissed at the start of every response, and a failed dismiss is
		// ignored.
		final Dialog dialog = DialogUtil.showLoading(this, null, false);
		RequestParams rp = new RequestParams();
		rp.put("ucode", getUcode());
		rp.put("userid", userid);
		rp.put("username", username);
		new HttpRequest(this, "http://www.app.example/api.php/Regist/identity", rp, false, null, null, true, true, new HttpRequest.ResponseCallback() {
			@Override
			public void onResponse(Message msg) {
				try {
					dialog.dismiss();
				}catch (Exception e){
				}
				switch (msg.what) {
					case 0:
						String datastring1=msg.getData().getString("data");
						LogUtil.log("fabu","datastring1="+datastring1);
						// The body is nested, for example
						// {"data":"{\"order_num\":\"A1\",\"money\":\"9.9\"}"}. That opens
						// OpenPayActivity with data=A1, data1=9.9 and request code 1. Any parse
						// error is swallowed, so no screen opens.
						if (datastring1!=null&&!datastring1.equals("")) {
							try {
								JSONObject jsonObject1 = new JSONObject(datastring1);
								if(jsonObject1.has("data")){
									String data=jsonObject1.getString("data");
									LogUtil.log("fabu","data="+data);
									if (data.contains("order_num")){
										JSONObject obb=new JSONObject(data);
										String order=obb.getString("order_num");
										Bundle b=new Bundle();
										b.putString("data",order);
										b.putString("data1",obb.getString("money"));
										goToForResult(OpenPayActivity.class,b,1);
									}
								}
							}catch (Exception e){
							}
						}
						break;
				}
			}
		});
	}
}
