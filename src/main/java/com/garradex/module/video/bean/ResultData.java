/*
 * Carries ptdata and the video between screens as a Parcelable, and to the host as JSON built from
 * the getters. The Parcel constructor reads in the same order writeToParcel writes: the ptdata map
 * first, then the Video.
 */
package com.garradex.module.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONType;

import java.util.HashMap;

/**
 * 返回给宿主的结果：{"ptdata":{...},"video":{...}}
 */
//stability 是 Parcelable 的默认 getter，不输出到 JSON
@JSONType(ignores = {"stability"})
public class ResultData implements Parcelable {
    private HashMap<String, Object> ptdata;
    private Video video;

    public ResultData() {
    }

    @SuppressWarnings("unchecked")
    protected ResultData(Parcel in) {
        // The map comes back as a plain HashMap. Its values must be types that Parcel.writeMap can
        // write, such as strings, numbers, lists and nested maps.
        ptdata = in.readHashMap(getClass().getClassLoader());
        video = in.readParcelable(Video.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(ptdata);
        dest.writeParcelable(video, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Android finds this Parcelable's factory through a public static field named CREATOR.
    public static final Creator<ResultData> CREATOR = new Creator<ResultData>() {
        @Override
        public ResultData createFromParcel(Parcel in) {
            return new ResultData(in);
        }

        @Override
        public ResultData[] newArray(int size) {
            return new ResultData[size];
        }
    };

    public HashMap<String, Object> getPtdata() {
        return ptdata;
    }

    public void setPtdata(HashMap<String, Object> ptdata) {
        this.ptdata = ptdata;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
