/*
 * Walks a newly registered user through four profile pages held in a pager that cannot be swiped.
 * Navigation is driven by integer events on "TAG_ZHUCEFANHUI", which onCreate and the back and
 * next handlers post. The gender choice and the uploaded avatar URL are written into the shared
 * AppConfig.config map, and onDestroy clears it. Avatar capture starts from a "TAG_TOUXIANGXUANZE"
 * event and asks for camera or album permission. After the picker and crop results, it uploads the
 * cropped image, submits it as the profile head image and refreshes the user info.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.MainPagerAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.fragment.Register_Fragment0;
import com.belbetro.jianduixiang.fragment.Register_Fragment1;
import com.belbetro.jianduixiang.fragment.Register_Fragment2;
import com.belbetro.jianduixiang.fragment.Register_Fragment3;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.FileUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//注册成功后跳转到此页面，让用户填写资料
@ContentView(R.layout.activity_login__registerzl)
public class Login_RegisterZL_Activity extends BaseActivity {

      public MainPagerAdapter pagerAdapter;
      /**
       * The order here fixes the page indices 0–3 that onPageChanged and goNextStep use.
       */
      ArrayList<Fragment> fragments =new ArrayList<>();
    //0:Register_Fragment0  1:Register_Fragment1  2:Register_Fragment2   3:Register_Fragment3
      int currentPage = 0;
      @ViewInject(R.id.container)
      public NoScrollViewPager pager;//相当于ViewPager
      @ViewInject(R.id.ll_xingbie)
      public LinearLayout genderLayout;//性别布局文件
      @ViewInject(R.id.rl_tishi)
      public RelativeLayout tipLayout;//提示布局文件
      @ViewInject(R.id.tv_title)
      public TextView titleView3;//标题文件
     //---------性别选择按钮
      @ViewInject(R.id.rb_nan)
      public RadioButton maleButton;
      @ViewInject(R.id.rb_nv)
      public RadioButton femaleButton;
      @ViewInject(R.id.rg_add)
      public RadioGroup genderGroup;
      /**
       * Only "0" and "1" trigger anything, and request codes 5 and 6 come back in
       * onPermissionGranted to choose between camera and album. Any other string matches no case,
       * including the image URL that uploadAvatar posts on this same tag.
       */
      @Subscriber(tag = "TAG_TOUXIANGXUANZE")
      private void onAvatarSelected(String avatarType){//头像执行操作
          switch (avatarType){
              case "0"://相机
                  checkAndRequestPermissions(AppConfig.CAMERA_PERMISSIONS, 5);
                  break;
              case "1"://相册
                  checkAndRequestPermissions(AppConfig.ALBUM_PERMISSIONS, 6);
                  break;
          }
      }
      /**
       * Type 1 checks the female button and type 2 the male one. Checking a button fires the group
       * listener, which writes sex and f_sex into AppConfig.config.
       */
      @Subscriber(tag = "TAG_XINGBIECHULI")
      private void checkGender(int type){//性别处理
          switch (type){
              case 1:
                  femaleButton.setChecked(true);
                  break;
              case 2:
                  maleButton.setChecked(true);
                  break;
          }
      }
    Dialog loadingDialog;
    /**
     * Positions 0–3 show that pager page, 4 closes this activity, and 5 opens home and finishes
     * the login group. The title always shows position+1 over 4. The gender and tip rows are first
     * shown, then hidden again for 0 and 4. Case 0 has no break, so after hiding the rows it also
     * reaches setCurrentItem.
     */
    @Subscriber(tag = "TAG_ZHUCEFANHUI")
    private void onPageChanged(int position){//切换注册页面
        currentPage = position;
        titleView3.setText("完善资料"+(position+1)+"/4");
        LogUtil.log("positions","position="+position);
        genderLayout.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.VISIBLE);
        switch (position) {
            case 0:
                genderLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.GONE);
            case 1:
            case 2:
            case 3:
                pager.setCurrentItem(position);
                break;
            case 4:
                genderLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.GONE);
                finishWithAnimation();
                break;
            case 5:
                    launchActivity(HomeActivity.class);
                    BaseActivity.finishActivities("login");
                break;
        }
    }

    /**
     * Maps the current page to the one before it: page 2 posts 1, page 1 posts 0, and page 0 posts
     * 4, which closes the activity. Page 3 also posts "TAG_DUOTIAOJIAN" before stepping back to 2.
     * A currentPage outside 0–3 keeps the default 6, which only updates the title and row
     * visibility in onPageChanged.
     */
    private void goNextStep(){//返回上一步
        int typePosition = 6;
        switch (currentPage) {//当前页面的页码
            case 0:
                typePosition = 4;//第一页返回时结束本页面
                break;
            case 1:
                typePosition = 0;
                break;
            case 2:
                typePosition = 1;//返回上一页
                break;
            case 3:
                EventBus.getDefault().post("", "TAG_DUOTIAOJIAN");
                typePosition = 2;
                break;
        }
        EventBus.getDefault().post(typePosition, "TAG_ZHUCEFANHUI");
    }
    @Event(R.id.rl_next)
    private void onNextClick(View view) {//同返回键
        goNextStep();
    }

    /**
     * Shows a loading dialog, then sends ucode, type=edit and the file body. If the file is
     * missing, it dismisses the dialog, shows a toast and returns before any request is sent.
     */
    private void uploadAvatar(File file  ){//图片上传接口
        loadingDialog = DialogUtil.showLoadingDialog(Login_RegisterZL_Activity.this, null, false);
        RequestParams params = new RequestParams();
        try{
            params.add("ucode", getUcode2());
            params.put("type", "edit");
            params.put("images", FileUtil.toFileBody(file));
        }catch(FileNotFoundException e){
            e.printStackTrace();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtil.showToast(this, "图片文件异常，请重新选择后再试");
            return;
        }
        new HttpRequest(Login_RegisterZL_Activity.this, "http://www.app.example/api.php/Fileuploads/uploadimg", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                try {
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                }catch (Exception ignored){
                }
                // Continues only when what==0 and the body is non-empty JSON that holds url. That
                // url is stored as default_img and imgs in AppConfig.config and starts the
                // head-image submit. Parse errors are only logged, and the dialog is always
                // dismissed first.
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        String result = data.getString("data");
                        if (result != null && !result.equals("") && !result.equals("null")) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                if (obj.has("url")) {
                                    String body = obj.getString("url");
                                    EventBus.getDefault().post(body, "TAG_TOUXIANGXUANZE");
                                    AppConfig.config.put("default_img",body);
                                    AppConfig.config.put("imgs",body);
                                    uploadHeadImage(cropFile);//上传头像到服务器
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Sends the file as head_img together with the user's ucode. When what==0, it asks UserUtil to
     * refresh the stored user info. The loading dialog here is opened with true, where the upload
     * step passes false.
     */
    private void uploadHeadImage(File file){//上传头像到服务器
        final Dialog dialog = DialogUtil.showLoadingDialog(Login_RegisterZL_Activity.this, null, true);
        RequestParams params = new RequestParams();
        try{
            params.put("head_img", file);
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }
        params.add("ucode", getUcode2());
        new HttpRequest(Login_RegisterZL_Activity.this, "http://www.app.example/api.php/userinfo/edit_info", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                try {
                    dialog.dismiss();
                }catch (Exception ignored){
                }
                if (msg.what == 0) {
                    // 头像保存成功
                    UserUtil.refreshUserInfo(Login_RegisterZL_Activity.this);
                }
            }
        });
    }
      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Code 1 is the picker request opened in onPermissionGranted, and a successful result
          // goes on to cropping. Code 69 then uploads cropFile if one was produced. Results that
          // are not RESULT_OK are ignored.
          switch (requestCode) {
              case 1://选择图片
                  if (resultCode == RESULT_OK) {
                      cropSelectedImage(data);
                  }
                  break;
              case 69://裁剪完成
                  if(resultCode == RESULT_OK){
                      if (cropFile != null) {
                          uploadAvatar(cropFile);
                      }
                  }
                  break;
          }
      }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        statusBarHelper.init();
        BaseActivity.addActivity("login",this);
        Register_Fragment0 f0 = new Register_Fragment0();
        Register_Fragment1 f1 = new Register_Fragment1();
        Register_Fragment2 f2 = new Register_Fragment2();
        Register_Fragment3 f3 = new Register_Fragment3();

        fragments.add(f0);
        fragments.add(f1);
        fragments.add(f2);
        fragments.add(f3);

        // 获取MainPagerAdapter对象
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);    //初始化适配器
        pager.setAdapter(pagerAdapter);                                                 //初始化ViewPager
        // Turning off swipes means only "TAG_ZHUCEFANHUI" events move between steps. The offscreen
        // limit keeps all four fragments alive.
        pager.setNoScroll(true);
        pager.setOffscreenPageLimit(5);                                                 //预加载5页
        // Posting 0 runs onPageChanged, which sets the 1/4 title and hides the gender and tip rows
        // for the first page.
        EventBus.getDefault().post(0, "TAG_ZHUCEFANHUI");//默认显示第一页

        //得到选择性别值
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice stores the user's sex, and the opposite value as f_sex, in the
                // shared config.
                switch (checkedId){
                    case R.id.rb_nan:
                        AppConfig.config.put("sex","男");
                        AppConfig.config.put("f_sex","女");
                        break;
                    case R.id.rb_nv:
                        AppConfig.config.put("sex","女");
                        AppConfig.config.put("f_sex","男");
                        break;
                }
            }
        });
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Clearing the shared map drops the gender and avatar values gathered on these pages once
        // the flow ends.
        AppConfig.config.clear();
    }
    //----------------------监听返回--------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {     //监听返回键
        // Back goes through goNextStep, so it steps to the previous page instead of closing the
        // activity outright. The super handler is skipped for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goNextStep();// 不让系统调用super类的方法，而是让系统调用自己本身的实现方法
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPermissionGranted(int type){//权限获取后的回调
        super.onPermissionGranted(type);
        switch (type){
            case 5://相机照相
               PickerDataUtil.openCamera(this);
                break;
            case 6://选择图片
                openImagePicker(1);
                break;
        }
    }
}
