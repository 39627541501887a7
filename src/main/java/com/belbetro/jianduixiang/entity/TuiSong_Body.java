package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 推送消息 TuiSong 的 body。现有代码不读取其中的字段。
 */
public class TuiSong_Body implements Serializable {
}
