/*
 * Removes an unblocked user from the blacklist screen once the server's reply is parsed into
 * LaHei2. The callback captures the list item when it is constructed, which happens as the request
 * is sent. When the reply arrives it looks up that item's current index, so rows removed in
 * between do not shift the removal onto the wrong entry.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.belbetro.jianduixiang.entity.LaHei2;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

class UnblackResponseCallback implements HttpRequest.ResponseCallback {
    final UnblackClickListener listener;
    final Object item;

    UnblackResponseCallback(UnblackClickListener listener){
        this.listener = listener;
        // Looks the item up by the position saved at bind time; this runs when the request is
        // made, before any reply.
        this.item = listener.binder.owner.blackList.get(listener.position);
    }

    @Override
    public void onResponse(Message msg) {
        if(msg.what==0){
            final String data1 = msg.getData().getString("data");

            Gson gson = new Gson();
            LaHei2 laHei2 = gson.fromJson(data1, new LaHei2TypeToken(this).getType());

            //rid不为"0"时从列表中移除该条目
            int position = listener.binder.owner.blackList.indexOf(item);
            if(!laHei2.getRid().equals("0") && position >= 0){
                // position is the current index of the item that was tapped.
                listener.binder.owner.blackList.remove(position);
                RecyclerView.Adapter adapter = Setting_LaHeiActivity.getAdapter(listener.binder.owner);
                adapter.notifyItemRemoved(position);

                // Rebinds rows from the removed position onward so their stored positions match
                // the shifted list.
                adapter.notifyItemRangeChanged(position, listener.binder.owner.blackList.size());
            }
        }
    }
}
