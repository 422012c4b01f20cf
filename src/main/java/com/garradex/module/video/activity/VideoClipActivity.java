/*
 * Lets the user keep one part of a video, at most Constants.maxDuration seconds long, and passes
 * it on. call() starts this screen for result with the path in the extras. initData reads the
 * duration, sets up two SeekBars in milliseconds that bound the kept part, and loops playback.
 * Next either hands the untouched file to VideoEditActivity or first trims it with RxFFmpeg into
 * the cache. A result coming back from the edit screen is passed on to whoever started this
 * screen.
 */
package com.garradex.module.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.garradex.module.video.Constants;
import com.garradex.module.video.Main;
import com.garradex.module.video.R;
import com.garradex.module.video.activity.base.BaseActivity;
import com.garradex.module.video.utils.FileUtils;
import com.garradex.module.video.utils.LogUtil;
import com.garradex.module.video.utils.VideoTrimmerUtil;
import com.garradex.module.video.widget.dialog.LoadingDialog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * 视频裁剪：选出要保留的一段（最长 Constants.maxDuration 秒），再进入视频编辑
 */
public class VideoClipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The same key is written by call() and read in initData.
     */
    private static final String VIDEO_PATH_KEY = "video-file-path";
    private VideoView vv_content;
    private SeekBar sb_start;
    private SeekBar sb_end;
    private TextView tv_duration;
    /**
     * Stays empty when the intent carries no extras.
     */
    private String videoPath = "";
    //视频长度（毫秒）
    private int videoLength = 0;

    /**
     * An empty or null path starts nothing.
     */
    public static void call(Activity activity, String videoPath) {
        // Nothing is started, and no result comes back, for an empty path.
        if (!TextUtils.isEmpty(videoPath)) {
            Bundle bundle = new Bundle();
            bundle.putString(VIDEO_PATH_KEY, videoPath);
            Intent intent = new Intent(activity, VideoClipActivity.class);
            intent.putExtras(bundle);
            // The caller matches this request code with the result code passed on from the edit
            // screen.
            activity.startActivityForResult(intent, Main.REQUEST_CODE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_video_clip;
    }

    @Override
    protected void initView() {
        vv_content = findViewById(R.id.vv_content);
        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);
        tv_duration = findViewById(R.id.tv_duration);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        //设置主题
        GradientDrawable gradientDrawable = (GradientDrawable) tv_next.getBackground();
        // The cast assumes tv_next's layout background is a shape drawable; setColor tints it in
        // the theme color.
        gradientDrawable.setColor(Constants.theme.getThemeColor());
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoPath = extras.getString(VIDEO_PATH_KEY);
        }
        LogUtil.d("视频地址:" + videoPath);
        // The duration metadata comes back as a string of milliseconds. If reading fails,
        // videoLength stays 0 and both bars get a max of 0.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            videoLength = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mmr.release();
        } catch (Exception e) {
            LogUtil.e("读取视频长度失败:" + e.getMessage());
        }

        // Both bars run over the whole video in ms; the kept part starts as 0..min(length, max).
        int maxMs = Constants.maxDuration * 1000;
        sb_start.setMax(videoLength);
        sb_end.setMax(videoLength);
        sb_start.setProgress(0);
        // With a 40 s video the kept part starts as 0..15000. With an 8 s video it is 0..8000, the
        // whole file.
        sb_end.setProgress(Math.min(videoLength, maxMs));
        showDuration();
        // The listeners keep start < end <= start + max whichever bar moves.
        sb_start.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Start may not reach the last millisecond, so end always has at least 1 ms of
                // room above it.
                if (progress >= videoLength) {
                    seekBar.setProgress(videoLength - 1);
                    return;
                }
                int end = sb_end.getProgress();
                // Example: with end at 5000, moving start to 10000 pushes end to 10001. With start
                // 6000 and end 20000, moving start back to 1000 pulls end to 16000. Setting sb_end
                // fires the end listener, but its checks already hold, so the two bars don't
                // bounce.
                if (end <= progress) {
                    sb_end.setProgress(progress + 1);
                } else if (end > progress + maxMs) {
                    sb_end.setProgress(progress + maxMs);
                }
                // Only the start bar seeks the preview; moving the end bar just updates the length
                // label.
                vv_content.seekTo(progress);
                showDuration();
            }
        });
        sb_end.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // End may not reach 0, so start always has at least 1 ms of room below it.
                if (progress <= 0) {
                    seekBar.setProgress(1);
                    return;
                }
                int start = sb_start.getProgress();
                if (start >= progress) {
                    // The end-side mirror of the start rules: start follows end down, and is
                    // pulled up to end - maxMs when the range would grow too long.
                    sb_start.setProgress(progress - 1);
                } else if (start < progress - maxMs) {
                    sb_start.setProgress(progress - maxMs);
                }
                showDuration();
            }
        });

        //循环播放
        vv_content.setOnPreparedListener(mp -> mp.setLooping(true));
        // The path is set after the prepared listener, so looping is on by the first playback.
        vv_content.setVideoPath(videoPath);
    }

    private void showDuration() {
        // Example: 2500..14000 gives 11.5, shown as "已选 11.5 秒". Locale.CHINA keeps '.' as the
        // decimal point.
        float seconds = (sb_end.getProgress() - sb_start.getProgress()) / 1000f;
        tv_duration.setText(String.format(Locale.CHINA, "已选 %.1f 秒", seconds));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also restarts playback when the user comes back from the edit screen after a trim.
        vv_content.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vv_content.pause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_next) {
            long startMs = sb_start.getProgress();
            long endMs = sb_end.getProgress();
            // The untouched default range equals the full file only when the video is no longer
            // than maxDuration, or when its length could not be read (0..0). A longer video is
            // trimmed even if the user never moves a bar.
            if (startMs == 0 && endMs == videoLength) {
                // The whole video is kept, so it goes on without trimming.
                VideoEditActivity.call(this, videoPath);
            } else {
                trim(startMs, endMs);
            }
        }
    }

    /**
     * 裁剪视频
     */
    private void trim(long startMs, long endMs) {
        // A random name gives each trim its own file, so repeated trims never overwrite each
        // other.
        String outputFile = FileUtils.videoCache + File.separator + UUID.randomUUID() + ".mp4";
        // Builds the argument array that RxFFmpeg runs to cut the start..end range in milliseconds
        // out of videoPath.
        String[] command = VideoTrimmerUtil.trim(videoPath, outputFile, startMs, endMs);
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(this)
                .setMessage(getString(R.string.video_compound))
                .create();
        // The command runs on the io scheduler, and callbacks come back on the main thread, so
        // they may touch the dialog and the views.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Playback stays paused while ffmpeg runs; onResume starts it again.
                        vv_content.pause();
                        loadingDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                        LogUtil.d("onFinish():" + outputFile);
                        // Only a finished run moves on. onCancel and onError just dismiss the
                        // dialog, leaving the user on this screen with playback paused.
                        VideoEditActivity.call(VideoClipActivity.this, outputFile);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        LogUtil.d("onProgress:" + progress + "," + progressTime);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.d("onCancel");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(String message) {
                        LogUtil.e("onError:" + message);
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen's result goes on to the recording screen, which stamps the type.
        if (requestCode == Main.REQUEST_CODE && resultCode == Main.RESULT_CODE) {
            setResult(Main.RESULT_CODE, data);
            finish();
        }
    }

    /**
     * Gives empty touch callbacks, so the anonymous listeners above override only
     * onProgressChanged.
     */
    private abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
