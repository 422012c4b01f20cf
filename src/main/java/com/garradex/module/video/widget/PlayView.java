/*
 * Draws a fixed-size round play/pause toggle. play() and pause() set the shared isPlay flag and
 * call invalidate, so onDraw repaints from that flag. Each draw strokes a border ring, then fills
 * either a single circle (isPlay false) or two rounded bars (isPlay true).
 */
package com.garradex.module.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.garradex.module.video.Constants;
import com.garradex.module.video.utils.DensityUtils;
import com.garradex.module.video.utils.LogUtil;

public class PlayView extends View {
    private Paint mPaint = null;
    /**
     * Read only by onDraw, which uses it to choose between the circle and the two bars.
     */
    private boolean isPlay = false;
    private final int mButtonBorderColor = Constants.theme.getBorderColor();
    private final int mButtonColor = Constants.theme.getThemeColor();
    /**
     * This is the ring's inset from the view edge, not its stroke width, which onDraw sets to 16
     * px.
     */
    private final int radiusBorder = DensityUtils.dp2Px(6.0F);
    private final int radius = DensityUtils.dp2Px(30.0F);
    private final int pauseWidth = DensityUtils.dp2Px(6.0F);
    private final int pauseHeight = DensityUtils.dp2Px(36.0F);

    public PlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void play() {
        this.isPlay = true;
        invalidate();
    }

    public void pause() {
        this.isPlay = false;
        invalidate();
    }

    private void init() {
        LogUtil.d("init()");
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(16.0F);
        mPaint.setColor(mButtonBorderColor);
        // For the 90 dp view, the ring radius is 45 - 6 = 39 dp, centred on the view.
        canvas.drawCircle(width / 2, height / 2, width / 2 - radiusBorder, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mButtonColor);
        if (isPlay) {
            // Each bar is pauseWidth wide and pauseHeight tall, vertically centred, with a gap of
            // 2 * pauseWidth (12 dp) between the bars.
            canvas.drawRoundRect(new RectF(width / 2 - pauseWidth * 2, (height - pauseHeight) / 2, width / 2 - pauseWidth, (height + pauseHeight) / 2), radius, radius, mPaint);
            canvas.drawRoundRect(new RectF(width / 2 + pauseWidth, (height - pauseHeight) / 2, width / 2 + pauseWidth * 2, (height + pauseHeight) / 2), radius, radius, mPaint);
        } else {
            canvas.drawCircle(width / 2, height / 2, radius, mPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The requested specs are overridden, so the view is always a 90 dp square and width / 2
        // equals height / 2 in onDraw.
        setMeasuredDimension(DensityUtils.dp2Px(90.0F), DensityUtils.dp2Px(90.0F));
    }
}
