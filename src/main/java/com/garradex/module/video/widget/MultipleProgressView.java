/*
 * Draws a segmented recording bar in which each share is a fraction of the full width. Finished
 * shares are drawn side by side with a small gap, followed by the live share from setProgress.
 * Adding a share resets the live one, and deleting pops the last share and returns it.
 */
package com.garradex.module.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garradex.module.video.Constants;
import com.garradex.module.video.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段录制进度条：份额都是占整条的比例（0-1）
 */
public class MultipleProgressView extends View {
    private final List<Float> segments = new ArrayList<>();//已完成的分段
    /**
     * setProgress does not invalidate, so a new value shows only when the view is next redrawn.
     */
    private volatile float progress = 0;//正在录制的分段
    private final Paint mPaint = new Paint();
    private final int gap = DensityUtils.dp2Px(2.0F);

    public MultipleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Constants.theme.getThemeColor());
    }

    /**
     * 正在录制的分段的份额
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * 保存一个完成的分段，当前分段归零
     */
    public void addProgressSegment(float share) {
        segments.add(share);
        progress = 0;
        invalidate();
    }

    /**
     * 删除最后一个分段，返回它的份额（没有分段时为 0）
     */
    public float deleteProgressSegment() {
        float share = segments.isEmpty() ? 0 : segments.remove(segments.size() - 1);
        invalidate();
        return share;
    }

    /**
     * 加上填满整条的最后一段
     */
    public void addFinish() {
        float sum = 0;
        for (float s : segments) {
            sum += s;
        }
        // Fills the rest of the bar, clamped at 0. With only 0.25 stored it appends 0.75, and if
        // the shares already add up to more than 1 it appends 0.
        addProgressSegment(Math.max(0, 1 - sum));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float x = 0;
        for (float s : segments) {
            float end = x + s * width;
            // Each block stops gap pixels short of its end so a divider shows. Math.max keeps a
            // share narrower than the gap from getting a negative width.
            canvas.drawRect(x, 0, Math.max(x, end - gap), getHeight(), mPaint);
            x = end;
        }
        canvas.drawRect(x, 0, x + progress * width, getHeight(), mPaint);
    }
}
