/*
 * Shows one user card on the home panel. The constructor inflates the card layout and exposes its
 * child views, and bindData fills them from a Fujin record, sets margins from the panel's screen
 * height and loads images through ImageLoader. Two Rebound springs drive the position: each update
 * moves the view and reports to the owning HomeCardSlidePanel, so setParentView must be called
 * before any spring moves or bindData runs. animateTo starts a spring move from the current
 * position and settleSprings stops it.
 */
package com.belbetro.jianduixiang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Fujin;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.DensityUtil;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.StringUtil;
import com.belbetro.jianduixiang.util.LogUtil;

import org.simple.eventbus.EventBus;

@SuppressLint("NewApi")
public class HomeCardItemView extends FrameLayout {
    /**
     * Owning panel; it supplies the screen height and is notified on every spring step.
     */
    private HomeCardSlidePanel parentPanel;


    public LinearLayout itemLayout;

    public ImageView vipLevelImage, vodIcon;

    public TextView nameText, degreeText, cityText, locationText, genderText;
    public TextView topBadgeText;

    public ImageView headImage;
    /**
     * Container of the head image, whose padding and top bound the hit area in isPointInHead.
     */
    private View headLayout;

    public LinearLayout interestLayout;
    public TextView interest1Text, interest2Text, interest3Text; //第一二三兴趣

    public HomeCardItemView(Context context) {
        this(context, null);
    }

    public HomeCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this FrameLayout, so the lookups below find children of the inflated
        // layout.
        inflate(context, R.layout.card_home_item, this);
        // 获取控件
        itemLayout = findViewById(R.id.ll_item);
        headImage = findViewById(R.id.iv_head);
        vodIcon = findViewById(R.id.play_vod);
        vipLevelImage = findViewById(R.id.iv_vip_dengji_img);
        nameText = findViewById(R.id.tv_name);
        degreeText = findViewById(R.id.tv_degree);
        cityText = findViewById(R.id.tv_city);
        locationText = findViewById(R.id.tv_location);
        genderText = findViewById(R.id.tv_gender);

        topBadgeText = findViewById(R.id.iv_zhiding);// 置顶
        headLayout = findViewById(R.id.ll_head);

        interestLayout = findViewById(R.id.xingqu_layout);
        interest1Text = findViewById(R.id.xingqu_1);
        interest2Text = findViewById(R.id.xingqu_2);
        interest3Text = findViewById(R.id.xingqu_3);

        initSprings();
    }



    private void initSprings() {
        // Create a system to run the physics loop for a set of springs

        SpringConfig mSpringConfig = SpringConfig.fromBouncinessAndSpeed(15, 20); //设置回弹效果

        // Each card builds its own SpringSystem, and both springs share the bounciness 15, speed
        // 20 config.
        SpringSystem mSpringSystem = SpringSystem.create();
        xSpring = mSpringSystem.createSpring().setSpringConfig(mSpringConfig);
        ySpring = mSpringSystem.createSpring().setSpringConfig(mSpringConfig);

        xSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Spring values are doubles; truncating to int gives the pixel left edge passed to
                // setScreenX.
                int xp = (int) spring.getCurrentValue();
                setScreenX(xp);
                HomeCardItemView.this.parentPanel.onViewPosChanged(HomeCardItemView.this);
            }
        });

        ySpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                int yp = (int) spring.getCurrentValue();
                setScreenY(yp);
                HomeCardItemView.this.parentPanel.onViewPosChanged(HomeCardItemView.this);
            }
        });
    }

    private Spring xSpring;
    private Spring ySpring;

    private void snapTo(int to_xpos, int to_ypos) {
        // Places both springs at the given position so the end values set next animate from there.
        xSpring.setCurrentValue(to_xpos);
        ySpring.setCurrentValue(to_ypos);
    }

    public void animateTo(int newX, int newY) {
        // Starting from getLeft and getTop keeps the animation from jumping when the view was
        // moved by other means, such as a drag.
        snapTo(getLeft(), getTop());
        xSpring.setEndValue(newX);
        ySpring.setEndValue(newY);
    }

    public void bindData(Fujin data, Context context) {
        // The head image's tag holds the last loaded URL, so rebinding the same record skips
        // reloading the image and resetting the margins.
        String url = "https://www.app-server.example" + data.getDefault_img();
        if (!url.equals(headImage.getTag())) {

            int getsrceenHeight = parentPanel.getsrceenHeight();
            LogUtil.d("width", "width2=" + getsrceenHeight);
            // A screen height strictly between 960 and 1920 gives a 40dp margin, otherwise 30dp:
            // 1280 gets 40dp and 1920 gets 30dp. The result is stored in the shared
            // AppConfig.cardMargin.
            if (getsrceenHeight < 1920 && getsrceenHeight < 1920 && getsrceenHeight > 960) {
                AppConfig.cardMargin = DensityUtil.dip2px(context, 40);
            } else {
                AppConfig.cardMargin = DensityUtil.dip2px(context, 30);
            }
            // 设置外层框架与内容间的间距
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(AppConfig.cardMargin, 0, AppConfig.cardMargin, 0);
            // Replaces itemLayout's params with match_parent width, wrap_content height and the
            // chosen side margins.
            itemLayout.setLayoutParams(params);


            headImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the resize runs once, on the first
                    // layout after this bind.
                    headImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = headImage.getWidth();
                    // 设置为头像宽度

                    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(width,
                            width);
                    // Height is set to the measured width so the head image is square; the new
                    // params carry no earlier layout rules.
                    headImage.setLayoutParams(linearParams);

                }
            });


            ImageLoader.getInstance().displayImage(url, headImage, MyApplication.getInstance().displayImageOptions);
            // The tag is set after the load starts so the check above matches on the next bind.
            headImage.setTag("https://www.app-server.example" + data.getDefault_img());
        }
        cityText.setText(StringUtil.nullToEmpty(data.getCity()));
        // 设置VIP头像

        if (data.getViptou() != null && !data.getViptou().equals("") && data.getViptou().contains("0.")) {
            // Hidden only when the value contains "0."; any other value shows the image and loads
            // it from the server base plus that value.
            vipLevelImage.setVisibility(GONE);
        } else {
            vipLevelImage.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage("https://www.app-server.example" + data.getViptou(), vipLevelImage, MyApplication.getInstance().displayImageOptions);
        }


        // The two border drawables swap between the gender and degree labels by sex; "男" with age
        // "25" reads "男 25岁".
        if (data.getSex().equals("男")) {
            genderText.setText("男 " + StringUtil.nullToEmpty(data.getAge()) + "岁");//年龄+性别+岁
            genderText.setBackgroundResource(R.drawable.shape_biankuang_lan);
            degreeText.setBackgroundResource(R.drawable.shape_biankuang_nv);
        } else {
            genderText.setText("女 " + StringUtil.nullToEmpty(data.getAge()) + "岁");
            genderText.setBackgroundResource(R.drawable.shape_biankuang_nv);
            degreeText.setBackgroundResource(R.drawable.shape_biankuang_lan);
        }
        String interest = data.getInterest();
        if (interest != null && !interest.equals("")) {//如果有兴趣就显示item
            String[] split = interest.split(",");//对兴趣进行分割
            // Up to the first three parts are shown; texts without a part are cleared.
            interest1Text.setText(split.length > 0 ? split[0] : "");
            interest2Text.setText(split.length > 1 ? split[1] : "");
            interest3Text.setText(split.length > 2 ? split[2] : "");
            interestLayout.setVisibility(VISIBLE);
        } else {
            interestLayout.setVisibility(GONE);
        }


        // 判断是否显示视频图标
        String card_car = data.getCard_car();
        // Only the exact string "1" counts as true here, as for the top-badge and VIP flags below.
        if (card_car != null && card_car.equals("1")) {
            vodIcon.setVisibility(VISIBLE);
        } else {
            vodIcon.setVisibility(GONE);
        }

        // 判断是否是置顶
        String is_zhiding = data.getIs_zhiding();
        if (is_zhiding != null && is_zhiding.equals("1")) {
            topBadgeText.setVisibility(VISIBLE);
        } else {
            topBadgeText.setVisibility(GONE);
        }

        nameText.setText(StringUtil.nullToEmpty(data.getNack_name()));//昵称
        // 判斷VIP, VIP用戶字體紅色
        // 是否是VIP
        String isVip = data.getIs_vip();
        if (isVip != null && isVip.equals("1")) {
            // VIP names turn red; all others use dark grey.
            nameText.setTextColor(Color.parseColor("#ff0000"));//昵称
        } else {
            nameText.setTextColor(Color.parseColor("#333333"));//昵称
        }


        // 如果获得的学历是""和0这样跳出
        String degreeNow = data.getDegree();
        // An empty value or "0" clears the label; any other code is looked up in the "degree"
        // picker options.
        if (ToastUtil.isEmpty(degreeNow) || degreeNow.equals("0")) {
            degreeText.setText("");
        } else {
            degreeText.setText(PickerDataUtil.getOptionText(PickerDataUtil.getOptions("degree"), degreeNow));
        }

        String newDistance = data.getDistance();//距离
        // Null and the literal unknown-distance text both show that text in place of a number.
        if (newDistance != null && !newDistance.equals("未知距离")) {
            double newDistance_3 = 0;
            try {
                // Distance arrives in metres and is shown in kilometres: "2350" becomes 2.35
                // before formatting. A value that fails to parse leaves 0, shown as zero km.
                double newDistance_2 = Double.parseDouble(newDistance);
                newDistance_3 = newDistance_2 / 1000;
            } catch (Exception e) {
            }
            locationText.setText(PickerDataUtil.formatDouble(newDistance_3) + "Km");

        } else {
            locationText.setText("未知距离");
        }

        itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot listener: each bindData adds a new one, which removes itself after the
                // next layout.
                itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LogUtil.d("kongyu", "getHeight=" + itemLayout.getHeight());
                LogUtil.d("kongyu", "bottpm=" + itemLayout.getBottom());
                // Subscribers registered for "TAG_FUJIN" receive the card body's bottom edge in
                // this card's coordinates.
                EventBus.getDefault().post(itemLayout.getBottom(), "TAG_FUJIN");


            }
        });

    }

    public void settleSprings() {
        // Stops both springs where they are, so no further updates move the view or notify the
        // panel.
        xSpring.setAtRest();
        ySpring.setAtRest();
    }


    // 判断坐标是否落在头像区域内
    public boolean isPointInHead(int x, int y) {
        // Bounds are in the parent's coordinates, with edges excluded. x runs from the left plus
        // headLayout's left padding to the right edge. y runs from headLayout's top plus its top
        // padding to the bottom minus this view's bottom padding.
        return x > getLeft() + headLayout.getPaddingLeft() && x < getRight()
                && y > getTop() + headLayout.getTop() + headLayout.getPaddingTop()
                && y < getBottom() - getPaddingBottom();
    }


    public void setParentView(HomeCardSlidePanel parentView) {
        parentPanel = parentView;
    }

    public void setScreenX(int x2) {
        // Moves by the difference without a layout pass: left 50 and x2 80 shift the view 30 px
        // right.
        int offset2 = x2 - getLeft();
        offsetLeftAndRight(offset2);
    }

    public void setScreenY(int y2) {
        // Same for the vertical axis, offsetting from the current top.
        int offset2 = y2 - getTop();
        offsetTopAndBottom(offset2);
    }



}
