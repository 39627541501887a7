/*
 * Shows the user's paid exposure status and lets them buy or change it. onCreate shows a loading
 * dialog and calls loadExposureInfo, which parses the server record into exposureInfo and asks the
 * handler to draw it with message 1. The switch checkbox, the save-contact button and the
 * commodity dialog each send a request whose response calls loadExposureInfo again, so the screen
 * is redrawn from the server's copy. A purchase runs from the commodity dialog through
 * submitExposureOrder to payOrder, which passes the returned payload to a pay helper picked by pay
 * type; loadingDialog is shared across these steps.
 */
package com.belbetro.jianduixiang.activity.open;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_AboutUsActivity;
import com.belbetro.jianduixiang.entity.ChaoJiBaoGuang;
import com.belbetro.jianduixiang.entity.Commodity;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.CommodityDialog;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.DialogHelper.OnDialogShowListener;
import com.belbetro.jianduixiang.utils.Encoder;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.PayTypeCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.common.HttpRequest.ResponseCallback;
import com.belbetro.jianduixiang.utils.pay.AliPayTask;
import com.belbetro.jianduixiang.utils.pay.AlipayHelper;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_open_superbaoguang)
public class OpenSuperBGActivity extends BaseActivity {
	/**
	 * Offers shown by the commodity dialog; replaced by the list in each valid exposure response.
	 */
	ArrayList<Commodity> commodityList = new ArrayList<>();
	@ViewInject(R.id.tequan_kaitong)
	private TextView tvRemainingDays;
	@ViewInject(R.id.chaoji_wode)
	private LinearLayout layoutContact;
	@ViewInject(R.id.chaoji_baocun)
	private LinearLayout layoutSaveContact;
	@ViewInject(R.id.chaoji_zhuangtai)
	private TextView tvStatus;
	@ViewInject(R.id.cb_wodebaoguang)
	private CheckBox cbMyExposure;
	@ViewInject(R.id.tv_cishu)
	private TextView tvExposureTimes;
	@ViewInject(R.id.chaoji_lianxi)
	private EmojiconEditText etContact;
	@ViewInject(R.id.chaoji_lianxi_num)
	private TextView tvContactCount;
	@ViewInject(R.id.chaoji_image)
	private ImageView ivImage;
	/**
	 * Null until the first successful load; the handler and the contact touch listener read it.
	 */
	ChaoJiBaoGuang exposureInfo;
	private Dialog loadingDialog;

	/**
	 * Runs on the main thread, so network callbacks post message 1 here instead of touching views
	 * themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			if (message.what == 1) {
				// Hides the cursor again after a reload; tapping the field shows it.
				etContact.setCursorVisible(false);
				String contact = exposureInfo.getContact();
				String type = exposureInfo.getType();
				String numPerDay = exposureInfo.getNum();
				String exposureTotal = exposureInfo.getExposureTotal();
				tvExposureTimes.setText("每天最多被展示" + exposureTotal + "次");
				// Status codes 1 to 4 pick the text and colour; any other code leaves the status
				// view as it was.
				switch (type) {
				case "1":
					tvStatus.setText("今日已达上限,已展示" + numPerDay + "次");
					tvStatus.setTextColor(Color.parseColor("#ff9227"));
					break;
				case "2":
					tvStatus.setText("正在进行中,已展示" + numPerDay + "次");
					tvStatus.setTextColor(Color.parseColor("#00b986"));
					break;
				case "3":
					tvStatus.setText("曝光未生效,已展示" + numPerDay + "次");
					tvStatus.setTextColor(Color.parseColor("#666666"));
					break;
				case "4":
					tvStatus.setText("曝光已暂停,已展示" + numPerDay + "次");
					tvStatus.setTextColor(Color.parseColor("#999999"));
					break;
				}
				
				 String content="剩余"+exposureInfo.getDay()+"天，立即购买";
				  SpannableString spanString =new SpannableString(content);
				  tvRemainingDays.setText(spanString);
				  // Only the string "1" checks the switch; null or any other value unchecks it,
				  // overriding the local toggle from the click.
				  String hide = exposureInfo.getIsSwitch();
				if (hide != null
						&& hide.equals("1") ) {
					cbMyExposure.setChecked(true);
					
				}else{
					cbMyExposure.setChecked(false);

				}
				// With no stored contact the contact block is hidden, so it cannot be edited until
				// a purchase stores one.
				if(contact==null||contact.equals("")){
					layoutContact.setVisibility(View.GONE);
				}else{
					etContact.setText(contact);
					layoutContact.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	 /**
	  * The click has already flipped the checkbox locally; the server toggles its own flag from
	  * just the user code, and the reload then sets the box from the server's value.
	  */
	 @Event(R.id.cb_wodebaoguang)
	 private void toggleExposureSwitch(View view){
		 RequestParams params = new RequestParams();
		 params.put("ucode",getUcode());
		 new HttpRequest(this, "https://www.app-server.example/api.php/Exposure/ExposureSwitch", params,
					 new ResponseCallback() {
						@Override
						public void onResponse(Message msg) {
							LogUtil.logDebug("handle", "3");
							loadExposureInfo();
							}

					});
	 }
	 
	@Event(value = R.id.chaoji_image)
	private void focusContactInput(View view) {
		etContact.requestFocus();
	}
	
	/**
	 * Kept so a login event can close the chooser that is still open.
	 */
	Dialog selectDialog;

	@Event(value = R.id.chaoji_xiayibu)
	private void openCommodityChooser(View view) {
		CommodityDialog dialogutil=new CommodityDialog(this);
		 dialogutil.showCommodityDialog(this, commodityList, new OnDialogShowListener() {
			@Override
			public void onShow(Dialog dialog) {
				selectDialog=dialog;
				
			}
		}, new PayTypeCallback() {
			@Override
			public void onPayTypeSelected(String sport_user_ucode, String business,
					String Pay_type) {
   
   // sport_user_ucode becomes the order's sid; the business argument is not passed on.
   submitExposureOrder(sport_user_ucode, Pay_type);
				
			}
		});
	 
	}

	/**
	 * Any errors thrown while building the request are swallowed, leaving the current screen
	 * unchanged.
	 */
	private void loadExposureInfo() {
		try {
			RequestParams params = new RequestParams();
			params.put("ucode", getUcode());
			new HttpRequest(this, "https://www.app-server.example/api.php/Exposure/myExposure", params,
					new ResponseCallback() {

						@Override
						public void onResponse(Message msg) {
							// A failed request closes the screen, since there is nothing to show.
							if (msg.what != 0) {
								exitWithAnimation();
							} else {
								Bundle data = msg.getData();
								String result = data.getString("data");
								// The literal text "null" is treated like an empty body.
								if (result != null
										&& !result.equals("null")
										&& !result.equals("")) {
									Gson gson = new Gson();
									Type type = new TypeToken<ChaoJiBaoGuang>() {
									}.getType();
									exposureInfo = gson
											.fromJson(result, type);
									LogUtil.logDebug("myExposure", "chaojibaoguang="
											+ exposureInfo.toString());
								
									
									// At least two offers are required; for example a record with
									// one offer shows the format-error toast and closes the
									// screen.
									if(exposureInfo!=null&&exposureInfo.getData()!=null&&exposureInfo.getData().size()>=2){
										commodityList.clear();
										commodityList=exposureInfo.getData();
										handler.sendEmptyMessage(1);
									}else{
										ToastUtils.show(OpenSuperBGActivity.this, "数据格式异常");
										exitWithAnimation();
									}

									
								}
							}
							// Runs after every response, successful or not; the half-second delay
							// keeps the spinner up briefly, and errors from dismissing are caught.
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									try {
										loadingDialog.dismiss();
									} catch (Exception e) {
										e.getStackTrace();
									}
								}
							}, 500);
						}
					});
			 
		} catch (Exception e) {
		}
	}
	   /**
	    * Triggered by EventBus posts tagged "login_suc": closes the open dialogs and reloads for
	    * the newly signed-in user.
	    */
	   @Subscriber(tag = "login_suc")
	   private void onLoginSuccess(String str){
		   try {
			   if (selectDialog!=null) {
				selectDialog.dismiss();
			}
			   if (loadingDialog!=null) {
				loadingDialog.dismiss();   
			}
		} catch (Exception e) {
		}
		loadExposureInfo();
		   
	   }
	   
		/**
		 * Shows the loading dialog that payOrder or the delayed dismiss in loadExposureInfo later
		 * closes.
		 */
		private void submitExposureOrder(String sport_user_ucode, String Pay_type) {
			String contact = etContact.getText().toString();
			loadingDialog = DialogHelper.showLoadingDialog(this,null, false);
			RequestParams params = new RequestParams();
			params.put("ucode", getUcode());
			params.put("contact", contact);
			params.put("sid",sport_user_ucode);
			String url=null;
			// An empty contact goes to the order endpoint, while a filled one goes to the endpoint
			// that stores the contact.
			if(contact==null||contact.equals("")){
				url="https://www.app-server.example/api.php/exposure/addOrder";
			}else{
				url="https://www.app-server.example/api.php/exposure/add";
			}
			new HttpRequest(this, url, params,
					new ResponseCallback() {
						@Override
						public void onResponse(Message msg) {
							if (msg.what == 0) {
								Bundle data = msg.getData();
								if (data!=null) {
									String result = data.getString("data");
									if(result!=null&&!result.equals("")){
										  
										  try {
											JSONObject object =new JSONObject(result);
											// A reply with order_num starts payment; a reply
											// without it only redraws the current record.
											if(object.has("order_num")){
												String orderCode= object.getString("order_num");
												payOrder(orderCode, Pay_type);
											}else{
												handler.sendEmptyMessage(1);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										  
									}
								}
							}
							// Runs whatever the outcome, so user info and the exposure record are
							// refreshed even when the request failed.
							UserApi.refreshUserInfo(OpenSuperBGActivity.this);
							LogUtil.logDebug("handle", "4");
							loadExposureInfo();
						}
					});

		}
		
	/**
	 * Needs loadingDialog set by submitExposureOrder, because the response dismisses it first.
	 */
	public void payOrder(final String orderCode,final String payType){
		String Channel = AnalyticsHelper.getChannel(this);
		RequestParams params =new RequestParams();
		 params.add("ucode", getUcode());
		 params.add("order_num",orderCode);
		 // The channel name is converted by Encoder before it is sent as the statistics parameter.
		 params.put("statistics", Encoder.getChannelCode(Channel));/*统计参数*/
				params.add("pay_type",payType+"");
			
		new HttpRequest(this, "/api.php/Turnover/pay_ordernum", params,
				new ResponseCallback() {
					@Override
					public void onResponse(Message msg) {
						loadingDialog.dismiss();
						if(msg.what==0){
							Bundle data = msg.getData();
							if (data!=null) {
								String result = data.getString("data");
								LogUtil.logDebug("datadatadata", "data="+result);
								if(result!=null&&!result.equals("")){
								// Pay type picks the handler: "1" reads a sign field for
								// AlipayHelper, "2" passes the whole reply to AliPayTask, "3" is
								// treated as already paid.
								switch (payType) {
								case "1":
								try {
									JSONObject object =new JSONObject(result);
									if(object.has("sign")){
										String signInfo= object.getString("sign");
										LogUtil.logDebug("zhifu", "signinfo="+signInfo);
										AlipayHelper payHandler=new AlipayHelper(OpenSuperBGActivity.this, false);
										payHandler.pay(signInfo);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
									break;

								case "2":
									
									final AliPayTask dataPayHandler = new AliPayTask(OpenSuperBGActivity.this,false);
									dataPayHandler.start(result);
									break;
								case "3":
									ToastUtils.show(OpenSuperBGActivity.this, "支付成功");
									// Tells subscribers of "tag_refresh_source" that a payment
									// finished.
									EventBus.getDefault().post("suc","tag_refresh_source");
									break;

								default:
									break;
								}
								}
							}
						
					}
					}
				});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("超级曝光");
		layoutSaveContact.setVisibility(View.GONE);
		// Waits for the first layout so the image width is known, then removes itself so it runs
		// once.
		ivImage.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						ivImage.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						int width = ivImage.getWidth();
						// Keeps a 1125:450 ratio with integer maths; for example a width of 1080
						// gives 1080 × 450 / 1125 = 432.
						int height = width * 450 / 1125;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								width, height);
						ivImage.setLayoutParams(params);
					}
				});

		rightButtonText.setVisibility(View.VISIBLE);
		rightButtonText.setText("联系客服");
		rightButtonText.setTextColor(Color.parseColor("#999999"));
		rightButtonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(Setting_AboutUsActivity.class);
			}
		});
		
		 etContact.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Shows the typed length against 30, for example "12/30".
					tvContactCount.setText(s.length()+"/30");
				}
			});
		 
         // Shows the save button on tap when exposureInfo has non-empty text.
         etContact.setOnTouchListener(new  View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					etContact.setCursorVisible(true);
					if (exposureInfo!= null) {
						String text = exposureInfo.getText();
						
						if(text!=null&&!text.equals("")){
							
						layoutSaveContact.setVisibility(View.VISIBLE);
						layoutSaveContact.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Sends the contact with an empty sid and pay type, then hides the
								// button.
								submitExposureOrder("", "");
								layoutSaveContact.setVisibility(View.GONE);
							}
						});

					}
				}
				}
				return false;
			}});
         
         // A view keeps one touch listener, so this one replaces the listener set above and the
         // save button depends on a stored contact instead.
         etContact.setOnTouchListener(new  View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					etContact.setCursorVisible(true);
					if (exposureInfo!= null) {
						String content = exposureInfo.getContact();
						
						if(content!=null&&!content.equals("")){
							
						layoutSaveContact.setVisibility(View.VISIBLE);
						layoutSaveContact.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								submitExposureOrder("", "");
								layoutSaveContact.setVisibility(View.GONE);
							}
						});

					}
				}
				}
				// Returning false lets the edit text still handle the touch and place the cursor.
				return false;
			}});
         
		// This dialog is closed by the delayed dismiss in loadExposureInfo's response.
		loadingDialog = DialogHelper.showLoadingDialog(this,null, false);
		 LogUtil.logDebug("handle", "1");
		loadExposureInfo();
		enableSlideBack();
	}
}
