/*
 * Data access for ChatToUserRecorder rows, built on a new DatabaseHelper for each instance.
 */
package com.belbetro.jianduixiang.db;

import android.content.Context;

/**
 * 临时和本地会话数据表
 */

public class ChatToUserRecorderDao extends com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl<ChatToUserRecorder> {

    public ChatToUserRecorderDao(Context context) {
        super(new DatabaseHelper(context));
    }
}
