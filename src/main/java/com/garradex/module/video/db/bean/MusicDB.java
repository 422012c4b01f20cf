/*
 * Plain row object for the MUSIC_DB table. MusicDBDao fills it from a cursor and binds it back
 * field by field when saving, with fields matching the table's columns in declaration order.
 */
package com.garradex.module.video.db.bean;

/**
 * 已下载的歌曲（表 MUSIC_DB）
 */
public class MusicDB {
    /**
     * Row key. Null means the row has not been inserted yet; the database then assigns the key on
     * insert and MusicDBDao writes it back into this field.
     */
    private Long id;
    //服务器上的歌曲 id
    private int songId;
    private String name;
    private String singer;
    /**
     * Stored as text exactly as given and never parsed into a number.
     */
    private String duration;
    private String cover;
    //本地文件路径
    private String path;

    public MusicDB() {
    }

    public MusicDB(Long id, int songId, String name, String singer, String duration, String cover, String path) {
        this.id = id;
        this.songId = songId;
        this.name = name;
        this.singer = singer;
        this.duration = duration;
        this.cover = cover;
        this.path = path;
    }

    /**
     * For new rows: the id stays null so that the database assigns it on insert.
     */
    public MusicDB(int songId, String name, String singer, String duration, String cover, String path) {
        this(null, songId, name, singer, duration, cover, path);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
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
}
