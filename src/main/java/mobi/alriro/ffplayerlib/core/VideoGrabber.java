/*
 * Wraps a native video decoder, backed by the FFmpeg libraries and ffplayer, that is addressed by
 * an integer handle returned when the file is opened. Every method except stop is synchronized on
 * the instance and checks isRelease first. Once release has run, getters return 0, actions do
 * nothing, and the handle is never passed to native code again. Calls from several threads are
 * therefore serialized through one monitor.
 */
package mobi.alriro.ffplayerlib.core;

public class VideoGrabber {
    /**
     * Value returned by jniCreateDefault for this file and passed to every native call.
     */
    private int callID;
    /**
     * Set by release and never cleared, so an instance can't be used again after release.
     */
    private boolean isRelease;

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

    private native int jniCreateDefault(String filename);

    private native int jniGetImageWidth(int callID);

    private native int jniGetLineSizeWidth(int callID);

    private native int jniGetImageHeight(int callID);

    private native int jniGetLengthInFrames(int callID);

    private native double jniGetFrameRate(int callID);

    private native void jniSetFrameNumber(int callID, int i);

    private native void jniStartUnsafe(int callID);

    private native void jniReadFrameToArray(int callID, byte[] b);

    private native void jniReadFrameYUV(int callID, byte[][] yuv);

    private native long jniGetLengthInTime(int callID);

    private native int jniGetVideoRotate(int callID);

    private native void jniFlushBuffersVideo(int callID);

    private native void jniRelease(int callID);

    private native void jniSkipFrame(int callID);

    public VideoGrabber(String srcFileName) {
        callID = jniCreateDefault(srcFileName);
    }

    public int getCallID() {
        return callID;
    }

    public synchronized void startUnsafe() {
        if (this.isRelease) {
            return;
        }
        jniStartUnsafe(callID);
    }

    /**
     * 获取视频图片的帧数
     *
     * @return 帧数
     */
    public synchronized int getLengthInFrames() {
        if (this.isRelease) {
            return 0;
        }
        return jniGetLengthInFrames(callID);
    }

    public synchronized int getImageWidth() {
        if (this.isRelease) {
            return 0;
        }
        return jniGetImageWidth(callID);
    }

    public synchronized int getLineSizeWidth() {
        if (this.isRelease) {
            return 0;
        }
        return jniGetLineSizeWidth(callID);
    }

    public synchronized int getImageHeight() {
        if (this.isRelease) {
            return 0;
        }
        return jniGetImageHeight(callID);
    }

    /**
     * 定位到指定帧
     *
     * @param i 第几帧
     */
    public synchronized void setFrameNumber(int i) {
        if (this.isRelease) {
            return;
        }
        jniSetFrameNumber(callID, i);
    }

    public synchronized long getLengthInTime() {
        if (this.isRelease) {
            return 0;
        }
        return jniGetLengthInTime(callID);
    }

    public synchronized double getFrameRate() {
        if (this.isRelease) {
            return 0;
        }
        return jniGetFrameRate(callID);
    }

    /**
     * Has no body, so calling it neither stops decoding nor releases the handle.
     */
    public void stop() {
    }

    /**
     * Goes through startUnsafe; the monitor is reentrant, so the nested synchronized call doesn't
     * block.
     */
    public synchronized void start() {
        if (this.isRelease) {
            return;
        }
        startUnsafe();
    }

    /**
     * The buffer goes straight to native code; unlike readFrameYUV, a null buffer is not filtered
     * here.
     */
    public synchronized void readFrameToArray(byte[] b) {
        if (this.isRelease) {
            return;
        }
        jniReadFrameToArray(callID, b);
    }

    public synchronized void readFrameYUV(byte[][] yuv) {
        if (this.isRelease) {
            return;
        }
        // A null array is skipped, and any Throwable from the native read, Errors included, is
        // caught and ignored, so this method never throws from the read.
        if (yuv != null) {
            try {
                jniReadFrameYUV(callID, yuv);
            } catch (Throwable ignored) {
            }
        }
    }

    public synchronized int getVideoRotate() {
        if (this.isRelease) {
            return 0;
        }
        return jniGetVideoRotate(callID);
    }

    public synchronized void flushBuffersVideo() {
        if (this.isRelease) {
            return;
        }
        jniFlushBuffersVideo(callID);
    }

    public synchronized void release() {
        // A second call doesn't reach native code, because the flag guards jniRelease; the flag is
        // set either way.
        if (!this.isRelease) {
            jniRelease(callID);
        }
        this.isRelease = true;
    }

    public synchronized void skipFrame() {
        if (this.isRelease) {
            return;
        }
        jniSkipFrame(callID);
    }
}
