/*
 * Gson type token for parsing a LaHei2 reply, holding the unblock callback that created it.
 */
package com.belbetro.jianduixiang.activity.setting;

import com.google.gson.reflect.TypeToken;
import com.belbetro.jianduixiang.entity.LaHei2;

class LaHei2TypeToken extends TypeToken<LaHei2>{
    final UnblackResponseCallback callback;

    LaHei2TypeToken(UnblackResponseCallback callback){
        this.callback = callback;
    }
}
