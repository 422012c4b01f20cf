package com.garradex.module.video.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.garradex.module.video.Constants;
import com.garradex.module.video.R;
import com.garradex.module.video.TestSupport;
import com.garradex.module.video.bean.Music;
import com.garradex.module.video.bean.ResultData;
import com.garradex.module.video.bean.Video;
import com.garradex.module.video.db.DBHelper;
import com.garradex.module.video.db.bean.MusicDB;
import com.garradex.module.video.utils.FileUtils;
import com.garradex.module.video.utils.http.API;
import com.garradex.module.video.widget.dialog.MusicBottomDialog;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoEditActivityTest.Probe.class)
public class VideoEditActivityTest {
    /** The device's retriever: the real file's facts and a frame, as the screen opens it. */
    @Implements(MediaMetadataRetriever.class)
    public static class Probe extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            TestSupport.media(path);
            addFrame(path, 1000, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
            super.setDataSource(path);
        }
    }

    private Activity host;
    private String in;

    @Before
    public void setUp() {
        new File(FileUtils.videoCache).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileUtils.videoCache).getParent().getParent());
        FileUtils.newMp3File(1).delete();
        in = FileUtils.videoCache + "/in.mp4";
        TestSupport.clip(in, 2000);
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void reset() {
        API.server = API.TOKEN = null;
        Constants.chartletPath = null;
        Constants.ptdata = new HashMap<>();
    }

    private void server() throws Exception {
        API.server = TestSupport.server();
        API.TOKEN = TestSupport.TOKEN;
    }

    private VideoEditActivity edit() {
        VideoEditActivity.call(host, in);
        VideoEditActivity a = Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        TextureView t = a.findViewById(R.id.ttv_content);
        t.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 180, 320);
        return a;
    }

    private static View item(RecyclerView rv, int i) {
        int s = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        rv.measure(s, s);
        rv.layout(0, 0, 20000, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String ff(String... a) {
        return TestSupport.run(a).trim();
    }

    @Test
    public void turnsSetsVolumeAndExportsWithWatermark() throws Exception {
        String png = FileUtils.videoCache + "/w.png";
        ff("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=white:s=16x16", "-frames:v", "1", png);
        Constants.chartletPath = png;
        Constants.ptdata.put("k", "v");
        VideoEditActivity a = edit();
        SeekBar original = a.findViewById(R.id.sb_original);
        assertEquals(50, original.getProgress());
        original.setProgress(0);
        a.findViewById(R.id.tv_edit_rotation).performClick();
        assertEquals(90, a.findViewById(R.id.ttv_content).getRotation(), 0);
        a.findViewById(R.id.tv_next).performClick();
        TestSupport.await(a::isFinishing);
        assertEquals(10003, shadowOf(a).getResultCode());
        ResultData r = shadowOf(a).getResultIntent().getParcelableExtra("video_path");
        Video v = r.getVideo();
        File f = new File(v.getVideoPath());
        assertEquals("320x180", v.getWidth() + "x" + v.getHeight());
        assertEquals(2000, Long.parseLong(v.getDuration()), 300);
        assertTrue(new File(v.getCover()).isFile());
        assertEquals(f.length(), v.getLength());
        assertEquals("v", r.getPtdata().get("k"));
        assertEquals(235, Double.parseDouble(ff("ffprobe", "-v", "error", "-f", "lavfi", "-i",
                "movie=" + f + ",crop=16:16:0:0,signalstats", "-read_intervals", "%+#1",
                "-show_entries", "frame_tags=lavfi.signalstats.YAVG", "-of", "csv=p=0").split("\\s+")[0]), 20);
        assertTrue(ff("ffmpeg", "-i", f.getPath(), "-af", "volumedetect", "-f", "null", "-").contains("max_volume: -91"));
    }

    @Test
    public void recommendsDownloadsChoosesAndClearsASong() throws Exception {
        server();
        VideoEditActivity a = edit();
        RecyclerView rv = a.findViewById(R.id.rv_music);
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 5);
        File mp3 = FileUtils.newMp3File(1);
        Uri uri = FileProvider.getUriForFile(a, a.getPackageName() + ".fileProvider", mp3);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<Music> list = ReflectionHelpers.getField(a, "mMusicList");
        item(rv, 1).performClick();
        TestSupport.await(() -> list.get(1).isChoose());
        assertTrue(mp3.length() > 0);
        assertEquals(1, DBHelper.getInstance().getMusicDBDao().loadAll().get(0).getSongId());
        MediaPlayer p = ReflectionHelpers.getField(a, "mMusicPlay");
        assertTrue(p.isPlaying());
        item(rv, 1).performClick();
        assertFalse(list.get(1).isChoose());
        assertFalse(p.isPlaying());
    }

    @Test
    public void dialogListsPagesSearchesAndChooses() throws Exception {
        server();
        item(edit().findViewById(R.id.rv_music), 0).performClick();
        DBHelper.getInstance().getMusicDBDao().insert(new MusicDB(2, "", "", "", "", "/saved.mp3"));
        List<String> calls = new ArrayList<>();
        MusicBottomDialog d = (MusicBottomDialog) ShadowDialog.getLatestDialog();
        d.setCallback(new MusicBottomDialog.Callback() {
            public void chooseMusic(String path) { calls.add(path); }
            public void refreshMusic() { calls.add("refresh"); }
        });
        RecyclerView rv = d.findViewById(R.id.rv_music);
        List<Music> list = ReflectionHelpers.getField(d, "musicList");
        TestSupport.await(() -> list.size() == 18);
        assertEquals("推荐", ((TextView) item(rv, 0).findViewById(R.id.tv_head)).getText());
        assertEquals(View.GONE, item(rv, 1).findViewById(R.id.tv_head).getVisibility());
        assertEquals("最新", ((TextView) item(rv, 4).findViewById(R.id.tv_head)).getText());
        MusicBottomDialog.OnLoadMoreListener more = ReflectionHelpers.getField(d, "mOnLoadMoreListener");
        more.onScrolled(rv, 0, 10);
        more.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.await(() -> list.size() == 23);
        assertEquals(0, list.get(18).getType());
        ReflectionHelpers.setField(d, "pagesize", 2);
        EditText name = d.findViewById(R.id.et_name);
        name.setText("summer");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.await(() -> list.size() == 6);
        assertEquals(3, list.get(4).getType());
        item(rv, 0);
        more.onScrolled(rv, 0, 10);
        more.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.await(() -> list.size() == 7);
        for (Music m : list.subList(4, 7)) assertTrue(m.getName().toLowerCase().contains("summer"));
        item(rv, 1).performClick();
        assertEquals(List.of("/saved.mp3"), calls);
        assertFalse(FileUtils.newMp3File(2).exists());
        item(rv, 0).performClick();
        TestSupport.await(() -> calls.size() == 3);
        String mp3 = FileUtils.newMp3File(1).getAbsolutePath();
        assertEquals(List.of("/saved.mp3", "refresh", mp3), calls);
        assertTrue(new File(mp3).length() > 0);
        assertEquals(mp3, DBHelper.getInstance().getMusicDBDao().loadAll().get(1).getPath());
    }
}
