package com.garradex.module.video.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import com.garradex.module.video.Constants;
import com.garradex.module.video.R;
import com.garradex.module.video.TestSupport;
import com.garradex.module.video.utils.FileUtils;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoClipActivityTest {
    @After
    public void reset() {
        Constants.maxDuration = 15;
    }

    @Test
    public void trimsThePartOpensEditAndPassesTheResultOn() throws Exception {
        Constants.maxDuration = 3;
        new File(FileUtils.videoCache).mkdirs();
        String in = FileUtils.videoCache + "/in.mp4";
        TestSupport.clip(in, 5000);
        Activity host = Robolectric.setupActivity(Activity.class);
        VideoClipActivity.call(host, in);
        VideoClipActivity a = Robolectric.buildActivity(VideoClipActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        SeekBar start = a.findViewById(R.id.sb_start), end = a.findViewById(R.id.sb_end);
        assertEquals(0, start.getProgress());
        assertEquals(3000, end.getProgress());
        a.findViewById(R.id.tv_next).performClick();
        TestSupport.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        String out = edit.getStringExtra("video-file-path");
        assertNotEquals(in, out);
        assertEquals(3000, TestSupport.media(out), 300);
        Intent data = new Intent().putExtra("k", "v");
        shadowOf(a).receiveResult(edit, 10003, data);
        assertTrue(a.isFinishing());
        assertEquals(10003, shadowOf(a).getResultCode());
        assertSame(data, shadowOf(a).getResultIntent());
    }
}
