/*
 * Shows a paged feed of video posts fetched from the server and lets the user record and publish
 * their own video. loadVideoList builds the query from the shared filter fields (sex, uid, order,
 * age range, page) and appends results to videoList. It then sends message 0 to handler, which
 * creates the adapter or notifies it of the change. Pull-to-refresh, the sort radio group, the age
 * picker and the filter popup's clear button all reset page to 1 and reload, while scrolling to
 * the last item requests the next page. Publishing is driven by event-bus callbacks: one sets
 * initDone, one stores videoId, and the upload-status event drives the progress dialog and calls
 * submitVideo on success.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.ShiPinAdapter;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.entity.ShiPinDongTai;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionPicker;
import com.belbetro.jianduixiang.utils.AliyunVideoUtils;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.FilterPopupWindow;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 社区-视频寻缘 SheQu_SPDT_Activity
 * 
 */

@ContentView(R.layout.activity_shipindongtai)
public class SheQu_SPDT_Activity extends BaseActivity
{
	
	/**
	 * Arrow next to the age label; the filter popup, the picker's visibility callbacks and
	 * resetAgeArrow switch it between the up, plain-down and highlighted-down icons.
	 */
	@ViewInject(R.id.iv_jiantou)//右边箭头
	private ImageView arrowImage;
	@ViewInject(R.id.recyclerview_shipin)
	private RecyclerView recyclerView;
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	//年龄
	public String ageMin;
	/**
	 * Together with ageMin these are sent as age_egt and age_elt; both stay null until the picker
	 * sets them or the popup's clear button sets them to empty strings.
	 */
	public String ageMax;
	/**
	 * Page number for the next request, starting at 1; a failed or empty later page decrements it
	 * again, so the next scroll-to-end retries the same page.
	 */
	int page=1;

	private ShiPinAdapter adapter;
	@ViewInject(R.id.tv_age)
	private TextView ageTextView;
	OptionPicker<Object> pickerView;
	
	//是否正在加载更多数据
 	boolean loadingMore;
 	/**
 	 * Created once in onCreate and reused for every age-filter tap.
 	 */
 	FilterPopupWindow filterPopup;
 	
	@ViewInject(R.id.mrg)
	private RadioGroup sortRadioGroup;
	
	/**
	 * Defaults to the opposite of the user's own sex, is left null if that is null or empty, and
	 * is overridden by the "sex" intent extra.
	 */
	String sex;//关心的对象
	/**
	 * Sent to the server only when non-empty, which narrows the feed to one user's videos.
	 */
	String uid="";//用于查看显示的用户的视频
	/**
	 * "1" sorts by time and "0" by distance; the same value is passed to the adapter on every
	 * update.
	 */
	String order="1";//排序方式
	
	/**
	 * Runs after loadVideoList has appended a page. On page 1 the whole list is rebound and
	 * scrolled to the top. Otherwise only the new tail is announced: with 30 items and
	 * lastPageCount 10, the range starting at 20 with 10 items is inserted. The first response
	 * builds the adapter over the shared videoList.
	 */
	public Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==0){				
				if(adapter!=null&&adapter instanceof ShiPinAdapter){
					adapter.setSortType(order);
					if(page==1){
						adapter.notifyDataSetChanged();
						recyclerView.scrollToPosition(0);
					}else{
						adapter.notifyItemRangeInserted(videoList.size()-lastPageCount, lastPageCount);
					}
				}else{
					adapter=new ShiPinAdapter(SheQu_SPDT_Activity.this,videoList);
					adapter.setSortType(order);
					recyclerView.setAdapter(adapter);
				}
			}
			return false;
		}
	});

    //上一页数据数量
	int lastPageCount=0;
	
	/**
	 * Backing list shared by reference with the adapter, so it is mutated in place and never
	 * replaced.
	 */
	ArrayList<ShiPinDongTai> videoList=new ArrayList<ShiPinDongTai>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("视频寻缘");
	    AliyunVideoUtils.copyFilesAsync(SheQu_SPDT_Activity.this, "视频寻缘");
		// Derives the default target sex before the intent extras, so an explicit "sex" extra
		// always wins.
		String mysex=getUserInfo().getResources().getSex();
		if(mysex!=null&&!mysex.equals("")){
			if(mysex.equals("女")){
				sex="男";
			}else{
				sex="女";//默认对象是异性
			}
		}
		if(getIntent().hasExtra("uid")){
			uid=getIntent().getStringExtra("uid");//要查看的用户的uid
		}
		if(getIntent().hasExtra("sex")){
			sex=getIntent().getStringExtra("sex");
		}
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,  
	            android.R.color.holo_green_light, android.R.color.holo_orange_light,  
	            android.R.color.holo_red_light);  
		
		//设置下拉刷新监听器 
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtil.logDebug("shouye", "下拉刷新onRefresh");
				
				// The reload is posted after 10 ms on the handler rather than run inside the
				// refresh callback; it always restarts from page 1.
				handler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	page=1;
	                	loadVideoList();
	                }
	            }, 10);
			}
		});

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//通过设置默认动画负责器的 supportsChangeAnimations属性进行设置
        
        recyclerView.setHasFixedSize(true);//防止item变动影响RecyclerView的宽高
        
        // lastVisible is updated on every scroll and checked only when scrolling stops. Reaching
        // the last item while a refresh is running just rebinds that item. Otherwise loadingMore
        // blocks duplicate requests until the response clears it.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
        	int lastVisible;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if(newState==RecyclerView.SCROLL_STATE_IDLE){
					try{
					   // Example: with 10 items and lastVisible 9, 9+1 equals 10, so the next page
					   // is requested after a one-second delay. Any exception here is swallowed,
					   // for example when no adapter exists yet.
					   if(lastVisible+1==adapter.getItemCount()){
						   if(swipeRefreshLayout.isRefreshing()){
							  	adapter.notifyItemChanged(adapter.getItemCount() - 1);
							  	return;
						   }
						   if(!loadingMore){
							    loadingMore=true;
								handler.postDelayed(new Runnable() {
						             @Override
						             public void run() {	
						            	page++;
						            	loadVideoList();
						             }
						         }, 1000);
							}
					    }
					}catch(Exception e){}
				}
		    }
			@Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {  
                super.onScrolled(recyclerView, dx, dy);  
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView  
                        .getLayoutManager();  
                //最后一个可见的item
                lastVisible =layoutManager.findLastVisibleItemPosition();  
            }  
		});
        // First load, with page still at 1.
        loadVideoList();
        enableSlideBack();
        //初始化筛选弹出窗口
        filterPopup=new FilterPopupWindow(this);
        filterPopup.setItemClickListener(onItemClickListener);
        filterPopup.setDismissListener(onDismissListener);
        // The popup's "no" button clears both age bounds and restores the default label and arrow.
        // It then reloads from page 1, so the server sees empty age parameters.
        filterPopup.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.text_no){
					ageMin="";
					ageMax="";	
					ageTextView.setText(R.string.age);
					filterPopup.close();
					page=1;
			    	loadVideoList();
					arrowImage.setImageResource(R.mipmap.jiantouxia1);
				}
			}
		});
        // Any sort change discards the loaded pages and reloads page 1 with the new order.
        sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.tv_address){//距离近
					order="0";
				}else if(checkedId==R.id.tv_time){//时间近
					order="1";
				}		
				page=1;
				loadVideoList();
			}
		});
	}
	/**
	 * Builds the progress dialog on the first "start upload" event and stores it in uploadDialog
	 * and uploadProgressText. Later starts reuse it instead of rebuilding it, and failures while
	 * building are swallowed.
	 */
	private void showUploadDialog() {
		try {
			View updateDiaLogView = LayoutInflater.from(SheQu_SPDT_Activity.this).inflate(
							R.layout.dialog_update, null);// 获取自定义布局
			ImageView img_loading = (ImageView) updateDiaLogView.findViewById(R.id.img_loading);
			uploadProgressText=(TextView)updateDiaLogView.findViewById(R.id.msg);
			Animation animation = AnimationUtils.loadAnimation(SheQu_SPDT_Activity.this,R.anim.ani_loading);
			img_loading.setAnimation(animation);
			String text="上传进度 0/%";
			uploadProgressText.setText(text);
			uploadDialog = new Dialog(SheQu_SPDT_Activity.this,R.style.CustomDialog);
			uploadDialog.setContentView(updateDiaLogView);
			uploadDialog.setCancelable(true);
			uploadDialog.setCanceledOnTouchOutside(false);//点窗体外不消失
			uploadDialog.show();
		} catch (Exception ex) {
			ex.getStackTrace();
		}
	}
	/**
	 * Null until the first upload-start event (103); the dismiss calls for 101 and 102 sit in try
	 * blocks because of this.
	 */
	Dialog uploadDialog;
	TextView uploadProgressText;//上传进度文本
	/**
	 * Filled by the TAG_VIDEO_ID event and sent by submitVideo once the upload reports success.
	 */
	String videoId;
	
    /**
     * Registers the uploaded video with the server after status 101. The post text embeds
     * AppState.videoQuestion, which onPublishClick chose before recording.
     */
    private void submitVideo() {
    	RequestParams params = new RequestParams();
    	params.put("ucode", getUcode2());
    	params.put("videoId", videoId);
    	params.put("city", getUserInfo().getResources().getCity());
    	String content="Ta回答了问题:\nQA:"+AppState.videoQuestion;
    	params.put("content", content);
    	new HttpRequest(SheQu_SPDT_Activity.this, "https://www.app-server.example/api.php/community/add_video", params,
    			new HttpRequest.ResponseCallback() {
			@Override
			public void onResponse(Message msg) {
				if(msg.what==0){
					ToastUtils.show(SheQu_SPDT_Activity.this, "发布成功等待审核");
				}		
			}
		});
	}
    /**
     * Requests 10 items per page with the current filters. The callback first stops the refresh
     * spinner and clears loadingMore whatever the outcome.
     */
    private void loadVideoList(){		  
		RequestParams params = new RequestParams();
		params.put("ucode", getUcode2());
		params.put("pagesize", "10");
		params.put("page", page);	
		if(uid!=null&&!uid.equals("")){
			params.put("uid",uid);
		}
		params.put("sex", sex);
		params.put("order", order);
		params.put("age_elt", ageMax);
		params.put("age_egt", ageMin);
		new HttpRequest(SheQu_SPDT_Activity.this, "https://www.app-server.example/api.php/community/get_video_list",
				params, new HttpRequest.ResponseCallback() {
			@Override
			public void onResponse(Message msg) {
				swipeRefreshLayout.setRefreshing(false);
				
				loadingMore=false;			
				if(msg.what==0){
					Bundle bundle=msg.getData();
					String ldString=bundle.getString("data");
					if(ldString!=null&&!ldString.equals("")){
						
				        // The list is cleared only when a non-empty payload arrives, so an empty
				        // or failed first page keeps the old items on screen.
				        if(page==1){
				        	videoList.clear();
				        	if(adapter!=null){
				        		adapter.notifyDataSetChanged();
				        	}			        	
				        }
				        
						ArrayList<ShiPinDongTai> ld=new Gson().fromJson(ldString, new TypeToken<List<ShiPinDongTai>>(){}.getType());  
						LogUtil.logDebug("datastring","ld.size="+ld.size());
						
						// Runs only when an adapter already exists, so the response that creates
						// the adapter never sets this flag. Pages with fewer than 6 items pass
						// true and others pass false.
						if(adapter!=null){
							if(ld.size()<6){
								adapter.setLoadingMore(true);
							}else{
								adapter.setLoadingMore(false);
							}
						}
						
				        // Read by the handler to work out the inserted range, so it must be set
				        // before the message is sent.
				        lastPageCount=ld.size();
				        if(ld.size()>0){
				        	videoList.addAll(ld);
				        };
				        
				        handler.sendEmptyMessage(0);
					}else if(page>1){
						page--;
					}
				}else if(page>1){
					page--;
				}
			}
		});
	}
 
    @Event(R.id.rl_publish)
	private void onPublishClick(View view) {
    	String lxhhuaString=AppState.videoQuestions;
		String[] lxhhuay=lxhhuaString.split("\n");
		String hhString="";
		Random ran2 = new Random();
		int r = ran2.nextInt(lxhhuay.length);				
		hhString +=lxhhuay[r];
		if(hhString.equals("")){
			hhString=lxhhuay[1];
		}
		AppState.videoQuestion=hhString;
	
		if(initDone){
			requestPermissionsWithRationale(AppState.VIDEO_PERMISSIONS, 11);
		}else{
			ToastUtils.show(this,"初始化数据未完成，请稍后再试");
		}
	}
	
    /**
     * Opens the VIP page for privilege type "9", used when the offline-contact lookup does not
     * return "1".
     */
    private void openOfflineService(){
		UserResourceHelper.openVipPage(this, "9");//开通离线特权类型
    }
    @Subscriber(tag = "TAG_SPXY_LIXIANLIANXIFANGSHI")
	private void onOfflineContactEvent(final ShiPinDongTai video) {
		final Dialog loadingDialog=DialogHelper.showLoadingDialog(this, null, false);
		RequestParams params = new RequestParams();
		params.put("ucode", getUcode2());
		params.put("to_uid", video.getUid());
		new HttpRequest(this, "https://www.app-server.example/api.php/Offline/look_Offline", params,
				new HttpRequest.ResponseCallback() {
			@Override
			public void onResponse(Message msg) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.getStackTrace();
				}
				if(msg.what==0){
					Bundle bundle=msg.getData();
					String result=bundle.getString("data");
					if(result!=null&&!result.equals("null")&&!result.equals("null")){
						DialogHelper dialogUtil=new DialogHelper(SheQu_SPDT_Activity.this);
						if(result.equals("1")){
							dialogUtil.showTitledDialog(2, "离线联系方式", "取消", "复制", null,video.getInformation(),new DialogHelper.OnDialogChoiceListener() {
								
								@Override
								public void onChoice(int which) {
									if(which==2){
										 ClipboardUtils.copyText(video.getInformation(), SheQu_SPDT_Activity.this);
										 ToastUtils.show(SheQu_SPDT_Activity.this, "复制成功");
									}
								}
							});
						}else{
							dialogUtil.showThreeButtonDialog(2, "", "取消", "开通", null,"需要离线特权噢", new DialogHelper.OnDialogChoiceListener() {
								
								@Override
								public void onChoice(int which) {
									if(which==2){
										openOfflineService();
									}
								}
							});
						}
					}
				}
			}
		});	
	}

	/**
	 * Resets the arrow only when the picker is not visible, so dismissing the popup to open the
	 * picker leaves the picker's own arrow styling alone.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if(pickerView==null||!pickerView.isShowing()){
				resetAgeArrow();
			}			
		}
	};
	
    /**
     * Publishing is refused with a toast until the TAG_VIDEO_COPY event sets this.
     */
    boolean initDone=false;//初始化完成
    @Subscriber(tag = "TAG_VIDEO_COPY")
	private void onVideoCopied(final String eff_dir) {
    	LogUtil.logDebug("TAG_VIDEO_COPY","eff_dir="+eff_dir);
    	initDone=true;
	}
    @Subscriber(tag = "TAG_VIDEO_ID")
	private void onVideoIdReceived(String videoId) {
		this.videoId=videoId;
	}
    
    /**
     * 视频后台上传动态
     */
    @Subscriber(tag = "TAG_VIDEO_UPLOADEDONGTAI")
	private void onUploadStatusChanged(int what) {
		String megString="";
		switch (what) {
		case 101:
			megString="上传成功";
			Log.i("shipingshangchaun",megString);
			//添加视频接口
			submitVideo();
			try{
				uploadDialog.dismiss();
			}catch(Exception e){e.getStackTrace();}		
			break;
		case 102:
			megString="上传失败";
			Log.i("shipingshangchaun",megString);
			try{
				uploadDialog.dismiss();
			}catch(Exception e){e.getStackTrace();}	
			break;
		case 103:
			megString="开始上传";
			Log.i("shipingshangchaun",megString);
			if(uploadDialog==null){
				showUploadDialog();
			}else{
				String text="上传进度 0/%";
				uploadProgressText.setText(text);
				uploadDialog.show();
			}		
			break;
		default:
			String text=megString="上传进度 "+what+"/%";
			uploadProgressText.setText(text);			
			break;
		}		
	}

	@Override
	public void onPermissionGranted(int type) {
		super.onPermissionGranted(type);
		if(type==11){//录制小视频
			AliyunVideoUtils.startAliyunRecorder(this, 5,7);
		}	
	}
	
    @Event(R.id.line6)
	private void onAgeFilterClick(View view) {//年龄范围
		ageTextView.setTextColor(getResources().getColor(R.color.themeColor));
		arrowImage.setImageResource(R.mipmap.jiantoushang1);
		ArrayList<Option> options1Items1=new ArrayList<Option>();
		Option option=new Option();
		option.setV(getString(R.string.define_by_self));
		options1Items1.add(option);
    	filterPopup.setOptions(options1Items1);
    	filterPopup.setCustomVisible(true);
    	filterPopup.showAt(view);
	}
	/**重置年龄右边箭头状态*/
    private void resetAgeArrow(){
    	ImageView img;
    	int resid;
    	if(ageTextView.getText().toString().equals("年龄")){
    		ageTextView.setTextColor(getResources().getColor(R.color.text));
    		img=arrowImage;
    		resid=R.mipmap.jiantouxia1;
    	}else{
    		img=arrowImage;
    		resid=R.mipmap.jiantouxia2;
    	}
    	img.setImageResource(resid);
    }
    /**
     * Creates the age picker lazily on the first item tap and reuses it afterwards. Its visibility
     * callback resets the arrow for option 1 and highlights it for option 2. The picker is shown
     * before the popup is closed, so the popup's dismiss listener sees it showing.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int filterType, long id) {
			if (filterPopup != null) {
				if(pickerView==null){
					pickerView = new OptionPicker<Object>(SheQu_SPDT_Activity.this);
					pickerView.setOnVisibilityListener(new OptionPicker.OnVisibilityListener() {				
						@Override
						public void onVisibilityChanged(int option) {
							if(option==1){
								resetAgeArrow();
							}else if(option==2){
								ageTextView.setTextColor(getResources().getColor(R.color.themeColor));
								arrowImage.setImageResource(R.mipmap.jiantouxia2);
							}
						}
					});
					setupAgePicker(pickerView,"age",ageTextView,2);
				}									
				pickerView.show();
				filterPopup.close();
				ageTextView.setTextColor(Color.parseColor("#e95376"));
			}		
		}
	};

	 /**
     * 设置年龄选择器
     * @param pickerView
     * @param moduleName
     * @param textView
     * @param position
     */
 	private void setupAgePicker(final OptionPicker<Object> pickerView,String moduleName,final TextView textView,final int position) {
		// Loads the option list for the given module into the picker, uses the same list for both
		// wheels and starts the second wheel one step past the first. The position argument is not
		// read.
		ArrayList<String> resources = AppHelper.loadPickerOptions(moduleName, pickerView);
		pickerView.setPicker(resources, resources, null, false);
		pickerView.setTitle(moduleName);
		pickerView.setCyclic(false,false,true);//第一,二,三级是否循环
		pickerView.setSelection(0, 1, 0);
		pickerView.setOnOptionSelectListener(new OptionPicker.OnOptionSelectListener() {
			
			@Override
			public void onOptionSelect(int options1, int option2, int options3) {
				int minage=0;
				int maxage=0;
				// Strips the unit from both picked values and parses them as integers, then swaps
				// them if the first is larger. For example, picks of 30 and 20 give ageMin 20 and
				// ageMax 30, while the label keeps the order "30-20". The new range then reloads
				// from page 1.
				ResourceKV resourceKV=(ResourceKV) pickerView.getData();
				List<String> numList=resourceKV.getNumlist();
				String value1=numList.get(options1);
				String value2=numList.get(option2);
				String v1=value1.replace(resourceKV.getUnit(), "");
				String v2=value2.replace(resourceKV.getUnit(), "");
				minage=Integer.parseInt(v1);
				maxage=Integer.parseInt(v2);
				if(minage>maxage){
					int tmp=minage;
					minage=maxage;
					maxage=tmp;
				}
				textView.setText(v1+"-"+v2+resourceKV.getUnit());
				ageMin=minage+"";
				ageMax=maxage+"";
				
				//搜索
				page=1;
		    	loadVideoList();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2001 && resultCode == Activity.RESULT_OK && data != null) {
            int type = data.getIntExtra("result_type", 0);
            if (type == 4001) {
                long duration = data.getLongExtra("duration", 0);
                if (duration < 5) {
                    Toast.makeText(this, "视频时间过短或非视频文件", Toast.LENGTH_SHORT).show();
                    return;
                }
             		AliyunVideoUtils.requestUploadAuth(this,data.getStringExtra("output_path"),false) ;
            } else if (type == 4002) {
                String imagePath = data.getStringExtra("output_path");
                AliyunVideoUtils.requestUploadAuth(this,imagePath,false) ;
            }
		}
	}
}
