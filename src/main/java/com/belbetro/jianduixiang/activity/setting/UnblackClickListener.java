/*
 * Handles the unblock tap on one blacklist row by sending the owner's user code and the blocked
 * user's uid to the unblock endpoint. UnblackResponseCallback handles the reply and reads the
 * saved row position to find the tapped item.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.entity.LaHei;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

class UnblackClickListener implements View.OnClickListener {
    final LaHeiItemBinder binder;
    final LaHei hei;
    final int position;

    UnblackClickListener(LaHeiItemBinder binder, LaHei hei, int position){
        this.binder = binder;
        this.hei = hei;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        RequestParams request = new RequestParams();
        request.put("ucode",binder.owner.getUcode2());
        request.put("to_uid",hei.getUid());

        new HttpRequest(binder.owner.activity, "https://api.example/api.php/userblack/no_black",request,new UnblackResponseCallback(this));
    }
}
