/*
 * Cycles through the camera's built-in color effects when the user swipes horizontally over the
 * preview. setCamera rebuilds the list from what the open camera supports. onTouchEvent moves the
 * index, pushes the chosen effect to the camera and then tells the listener. index always points
 * into filters, and filters always starts with NONE.
 */
package com.garradex.module.video.gpufilter;

import android.hardware.Camera;
import android.view.MotionEvent;

import com.garradex.module.video.gpufilter.helper.MagicFilterType;
import com.garradex.module.video.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右滑动切换滤镜：滤镜为相机支持的颜色效果，NONE 在最前
 */
public class SlideGpuFilterGroup {
    private final List<MagicFilterType> filters = new ArrayList<>();
    private int index = 0;
    private Camera camera;
    private float downX;
    private OnFilterChangeListener listener;

    public SlideGpuFilterGroup() {
        filters.add(MagicFilterType.NONE);
    }

    /**
     * 相机打开后调用：按相机支持的效果重建滤镜序列，仍支持的当前滤镜继续生效
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        // Read before the list is cleared, so the chosen effect can survive a camera switch.
        MagicFilterType current = filters.get(index);
        List<String> effects = camera.getParameters().getSupportedColorEffects();
        filters.clear();
        filters.add(MagicFilterType.NONE);
        for (MagicFilterType type : MagicFilterType.values()) {
            // A camera that reports no supported effects (null) leaves only NONE in the list.
            if (type != MagicFilterType.NONE && effects != null && effects.contains(type.getEffect())) {
                filters.add(type);
            }
        }
        // indexOf gives -1 when the old filter is gone, and max turns that into 0. Example: with
        // [NONE, MONO, SEPIA] and SEPIA chosen, a camera supporting only MONO gives [NONE, MONO]
        // and index 0.
        index = Math.max(filters.indexOf(current), 0);
        // NONE at index 0 is not sent to the camera here.
        if (index > 0) {
            applyEffect();
        }
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 横向滑动不少于 width 的五分之一：左滑下一个，右滑上一个，首尾相接
     */
    public void onTouchEvent(MotionEvent event, int width) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // Threshold example: a width of 1080 needs a swipe of at least 216 pixels. A dx of 0
            // is rejected on its own so that a tap never switches filters when width is 0.
            if (dx == 0 || Math.abs(dx) < width / 5f) {
                return;
            }
            int size = filters.size();
            // Adding size before the modulo keeps the result non-negative: with 3 filters, a right
            // swipe at index 0 gives (0 - 1 + 3) % 3 = 2.
            index = dx < 0 ? (index + 1) % size : (index - 1 + size) % size;
            applyEffect();
            if (listener != null) {
                listener.onFilterChange(filters.get(index));
            }
        }
    }

    private void applyEffect() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setColorEffect(filters.get(index).getEffect());
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            LogUtil.e("setColorEffect:" + e.getMessage());
        }
    }

    public interface OnFilterChangeListener {
        void onFilterChange(MagicFilterType type);
    }
}
