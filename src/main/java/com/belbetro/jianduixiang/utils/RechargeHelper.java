/*
 * Opens the account wallet screen with a slide-in transition.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Intent;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.setting.Setting_Account_Activity;

public class RechargeHelper {

    /**
     * 打开钱包页，qianbao 原样作为同名参数传过去（聊天里点收到的礼物进收益时也传 "1"）
     */
    public static void openRecharge(Activity activity, String qianbao) {
        Intent intent = new Intent(activity, Setting_Account_Activity.class);
        // Passed unchanged, null included; the wallet screen decides what the value means.
        intent.putExtra("qianbao", qianbao);
        activity.startActivity(intent);
        // Must follow startActivity directly for the transition to apply to this launch.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
