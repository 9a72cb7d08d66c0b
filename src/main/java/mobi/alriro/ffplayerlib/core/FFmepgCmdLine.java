package mobi.alriro.ffplayerlib.core;

/**
 * Runs the ffmpeg command lines the app builds to cut a clip, in the native library:
 * {@code ffmpeg -i IN -vcodec copy -acodec copy -ss HH:mm:ss -to HH:mm:ss OUT -y} copies the
 * streams of that range (from the keyframe at or before -ss) into OUT. Other options are ignored,
 * and so is a second -ss, such as the "-ss time_off" the cut appends.
 */
public class FFmepgCmdLine {

    static {
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ffplayer");
    }

    /** Blocks until done; returns 0, or -1 on a failure. */
    public static int run(String[] args) {
        String in = null, out = null;
        long start = -1, end = 0;
        for (int i = 1; i < args.length; i++) {
            String a = args[i];
            if (a == null || a.equals("-y")) {
                continue;
            }
            if (a.startsWith("-") && i + 1 < args.length) {
                String value = args[++i];
                if (a.equals("-i")) {
                    in = value;
                } else if (a.equals("-ss") && start < 0) {
                    start = toMillis(value);
                } else if (a.equals("-to")) {
                    end = toMillis(value);
                }
            } else {
                out = a;
            }
        }
        if (in == null || out == null) {
            return -1;
        }
        return remux(in, out, Math.max(start, 0), end);
    }

    /** [[HH:]mm:]ss[.fff] in ms, or -1. */
    private static long toMillis(String time) {
        double seconds = 0;
        try {
            for (String part : time.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return Math.round(seconds * 1000);
    }

    /** Stream copy of [startMs, endMs) of in into out (endMs <= 0: to the end). */
    private static native int remux(String in, String out, long startMs, long endMs);
}
