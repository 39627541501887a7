/*
 * Callbacks for the block and report choices; report passes the reason text.
 */
package com.belbetro.jianduixiang.utils;

/**
 * 聊天页更多弹窗的回调：拉黑、举报
 */
public interface ChatReportListener {
    void onBlock();

    void onReport(String reason);
}
