/*
 * Recording settings are kept as mutable statics, so every screen in the process sees the last
 * value written. Each field keeps its default, or the previous call's value, until something
 * overwrites it.
 */
package com.garradex.module.video;

import com.garradex.module.video.bean.Chartlet;
import com.garradex.module.video.theme.Theme;

import java.util.HashMap;

/**
 * 录制设置：Main.startRecored 填写，各页面读取
 */
public class Constants {
    //最长录制时长（秒）
    public static int maxDuration = 15;
    //最短录制时长（秒）
    public static int minDuration = 3;
    //分辨率：480p、720p、1080p
    public static String resolution = "720p";
    //相机上方的提示文字
    public static String setTip = "";
    //启动时的摄像头：back 或 front
    public static String camera = "back";
    //视频码率（bit/s）
    public static int bitRate = 2000000;
    //水印图片路径
    public static String chartletPath;
    //水印位置（输出画面宽高的比例），默认左上角
    public static Chartlet chartletLoc = new Chartlet();
    //主题色
    public static Theme theme = new Theme(null);
    //原样返回给调用方的数据
    public static HashMap<String, Object> ptdata = new HashMap<>();
    //屏幕宽高（像素），BaseActivity.onCreate 设置
    public static int screenWidth;
    /**
     * Both sizes stay 0 until the first BaseActivity has been created.
     */
    public static int screenHeight;
}
