/*
 * Handles an activity result by passing the returned file path to
 * AliyunVideoUtils.requestUploadAuth. It also fills a badge layout with text, colour, icon and
 * background chosen from a user's mutual, like, visit-count and huoyue fields. The two methods are
 * independent, and the Activity given to the constructor is used only for the upload call.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.MyLove;

public class HuoyueHelper {
Activity activity;
    public HuoyueHelper(Activity activity) {
        this.activity = activity;
    }
    /**
     * fromTag must not be null, because a switch on a null String throws NullPointerException.
     * Only "认证中心" marks the upload as a certification-centre upload; every other tag leaves it
     * false.
     */
    public  void handleActivityResult(int requestCode, int resultCode, final Intent data,String fromTag){
        boolean isCertCenter =false;
        switch (fromTag) {
            case "认证中心":
                isCertCenter=true;
                break;
            case "详情资料":
            case "首页互动":
                break;
        }
        if (resultCode != 0) {
            // An upload starts only for request 2001 returning RESULT_OK with an Intent that
            // carries the file under "output_path".
            if (requestCode == 2001) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String fileUrl = data.getStringExtra("output_path");
                        AliyunVideoUtils.requestUploadAuth(activity, fileUrl,isCertCenter);
                    }
                }
            }
        }
    }

    public  void bindHuoyueView(Activity getContext, MyLove info, LinearLayout llHuoyue) {
        String isMutual =  info.getMutual() + "";

        String isLove = info.getIs_like() + "";

        int visitCount = info.getVisit_count();
        String isVisitor = info.getHuoyue() + "";

        // The blocks below run from weakest to strongest, so later ones overwrite earlier ones:
        // mutual beats like, and like beats a visit count. "0" survives only when no block sets a
        // flag. Example: visit count 3, is_like 1, mutual 0 gives "喜欢了你" with flag "2".
        String huoyueFlag = "0";

        if (isVisitor.equals("1")) {
            huoyueFlag = "4";
        }

        String text = "";
        String txtColor = "";
        int icon = 0;
        int card = 0;
        /*0.不显示
        1.相互喜欢
        2.喜欢
        3.访客
        4.活跃*/
        if (visitCount > 1 ) { //有访客记录
            text = "看了你" + visitCount + "次";
            txtColor = "#AC8DF2";
            card =R.drawable.shape_mine_huoyue2;
            icon = R.mipmap.visitor_icon_number;
            huoyueFlag = "3";
        } else {
            text = "活跃";
            txtColor = "#E6A941";
            card =R.drawable.shape_mine_huoyue1;
            icon = R.mipmap.visitor_icon_active;
        }

        if (isLove.equals("1")) {  //喜欢
            text = "喜欢了你";
            card = R.drawable.shape_mine_huoyue3;
            txtColor = "#ff4d75";
            icon = R.mipmap.visitor_icon_like;
            huoyueFlag = "2";
        }

        if (isMutual.equals("1")) { //相互喜欢
            text = "相互喜欢";
            card = R.drawable.shape_mine_huoyue4;
            txtColor = "#ff4d75";
            icon = R.mipmap.visitor_icon_like;
            huoyueFlag = "1";
        }


        if (huoyueFlag.equals("0")) {
            llHuoyue.setVisibility(View.GONE);
        } else {
            llHuoyue.setVisibility(View.VISIBLE);
            ImageView ivIcon = llHuoyue.findViewById(R.id.iv_huoyue);
            TextView tvText = llHuoyue.findViewById(R.id.tv_huoyue);
            tvText.setText(text);
            GlideImageLoader.getInstance().loadRoundedResource(getContext,icon, ivIcon, 0);
            tvText.setTextColor(Color.parseColor(txtColor));
            llHuoyue.setBackgroundResource(card);
        }
    }
}
