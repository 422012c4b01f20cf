/*
 * Shared helpers for the tests that need real media. They provide a MediaRecorder shadow that
 * writes a real clip as long as the recording lasted, two shadow cameras with granted permissions,
 * and ffmpeg and ffprobe runs that make clips and feed their facts to the media shadows. They also
 * start the stub song server. Every external command goes through run, which turns a nonzero exit
 * or an exception into an AssertionError holding the command's output. The server is started at
 * most once per JVM and reused after that.
 */
package com.garradex.module.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** What the tests share: the device's recorder, the facts of real media files, the song server. */
public final class TestSupport {
    public static final String TOKEN = "test-token";
    /**
     * Base URL of the song server. It stays null until server() first starts the process.
     */
    private static String server;

    private TestSupport() {
    }

    /** Stands in for the device: a segment that stops becomes a real clip of its length. */
    @Implements(MediaRecorder.class)
    public static class ClipRecorder extends ShadowMediaRecorder {
        private long startedAt;

        @Override
        @Implementation
        protected void start() {
            super.start();
            // The time is taken after the shadow's start, so the clip length is the wall time
            // between start and stop.
            startedAt = System.currentTimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            // The clip gets the elapsed milliseconds and is registered with the shadows, so code
            // that reads the segment afterwards finds real media of that length.
            clip(getOutputPath(), System.currentTimeMillis() - startedAt);
        }
    }

    /** Two cameras, the three permissions the recording screens ask for. */
    public static void device() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera ids are 0 for the back camera and 1 for the front camera. Tests check those ids
        // after switching.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Writes a real clip (picture and sound) of that length and tells the media shadows of it. */
    public static void clip(String path, long ms) {
        // Two generated inputs, a test pattern at 180x320 and 15 fps and a sine tone, are cut to
        // ms as seconds (1500 gives "1.5"). -y overwrites an existing output.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=180x320:rate=15",
                "-f", "lavfi", "-i", "sine", "-t", String.valueOf(ms / 1000.0),
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", path);
        // Registering the new file right away lets the retriever and player shadows report it
        // without another call.
        media(path);
    }

    /** Feeds the real file's width, height and duration (ms, returned) to the media shadows. */
    public static long media(String path) {
        String[] facts = run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height:format=duration", "-of", "csv=p=0", path)
                .trim().split("\\s+");
        String[] size = facts[0].split(",");
        // Seconds become rounded milliseconds, so 1.000000 gives 1000.
        long ms = Math.round(Double.parseDouble(facts[facts.length - 1]) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // The player shadow gets the same duration with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        return ms;
    }

    /** The song server of stubs/ on a free loopback port, started once; its base URL. */
    public static synchronized String server() throws Exception {
        if (server == null) {
            Process process = new ProcessBuilder("java", "stubs/MusicServer.java", "0", TOKEN)
                    .redirectErrorStream(true).start();
            // The hook kills the server process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Blocks until the server prints its first line, which must hold the URL. Everything
            // from the scheme on is kept.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            server = line.substring(line.indexOf("http://"));
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling before each check runs callbacks posted to the main looper. The sleep gives
            // background threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // All output is read before waitFor, so a process that writes a lot cannot stall on a
            // full pipe.
            String out = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", command) + ": " + out);
            }
            return out;
        } catch (Exception e) {
            // AssertionError is not an Exception, so the nonzero-exit error passes through
            // unwrapped. I/O and interrupt failures are wrapped here.
            throw new AssertionError(e);
        }
    }
}
