/*
 * Holds the song list under a data field, which stays null until it is set.
 */
package com.garradex.module.video.bean;

import java.util.List;

/**
 * 歌曲服务器的列表应答
 */
public class MusicListBean {
    private List<Music> data;

    public List<Music> getData() {
        return data;
    }

    public void setData(List<Music> data) {
        this.data = data;
    }
}
