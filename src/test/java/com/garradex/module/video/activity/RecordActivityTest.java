/*
 * Robolectric tests of RecordActivity, driven through its buttons. They run with the ClipRecorder
 * shadow, so each stopped segment is a real clip that ffprobe can measure. setUp lowers the limits
 * to 3 and 1 so a full recording takes only seconds. tearDown restores 15 and 3 and removes any
 * RxJava scheduler hook. Private state such as segmentTime, timeCount, videoPath and the static
 * maxTime is read by reflection.
 */
package com.garradex.module.video.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.garradex.module.video.Constants;
import com.garradex.module.video.R;
import com.garradex.module.video.TestSupport;
import com.garradex.module.video.bean.ResultData;
import com.garradex.module.video.bean.Video;
import com.garradex.module.video.widget.PlayView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ClipRecorder.class)
public class RecordActivityTest {
    @Before
    public void setUp() {
        Constants.maxDuration = 3;
        Constants.minDuration = 1;
        TestSupport.device();
    }

    @After
    public void tearDown() {
        Constants.maxDuration = 15;
        Constants.minDuration = 3;
        // Undoes the computation-scheduler hook that one test sets, so later tests get real
        // timers.
        RxJavaPlugins.reset();
    }

    /**
     * Reads a private long field by name and fails if the field does not exist.
     */
    private static long time(RecordActivity rec, String field) {
        return ReflectionHelpers.<Long>getField(rec, field);
    }

    private static ResultData stamp(ShadowActivity s, Intent next) {
        ResultData rd = new ResultData();
        rd.setVideo(new Video());
        // Plays the clip screen returning 10003 with a ResultData whose Video has no type. The
        // activity is expected to set its own result, and the forwarded data is returned so the
        // caller can check the type it was given.
        s.receiveResult(next, 10003, new Intent().putExtra("video_path", rd));
        assertEquals(10003, s.getResultCode());
        return s.getResultIntent().getParcelableExtra("video_path");
    }

    // maxTime is fixed when RecordActivity first loads in the sandbox: 3000 unless another test loaded it before.
    @Test
    public void recordsStopsAtLongestTimeAndFinishesIntoClipScreen() throws Exception {
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class).setup().get();
        PlayView pv = rec.findViewById(R.id.pv_controll);
        pv.performClick();
        assertTrue(pv.isPlay());
        // No second click is made. Recording is expected to stop on its own once the longest time
        // has passed.
        TestSupport.await(() -> !pv.isPlay());
        rec.findViewById(R.id.rf_finish).performClick();
        ShadowActivity s = shadowOf(rec);
        TestSupport.await(() -> s.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
        assertEquals(VideoClipActivity.class.getName(), next.intent.getComponent().getClassName());
        Field max = RecordActivity.class.getDeclaredField("maxTime");
        max.setAccessible(true);
        // maxTime is static, so it is read with a null receiver. The merged clip must match it
        // within 300 ms.
        assertEquals(max.getInt(null), TestSupport.media(next.intent.getStringExtra("video-file-path")), 300);

        assertEquals(1, stamp(s, next.intent).getVideo().getType());
        assertTrue(rec.isFinishing());
    }

    @Test
    public void finishWhileRecordingJoinsEverySegmentWhole() throws Exception {
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class).setup().get();
        PlayView pv = rec.findViewById(R.id.pv_controll);
        pv.performClick();
        // The first segment has to reach at least 1000 ms of segment time before it is stopped.
        TestSupport.await(() -> time(rec, "segmentTime") >= 1000);
        // Stop and at once start again, so a second segment begins and runs for about 400 ms.
        pv.performClick();
        pv.performClick();
        Thread.sleep(400);
        // Finishing while recording must first end the running segment, which leaves both files in
        // videoPath. The merged clip must last as long as their sum.
        rec.findViewById(R.id.rf_finish).performClick();
        assertFalse(pv.isPlay());
        List<String> segments = ReflectionHelpers.getField(rec, "videoPath");
        long sum = TestSupport.media(segments.get(0)) + TestSupport.media(segments.get(1));
        ShadowActivity s = shadowOf(rec);
        TestSupport.await(() -> s.peekNextStartedActivityForResult() != null);
        Intent next = s.getNextStartedActivityForResult().intent;
        assertEquals(sum, TestSupport.media(next.getStringExtra("video-file-path")), 300);
        assertEquals(1, stamp(s, next).getVideo().getType());
    }

    // The segment timer runs on a test clock, so each segment is whole 50 ms ticks; the wait lets the recorder write a real clip.
    private static void tick(TestScheduler clock, long ms) throws InterruptedException {
        Thread.sleep(300);
        // Advancing the TestScheduler fires every timer tick due in that span. Idling then runs
        // the updates those ticks posted to the main thread.
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void segmentTimerEndsOnPauseAndAtLongestTimeAfterADelete() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Sends Schedulers.computation() to the test clock, so the segment timer moves only when
        // tick advances it. It must be set before the activity starts a timer.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity rec = c.get();
        PlayView pv = rec.findViewById(R.id.pv_controll);
        // Two segments, each running for 100 ms on the test clock.
        for (int i = 0; i < 2; i++) {
            pv.performClick();
            tick(clock, 100);
            pv.performClick();
        }
        rec.findViewById(R.id.iv_back).performClick();
        // Confirming the back dialog deletes the last segment. timeCount is then expected to be
        // 50.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals(50, time(rec, "timeCount"));

        pv.performClick();
        tick(clock, 100);
        // Pausing the activity must end the running segment. The 1000 ms tick afterwards must add
        // nothing, so timeCount stays at 100.
        c.pause();
        assertFalse(pv.isPlay());
        tick(clock, 1000);
        assertEquals(100, time(rec, "timeCount"));

        c.resume();
        pv.performClick();
        // The clock is pushed past the limit. The timer must stop recording by itself, and
        // timeCount must stop at exactly 3000.
        tick(clock, 3000);
        assertFalse(pv.isPlay());
        assertEquals(3000, time(rec, "timeCount"));
    }
}
