/*
 * Shows the detail page for a ZhaoHongNiang passed in the "data" extra and lets the user book an
 * appointment. onCreate fills the header, name and rating from that object, then fires two
 * requests keyed by its cid. The recommendation list request stores its result in recommendList
 * and signals handler with what 0. The details request passes a parsed HunJieDetials as what 1,
 * and handler fills the text, the image grid and the license grid from it. While the page scrolls,
 * onScrollChanged fades the title bar in 0.1 steps according to how far the header has scrolled.
 * The booking dialog collects a name and a contact and posts them with submitAppointment, which
 * closes the dialog on success.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.putong.ConditionalImageGridAdapter;
import com.belbetro.jianduixiang.adapter.putong.RecommendGridAdapter;
import com.belbetro.jianduixiang.entity.HunJieDetials;
import com.belbetro.jianduixiang.entity.HunJieTuiJian;
import com.belbetro.jianduixiang.entity.ZhaoHongNiang;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ScreenUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.CustomImageView;
import com.belbetro.jianduixiang.view.MyGridView;
import com.belbetro.jianduixiang.view.MyScrollView;
import com.belbetro.jianduixiang.view.RatingBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hunjie_details)
public class Home_ZHJ_Activity extends BaseActivity implements MyScrollView.OnScrollViewListener {

    @ViewInject(R.id.titlevg)
    private View titleView2;
    @ViewInject(R.id.rg_home_select)
    private RadioGroup selectGroup;
    @ViewInject(R.id.rb_tuijian)
    private RadioButton recommendButton;
    @ViewInject(R.id.rb_line1)
    private RadioButton line1Button;
    @ViewInject(R.id.rb_line2)
    private RadioButton line2Button;
    /**
     * Bound by xUtils to clicks on rb_btnyuyue; each click builds and shows a fresh booking
     * dialog.
     */
    @Event(R.id.rb_btnyuyue)
    private void onBookButtonClick(View view){
        showBookingDialog();
    }
    @ViewInject(R.id.myscrollview)
    private MyScrollView scrollView;
    @ViewInject(R.id.tv_content)
    private TextView contentText;
    @ViewInject(R.id.tv_address)
    private TextView addressText;
    @ViewInject(R.id.hunjie_gridview)
    private GridView hunjieGrid;
    @ViewInject(R.id.gridview)
    private MyGridView recommendGrid;
    @ViewInject(R.id.zhizhi_gridview)
    private GridView licenseGrid;
    @ViewInject(R.id.ll_jigou)
    private LinearLayout agencyLayout;
    @ViewInject(R.id.ll_yinyezhizhi)
    private LinearLayout licenseLayout;

    /**
     * Reads bookingDialog, so it is only reached from the dialog's submit button after
     * showBookingDialog has assigned that field.
     */
    private void submitAppointment(String name, String phone){
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("name", name);
        params.put("contact", phone);
        new HttpRequest(
                this,
                "https://www.service.example/api.php/Cooperation/appointment",
                params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        switch (msg.what) {
                            case 0:
                                String data = msg.getData().getString("data");
                                LogUtil.log("shitidian", "data liebiao=" + data);
                                // On success the server's data string is shown to the user as a
                                // toast and the dialog closes; on any other code nothing happens
                                // and the dialog stays open for another try.
                                ToastUtils.show(Home_ZHJ_Activity.this, data);
                                bookingDialog.dismiss();
                                break;
                            default:

                                break;
                        }

                    }
                });
    }

    private void loadDetails(){
        RequestParams params = new RequestParams();
        // cid comes from zhaoHongNiang, which onCreate sets from the intent before calling this
        // method.
        params.put("cid", zhaoHongNiang.getCid());
        params.put("ucode", getUcode2());
        new HttpRequest(
                this,
                "https://www.service.example/api.php/Cooperation/details",
                params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        switch(msg.what){
                            case 0:
                                String data = msg.getData().getString("data");
                                LogUtil.log("hunjie", "data=" + data);
                                // An empty or "null" reply leaves the page as it is, with no
                                // message sent.
                                if (data == null
                                        || data.equals("")
                                        || data.equals("null")) return;
                                HunJieDetials details = new Gson().fromJson(data, HunJieDetials.class);
                                Message message = new Message();
                                message.what = 1;
                                message.obj = details;
                                handler.sendMessage(message);
                                break;
                            default:
                                // A failed request closes the whole screen.
                                exitWithAnimation();
                                break;
                        }
                    }
                });
    }
    private void loadRecommendList() {
        RequestParams params = new RequestParams();
        params.put("cid", zhaoHongNiang.getCid());
        params.put("ucode", getUcode2());
        new HttpRequest(
                this,
                "https://www.service.example/api.php/cooperation/cooperation_user",
                params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        switch (msg.what) {
                            case 0:
                                String data = msg.getData().getString("data");
                                LogUtil.log("hunjie", "data=" + data);
                                if (data == null
                                        || data.equals("")
                                        || data.equals("null")) return;
                                // The parsed list replaces the shared recommendList field, which
                                // handler case 0 reads after the empty message below; an empty or
                                // "null" reply keeps the initial empty list and sets no adapter.
                                recommendList = (ArrayList<HunJieTuiJian>)
                                        new Gson().fromJson(data,
                                                new TypeToken<List<HunJieTuiJian>>() {
                                                }.getType());

                                handler.sendEmptyMessage(0);
                                break;
                            default:
                                exitWithAnimation();
                                break;
                        }
                    }
                });
    }
    @Event(R.id.ui_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }
    /**
     * Makes sure the title bar is forced to full opacity only once each time the header leaves
     * view.
     */
    boolean alphaReset = false;
    /**
     * Pixels of scroll over which the title fades in, the header height minus the title bar
     * height; it is computed lazily.
     */
    int scrollRange = 0;

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Heights read as 0 before layout, so the range is retried on each scroll until it becomes
        // non-zero; until then scrolling has no effect on the title.
        if (scrollRange == 0) {
            scrollRange = headerImage.getHeight() - titleView2.getHeight();
        }
        if (scrollRange == 0) {
            return;
        }

        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        Rect scrollBounds = new Rect(0, 0, screenWidth, screenHeight);
        int[] localLocation = new int[2];
        headerImage.getLocationInWindow(localLocation);
        // getLocalVisibleRect overwrites scrollBounds with the header's visible area and returns
        // whether any of it is on screen.
        boolean localVisibleRect = headerImage.getLocalVisibleRect(scrollBounds);
        if (localVisibleRect) {
            alphaReset = false;
            // Scroll ratio rounded half-up to one decimal: with t = 130 and scrollRange = 400,
            // 0.325 becomes 0.3 and the alpha below is 0.3. A ratio above 1.0 matches no branch
            // and leaves the alpha unchanged.
            double divide = new BigDecimal(Double.toString(t)).divide(new BigDecimal(Double.toString(scrollRange)), 1, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (divide == 0.0d) {
                titleView2.setAlpha(0.0f);
            } else if (divide > 0.0d && divide <= 0.1d) {
                titleView2.setAlpha(0.1f);
            } else if (divide > 0.1d && divide <= 0.2d) {
                titleView2.setAlpha(0.2f);
            } else if (divide > 0.2d && divide <= 0.3d) {
                titleView2.setAlpha(0.3f);
            } else if (divide > 0.3d && divide <= 0.4d) {
                titleView2.setAlpha(0.4f);
            } else if (divide > 0.4d && divide <= 0.5d) {
                titleView2.setAlpha(0.5f);
            } else if (divide > 0.5d && divide <= 0.6d) {
                titleView2.setAlpha(0.6f);
            } else if (divide > 0.6d && divide <= 0.7d) {
                titleView2.setAlpha(0.7f);
            } else if (divide > 0.7d && divide <= 0.8d) {
                titleView2.setAlpha(0.8f);
            } else if (divide > 0.8d && divide <= 0.9d) {
                titleView2.setAlpha(0.9f);
            } else if (divide > 0.9d && divide <= 1.0d) {
                titleView2.setAlpha(1f);
            }
        } else {

            // When the header is fully off screen the title is made opaque once, and the flag
            // blocks repeat calls until the header shows again.
            if(alphaReset == false){
                alphaReset = true;
                titleView2.setAlpha(1f);
            }
        }
    }
    /**
     * Both message kinds choose an adapter and a target grid and share the setAdapter call at the
     * end, so every path that leaves them null returns early.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            BaseAdapter adapter = null;
            GridView view = null;
            switch(msg.what){
                case 0:
                    adapter = new RecommendGridAdapter(Home_ZHJ_Activity.this, recommendList, false, 0);
                    view = recommendGrid;
                    break;
                case 1:
                    HunJieDetials details = (HunJieDetials) msg.obj;
                    contentText.setText(details.getDesc());
                    addressText.setText(details.getAddress());
                    List<String> list = details.getImg();
                    ArrayList<String> images = new ArrayList<>();
                    for(int i=0; list != null && i<list.size(); i++){
                        // Image paths from the server are relative and are prefixed with the
                        // service host; a null list gives an empty grid.
                        images.add("https://www.service.example"+ list.get(i));
                    }
                    hunjieGrid.setAdapter(new ConditionalImageGridAdapter(Home_ZHJ_Activity.this, images, true, 4));
                    List<String> list2 = details.getLicense();
                    if(list2 != null && list2.size()>0) {
                        ArrayList<String> licensePaths = new ArrayList<>();
                        for (int i = 0; i < list2.size(); i++) {

                            licensePaths.add("https://www.service.example" + list2.get(i));
                        }
                        LogUtil.log("license", "license="+list2.size());
                        adapter = new ConditionalImageGridAdapter(Home_ZHJ_Activity.this, licensePaths, true, 4);
                        view = licenseGrid;
                    }else{

                        // With no license images the license section is hidden and no adapter is
                        // set.
                        licenseLayout.setVisibility(View.GONE);
                        return;
                    }
                    break;
                    default:return;
            }
            view.setAdapter(adapter);
        }
    };
    /**
     * Written by the recommendation request callback and read by handler case 0.
     */
    ArrayList<HunJieTuiJian> recommendList = new ArrayList<>();
    @ViewInject(R.id.im_header)
    private ImageView headerImage;
    @ViewInject(R.id.iv_header)
    private CustomImageView headerView;
    @ViewInject(R.id.tv_hunjiename)
    private TextView nameText;
    @ViewInject(R.id.tv_hunjiepingfen)
    private TextView scoreText;
    @ViewInject(R.id.rating)
    private RatingBar ratingBar;
    ZhaoHongNiang zhaoHongNiang;
    /**
     * Not assigned or read in this class.
     */
    String cooperationId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called early in onCreate, before the data is shown; the arguments are the title bar view
        // and 1.
        applyStatusBarPadding(titleView2, 1);
        scrollView.setScrollViewListener(this);
        if (getIntent().hasExtra("data")) {
            zhaoHongNiang = (ZhaoHongNiang) getIntent().getSerializableExtra("data");
            GlideImageLoader.getInstance().loadImageWithPlaceholder(this,
                    "https://www.service.example" + zhaoHongNiang.getImg(),
                    headerView);
            nameText.setText(zhaoHongNiang.getName());
            // The text is the prefix followed by the evaluate value parsed as a float, for example
            // 4.5 gives "评分4.5"; the same value sets the star count.
            String score = "评分"+Float.valueOf(zhaoHongNiang.getEvaluate());
            scoreText.setText(score);
            ratingBar.setClickable(false);
            ratingBar.setStar(Float.valueOf(zhaoHongNiang.getEvaluate()));
        }

        // Switches between the agency section and the recommendation grid, checking line2Button or
        // line1Button to match.
        selectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_jianjie:
                        recommendGrid.setVisibility(View.GONE);
                        agencyLayout.setVisibility(View.VISIBLE);
                        line2Button.setChecked(true);
                        break;
                    case R.id.rb_tuijian:
                        line1Button.setChecked(true);
                        recommendGrid.setVisibility(View.VISIBLE);
                        agencyLayout.setVisibility(View.GONE);

                        break;
                }
            }
        });
        // Both requests run at once and reply in any order, since each fills different views
        // through its own message code.
        loadRecommendList();
        loadDetails();
        // Checked after the listener is attached so the listener fires and the recommendation grid
        // starts visible with the agency section hidden.
        recommendButton.setChecked(true);

        enableSlideBack();
    }
    /**
     * Recreated on every showBookingDialog call, along with the three view fields below;
     * submitAppointment dismisses whichever dialog was created last.
     */
    Dialog bookingDialog;
    EditText nameEdit;
    EditText phoneEdit;
    ImageView dialogBgImage;
    public void showBookingDialog(){
        bookingDialog = new Dialog(this, R.style.CustomDialog);
        Window window = bookingDialog.getWindow();
        window.setContentView(R.layout.dialog_yuyuehongniang);
        WindowManager.LayoutParams params = bookingDialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        // The dialog window is stretched to the full display width.
        params.width = wm.getDefaultDisplay().getWidth();
        bookingDialog.getWindow().setAttributes(params);
        // Back presses and outside touches cannot close it; only the dismiss icon or a successful
        // submit does.
        bookingDialog.setCancelable(false);
        bookingDialog.setCanceledOnTouchOutside(false);
        nameEdit = (EditText) window.findViewById(R.id.tv_name);
        phoneEdit = (EditText) window.findViewById(R.id.tv_phone);
        dialogBgImage = (ImageView) window.findViewById(R.id.iv_bg);
        dialogBgImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the resize runs once and does not trigger
                // itself again when it changes the layout.
                dialogBgImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int dialogWidth = dialogBgImage.getWidth();
                // The background image height is set to a third of its laid-out width, for example
                // 900 wide gives 300 high.
                int height = dialogWidth/3;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dialogWidth, height);
                dialogBgImage.setLayoutParams(layoutParams);
            }
        });

        window.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookingDialog.dismiss();
            }
        });
        window.findViewById(R.id.tv_yuyue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                String phoneString = phoneEdit.getText().toString();
                // The name is checked before the contact and each empty field shows its own
                // prompt, so the request is only sent when both are filled.
                if(TextUtil.isEmpty(name)){
                    ToastUtils.show(Home_ZHJ_Activity.this, "输入称呼");
                    return;
                }
                if(TextUtil.isEmpty(phoneString)) {
                    ToastUtils.show(Home_ZHJ_Activity.this, "输入联系方式");
                    return;
                }
                submitAppointment(name, phoneString);
            }
        });
        bookingDialog.show();
    }


}
