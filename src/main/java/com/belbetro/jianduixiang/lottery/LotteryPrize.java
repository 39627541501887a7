/*
 * Mutable bean for one cell of LotteryView. onDraw reads name, bitmap and color, and draws only
 * the centred name when bitmap is null. While the cell is lit, the highlight colour replaces
 * color. LotteryView never reads id.
 */
package com.belbetro.jianduixiang.lottery;

import android.graphics.Bitmap;

/**
 * 九宫格抽奖盘的一格：编号、名称、图标和底色。
 */
public class LotteryPrize {
    private int id;
    private String name;
    private Bitmap bitmap;
    private int color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
