/*
 * Gives Gson the concrete Chat_Commodity type through TypeToken subclassing; the stored callback
 * plays no part in getType.
 */
package com.belbetro.jianduixiang.utils;

import com.google.gson.reflect.TypeToken;
import com.belbetro.jianduixiang.entity.Chat_Commodity;

class ChatCommodityTypeToken extends TypeToken<Chat_Commodity> {
    final GiftPurchaseCallback callback;

    ChatCommodityTypeToken(GiftPurchaseCallback callback) {
        this.callback = callback;
    }
}
