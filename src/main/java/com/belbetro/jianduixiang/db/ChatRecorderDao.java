/*
 * Adds no behaviour; the constructor only hands the context to ChatToUserRecorderDao.
 */
package com.belbetro.jianduixiang.db;

import android.content.Context;

/**
 * 会话记录表 t_chatToUserRecorder，旧版页面使用的名字，与 ChatToUserRecorderDao 相同
 */
public class ChatRecorderDao extends ChatToUserRecorderDao {

    public ChatRecorderDao(Context context) {
        super(context);
    }
}
