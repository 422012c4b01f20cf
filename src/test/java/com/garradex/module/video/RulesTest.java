/*
 * Robolectric tests of standalone rules. They cover the HTTP helper's error path against the stub
 * song server, a song lookup by id in the music database, the progress bar's share arithmetic, and
 * the commands VideoTrimmerUtil builds, run by the real ffmpeg on a generated clip.
 * TemporaryFolder gives each test its own directory for media files.
 */
package com.garradex.module.video;

import static org.junit.Assert.*;

import android.os.Looper;
import com.garradex.module.video.db.DBHelper;
import com.garradex.module.video.db.bean.MusicDB;
import com.garradex.module.video.db.bean.MusicDBDao;
import com.garradex.module.video.utils.VideoTrimmerUtil;
import com.garradex.module.video.utils.http.HttpURLConnectionUtils;
import com.garradex.module.video.widget.MultipleProgressView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void httpErrorReachesOnError() throws Exception {
        List<String> ok = new ArrayList<>(), err = new ArrayList<>();
        HttpURLConnectionUtils.postRequest(TestSupport.server() + "/Video/Song/recommendSongs", "_token=wrong",
                new HttpURLConnectionUtils.OnRequestCallBack() {
                    public void onSuccess(String r) { ok.add(r); }
                    // A message is stored only when onError runs on the main looper, and "off
                    // main" is stored otherwise, so the assertion on 401 also checks the thread.
                    public void onError(String m) { err.add(Looper.myLooper() == Looper.getMainLooper() ? m : "off main"); }
                });
        // await keeps idling the main looper, so a callback posted there gets a chance to run.
        TestSupport.await(() -> !err.isEmpty() || !ok.isEmpty());
        assertTrue(ok.isEmpty());
        // A wrong token must give an error naming status 401 and no success. The message is also
        // the assertion text.
        assertTrue(err.get(0), err.get(0).contains("401"));
    }

    @Test
    public void songQueryBySongId() {
        DBHelper.init(RuntimeEnvironment.getApplication());
        MusicDBDao dao = DBHelper.getInstance().getMusicDBDao();
        dao.insert(new MusicDB(7, "a", "s", "60", "c", "/a.mp3"));
        dao.insert(new MusicDB(8, "b", "s", "60", "c", "/b.mp3"));
        assertEquals("/b.mp3", dao.queryBuilder().where(MusicDBDao.Properties.SongId.eq(8)).unique().getPath());
        // unique() gives null when no row has that SongId.
        assertNull(dao.queryBuilder().where(MusicDBDao.Properties.SongId.eq(9)).unique());
    }

    @Test
    public void progressSegments() {
        MultipleProgressView v = new MultipleProgressView(RuntimeEnvironment.getApplication(), null);
        v.addProgressSegment(0.25f);
        v.addProgressSegment(0.5f);
        // Shares [0.25, 0.5]: the delete returns 0.5 and leaves [0.25]. addFinish then appends 1 −
        // 0.25 = 0.75. Deletes return 0.75, then 0.25, then 0 once the list is empty.
        assertEquals(0.5f, v.deleteProgressSegment(), 0);
        v.addFinish();
        assertEquals(0.75f, v.deleteProgressSegment(), 0);
        assertEquals(0.25f, v.deleteProgressSegment(), 0);
        assertEquals(0f, v.deleteProgressSegment(), 0);
    }

    @Test
    public void speedAndRotationAsFfmpegRunsThem() throws Exception {
        String in = tmp.getRoot() + "/in.mp4", out = tmp.getRoot() + "/out.mp4";
        TestSupport.clip(in, 1000);
        TestSupport.run(VideoTrimmerUtil.modifyVideoSpeed(in, out, 2.0f));
        // A 1000 ms clip at speed 2 should last about 500 ms, and at 0.3 about 1000 / 0.3 ≈ 3333
        // ms, each within 300 ms.
        assertEquals(500, TestSupport.media(out), 300);
        TestSupport.run(VideoTrimmerUtil.modifyVideoSpeed(in, out, 0.3f));
        assertEquals(3333, TestSupport.media(out), 300);
        TestSupport.run(VideoTrimmerUtil.addMusic(in, null, out, 1, 1, 90));
        // The generated clip is 180x320. With 90 as the last argument, the output's first video
        // stream is expected to be 320 wide and 180 high.
        assertEquals("320,180", TestSupport.run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", out).trim());
    }
}
