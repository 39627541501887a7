/*
 * Shows the purchase screen for one paid privilege, chosen by the "type" intent extra, and starts
 * payment for one of its price options. onCreate reads the type, sets the titles and the privilege
 * list, and calls loadList. loadList fetches the price list, parses it into setTopList and sends
 * message 1 to handler, which fills the remaining-amount line and three price rows. Each purchase
 * click passes a row index through purchaseItem to payOrder, which creates an order and opens
 * OpenPayActivity. A "tag_refresh_source" event sets refreshed, notifies other screens by type and
 * reloads silently; onDestroy reads refreshed.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.TequanAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.SetTop;
import com.belbetro.jianduixiang.util.ConfigUtil;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.MyScrollView;
import com.belbetro.jianduixiang.view.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.opentop_activity)
public class OpenServiceActivity extends BaseActivity
{
	/**
	 * Product code that drives the handler's labels, the loadList endpoint, purchaseItem and
	 * onRefreshSource. onCreate overwrites this default with the intent extra, and the radio group
	 * can later switch it to "3" or "4".
	 */
	String type = "6";
	String title = "";
	@ViewInject(R.id.tv_tequan_name)
    private TextView tequanNameText;
	@ViewInject(R.id.open_money_one)
    private TextView moneyOneText;
	@ViewInject(R.id.open_money_two)
    private TextView moneyTwoText;
	@ViewInject(R.id.open_money_three)
    private TextView moneyThreeText;
	@ViewInject(R.id.open_name)
    private TextView nickNameText;
	@ViewInject(R.id.open_header)
    private XCRoundRectImageView headerImage;
	@ViewInject(R.id.scroller)
    private MyScrollView scrollView;
	@ViewInject(R.id.select_type)
    private LinearLayout selectTypeLayout;
	@ViewInject(R.id.recyclerview_tequan)
    private RecyclerView tequanRecyclerView;
	@ViewInject(R.id.rg_open_select)
    private RadioGroup openSelectGroup;
	@ViewInject(R.id.dialog_bottom)
    private LinearLayout bottomLayout;
	@ViewInject(R.id.iv_chaojivip)
    private ImageView chaojiVipImage;
	@ViewInject(R.id.have_time)
    private TextView haveTimeText;
	@ViewInject(R.id.day_of_money_one)
    private TextView dayMoneyOneText;
	@ViewInject(R.id.day_of_money_two)
    private TextView dayMoneyTwoText;
	@ViewInject(R.id.day_of_money_three)
    private TextView dayMoneyThreeText;
	TequanAdapter adapter;
	private Dialog loadingDialog;
	/**
	 * Replaced as a whole on each successful load. The handler reads indexes 0 to 3: entries 0 to
	 * 2 fill the three price rows, and entry 3 supplies the remaining amount. The purchase clicks
	 * use indexes 0 to 2.
	 */
	ArrayList<SetTop> setTopList = new ArrayList<SetTop>();
	/**
	 * Set only by onRefreshSource; onDestroy uses it to decide whether to post its exit event.
	 */
	boolean refreshed = false;
	/**
	 * Created as a field, so it is bound to the thread that builds the activity. View updates for
	 * message 1 and the delayed dialog dismissals therefore run there, not on the network
	 * callback.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String countString;
			String allString;
			// 1: the price list has been loaded
			if(msg.what == 1)
			{
				// Picks the unit suffix and format string by type. Types 3 to 6 and any unlisted
				// type read getShijian with "天". Type 8 reads getHunting_count with "份", and type
				// 12 reads getShijian with "把".
				switch(type)
				{
				case "3": case "4": case "5":case "6":
					countString = setTopList.get(3).getShijian()+"天";
					allString = String.format(getString(R.string.have_time),countString);
					
					break;
				case "8":
					countString = setTopList.get(3).getHunting_count()+"份";
					allString = String.format(getString(R.string.have_minge),countString);
					
					break;
				case "12":
					countString = setTopList.get(3).getShijian()+"把";
					allString = String.format(getString(R.string.have_bashu),countString);
					
					break;
				default:
					countString = setTopList.get(3).getShijian()+"天";
					allString = String.format(getString(R.string.have_time),countString);
					break;
				}
				haveTimeText.setText(allString);
				// Colors only the count inside the formatted sentence. For example, a count "30天"
				// found at index 4 is colored over indexes 4 to 8. If the format does not contain
				// the count, indexOf returns -1 and the text stays uncolored.
				int foregroundColorSpanStart = allString.indexOf(countString);
				int foregroundColorSpanEnd = foregroundColorSpanStart + countString.length();
				if(foregroundColorSpanStart >=0)
				{
					PickerDataUtil.setTextColorSpan(haveTimeText, getResources().getColor(R.color.greygold), foregroundColorSpanStart, foregroundColorSpanEnd);
				}
				
				// First price row from entry 0: its price with ".00" trimmed goes into the format
				// string, and its explain text becomes the row label.
				countString = setTopList.get(0).getUnit_price();
				// Drops a trailing ".00", e.g. "30.00" gives "30"; any other price is shown as it is.
				String money = countString.endsWith(".00") ? countString.substring(0, countString.length() - 3) : countString;
				String name = setTopList.get(0).getExplain();
				allString = String.format(getString(R.string.ady_money), money);
				dayMoneyOneText.setText(name);
				moneyOneText.setText(allString);
				
				// Second row, built the same way from entry 1.
				countString = setTopList.get(1).getUnit_price();
				money = countString.endsWith(".00") ? countString.substring(0, countString.length() - 3) : countString;
				name = setTopList.get(1).getExplain();
				allString = String.format(getString(R.string.ady_money), money);
				dayMoneyTwoText.setText(name);
				moneyTwoText.setText(allString);
				
				// Third row, built the same way from entry 2.
				countString = setTopList.get(2).getUnit_price();
				money = countString.endsWith(".00") ? countString.substring(0, countString.length() - 3) : countString;
				name = setTopList.get(2).getExplain();
				allString = String.format(getString(R.string.ady_money), money);
				dayMoneyThreeText.setText(name);
				moneyThreeText.setText(allString);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// Only types 4, 5, 6, 8, 9, 10 and 12 set a title and start a load. Any other type leaves
		// the title empty and loads nothing until the radio group changes the type.
		switch(type)
		{
		case "4":
			title = "置顶服务";
			loadList(type, true);
			// The selector between types 3 and 4 is shown only when the screen opens as type 4.
			selectTypeLayout.setVisibility(View.VISIBLE);
			break;
		case "5":
			title = "至尊榜";
			loadList(type, true);
			break;
		case "6":
			title = "VIP会员";
			chaojiVipImage.setVisibility(View.VISIBLE);
			loadList(type, true);
			break;
		case "8":
			title = "赏金猎婚";
			loadList(type, true);
			break;
		case "9":
			title = "离线特权";
			loadList(type, true);
			break;
		case "10":
			title = "隐私特权";
			loadList(type, true);
			break;
		case "12":
			title = "购买钥匙";
			loadList(type, true);
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		titleView.setText(title);
		tequanNameText.setText(title+"专享");
		// Turns off the list's own vertical scrolling so all scrolling is done by the enclosing
		// MyScrollView.
		LinearLayoutManager layoutManager = new LinearLayoutManager(OpenServiceActivity.this)
        {
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        };
        adapter = new TequanAdapter(OpenServiceActivity.this,ConfigUtil.getPrivilegeList(type),false);
        tequanRecyclerView.setLayoutManager(layoutManager);
        tequanRecyclerView.setAdapter(adapter);
        // Resets the outer scroll view to the top after the list is attached.
        scrollView.fullScroll(View.FOCUS_UP); 
		nickNameText.setText(getUser2().getNack_name());
		// The header image path from the user record is appended to a fixed host prefix.
		ImageLoader.getInstance().displayImage("https://www.matchservice.example"+getUser2().getHead_img(), headerImage,MyApplication.getInstance().imageOptions);
		openSelectGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() 
		{
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId)
            {
                // Any other checked id leaves type unchanged but still rebinds the privilege list
                // and reloads with the dialog.
                switch ( checkId )
                {
                    case R.id.bt_open_nearby:
                    	type = "3";
                        break;
                    case R.id.bt_open_new:
                    	type = "4";
                        break;
                }
                adapter.setData(ConfigUtil.getPrivilegeList(type));
                adapter.notifyDataSetChanged(); 
                loadList(type, true);
            }
        });
		enableSlideBack();
	}
	
	/**
	 * needShowProcess controls the loading dialog. onCreate and radio changes pass true;
	 * onRefreshSource passes false for a silent reload.
	 */
	private void loadList(String newType, final boolean needShowProcess)
	{
		try
		{
			if(needShowProcess)
			{
				loadingDialog = DialogUtil.createLoadingDialog(this, null, false);
			}
			RequestParams params = new RequestParams();
			params.put("ucode",getUcode2());
			String url2;
			// Types 8 and 12 have their own endpoints and send no type parameter. Every other type
			// sends its code to the shared endpoint.
			switch(newType)
			{
			case "8":
				url2 = "https://www.matchservice.example/api.php/Commodity/sj_List";
				break;
			case "12":
				url2 = "https://www.matchservice.example/api.php/Commodity/key";
				break;
			default:
				params.put("type",newType);
				url2 = "https://www.matchservice.example/api.php/Commodity/zhiding";
				break;
			}
			
			new HttpRequest(this, url2, params, false, null,null, true, false, new HttpRequest.ResponseCallback()
			{
				@Override
				public void onResponse(Message msg)
				{
					// The dialog is dismissed 500 ms after any response, success or not; the try
					// block covers a dialog that is already gone.
					if(needShowProcess)
					{
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									loadingDialog.dismiss();
								} catch (Exception e)
								{
									e.getStackTrace();
								}
							}
						}, 500);
					}
					// Only what == 0 is treated as data. A null, empty or literal "null" body
					// leaves the previous list and views unchanged.
					if(msg.what == 0)
					{
						String json = msg.getData().getString("data");
						LogUtil.log("kaitong", "data="+json);
						if (json != null && !json.equals("null")&&!json.equals(""))
						{
							Gson gson = new Gson();
            				// Gson parses the JSON array into SetTop objects.
            				ArrayList<SetTop> setTopList2 = gson.fromJson(json,new TypeToken<List<SetTop>>() {}.getType());
            				if(setTopList.size() > 0)
            				{
            					setTopList.clear();
            				}
            				setTopList = setTopList2;
            				// Hands the view updates to handler on its own thread.
            				handler.sendEmptyMessage(1);
						}
					}
				}
			});
		}catch (Exception e){}
	}
	
	/**
	 * index is the numeric form of type. Types 3, 4 and any unlisted value keep the default
	 * payment URL. Type 6 also adds a phone_type parameter.
	 */
	private void payOrder(String id, final int index)
	{
		try
		{
			loadingDialog = DialogUtil.createLoadingDialog(OpenServiceActivity.this, null, false);
			RequestParams params = new RequestParams();
			params.put("ucode",getUcode2());
			params.put("sid",id);
			String commitUrl = "https://www.matchservice.example/api.php/Resources/pay_zhiding";
			switch (index)
			{
			case 5:
				commitUrl = "https://www.matchservice.example/api.php/Resources/pay_yuehui";
				break;
			case 6:
				commitUrl = "https://www.matchservice.example/api.php/Resources/pay_liaotian";
				params.put("phone_type", "oppo");
				break;
			case 8:
				commitUrl = "https://www.matchservice.example/api.php/Huntingmarriage/purchaseing";
				break;
			case 9:
				commitUrl = "https://www.matchservice.example/api.php/Resources/pay_offline";
				break;
			case 10:
				commitUrl = "https://www.matchservice.example/api.php/Resources/pay_privacy";
				break;
			case 12:
				commitUrl = "https://www.matchservice.example/api.php/key/buykey";
				break;
			default:
				break;
			}
			new HttpRequest(this, commitUrl, params, false, null,null, true, false, new HttpRequest.ResponseCallback()
			{
				@Override
				public void onResponse(Message msg)
				{
					// Unlike loadList, the loading dialog is always shown here, so it is always
					// dismissed after the delay.
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								loadingDialog.dismiss();
							} catch (Exception e)
							{
								e.getStackTrace();
							}
						}
					}, 500);
					if (msg.what == 0)
                    {
                        Bundle bundle = msg.getData();
                        if (bundle != null)
                        {
                            String data = bundle.getString("data");
                            
                            LogUtil.log("kaitong","data111111111="+data);
                            if (!(data == null || data.equals("")))
                            {
                            	try
                                {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // Payment opens only when the response has order_num.
                                    // OpenPayActivity receives the order number as "data" and the
                                    // money as "data1", with request code 1. If money is missing,
                                    // getString throws JSONException, which is caught, so nothing
                                    // is launched.
                                    if(jsonObject.has("order_num"))
                                    {
                                    	String order = jsonObject.getString("order_num");
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putString("data",order);
                                        bundle2.putString("data1", jsonObject.getString("money"));
                                        launchActivityForResultWithBundle(OpenPayActivity.class, bundle2, 1);
                                    }
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
				}
			});
		} catch (Exception e)
		{}
	}
	
	/**
	 * Converts the type string to the matching payOrder index and sends the id of entry i. A type
	 * outside the listed ones does nothing.
	 */
	private void purchaseItem(int i)
	{
		switch(type)
		{
		case "3":
			payOrder(setTopList.get(i).getId(), 3);
			break;
		case "4":
			payOrder(setTopList.get(i).getId(), 4);
			break;
		case "5":
			payOrder(setTopList.get(i).getId(), 5);
			break;
		case "6":
			payOrder(setTopList.get(i).getId(), 6);
			break;
		case "8":
			payOrder(setTopList.get(i).getId(), 8);
			break;
		case "9":
			payOrder(setTopList.get(i).getId(), 9);
			break;
		case "10":
			payOrder(setTopList.get(i).getId(), 10);
			break;
		case "12":
			payOrder(setTopList.get(i).getId(), 12);
			break;
		default:
			break;
		}
	}
	
	/**
	 * xUtils binds these handlers by resource id. The three purchase handlers pass row indexes 0,
	 * 1 and 2.
	 */
	@Event(value={2131297217},type=View.OnClickListener.class)
    private void onPurchaseFirstClick(View view)
    {
        purchaseItem(0);
    }
	
	@Event(value={2131297219},type=View.OnClickListener.class)
    private void onPurchaseSecondClick(View view)
    {
        purchaseItem(1);
    }
	
	@Event(value={2131297218},type=View.OnClickListener.class)
    private void onPurchaseThirdClick(View view)
    {
        purchaseItem(2);
    }
	
	/**
	 * Opens OpenSVIPActivity without waiting for a result.
	 */
	@Event(value={2131296817},type=View.OnClickListener.class)
    private void onSvipClick(View view)
    {
        startActivity(new Intent(this, OpenSVIPActivity.class));
    }
	
	/**
	 * Types 3 and 4 post to the home-refresh tag. Type 12 posts to the key tag and refreshes user
	 * info. Types 5, 6, 8, 9 and 10 refresh user info only. Every case then reloads prices without
	 * a dialog.
	 */
	@Subscriber(tag="tag_refresh_source")
	private void onRefreshSource(String ifBuy)
	{
		refreshed = true;
		switch (type)
		{
		case "3":
		case "4":
			EventBus.getDefault().post("suc","TAG_REFESH_HOME");
			break;
		case "9":
			UserUtil.refreshUserInfo(getApplicationContext());
			break;
		case "10":
			UserUtil.refreshUserInfo(getApplicationContext());
			break;
		case "6":
			UserUtil.refreshUserInfo(getApplicationContext());
			break;
		case "5":
			UserUtil.refreshUserInfo(getApplicationContext());
			break;
		case "8":
			UserUtil.refreshUserInfo(getApplicationContext());
			break;
		case "12":
			EventBus.getDefault().post("suc","TAG_VIDEOBUYKEY");
			UserUtil.refreshUserInfo(getApplicationContext());
			break;
		default:
			break;
		}
		loadList(type, false);
	}
	/**
	 * Opens MyHaoPingActivity.
	 */
	@Event(value={2131296586},type=View.OnClickListener.class)
    private void onHaoPingClick(View view)
    {
        launchActivity(MyHaoPingActivity.class);
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The exit event is posted only when the type is "6" and no refresh event arrived while
		// this screen was alive.
		if(!refreshed)
		{
			if(type.equals("6"))
			{
				EventBus.getDefault().post(true,"TAG_TUICHUXIANGQING");
			}
		}
	}
}
