/*
 * Loads the native libraries once and exposes one blocking native call that writes a clip's sound
 * into an AAC file.
 */
package mobi.alriro.ffplayerlib.tools;

/**
 * Pulls a clip's sound into an AAC file in the native library, which reports the progress (0 to
 * 100) to ConvertProgressProvider.convertProgress on the calling thread while it works.
 */
public class FFmpegConverter {

    static {
        // Runs once, on first use of the class. If any library fails to load, UnsatisfiedLinkError
        // is thrown here and the class fails to initialise.
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ffplayer");
    }

    /**
     * Blocks until the whole sound of inputPath is encoded at bitRate (bit/s) into outputPath, whose
     * extension names the container. Returns 0, or -1 when the input has no sound or the output
     * can't be written.
     */
    public static native int codingVideoFromAAC(String inputPath, String outputPath, int bitRate);
}
