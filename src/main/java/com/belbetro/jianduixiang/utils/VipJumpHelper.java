/*
 * Forwards to UserResourceHelper.openVipPage and passes the type code unchanged.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;

public class VipJumpHelper {

    /**
     * 打开会员页，type 如 "6" 会员、"127" 超级会员
     */
    public static void open(Activity activity, String type) {
        UserResourceHelper.openVipPage(activity, type);
    }
}
