package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * ChaoJiBaoGuang 中的 status。现有代码不读取其中的字段。
 */
public class Status implements Serializable {
}
