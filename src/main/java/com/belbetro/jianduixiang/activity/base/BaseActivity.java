/*
 * Base activity that replaces the support action bar's content with an inflated header layout and
 * exposes its title, back button, right-side buttons, VIP radio group and gender views as public
 * fields for subclasses to fill in or hide. All wiring happens in onCreate, so these fields are
 * null until super.onCreate returns. It also caches the current user info and maps the back button
 * to exitWithAnimation. Until a nonzero keyboard height has been saved in shared preferences, it
 * measures the soft keyboard height once and stores it.
 */
package com.belbetro.jianduixiang.activity.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.KeyboardUtils;

public class BaseActivity extends Base2Activity{


    /**
     * 自定义ActionBar
     */
    public ActionBar actionBar;
    public TextView titleText;                                                               //标题
    public View backButton;                                                                  //返回按钮
    public TextView rightButton;                                                             //右侧按钮
    public TextView rightButtonText;                                                         //右侧按钮-文字
    public LinearLayout manualServiceLayout;                                                 //人工服务
    public ImageButton rightImageButton;                                                     //右侧图片按钮
    public ImageView rightImage;                                                             //右边图片
    public View chatIcon;                                                                    //聊天icon按钮

    public RadioGroup vipRadioGroup;                                                        //会员类型分组
    public RadioButton vipRadioButton;                                                      //VIP会员
    public RadioButton svipRadioButton;                                                     //SVIP会员

    public View genderLayout;                                                                //性别布局
    public TextView genderText;                                                              //性别文字



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化ActionBar
        actionBar = getSupportActionBar();
        // MATCH_PARENT in both directions with centered gravity makes the custom header fill the
        // whole bar instead of wrapping its content.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams
                (ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
        // Inflated with a null parent, so the layout params passed to setCustomView on the next
        // line decide its size.
        View customView = LayoutInflater.from(this).inflate(R.layout.head, null);
        actionBar.setCustomView(customView, layoutParams);
        // Each lookup searches the custom view just installed; an id missing from the header
        // layout leaves its field null, since findViewById returns null when nothing matches.
        titleText = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);         //标题
        backButton = actionBar.getCustomView().findViewById(R.id.ib_back);                    //返回按钮
        rightButton = (TextView) actionBar.getCustomView().findViewById(R.id.bar_right_button);             //右侧按钮
        rightButtonText = (TextView) actionBar.getCustomView().findViewById(R.id.tv_right_button);             //右侧按钮-文字
        manualServiceLayout = (LinearLayout) actionBar.getCustomView().findViewById(R.id.ll_rengong);       //人工服务
        rightImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.bar_right_button2);   //右侧图片按钮
        rightImage = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_right);                     //右侧图片
        chatIcon = actionBar.getCustomView().findViewById(R.id.iv_chat2);                                    //聊天图标

        vipRadioGroup = (RadioGroup) actionBar.getCustomView().findViewById(R.id.radiogroup_vip);
        vipRadioButton = (RadioButton) actionBar.getCustomView().findViewById(R.id.rb_vip);
        svipRadioButton = (RadioButton) actionBar.getCustomView().findViewById(R.id.rb_svip);

        genderLayout = actionBar.getCustomView().findViewById(R.id.ll_xingbie);
        genderText = (TextView) actionBar.getCustomView().findViewById(R.id.tv_xingbie);

        // Only the right image button gets the shared touch listener from ImageUtils; no other
        // header view gets one here.
        rightImageButton.setOnTouchListener(new ImageUtils.ButtonTouchListener());

        // setDisplayOptions replaces all options, so setting only these two flags turns off the
        // default title, and the header's own title text is what shows.
        int flags = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME;             //显示自定义View和Home
        actionBar.setDisplayOptions(flags);
        // Stored in userInfo, a field declared outside this class, so subclasses can read it once
        // onCreate has run.
        userInfo = getUserInfo();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes through exitWithAnimation rather than the default back
                // handling.
                exitWithAnimation();
            }
        });

        // 尚未记录键盘高度时，监听键盘弹出并保存高度
        int kh = (int) SpUtils.get(this, "new_KeyboardHeight", 0);
        // The saved value defaults to 0, so registration happens while no height has been stored;
        // once a nonzero height is saved, later activities skip it, but a measured 0 would trigger
        // measuring again.
        if (kh == 0){
            KeyboardUtils.register(this, new KeyboardUtils.KeyboardHeightListener() {
                @Override
                public void onKeyboardShow(int height) {
                }
                @Override
                public void onKeyboardHeightMeasured(int height) {
                    // Saving and then unregistering makes the measurement one-shot; onKeyboardShow
                    // is left empty because only the measured height is used.
                    SpUtils.put(BaseActivity.this, "new_KeyboardHeight", height);
                    KeyboardUtils.unregister();
                }

            });
        }

        // Zero elevation removes the action bar's drop shadow under the custom header.
        actionBar.setElevation(0f);


    }


}
