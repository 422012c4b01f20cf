package com.garradex.module.video.utils.http;

/**
 * 歌曲服务器：Main 设置
 */
public class API {
    //服务器地址
    public static String server;
    public static String TOKEN;
}
