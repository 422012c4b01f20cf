// Stand-in for RxFFmpeg, which no registry here serves: it runs the ffmpeg argument array with the
// machine's own ffmpeg (Debian's package; command[0] is "ffmpeg") instead of a bundled native
// library. Progress is read from ffmpeg's own output; the files it leaves are ffmpeg's real output.
package io.microshow.rxffmpeg;

import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * Emits {percent, timeUs} while ffmpeg runs, completes when it exits 0, fails with its last
     * message otherwise, and with a CancellationException when ffmpeg was stopped by a signal.
     */
    public Flowable<long[]> runCommandRxJava(String[] command) {
        return Flowable.create(emitter -> {
            Process process = new ProcessBuilder(Arrays.asList(command)).redirectErrorStream(true).start();
            emitter.setCancellable(process::destroy);
            InputStream in = process.getInputStream();
            StringBuilder line = new StringBuilder();
            String last = "";
            long durationUs = 0;
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                last = line.toString();
                line.setLength(0);
                Matcher m = DURATION.matcher(last);
                if (durationUs == 0 && m.find()) {
                    durationUs = toUs(m);
                }
                m = TIME.matcher(last);
                if (m.find()) {
                    long timeUs = toUs(m);
                    long percent = durationUs > 0 ? Math.min(100, timeUs * 100 / durationUs) : 0;
                    emitter.onNext(new long[]{percent, timeUs});
                }
            }
            int code = process.waitFor();
            if (code == 0) {
                emitter.onComplete();
            } else if (code == 255 || code > 128) {
                emitter.tryOnError(new CancellationException(last));
            } else {
                emitter.tryOnError(new RuntimeException(last));
            }
        }, BackpressureStrategy.LATEST);
    }

    private static long toUs(Matcher m) {
        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        return (long) (seconds * 1000000);
    }
}
