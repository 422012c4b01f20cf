/*
 * Builds ffmpeg argument arrays for merging, speed change, trimming, adding music and
 * watermarking; the methods only build the array and run nothing. Each public method adds its
 * inputs and filter. encode then appends the filter graph and maps its [v] and [a] outputs, and
 * reencode appends the codec settings with the output path last.
 */
package com.garradex.module.video.utils;

import com.garradex.module.video.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * ffmpeg 命令：合并、变速、裁剪、配乐、水印；都覆盖输出文件并按 Constants.bitRate 重新编码
 */
public class VideoTrimmerUtil {

    /**
     * 按顺序把各段的画面和声音接成一个 mp4（concat 滤镜）
     */
    public static String[] concat(List<String> paths, String out) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < paths.size(); i++) {
            cmd.add("-i");
            cmd.add(paths.get(i));
            // Input i contributes [i:v][i:a], so two paths give
            // "[0:v][0:a][1:v][1:a]concat=n=2:v=1:a=1[v][a]". Every input needs an audio stream
            // for this graph to resolve.
            filter.append('[').append(i).append(":v][").append(i).append(":a]");
        }
        filter.append("concat=n=").append(paths.size()).append(":v=1:a=1[v][a]");
        return encode(cmd, filter.toString(), out);
    }

    /**
     * speed 倍速播放（0.3 为慢动作，2 为两倍速），声音的节奏随之改变
     */
    public static String[] modifyVideoSpeed(String in, String out, float speed) {
        // atempo takes 0.5 to 100, so slower tempos are a chain: 0.3 = 0.5 * 0.6.
        StringBuilder atempo = new StringBuilder();
        float rest = speed;
        // speed must be above 0, because at 0 rest never reaches 0.5. Example for 0.2: rest goes
        // 0.2 to 0.4 to 0.8, giving atempo=0.5,atempo=0.5,atempo=0.8.
        while (rest < 0.5f) {
            atempo.append("atempo=0.5,");
            rest /= 0.5f;
        }
        atempo.append("atempo=").append(rest);
        // Dividing timestamps by speed shrinks or stretches the picture to match the audio tempo;
        // at speed 2, each frame appears at half its old time.
        String filter = "[0:v]setpts=PTS/" + speed + "[v];[0:a]" + atempo + "[a]";
        return encode(new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", in)), filter, out);
    }

    /**
     * 截取 startMs 到 endMs 的部分
     */
    public static String[] trim(String in, String out, long startMs, long endMs) {
        // -ss placed before -i seeks in the input, and -t is a duration, not an end time. Example:
        // 1500 to 4000 ms gives -ss 1.500 -t 2.500.
        return reencode(new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-ss", seconds(startMs), "-i", in, "-t", seconds(endMs - startMs))), out);
    }

    /**
     * 原声音量 videoVolume，配乐（music 不为 null 时）音量 musicVolume、长度随视频；画面顺时针转 rotation 度
     */
    public static String[] addMusic(String video, String music, String out, float videoVolume, float musicVolume, int rotation) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", video));
        // 90 and 270 turn the picture a quarter turn clockwise and counterclockwise, and 180 flips
        // it both ways. Any other value uses the pass-through filter "null".
        String transpose = rotation == 90 ? "transpose=1" : rotation == 180 ? "hflip,vflip" : rotation == 270 ? "transpose=2" : "null";
        String filter = "[0:v]" + transpose + "[v];[0:a]volume=" + videoVolume;
        if (music == null) {
            filter += "[a]";
        } else {
            cmd.add("-i");
            cmd.add(music);
            // duration=first ends the mix with the video's own audio, and normalize=0 keeps the
            // two volumes as set instead of scaling them down.
            filter += "[a0];[1:a]volume=" + musicVolume + "[a1];[a0][a1]amix=inputs=2:duration=first:normalize=0[a]";
        }
        return encode(cmd, filter, out);
    }

    /**
     * 叠加 Constants.chartletPath 的图片，左上角在 Constants.chartletLoc（输出画面宽高的比例）；
     * 输出画面为 vWidth x vHeight，90、270 度时宽高互换
     */
    public static String[] addWaterMark(String in, String out, int vWidth, int vHeight, int rotation) {
        boolean swap = rotation == 90 || rotation == 270;
        // Example: a 1280x720 video at rotation 90 comes out 720 wide, so a chartletLoc.x of 0.1
        // gives x = 72.
        int x = (int) (Constants.chartletLoc.x * (swap ? vHeight : vWidth));
        int y = (int) (Constants.chartletLoc.y * (swap ? vWidth : vHeight));
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", in, "-i", Constants.chartletPath,
                "-filter_complex", "[0:v][1:v]overlay=" + x + ":" + y + "[v]", "-map", "[v]", "-map", "0:a?"));
        return reencode(cmd, out);
    }

    private static String[] encode(List<String> cmd, String filter, String out) {
        cmd.addAll(Arrays.asList("-filter_complex", filter, "-map", "[v]", "-map", "[a]"));
        return reencode(cmd, out);
    }

    private static String[] reencode(List<String> cmd, String out) {
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-b:v", String.valueOf(Constants.bitRate), "-pix_fmt", "yuv420p", "-c:a", "aac", out));
        return cmd.toArray(new String[0]);
    }

    private static String seconds(long ms) {
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }
}
