/*
 * Song entry used both as server data and as a list row. The lists set its local state: path after
 * a download or from MusicDB, choose for highlighting, and type for group headings.
 */
package com.garradex.module.video.bean;

import com.garradex.module.video.db.bean.MusicDB;

/**
 * 歌曲：服务器返回的字段，加上本地路径、选中状态和分组标记
 */
public class Music {
    private int id;
    private String name;
    private String singer;
    private String duration;
    private String cover;
    //本地文件路径，下载前为空
    private String path = "";
    //列表中是否选中
    private boolean choose;
    //1 推荐、2 最新、3 搜索结果 分组的第一首，其余为 0
    private int type;

    public Music() {
    }

    /**
     * 只有名字的条目（"更多"入口）
     */
    public Music(String name) {
        // Every other field keeps its default: id 0, type 0, choose false, path "".
        this.name = name;
    }

    /**
     * 复制已下载保存的歌曲
     */
    public void insert(MusicDB db) {
        this.id = db.getSongId();
        this.name = db.getName();
        this.singer = db.getSinger();
        this.duration = db.getDuration();
        this.cover = db.getCover();
        this.path = db.getPath();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
