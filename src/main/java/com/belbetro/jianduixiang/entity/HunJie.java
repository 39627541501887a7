package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 同城婚介列表的一项（STD.sj）。现有代码只把列表交给 HunJieAdapter，不读取其中的字段。
 */
public class HunJie implements Serializable {
}
