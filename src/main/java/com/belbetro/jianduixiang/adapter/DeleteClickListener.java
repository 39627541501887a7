/*
 * Handles a tap on a topic's delete button: it stops any voice playback, then posts the topic's
 * c_id and the user code to the community delete endpoint. The reply goes to a
 * DeleteResponseHandler, which reads the adapter and topic back from this listener's fields.
 */
package com.belbetro.jianduixiang.adapter;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.entity.HuaTi;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

class DeleteClickListener
implements View.OnClickListener {
    final Detial_HuaTi_Adapter owner;
    final HuaTi item;
    final int position;

    DeleteClickListener(Detial_HuaTi_Adapter detial_HuaTi_Adapter, HuaTi huaTi, int n) {
        this.owner = detial_HuaTi_Adapter;
        this.item = huaTi;
        this.position = n;
    }

    @Override
    public void onClick(View view) {
        VoicePlayer.stop();
        LogUtil.logDebug("huati", "deletecommunity=" + this.item.toString());
        RequestParams requestParams = new RequestParams();
        requestParams.add("c_id", this.item.getC_id());
        // The user code is read from stored preferences under jdx_ucode and is an empty string
        // when none has been saved.
        requestParams.add("ucode", this.owner.getUcode(this.owner.activity));
        new HttpRequest(this.owner.activity, "https://api.dating.example/api.php/Community/deletecommunity", requestParams, new DeleteResponseHandler(this));
    }
}
