/*
 * Applies the server's reply to a delete. Only a message whose what is 0 changes anything: it
 * removes the topic from the adapter's list and redraws the whole list, and if the list is then
 * empty it reports TRUE through the adapter's callback.
 */
package com.belbetro.jianduixiang.adapter;

import android.os.Message;

import com.belbetro.jianduixiang.utils.common.HttpRequest;

class DeleteResponseHandler
implements HttpRequest.ResponseCallback {
    final DeleteClickListener clickListener;

    DeleteResponseHandler(DeleteClickListener deleteClickListener) {
        this.clickListener = deleteClickListener;
    }

    @Override
    public void onResponse(Message message) {
        if (message.what == 0) {
            // Removes the topic that the request deleted, not its bind-time position.
            this.clickListener.owner.items.remove(this.clickListener.item);
            this.clickListener.owner.notifyDataSetChanged();
            if (this.clickListener.owner.items.size() == 0) {
                this.clickListener.owner.listener.onResult(Boolean.TRUE);
            }
        }
    }
}
