/*
 * Previews a recorded video on a TextureView, lets the user pick background music, set the
 * original and music volumes and rotate the picture, then mixes the result with FFmpeg and hands
 * it back to the caller. The video path arrives through call and is read in initData, which
 * depends on views bound in initView and therefore must run after it. Once the texture's surface
 * exists, the video player starts; a music player is created the first time a song is chosen. The
 * selection state (mMusicList, lastPosition, mMusicPath) and the layout state (vWidth, vHeight,
 * rotation) are shared by the preview and the export commands. Pressing next runs addMusic, then
 * addWaterMark if a sticker image exists, and finish(String) returns a ResultData holding the new
 * file's metadata.
 */
package com.garradex.module.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.garradex.module.video.Constants;
import com.garradex.module.video.Main;
import com.garradex.module.video.R;
import com.garradex.module.video.activity.base.BaseActivity;
import com.garradex.module.video.adapter.MusicAdapter;
import com.garradex.module.video.bean.Music;
import com.garradex.module.video.bean.MusicListBean;
import com.garradex.module.video.bean.ResultData;
import com.garradex.module.video.bean.Video;
import com.garradex.module.video.db.DBHelper;
import com.garradex.module.video.db.bean.MusicDB;
import com.garradex.module.video.utils.BitmapUtils;
import com.garradex.module.video.utils.DensityUtils;
import com.garradex.module.video.utils.FileUtils;
import com.garradex.module.video.utils.LogUtil;
import com.garradex.module.video.utils.ToastUtil;
import com.garradex.module.video.utils.VideoTrimmerUtil;
import com.garradex.module.video.utils.http.API;
import com.garradex.module.video.utils.http.HttpURLConnectionUtils;
import com.garradex.module.video.widget.dialog.LoadingDialog;
import com.garradex.module.video.widget.dialog.MusicBottomDialog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 视频编辑
 */
public class VideoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which call stores the video path and initData reads it back.
     */
    private static final String VIDEO_PATH_KEY = "video-file-path";
    private TextView tv_edit_music;
    private TextView tv_edit_rotation;//旋转
    /**
     * Parsed from the plain file path, so getPath() gives that path back; addMusic uses it as the
     * FFmpeg input.
     */
    private Uri mSourceUri;//视频源
    /**
     * Content URI that FileProvider builds for the chosen song; it only feeds mMusicPlay.
     */
    private Uri mMusicUri;//音频源
    /**
     * File path of the chosen song, or null when none is chosen. refreshMusic compares against it
     * to restore the highlight, and addMusic passes it to the mix command.
     */
    private String mMusicPath;
    private MediaPlayer mMusicPlay = null;
    private MusicAdapter mMusicAdapter = null;
    /**
     * Index 0 always holds the "more" placeholder that opens the music dialog. It is followed by
     * songs saved in the database and, only when the database is empty, by server recommendations.
     */
    private List<Music> mMusicList = null;
    private int mMusicId = -1;
    private MusicBottomDialog mChooseMusicDialog = null;
    private String path = "";
    /**
     * List index of the chosen song, or -1 for none; chooseMusic compares against it so that a
     * second tap deselects.
     */
    private int lastPosition = -1;
    private RadioGroup rg_menu;
    private RadioButton rb_music;
    private RadioButton rb_volume;
    private ImageView iv_play;
    private RelativeLayout rl_content;
    private SeekBar sb_original;
    private SeekBar sb_music;
    private RecyclerView rv_music;
    private LinearLayout ll_volume;
    private RelativeLayout rl_menu;
    private LinearLayout ll_music;

    /**
     * Null or empty paths are ignored, so the editor is never opened without a source.
     */
    public static void call(Activity activity, String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            Bundle bundle = new Bundle();
            bundle.putString(VIDEO_PATH_KEY, videoPath);
            Intent intent = new Intent(activity, VideoEditActivity.class);
            intent.putExtras(bundle);
            // The request code is matched against the result code set in finish(String).
            activity.startActivityForResult(intent, Main.REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        // Rebuilds the song list from the database on every return to the screen; before initMusic
        // has run, refreshMusic returns early because the list is still null.
        super.onResume();
        refreshMusic();
    }

    @Override
    protected void initView() {
        tv_edit_music = findViewById(R.id.tv_edit_music);
        tv_edit_rotation = findViewById(R.id.tv_edit_rotation);
        rg_menu = findViewById(R.id.rg_menu);
        rb_music = findViewById(R.id.rb_music);
        rb_volume = findViewById(R.id.rb_volume);
        iv_play = findViewById(R.id.iv_play);
        rl_content = findViewById(R.id.rl_content);
        sb_original = findViewById(R.id.sb_original);
        sb_music = findViewById(R.id.sb_music);
        rv_music = findViewById(R.id.rv_music);
        ll_volume = findViewById(R.id.ll_volume);
        rl_menu = findViewById(R.id.rl_menu);
        ll_music = findViewById(R.id.ll_music);
        ttv_content = findViewById(R.id.ttv_content);

        tv_edit_music.setOnClickListener(this);
        tv_edit_rotation.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        //设置主题
        setTheme();

        // Both sliders work in percent. getVolume maps progress 0–100 to 0.0–1.0 on both channels,
        // e.g. 50 gives 0.5.
        sb_original.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.setVolume(getVolume(progress), getVolume(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mMusicPlay != null) {
                    mMusicPlay.setVolume(getVolume(progress), getVolume(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The music tab starts checked, so its label takes the theme color first.
        rb_music.setTextColor(Constants.theme.getThemeColor());
        rb_volume.setTextColor(Color.WHITE);
        rg_menu.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_music) {
                rv_music.setVisibility(View.VISIBLE);
                ll_volume.setVisibility(View.GONE);
                rb_music.setTextColor(Constants.theme.getThemeColor());
                rb_volume.setTextColor(Color.WHITE);
            } else if (checkedId == R.id.rb_volume) {
                rv_music.setVisibility(View.GONE);
                ll_volume.setVisibility(View.VISIBLE);
                rb_music.setTextColor(Color.WHITE);
                rb_volume.setTextColor(Constants.theme.getThemeColor());
            }
        });

        //添加音乐入口是否显示
        tv_edit_music.setVisibility(TextUtils.isEmpty(API.server) ? View.GONE : View.VISIBLE);

        // Creates mMusicList; until this runs, refreshMusic does nothing.
        initMusic();

        View v_top = findViewById(R.id.v_top);
        // Sizes the top spacer to the status bar height so the layout starts below it.
        v_top.getLayoutParams().height = ImmersionBar.getStatusBarHeight(this);
    }

    private void setTheme() {
        // Expects each seek bar's progress drawable to be a LayerDrawable with the progress layer
        // at index 1, and tv_next's background to be a GradientDrawable; any other type throws
        // ClassCastException. SRC mode replaces the layer's color with the theme color.
        LayerDrawable original_drawable = (LayerDrawable) sb_original.getProgressDrawable();
        Drawable progressDrawable = original_drawable.getDrawable(1);
        progressDrawable.setColorFilter(Constants.theme.getThemeColor(), PorterDuff.Mode.SRC);
        sb_original.invalidate();

        LayerDrawable music_drawable = (LayerDrawable) sb_music.getProgressDrawable();
        progressDrawable = music_drawable.getDrawable(1);
        progressDrawable.setColorFilter(Constants.theme.getThemeColor(), PorterDuff.Mode.SRC);
        sb_music.invalidate();
        TextView tv_next = findViewById(R.id.tv_next);
        GradientDrawable gradientDrawable = (GradientDrawable) tv_next.getBackground();
        gradientDrawable.setColor(Constants.theme.getThemeColor());
    }

    private void initTextureView() {
        // Reads the source's pixel size from its metadata; parseInt throws if a key is missing.
        // The view then takes the device width and a proportional height, e.g. a 1920x1080 video
        // on a 1080 px screen gives 1080*1080/1920 = 607 with integer division.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(this.path);
        String sizeStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        vWidth = Integer.parseInt(sizeStr);
        sizeStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        vHeight = Integer.parseInt(sizeStr);
        try {
            // release is declared to throw IOException, hence the catch.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ViewGroup.LayoutParams layoutParams = ttv_content.getLayoutParams();
        layoutParams.height = vHeight * DensityUtils.getDeviceWidth() / vWidth;
        layoutParams.width = DensityUtils.getDeviceWidth();
        ttv_content.setLayoutParams(layoutParams);
        ttv_content.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                VideoEditActivity.this.surface = new Surface(surface);
                VideoEditActivity.this.play(path);
                onVideoResume();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView free the texture. The wrapping Surface is
                // released and cleared first, and playback is paused so it no longer renders to
                // the dead surface.
                LogUtil.d("onSurfaceTextureDestroyed");
                VideoEditActivity.this.surface.release();
                VideoEditActivity.this.surface = null;
                if (mVideoPlayer != null)
                    onVideoPause();
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Does nothing if a video player already exists. Otherwise it builds one for the file,
     * prepares it synchronously, sets the original volume to half, and installs loop, error and
     * prepared handlers. Exceptions are only printed.
     */
    public void play(String path) {
        LogUtil.d("play:" + mVideoPlayer + "," + mMusicPlay);
        try {
            if (mVideoPlayer == null) {
                LogUtil.d("创建播放器");
                File file = new File(path);
                mVideoPlayer = new MediaPlayer();
                mVideoPlayer.setDataSource(file.getAbsolutePath());
                mVideoPlayer.setSurface(surface);
                mVideoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mVideoPlayer.setOnPreparedListener((mediaPlayer) -> mVideoPlayer.start());
                mVideoPlayer.prepare();
                // Sets the original audio to 0.5 and moves its slider to 50.
                reSetVolume(1);
                // Loops the preview: the video restarts from 0 and the music is rewound so that
                // both stay aligned.
                mVideoPlayer.setOnCompletionListener(mp -> {
                    seekTo(0);
                    mp.start();
                    if (mMusicPlay != null) {
                        mMusicPlay.seekTo(0);
                    }
                });

                // Returning true for MEDIA_ERROR_UNKNOWN marks the error as handled. The other
                // codes return false, which makes MediaPlayer call the completion listener, and
                // that restarts the loop.
                mVideoPlayer.setOnErrorListener((mp, what, extra) -> {
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            LogUtil.d("1");
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            LogUtil.d("2");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            LogUtil.d("3");
                            return true;
                    }
                    return false;
                });
                // MediaPlayer keeps one prepared listener, so this replaces the one set before
                // prepare. It switches to scale-to-fit, sizes the view through videoPrepared and
                // starts playback if it is not already running.
                mVideoPlayer.setOnPreparedListener(mp -> {
                    LogUtil.d("setOnPreparedListener");
                    if (!mp.isPlaying()) {
                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        videoPrepared(mp);
                        mp.start();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the same list object the adapter holds, so notifyDataSetChanged is enough. For
     * example, with two saved songs where the second matches mMusicPath, the list becomes [more,
     * s1, s2] and lastPosition becomes 2. If no song is saved, only "more" remains and
     * recommendations are fetched.
     */
    private void refreshMusic() {
        if (mMusicList == null) {
            return;
        }
        mMusicList.clear();
        mMusicList.add(new Music("more"));
        List<MusicDB> musics = DBHelper.getInstance().getMusicDBDao().loadAll();
        for (MusicDB db : musics) {
            Music music = new Music();
            music.insert(db);
            // The chosen song keeps its highlight and its place as lastPosition.
            if (music.getPath().equals(mMusicPath)) {
                music.setChoose(true);
                lastPosition = mMusicList.size();
            }
            mMusicList.add(music);
        }
        if (mMusicList.size() == 1) {
            getRecommendSongsList();
        }
        if (mMusicAdapter != null) {
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取推荐音乐列表
     */
    private void getRecommendSongsList() {
        // Posts the token, parses the reply with fastjson and appends the recommended songs after
        // "more". These songs have no local path, so tapping one downloads it first.
        String url = API.server + "/Video/Song/recommendSongs";
        String params = "_token=" + API.TOKEN;
        HttpURLConnectionUtils.postRequest(url, params, new HttpURLConnectionUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String stringResult) {
                MusicListBean bean = JSON.parseObject(stringResult, MusicListBean.class);
                if (bean.getData() != null) {
                    mMusicList.addAll(bean.getData());
                    mMusicAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String stringResult) {
                ToastUtil.showShort(stringResult);
                LogUtil.d("接收数据:" + stringResult);
            }
        });
    }

    /**
     * Builds a horizontal list. A tap on position 0 opens the picker dialog, a song without a
     * local path is downloaded, and any other song is chosen directly.
     */
    private void initMusic() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_music.setLayoutManager(layoutManager);
        mMusicList = new ArrayList<>();
        mMusicList.add(new Music("more"));
        mMusicAdapter = new MusicAdapter(this, mMusicList);
        mMusicAdapter.setOnItemClickListener((view, position) -> {
            if (position == 0) {
                showChooseMusicDialog();
                return;
            }
            if (TextUtils.isEmpty(mMusicList.get(position).getPath())) {
                download(position);
            } else {
                //点击显示选择
                chooseMusic(position);
            }
        });
        rv_music.setAdapter(mMusicAdapter);
    }

    /**
     * Clears every highlight, then marks one position; -1 leaves all of them cleared.
     */
    private void setChooseBg(int position) {
        for (Music m : mMusicList) {
            m.setChoose(false);
        }
        if (position > -1) {
            mMusicList.get(position).setChoose(true);
        }
        mMusicAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads the song to FileUtils.newMp3File(id). On success the returned string is taken as
     * the local path, the song is saved to the database, and then it is chosen. The insert's row
     * id is only logged, so selection goes ahead even if the insert failed.
     */
    private void download(int position) {
        Music music = mMusicList.get(position);
        //下载
        LoadingDialog loadingDialog = new LoadingDialog.Builder(this)
                .setMessage(getString(R.string.common_downloading))
                .create();
        String url = API.server + "/Video/Song/downloadSong";
        String params = "_token=" + API.TOKEN;
        params += "&songId=" + music.getId();
        loadingDialog.show();
        HttpURLConnectionUtils.downloadFile(url, params, FileUtils.newMp3File(music.getId()).getAbsolutePath(), new HttpURLConnectionUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String stringResult) {
                ToastUtil.showShort(R.string.download_success);
                LogUtil.d("filePath:" + stringResult);
                loadingDialog.dismiss();
                music.setPath(stringResult);
                MusicDB db = new MusicDB(music.getId(),
                        music.getName(),
                        music.getSinger(),
                        music.getDuration(),
                        music.getCover(),
                        music.getPath());
                //插入数据库
                long id = DBHelper.getInstance().getMusicDBDao().insert(db);
                if (id > -1) {
                    LogUtil.d("音乐数据添加成功");
                } else {
                    LogUtil.d("音乐数据添加失败");
                }
                //选中音乐
                chooseMusic(position);
            }

            @Override
            public void onError(String stringResult) {
                loadingDialog.dismiss();
                ToastUtil.showShort(stringResult);
            }
        });
    }

    /**
     * The dialog is built once and reused on later opens.
     */
    private void showChooseMusicDialog() {
        if (mChooseMusicDialog == null) {
            mChooseMusicDialog = new MusicBottomDialog(this);
            mChooseMusicDialog.setCallback(new MusicBottomDialog.Callback() {
                @Override
                public void chooseMusic(String chooseMusicPath) {
                    mChooseMusicDialog.dismiss();
                    VideoEditActivity.this.refreshMusic();
                    // Maps the picked path to a list position. It searches the database order and
                    // adds 1 for the "more" slot, e.g. database index 2 becomes position 3. A path
                    // that is not found gives -1 + 1 = 0. This relies on refreshMusic having built
                    // the list in the same loadAll order.
                    List<MusicDB> musics = DBHelper.getInstance().getMusicDBDao().loadAll();
                    int chooseMusicId = -1;
                    for (int i = 0; i < musics.size(); i++) {
                        if (chooseMusicPath.equals(musics.get(i).getPath())) {
                            chooseMusicId = i;
                            break;
                        }
                    }
                    VideoEditActivity.this.chooseMusic(chooseMusicId + 1);
                }

                @Override
                public void refreshMusic() {
                    VideoEditActivity.this.refreshMusic();
                }
            });
        }
        mChooseMusicDialog.show();
    }

    /**
     * 添加音乐
     */
    private void addMusic() {
        // Each export writes to a new UUID-named file in the video cache, so runs never overwrite
        // each other.
        String cachePath = FileUtils.videoCache + File.separator + UUID.randomUUID() + ".mp4";
        // Slider percentages become fractions, e.g. original 50 and music 80 give 0.5 and 0.8. The
        // current rotation is passed too, so the output matches the preview.
        String[] command = VideoTrimmerUtil.addMusic(mSourceUri.getPath(),
                mMusicPath,
                cachePath, sb_original.getProgress() * 1.0f / 100, sb_music.getProgress() * 1.0f / 100,
                rotation);

        final long startTime = System.currentTimeMillis();
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(this)
                .setMessage(getString(R.string.video_compound))
                .create();
        // FFmpeg runs on an io thread while the callbacks come back on the main thread, so they
        // can touch dialogs and views. onStart pauses the preview before the work begins.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        onVideoPause();
                        loadingDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                        LogUtil.d("onFinish():" + cachePath);
                        LogUtil.d((System.currentTimeMillis() - startTime) / 1000 + "秒");

                        // The watermark pass runs only when a sticker path is set and the file
                        // exists; otherwise the mixed file is returned at once.
                        if (!TextUtils.isEmpty(Constants.chartletPath) && new File(Constants.chartletPath).exists()) {
                            addWaterMark(cachePath, rotation);
                        } else {
                            finish(cachePath);
                        }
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

                    // Only closes the dialog, so the screen stays open and the user can press next
                    // again.
                    @Override
                    public void onError(String message) {
                        LogUtil.d("onError:" + message);
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Overloads Activity.finish(). It fills a ResultData with Constants.ptdata and a Video holding
     * the path, metadata width, height and duration strings, a cover taken from the frame at 1000
     * microseconds, and the file length. Any metadata failure is logged and the partly filled
     * Video is still returned; the no-argument finish() then closes the screen.
     */
    private void finish(String cachePath) {
        ResultData data = new ResultData();
        data.setPtdata(Constants.ptdata);

        Video video = new Video();
        video.setVideoPath(cachePath);
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(cachePath);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            video.setWidth(width);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            video.setHeight(height);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            video.setDuration(duration);
            Bitmap bitmap = mmr.getFrameAtTime(1000);
            mmr.release();
            String coverPath = BitmapUtils.saveBitmap(bitmap);
            video.setCover(coverPath);
            File file = new File(cachePath);
            if (file.exists()) {
                video.setLength(file.length());
            }
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
            e.printStackTrace();
        }
        data.setVideo(video);
        Intent intent = new Intent();
        intent.putExtra(Main.VIDEO_PATH, data);
        // The caller tells the outcome by the result code together with the request code used in
        // call.
        setResult(Main.RESULT_CODE, intent);
        finish();
    }

    /**
     * Second FFmpeg pass: it overlays the sticker on the mixed file and writes to another
     * UUID-named file. The source size and rotation are passed so the overlay can be placed; only
     * this new file is returned.
     */
    private void addWaterMark(String path, int rotation) {
        String cachePath = FileUtils.videoCache + File.separator + UUID.randomUUID() + ".mp4";
        String[] command = VideoTrimmerUtil.addWaterMark(path, cachePath, vWidth, vHeight, rotation);
        LoadingDialog loadingDialog = new LoadingDialog.Builder(this)
                .setMessage(getString(R.string.video_compound))
                .create();
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    protected void onStart() {
                        loadingDialog.show();
                        super.onStart();
                        onVideoPause();
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                        LogUtil.d("onFinish():" + cachePath);
                        finish(cachePath);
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
                        LogUtil.d("onError:" + message);
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString(VIDEO_PATH_KEY);
        }
        LogUtil.d("视频地址:" + path);
        mSourceUri = Uri.parse(path);
        LogUtil.d("uri地址:" + mSourceUri.toString());
        rl_content.setOnClickListener(this);
        initTextureView();
    }

    /**
     * Index 1 shows the main menu and index 2 the music panel; any other value changes nothing.
     */
    private void showMenu(int index) {
        switch (index) {
            case 1:
                rl_menu.setVisibility(View.VISIBLE);
                ll_music.setVisibility(View.GONE);
                break;
            case 2:
                rl_menu.setVisibility(View.GONE);
                ll_music.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Index 1 targets the video player and the original slider, index 2 the music player and its
     * slider. Both set the volume to half. Setting the progress also fires the slider listener,
     * which applies the same 0.5.
     */
    private void reSetVolume(int index) {
        switch (index) {
            case 1:
                if (mVideoPlayer != null) {
                    mVideoPlayer.setVolume(0.5f, 0.5f);
                    sb_original.setProgress(50);
                }
                break;
            case 2:
                if (mMusicPlay != null) {
                    mMusicPlay.setVolume(0.5f, 0.5f);
                    sb_music.setProgress(50);
                }
                break;
        }
    }

    /**
     * 设置音频
     *
     * @param position
     */
    private void chooseMusic(int position) {
        if (position == lastPosition) {
            lastPosition = -1;
            setChooseBg(-1);
            mMusicPath = null;
            stopMusic();
        } else {
            setChooseBg(position);
            lastPosition = position;
            mMusicPath = mMusicList.get(position).getPath();
            // The authority is the package name plus ".fileProvider"; it must match a provider
            // declared for the app.
            mMusicUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileProvider", new File(mMusicPath));
            if (mMusicPlay == null) {
                // MediaPlayer.create returns an already prepared player or null. The player is
                // built only once; every choice, including the first, then goes through reset,
                // setDataSource and prepare below.
                mMusicPlay = MediaPlayer.create(this, mMusicUri);
                if (mMusicPlay == null) {
                    ToastUtil.showShort("音乐播放器空");
                    return;
                }
                reSetVolume(2);
                mMusicPlay.setOnErrorListener((mp, what, extra) -> {
                    LogUtil.d("播放出错:" + what + "," + extra);
                    return false;
                });
            }
            try {
                // reset returns the player to idle from any state, including after stopMusic, so a
                // new source can be set.
                mMusicPlay.reset();
                mMusicPlay.setDataSource(this, mMusicUri);
                mMusicPlay.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.d("播放出错");
            }
            seekTo(0L);
            playVideo();
        }
    }

    /**
     * Expects mVideoPlayer to exist. It rewinds the video, starts both players and hides the play
     * icon while the video is playing.
     */
    private void playVideo() {
        seekTo(0L);
        mVideoPlayer.start();
        if (mMusicPlay != null) {
            mMusicPlay.start();
        }
        setPlayPauseViewIcon(mVideoPlayer.isPlaying());
    }

    private void stopMusic() {
        if (mMusicPlay != null) {
            mMusicPlay.stop();
        }
    }

    /**
     * A portrait video fills the container. A landscape one keeps the full width and a scaled
     * height, e.g. 1280x720 in a 1080 px container gives 1080*0.5625 = 607. This replaces the size
     * set in initTextureView.
     */
    private void videoPrepared(MediaPlayer mp) {
        LogUtil.d("videoPrepared");
        ViewGroup.LayoutParams lp = ttv_content.getLayoutParams();
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        int width = rl_content.getWidth();
        int height = rl_content.getHeight();
        if (videoHeight > videoWidth) {
            lp.width = width;
            lp.height = height;
        } else {
            lp.width = width;
            lp.height = (int) (lp.width * ((float) videoHeight / videoWidth));
        }
        ttv_content.setLayoutParams(lp);
    }

    /**
     * Seeks only the video; callers rewind the music separately.
     */
    private void seekTo(long msec) {
        mVideoPlayer.seekTo((int) msec);
    }

    /**
     * Shows the play icon and rewinds the music to the start; mMusicPlay must be non-null.
     */
    private void videoCompleted() {
        setPlayPauseViewIcon(false);
        mMusicPlay.pause();
        mMusicPlay.seekTo(0);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_video_edit;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_edit_music) {
            showMenu(2);
        } else if (v.getId() == R.id.tv_edit_rotation) {
            //每次旋转90度
            rotation = (rotation + 90) % 360;
            ViewGroup.LayoutParams lp = ttv_content.getLayoutParams();
            // For 90 and 270 the view is laid out swapped, so it spans the screen width after
            // setRotation. For example, a 1920x1080 video on a 1080 px screen gets height 1080 and
            // width 1080*1920/1080 = 1920, and after turning it appears 1080 wide.
            if (rotation == 90 || rotation == 270) {
                lp.height = DensityUtils.getDeviceWidth();
                lp.width = lp.height * vWidth / vHeight;
            } else {
                lp.height = vHeight * DensityUtils.getDeviceWidth() / vWidth;
                lp.width = DensityUtils.getDeviceWidth();
            }
            ttv_content.setLayoutParams(lp);
            ttv_content.setRotation(rotation);
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.rl_content) {
            showMenu(1);
        } else if (v.getId() == R.id.tv_next) {
            // Starts the export; the result is returned from finish(String) once FFmpeg is done.
            addMusic();
        }
    }

    /**
     * Pixel size of the source, set in initTextureView and used for view sizing and the watermark
     * command.
     */
    private int vWidth = 0;
    private int vHeight = 0;
    /**
     * Degrees clockwise, always 0, 90, 180 or 270; the preview and both FFmpeg commands share it.
     */
    private int rotation = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops each player only if it is playing, then releases it and sets it to null so later
        // callbacks see no player.
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.stop();
            }
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if (mMusicPlay != null) {
            if (mMusicPlay.isPlaying()) {
                mMusicPlay.stop();
            }
            mMusicPlay.release();
            mMusicPlay = null;
        }
    }

    /**
     * Wraps the TextureView's texture; it is null while the texture is destroyed.
     */
    private Surface surface = null;
    private MediaPlayer mVideoPlayer = null;
    private TextureView ttv_content;

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("onPause");
    }

    private void onVideoPause() {
        LogUtil.d("onVideoPause");
        // The isPlaying checks keep pause from being called on a player that is not running.
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
            setPlayPauseViewIcon(false);
        }
        if (mMusicPlay != null && mMusicPlay.isPlaying()) {
            mMusicPlay.pause();
        }
    }

    private void onVideoResume() {
        try {
            if (mVideoPlayer != null) {
                // Attaches the current surface again, because a recreated texture brings a new
                // Surface. Errors from start are only printed.
                mVideoPlayer.setSurface(surface);
                mVideoPlayer.start();
            }
            if (mMusicPlay != null) {
                mMusicPlay.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPlayPauseViewIcon(boolean isPlaying) {
        // The play icon is shown only while the video is paused.
        iv_play.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns slider percent into a player volume, e.g. 75 gives 0.75.
     */
    private float getVolume(int progress) {
        return progress * 1.0f / 100;
    }
}
