package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * EmoJicons 中 img 列表的一项。现有代码不读取其中的字段。
 */
public class GIFS implements Serializable {
}
