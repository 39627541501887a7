/*
 * Runs a three-page profile wizard after registration, with a swipe-locked pager holding one
 * fragment per page. Every page move, whether from the back key, the back-step button or
 * elsewhere, is posted as a number on TAG_ZHUCEFANHUI and handled by onPageChanged. onPageChanged
 * keeps currentPage in step with the pager and refuses pages 2 and 3 until a sex has been chosen.
 * The chosen sex, its opposite and other form fields live in the shared AppState.formValues map,
 * which is cleared when the activity is destroyed. The avatar page asks for a picker over
 * TAG_CHUSHISHANGCHAUN, and the cropped image is uploaded in onActivityResult, with its URL posted
 * back on the same tag.
 */
package com.belbetro.jianduixiang.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.adapter.FragAdapter;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.view.NoScrollViewPager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册成功后填写资料的向导：1 年龄、2 昵称等资料、3 头像并提交。
 * 页码沿用 TAG_ZHUCEFANHUI 的编号（1..3），4 表示从第一页返回，5 表示资料提交完成。
 */
@ContentView(R.layout.activity_login__registerzl)
public class Login_RegisterZL_Activity extends BaseActivity {

    /**
     * Swiping is disabled in onCreate, so the visible page changes only through setCurrentItem in
     * onPageChanged.
     */
    @ViewInject(R.id.container)
    private NoScrollViewPager pager;
    @ViewInject(R.id.tv_title)
    private TextView pageTitle;
    @ViewInject(R.id.rg_add)
    private RadioGroup genderGroup;
    @ViewInject(R.id.rb_nan)
    private RadioButton maleButton;
    @ViewInject(R.id.rb_nv)
    private RadioButton femaleButton;

    private static final int PAGE_COUNT = 3;
    /**
     * Holds the 1-based page number. It changes only when onPageChanged accepts a move to 1–3, and
     * goPreviousPage reads it to work out the previous step.
     */
    int currentPage = 1;

    /**
     * 切换注册页面
     */
    @Subscriber(tag = "TAG_ZHUCEFANHUI")
    private void onPageChanged(int position) {
        LogUtil.logDebug("positions", "position=" + position);
        // Values outside 1–5 fall through the switch and do nothing. For example, posting 2 with
        // no sex in formValues shows a toast and leaves both currentPage and the pager unchanged.
        switch (position) {
            case 1:
            case 2:
            case 3:
                // 离开第一页前必须选好性别，后面的页面按性别取昵称和身高
                if (position > 1 && AppState.formValues.get("sex") == null) {
                    ToastUtils.show(this, "请选择性别");
                    return;
                }
                currentPage = position;
                pageTitle.setText("完善资料" + position + "/" + PAGE_COUNT);
                // The pager index is zero-based, so page 3 shows item 2.
                pager.setCurrentItem(position - 1);
                break;
            case 4:
                exitWithAnimation();
                break;
            case 5:
                // The logged-in flag is set before HomeActivity starts. Every activity registered
                // under "login", including this one, is then closed.
                AppState.loggedIn = true;
                startActivity(new Intent(this, HomeActivity.class));
                PermissionsActivity.finishActivities("login");
                finish();
                break;
        }
    }

    /**
     * 第三页点击头像时发来"点击"，上传完成后同一标签发回图片地址
     */
    @Subscriber(tag = "TAG_CHUSHISHANGCHAUN")
    private void onAvatarClick(String value) {
        // The upload URL also arrives on this tag from onActivityResult, so only the literal click
        // string starts the picker and URLs are ignored here.
        if (value.equals("点击")) {
            launchAvatarPicker();
        }
    }

    /**
     * 返回上一步
     */
    private void goPreviousPage() {
        int position;
        // Example: from page 3 this posts the empty string on TAG_DUOTIAOJIAN and then 2; from
        // page 2 it posts 1; from page 1 it posts 4, which exits the wizard.
        switch (currentPage) {
            case 1:
                position = 4;
                break;
            case 3:
                EventBus.getDefault().post("", "TAG_DUOTIAOJIAN");
                position = 2;
                break;
            default:
                position = currentPage - 1;
                break;
        }
        // The move goes through the event bus rather than setting the pager directly, so the sex
        // check and the title update in onPageChanged still apply.
        EventBus.getDefault().post(position, "TAG_ZHUCEFANHUI");
    }

    @Event(R.id.rl_next)
    private void onBackStepClick(View view) {
        goPreviousPage();
    }

    /**
     * 返回键同"上一步"
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // super is never called, so the back key cannot close the activity directly; it leaves
        // only through case 4 or case 5.
        goPreviousPage();
    }

    /**
     * 性别写入表单，并通知资料页（随机昵称）和头像页（示例头像）：1 女，2 男
     */
    private void onGenderChecked(String sex) {
        AppState.formValues.put("sex", sex);
        // f_sex always holds the opposite of sex, for example 男 gives 女.
        AppState.formValues.put("f_sex", sex.equals("男") ? "女" : "男");
        EventBus.getDefault().post(sex.equals("女") ? 1 : 2, "TAG_XINGBIECHULI0");
    }

    /**
     * 裁剪完成的头像交给第三页提交；其余结果照常处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop that returned data is handled here. Any other request code or
        // result goes to super.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            Uri output = UCrop.getOutput(data);
            if (output != null && output.getPath() != null) {
                // After the upload, the returned URL is posted on TAG_CHUSHISHANGCHAUN for the
                // third page to submit.
                UserApi.uploadImage(this, new File(output.getPath()), "注册头像", "edit", true, new StringCallback() {
                    @Override
                    public void onString(String url) {
                        EventBus.getDefault().post(url, "TAG_CHUSHISHANGCHAUN");
                    }
                });
            }
            // Returns without calling super, because the crop result has already been handled.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(true);
        // 内容铺到状态栏下，页面顶部留出状态栏高度
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        root.setPadding(0, getStatusBarHeight(this), 0, 0);
        // Registering under "login" lets case 5 close this activity together with the rest of the
        // login flow through finishActivities("login").
        PermissionsActivity.registerActivity("login", this);
        // 第二页的选择器用资料字段的可选值
        UserApi.loadResourceFields(this);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new Register_Fragment1());
        fragments.add(new Register_Fragment2());
        fragments.add(new Register_Fragment3());
        pager.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));
        pager.setNoScroll(true);
        // A limit equal to the page count keeps all three fragments alive while they are off
        // screen.
        pager.setOffscreenPageLimit(PAGE_COUNT);
        pageTitle.setText("完善资料1/" + PAGE_COUNT);

        // This listener is the only place in this file that writes sex into formValues, and the
        // page-2/3 check in onPageChanged depends on it.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_nan) {
                    onGenderChecked("男");
                } else if (checkedId == R.id.rb_nv) {
                    onGenderChecked("女");
                }
            }
        });

        // 资料里已有性别（如微信登录带来的）时预先选中；页面注册事件后再选，让它们收到通知
        UserInfo user = getUserInfo();
        // A missing user or missing resources gives null, which skips the preselection.
        final String sex = user != null && user.getResources() != null ? user.getResources().getSex() : null;
        if (sex != null && (sex.equals("男") || sex.equals("女"))) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    if (sex.equals("女")) {
                        femaleButton.setChecked(true);
                    } else {
                        maleButton.setChecked(true);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // formValues is shared app state, so clearing it lets the next wizard run start without
        // the previous sex, which would otherwise unlock pages 2 and 3 at once.
        AppState.formValues.clear();
    }
}
