/*
 * Describes the produced video file. It is sent between screens as a Parcelable and to the host as
 * JSON built from the getters. Width, height and duration are strings, while length and type are
 * numbers.
 */
package com.garradex.module.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * 生成的视频
 */
//stability 是 Parcelable 的默认 getter，不输出到 JSON
@JSONType(ignores = {"stability"})
public class Video implements Parcelable {
    private String videoPath;
    private String width;
    private String height;
    //时长（毫秒）
    private String duration;
    //封面图片路径
    private String cover;
    //文件大小（字节）
    private long length;
    //1 录制，2 相册选择
    private int type;

    public Video() {
    }

    // Fields are read in exactly the order writeToParcel writes them. A new field must be added at
    // the same position in both methods, or every later field is read wrongly.
    protected Video(Parcel in) {
        videoPath = in.readString();
        width = in.readString();
        height = in.readString();
        duration = in.readString();
        cover = in.readString();
        length = in.readLong();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: videoPath, width, height, duration, cover, length, type.
        dest.writeString(videoPath);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(duration);
        dest.writeString(cover);
        dest.writeLong(length);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Android finds this factory through the field name CREATOR when reading a Video, including
    // the one nested inside ResultData.
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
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

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
