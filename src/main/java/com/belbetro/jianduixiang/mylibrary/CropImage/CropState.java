/*
 * Plain mutable flags with public fields and no logic; touch-handling code reads and writes them
 * directly.
 */
package com.belbetro.jianduixiang.mylibrary.CropImage;

/**
 * 裁剪界面的状态，CropImageView 处理触摸时读取：
 * busy 为 true（正在保存等）时不响应触摸；waitingToPick 为 true 时有多个候选框，点中的那个成为
 * selectedHighlight，其余隐藏。
 */
public class CropState {
    public boolean busy = false;
    public boolean waitingToPick = false;
    public HighlightView selectedHighlight;
}
