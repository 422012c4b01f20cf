/*
 * Plain holder for the watermark position, with public fields plus accessors; both values default
 * to 0, the top-left corner.
 */
package com.garradex.module.video.bean;

/**
 * 水印左上角的位置：输出画面宽、高的比例（0-1）
 */
public class Chartlet {
    public float x;
    public float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
