/*
 * Pairs each filter choice with the Camera.Parameters color-effect string sent to the camera.
 * Declaration order is the order SlideGpuFilterGroup offers the effects when swiping, after NONE.
 */
package com.garradex.module.video.gpufilter.helper;

import android.hardware.Camera;

/**
 * 滤镜类型：相机自带的颜色效果
 */
public enum MagicFilterType {
    NONE(Camera.Parameters.EFFECT_NONE),
    MONO(Camera.Parameters.EFFECT_MONO),
    NEGATIVE(Camera.Parameters.EFFECT_NEGATIVE),
    SOLARIZE(Camera.Parameters.EFFECT_SOLARIZE),
    SEPIA(Camera.Parameters.EFFECT_SEPIA),
    POSTERIZE(Camera.Parameters.EFFECT_POSTERIZE),
    WHITEBOARD(Camera.Parameters.EFFECT_WHITEBOARD),
    BLACKBOARD(Camera.Parameters.EFFECT_BLACKBOARD),
    AQUA(Camera.Parameters.EFFECT_AQUA);

    private final String effect;

    MagicFilterType(String effect) {
        this.effect = effect;
    }

    public String getEffect() {
        return effect;
    }
}
