/*
 * Shows a safety summary for the signed-in user, built from an AnQuan object passed as the
 * serialized "anquan" extra. It fills report, violation and penalty counts, the avatar and name
 * with an account-status badge, a flipper of penalty notices, a grid of anti-fraud case images and
 * a list of guide articles. Nothing is fetched here: every view is filled once in onCreate from
 * that object. Grid taps pass an image URL to Mine_AnQuan_PianJuActivity, list taps open
 * WebViewActivity on a details URL built from the item id, and the two counts open screens that
 * page their own records from the server.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.adapter.putong.SafetyArticleAdapter;
import com.belbetro.jianduixiang.adapter.putong.SafetyGuideAdapter;
import com.belbetro.jianduixiang.entity.AnQuan;
import com.belbetro.jianduixiang.entity.AnQuan_Feng;
import com.belbetro.jianduixiang.entity.AnQuan_Pian;
import com.belbetro.jianduixiang.entity.AnQuan_Zha;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.GlideImageLoader;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is bound through xUtils annotations, and onCreate reads the injected views right
 * after super.onCreate, so they must already be bound when that call returns.
 */
@ContentView(R.layout.activity_anquan)
public class Mine_AnQuan_Activity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private RelativeLayout toolbar;

    @ViewInject(R.id.beijing)
    private ImageView beijing;
    @ViewInject(R.id.iv_header)
    private ImageView iv_header;
    @ViewInject(R.id.tv_name)
    private EmojiconTextView tv_name;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.tv_jubao)
    private TextView tv_jubao;
    @ViewInject(R.id.tv_jilu)
    private TextView tv_jilu;
    @ViewInject(R.id.xianzhi)
    private TextView xianzhi;
    @ViewInject(R.id.fengjin)
    private TextView fengjin;
    @ViewInject(R.id.jingao)
    private TextView jingao;

    @ViewInject(R.id.chuli)
    private ViewFlipper chuli;

    @ViewInject(R.id.gridview)
    private GridView gridview;

    @ViewInject(R.id.listview)
    private ListView listview;

    AnQuan anQuanInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(true);
        applyStatusBarPadding(toolbar, 2);
        // The background height keeps a 1170:1650 ratio to the screen width, using integer
        // division; a 1080 px wide screen gives 1080 * 1650 / 1170 = 1523 px.
        beijing.getLayoutParams().height = screenWidth * 1650 / 1170;
        // The starting intent must carry an AnQuan under "anquan"; without it this is null and the
        // getters below throw NullPointerException.
        anQuanInfo = (AnQuan) getIntent().getSerializableExtra("anquan");

        // Concatenating with "" hands setText a String whatever the getter returns; an int passed
        // directly would select setText(int), which treats the value as a string resource id.
        tv_jubao.setText("" + anQuanInfo.getReport_count());
        tv_jilu.setText("" + anQuanInfo.getViolation_count());
        xianzhi.setText("" + anQuanInfo.getGs_limit());
        fengjin.setText("" + anQuanInfo.getGs_prohibit());
        jingao.setText("" + anQuanInfo.getGs_warn());

        UserInfo curUser = getUserInfo();
        // The avatar, name and status badge are filled only when a user is stored; otherwise they
        // keep their layout defaults.
        if (curUser != null) {
            GlideImageLoader.getInstance().loadImageCropped(this, curUser.getHead_img(), iv_header);
            tv_name.setText("" + curUser.getNack_name());
            String account_status = anQuanInfo.getAccount_status();
            // Only the status code "1" counts as normal and gets the green badge; any other code,
            // such as "0", gets the red badge, and a null code would throw in the String switch.
            switch (account_status) {
                case "1":
                    tv_type.setText("正常");
                    tv_type.setTextColor(Color.parseColor("#40D59F"));
                    tv_type.setBackgroundResource(R.drawable.shape_anquan_account1);
                    break;
                default:
                    tv_type.setText("异常");
                    tv_type.setTextColor(Color.parseColor("#FB5E69"));
                    tv_type.setBackgroundResource(R.drawable.shape_anquan_account2);
                    break;
            }
        }

        // Each penalty notice becomes its own inflated page, added to the ViewFlipper in list
        // order; an empty list leaves the flipper with no children.
        ArrayList<AnQuan_Feng> user_list = anQuanInfo.getUser_list();
        for (int i = 0; i < user_list.size(); i++) {
            final AnQuan_Feng feng = user_list.get(i);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(R.layout.activity_mine_anquan, null);
            // These locals shadow the fields tv_name and tv_type, so the calls below change only
            // the inflated page and not the header.
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(feng.getNack_name());

            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_content.setText(feng.getText());

            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_type.setText(feng.getPenalty());

            chuli.addView(view);
        }

        //防骗案例，点击查看图片
        final ArrayList<AnQuan_Pian> label = anQuanInfo.getLabel();
        SafetyArticleAdapter articleAdapter = new SafetyArticleAdapter(this, label);
        gridview.setAdapter(articleAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes label directly, so the adapter must show the cases in
                // the same order as that list.
                AnQuan_Pian anQuan_pian = label.get(position);
                Bundle bundle = new Bundle();
                // The viewer reads width and height query parameters from this URL to size the
                // image.
                bundle.putString("url", anQuan_pian.getImg());
                openActivityWithBundle(Mine_AnQuan_PianJuActivity.class, bundle);
            }
        });

        //防骗指南，点击打开文章详情
        final ArrayList<AnQuan_Zha> data = anQuanInfo.getData();
        SafetyGuideAdapter guideAdapter = new SafetyGuideAdapter(this, data);
        listview.setAdapter(guideAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The guide id is appended as the id query parameter, and the "data" extra passes
                // the article-details label along with the URL.
                AnQuan_Zha anQuan_pian = data.get(position);
                Intent intent = new Intent(Mine_AnQuan_Activity.this, WebViewActivity.class);
                intent.putExtra("data", "文章详情");
                intent.putExtra("url", "https://server.example/api.php/AntiFraud/guide_details?id=" + anQuan_pian.getId());
                startActivity(intent);
            }
        });

    }

    /**
     * Tapping the report count opens the paged list of the user's own reports.
     */
    @Event(R.id.tv_jubao)
    private void onJuBaoClick(View v) {
        openActivity(Mine_AnQuan_JuBaoActivity.class);
    }

    /**
     * Tapping the violation count opens the paged list of account violations.
     */
    @Event(R.id.tv_jilu)
    private void onWeiGuiClick(View v) {
        openActivity(Mine_AnQuan_WeiGuiActivity.class);
    }

    @Event(R.id.ib_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }

}
