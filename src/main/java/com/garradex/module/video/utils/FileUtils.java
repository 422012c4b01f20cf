/*
 * Builds the app's folders under the external storage root and hands out file paths inside them.
 * All paths are fixed when the class loads. The cache folder is created at that point, while the
 * record and music folders are created on each request.
 */
package com.garradex.module.video.utils;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

/**
 * 外部存储上的文件夹：录制分段、生成的视频和封面、下载的歌曲
 */
public class FileUtils {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GarradexVideo";
    //录制的分段
    private static final String RECORD = ROOT + File.separator + "record";
    //下载的歌曲
    private static final String MUSIC = ROOT + File.separator + "music";
    //合成、变速、剪辑、导出的视频和封面
    public static String videoCache = ROOT + File.separator + "cache";

    static {
        new File(videoCache).mkdirs();
    }

    /**
     * 新的录制分段文件
     */
    public static File newRecordFile() {
        File dir = new File(RECORD);
        dir.mkdirs();
        return new File(dir, UUID.randomUUID() + ".mp4");
    }

    /**
     * 清空录制分段文件夹
     */
    public static void deleteRecordFile() {
        // listFiles returns null when the folder does not exist yet, in which case there is
        // nothing to delete.
        File[] files = new File(RECORD).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * 歌曲下载到的文件
     */
    public static File newMp3File(int songId) {
        File dir = new File(MUSIC);
        dir.mkdirs();
        // The file is named by songId alone, so downloading the same song again targets the same
        // file.
        return new File(dir, songId + ".mp3");
    }
}
