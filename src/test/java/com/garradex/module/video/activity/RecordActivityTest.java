package com.garradex.module.video.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.lang.reflect.Field;
import com.garradex.module.video.Constants;
import com.garradex.module.video.R;
import com.garradex.module.video.TestSupport;
import com.garradex.module.video.bean.ResultData;
import com.garradex.module.video.bean.Video;
import com.garradex.module.video.widget.PlayView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ClipRecorder.class)
public class RecordActivityTest {
    @Before
    public void setUp() {
        Constants.maxDuration = 2;
        Constants.minDuration = 1;
        TestSupport.device();
    }

    @After
    public void tearDown() {
        Constants.maxDuration = 15;
        Constants.minDuration = 3;
    }

    // maxTime is fixed when RecordActivity first loads in the sandbox: 2000 unless another test loaded it before.
    @Test
    public void recordsStopsAtLongestTimeAndFinishesIntoClipScreen() throws Exception {
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class).setup().get();
        PlayView pv = rec.findViewById(R.id.pv_controll);
        pv.performClick();
        assertTrue(pv.isPlay());
        TestSupport.await(() -> !pv.isPlay());
        rec.findViewById(R.id.rf_finish).performClick();
        ShadowActivity s = shadowOf(rec);
        TestSupport.await(() -> s.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
        assertEquals(VideoClipActivity.class.getName(), next.intent.getComponent().getClassName());
        Field max = RecordActivity.class.getDeclaredField("maxTime");
        max.setAccessible(true);
        assertEquals(max.getInt(null), TestSupport.media(next.intent.getStringExtra("video-file-path")), 300);

        ResultData rd = new ResultData();
        rd.setVideo(new Video());
        s.receiveResult(next.intent, 10003, new Intent().putExtra("video_path", rd));
        assertEquals(10003, s.getResultCode());
        assertEquals(1, s.getResultIntent().<ResultData>getParcelableExtra("video_path").getVideo().getType());
        assertTrue(rec.isFinishing());
    }
}
