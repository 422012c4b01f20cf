/*
 * Draws a round finish button at a fixed 60dp: a ring in the border colour, a disc in the theme
 * colour inside it, and the white label centred. onMeasure ignores the parent's limits, so every
 * coordinate, all taken from size, fits the view.
 */
package com.garradex.module.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garradex.module.video.Constants;
import com.garradex.module.video.utils.DensityUtils;

/**
 * 完成按钮：主题色的圆，中间写“完成”
 */
public class RecordFinish extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size = DensityUtils.dp2Px(60.0F);
    private final int border = DensityUtils.dp2Px(4.0F);

    public RecordFinish(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(DensityUtils.dp2Px(16.0F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float c = size / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(border);
        mPaint.setColor(Constants.theme.getBorderColor());
        // A stroke is centred on its path, so a radius of c minus half the stroke keeps the whole
        // ring inside the view.
        canvas.drawCircle(c, c, c - border / 2f, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Constants.theme.getThemeColor());
        canvas.drawCircle(c, c, c - border, mPaint);
        mPaint.setColor(Color.WHITE);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the text vertically on c.
        canvas.drawText("完成", c, c - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the size is always square.
        setMeasuredDimension(size, size);
    }
}
