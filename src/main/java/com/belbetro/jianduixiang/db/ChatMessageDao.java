/*
 * Data access for ChatMessage rows, built on a new DatabaseHelper for each instance.
 */
package com.belbetro.jianduixiang.db;

import android.content.Context;

/**
 * 聊天消息
 */
public class ChatMessageDao extends com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl<ChatMessage> {

    public ChatMessageDao(Context context) {
        super(new DatabaseHelper(context));
    }
}
