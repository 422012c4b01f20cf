/*
 * Turns the host's color string into an ARGB int, keeping the default when the string is empty or
 * cannot be parsed.
 */
package com.garradex.module.video.theme;

import android.graphics.Color;
import android.text.TextUtils;

import com.garradex.module.video.utils.LogUtil;

/**
 * 主题色：宿主传入的颜色字符串，如 "#FE2C55"、"red"
 */
public class Theme {
    private static final int DEFAULT_COLOR = 0xFFFE2C55;

    private int themeColor = DEFAULT_COLOR;

    public Theme(String theme) {
        if (!TextUtils.isEmpty(theme)) {
            try {
                themeColor = Color.parseColor(theme);
            } catch (IllegalArgumentException e) {
                LogUtil.e("主题色无法解析:" + theme);
            }
        }
    }

    public int getThemeColor() {
        return themeColor;
    }

    /**
     * 半透明的主题色
     */
    public int getBorderColor() {
        // Keeps the RGB bits and sets alpha to 0x80 (128 of 255), so the default 0xFFFE2C55
        // becomes 0x80FE2C55.
        return (themeColor & 0x00FFFFFF) | 0x80000000;
    }
}
