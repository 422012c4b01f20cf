/*
 * Shows a focus marker centred on a screen point while focus runs, then swaps in a success or
 * failure image and hides itself one second later through a posted runnable; each new call first
 * cancels any pending hide.
 */
package com.garradex.module.video.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garradex.module.video.R;

/**
 * 对焦框：startFocus 时显示在触点，对焦成功/失败后约一秒隐藏
 */
public class FocusImageView extends ImageView {
    private static final long HIDE_DELAY = 1000;
    private final Runnable hide = () -> setVisibility(View.GONE);

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /**
     * 以屏幕坐标 point 为中心显示对焦框
     */
    public void startFocus(Point point) {
        // Cancelling the pending hide stops the timer from an earlier focus from hiding this new
        // marker part-way through.
        removeCallbacks(hide);
        int[] parent = new int[2];
        ((View) getParent()).getLocationOnScreen(parent);
        // Subtracting the parent's screen origin turns the point into parent coordinates, and
        // subtracting half the width centres the marker: touch x 500, parent at 100 and width 80
        // give x 360. This needs a width set in pixels.
        setX(point.x - parent[0] - getLayoutParams().width / 2f);
        setY(point.y - parent[1] - getLayoutParams().height / 2f);
        setImageResource(R.drawable.focus_focusing);
        setVisibility(View.VISIBLE);
    }

    public void onFocusSuccess() {
        setImageResource(R.drawable.focus_success);
        hideLater();
    }

    public void onFocusFailed() {
        setImageResource(R.drawable.focus_failed);
        hideLater();
    }

    private void hideLater() {
        removeCallbacks(hide);
        postDelayed(hide, HIDE_DELAY);
    }
}
