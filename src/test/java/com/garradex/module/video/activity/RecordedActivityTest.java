/*
 * Robolectric tests of RecordedActivity. They cover recording and merging segments, deleting a
 * segment from the back dialog, pause, speed choice, the countdown, camera controls, picking a
 * gallery video, and a denied permission. ClipRecorder makes every stopped segment a real clip,
 * and Cam makes the camera list colour effects and a portrait scene. Tests use the activity's
 * fields directly. tearDown stops a running recording and waits for the executor, so background
 * work from one test cannot write files during the next.
 */
package com.garradex.module.video.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.garradex.module.video.Constants;
import com.garradex.module.video.R;
import com.garradex.module.video.TestSupport;
import com.garradex.module.video.bean.ResultData;
import com.garradex.module.video.bean.Video;
import com.garradex.module.video.camera.SensorControler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.ClipRecorder.class, RecordedActivityTest.Cam.class})
public class RecordedActivityTest {
    /** A camera that lists colour effects and the portrait scene. */
    @Implements(Camera.class)
    public static class Cam extends ShadowCamera {
        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            // The lists are filled only when effect-values is absent, and later calls leave them
            // as they are.
            if (p.get("effect-values") == null) {
                p.set("effect-values", "none,mono,sepia");
                p.set("scene-mode-values", "auto,portrait");
            }
            return p;
        }
    }

    ActivityController<RecordedActivity> c;
    RecordedActivity a;

    @Before
    public void setUp() {
        TestSupport.device();
        Constants.maxDuration = 3;
        Constants.minDuration = 1;
    }

    @After
    public void tearDown() throws Exception {
        // Clicking the control while it plays stops the recording before the statics are reset.
        if (a != null && a.pv_controll.isPlay()) {
            a.pv_controll.performClick();
        }
        if (a != null && a.executorService != null) {
            // Waiting on an empty task submitted after earlier work returns once the executor has
            // reached it.
            a.executorService.submit(() -> { }).get();
        }
        Constants.maxDuration = 15;
        Constants.minDuration = 3;
    }

    private void open() {
        c = Robolectric.buildActivity(RecordedActivity.class).setup();
        a = c.get();
    }

    private void seg(long ms) throws Exception {
        // The target is relative to the current timeCount, so seg adds at least ms to the time
        // already recorded.
        long end = a.timeCount + ms;
        a.pv_controll.performClick();
        TestSupport.await(() -> a.timeCount >= end);
        a.pv_controll.performClick();
        // Waits for the work queued by stopping the segment, so the file and the lists are
        // complete.
        a.executorService.submit(() -> { }).get();
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private String clipPath() throws Exception {
        // The merge may finish off the main thread, so this polls until the clip screen has been
        // started.
        TestSupport.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VideoClipActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("video-file-path");
    }

    private int stamp() {
        Intent data = new Intent().putExtra("video_path", new ResultData());
        ((ResultData) data.getParcelableExtra("video_path")).setVideo(new Video());
        // Plays the clip screen returning 10003 with an untyped Video. The caller then reads the
        // type the activity set before finishing: 1 for a recording, 2 for a picked file.
        shadowOf(a).receiveResult(new Intent(a, VideoClipActivity.class), 10003, data);
        assertEquals(10003, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        return ((ResultData) shadowOf(a).getResultIntent().getParcelableExtra("video_path")).getVideo().getType();
    }

    private long len(String path) {
        // Checks the file exists, then probes its real duration and registers it with the shadows.
        assertTrue(new File(path).exists());
        return TestSupport.media(path);
    }

    @Test
    public void recordsTwoSegmentsAndMergesThem() throws Exception {
        open();
        v(R.id.rf_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing with nothing recorded must show the "too short" toast and start no screen.
        assertEquals("录像时间太短", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        seg(600);
        seg(600);
        // Two segments must give two shares on the progress bar and two files in videoPath.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(a.record_progress, "segments")).size());
        assertEquals(2, a.videoPath.size());
        long sum = len(a.videoPath.get(0)) + len(a.videoPath.get(1));
        v(R.id.rf_finish).performClick();
        // The merged clip must equal the sum of both segments within 300 ms.
        assertEquals(sum, len(clipPath()), 300);
        assertEquals(1, stamp());
    }

    @Test
    public void backDialogDeletesTheLastSegment() throws Exception {
        open();
        seg(400);
        long first = a.timeCount;
        String kept = a.videoPath.get(0);
        seg(400);
        v(R.id.iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        // Deleting the second segment must bring timeCount back to its value after the first,
        // within 60 ms, and keep only the first file.
        assertEquals(first, a.timeCount, 60);
        assertEquals(List.of(kept), a.videoPath);
    }

    @Test
    public void pauseEndsTheSegment() throws Exception {
        open();
        a.pv_controll.performClick();
        TestSupport.await(() -> a.timeCount >= 300);
        // Pausing while recording must stop playback.
        c.pause();
        assertFalse(a.pv_controll.isPlay());
        // Once the executor has finished, the progress bar must hold exactly one finished share.
        a.executorService.submit(() -> { }).get();
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(a.record_progress, "segments")).size());
    }

    @Test
    public void speedScalesLimitsAndTheVideo() throws Exception {
        open();
        RadioGroup rg = v(R.id.rg_speed);
        v(R.id.cb_speed_switch).performClick();
        assertEquals(View.VISIBLE, rg.getVisibility());
        rg.check(R.id.rb_fast);
        // With maxDuration 3, fast is expected to raise the limit to 6000 and very fast to 8000.
        assertEquals(6000, a.maxTime);
        rg.check(R.id.rb_very_fast);
        assertEquals(8000, a.maxTime);
        // Records 2100 ms at very fast speed.
        seg(2100);
        rg.check(R.id.rb_normal);
        // Changing speed after a segment exists must be refused with a toast, and the very-fast
        // choice must stay checked.
        assertEquals(a.getString(R.string.camera_speed_record_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.rb_very_fast, rg.getCheckedRadioButtonId());
        long recorded = len(a.videoPath.get(0));
        v(R.id.rf_finish).performClick();
        // At very fast speed the clip passed on must last about half of the raw recording.
        assertEquals(recorded / 2, len(clipPath()), 300);
    }

    @Test
    public void countDownStartsRecording() {
        open();
        v(R.id.cb_count_down).performClick();
        assertFalse(a.pv_controll.isPlay());
        // Recording must not start right after the countdown is clicked, but only after 3 s of
        // main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.pv_controll.isPlay());
    }

    private void touch(int action, float x) {
        // All touches are at y 100. The arguments are downTime, eventTime, action, x, y and meta
        // state.
        a.mCameraView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    private void accel(float x) {
        // Each reading tilts along x, with gravity on z.
        SensorControler.getInstance().onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0, 9.8f}).build());
    }

    @Test
    public void cameraControls() {
        open();
        Camera cam = ReflectionHelpers.getField(a.mCameraView, "mCamera");
        // The flash toggles between torch and off. Beauty mode picks the portrait scene.
        v(R.id.cb_flash).performClick();
        assertEquals("torch", cam.getParameters().getFlashMode());
        v(R.id.cb_flash).performClick();
        assertEquals("off", cam.getParameters().getFlashMode());
        v(R.id.cb_beautify).performClick();
        assertEquals("portrait", cam.getParameters().getSceneMode());

        // A tap, with down and up at the same x, must request autofocus and show the focus marker.
        // A successful focus result is then delivered.
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_UP, 50);
        assertTrue(shadowOf(cam).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, v(R.id.focusImageView).getVisibility());
        shadowOf(cam).invokeAutoFocusCallback(true, cam);
        // A change in x acceleration, then a second reading after 600 ms of looper time, goes to
        // the sensor controller. Autofocus is expected to have been requested.
        accel(0);
        accel(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        accel(4);
        assertTrue(shadowOf(cam).hasRequestedAutoFocus());

        touch(MotionEvent.ACTION_DOWN, 250);
        // A swipe a quarter of the view width to the left must move from none to the next effect,
        // mono. The toast names it in capitals.
        touch(MotionEvent.ACTION_UP, 250 - a.mCameraView.getWidth() / 4f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前滤镜切换为--MONO", ShadowToast.getTextOfLatestToast());
        // The effect must actually be set on the camera's parameters.
        assertEquals("mono", cam.getParameters().getColorEffect());

        // Rotating switches to camera 1, the front camera, which must hide the flash button.
        v(R.id.cb_rotate).performClick();
        assertEquals(1, a.mCameraView.getCameraId());
        assertEquals(View.GONE, v(R.id.cb_flash).getVisibility());
        Camera front = ReflectionHelpers.getField(a.mCameraView, "mCamera");
        // The portrait scene must carry over to the newly opened camera. Rotating back must show
        // the flash button again.
        assertEquals("portrait", front.getParameters().getSceneMode());
        v(R.id.cb_rotate).performClick();
        assertEquals(0, a.mCameraView.getCameraId());
        assertEquals(View.VISIBLE, v(R.id.cb_flash).getVisibility());
    }

    @Test
    public void pickedVideoOpensTheClipScreen() throws Exception {
        open();
        String file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4").getPath();
        TestSupport.clip(file, 1000);
        Uri uri = Uri.parse("content://gallery/video/7");
        // Every column read returns the generated file's path, so the picked content uri resolves
        // to that file.
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String col) { return 0; }
            public String getString(int i) { return file; }
            public void close() { }
        });
        v(R.id.ll_choose_video).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker returns RESULT_OK with the uri as data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(file, clipPath());
        // A picked video must be passed on with type 2.
        assertEquals(2, stamp());
    }

    @Test
    public void deniedPermissionCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        open();
        // Request code 1 with a result of -1, which is PERMISSION_DENIED. The activity must show
        // the permission toast and finish.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(a.getString(R.string.video_permission_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
