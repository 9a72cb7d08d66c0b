/*
 * Exports on two threads. The inherited drawing loop calls putFrame, putAudio and putEnd, which
 * pass QueueElements through a one-slot queue to an encoding thread started by startCodeing. That
 * thread prepares the recorder and calls startCoder. It then feeds each image or PCM block to the
 * recorder until it takes the end marker, and then calls release. Because the queue holds one
 * element, the drawing side waits for the encoder, so only one element is ever queued.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Exports a video project to mp4 with MediaCodec (MediaCodecRecorder), drawing each frame as
 * VideoRecorder does. When the encoders can't be prepared it reports onError after 300 ms, and
 * ShareActivity then exports with VideoRecorder.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoRecorder2 extends VideoRecorder {
    /**
     * Capacity 1: put blocks until the encoding thread has taken the previous element, so drawing
     * never runs more than one element ahead of encoding.
     */
    private final BlockingQueue<QueueElement> queue = new LinkedBlockingDeque<QueueElement>(1);
    private final MediaCodecRecorder recorder;
    /**
     * Running presentation time of the sound in microseconds, advanced by the length of each PCM
     * block handed over.
     */
    private long audioTimestamp;

    public VideoRecorder2(VideoProject project) {
        super(project, 16);
        // The frame rate comes from the first video part only, rounded to whole frames per second,
        // so 29.97 becomes 30.
        int frameRate = Math.round(project.getVideoPart(0).getFrameRate());
        // Bit rate scales with the output pixel count: quality 4 at 720 x 1280 gives 4 * 921600 =
        // 3686400.
        int bitRate = project.getMediaCodecQuality() * outImageWidth * outImageHeight;
        // Lollipop and later get MediaCodecRecorder21; both recorders are built for 44100 Hz
        // sound.
        recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new MediaCodecRecorder21(outImageWidth, outImageHeight, frameRate, 44100, bitRate)
                : new MediaCodecRecorder(outImageWidth, outImageHeight, frameRate, 44100, bitRate);
    }

    @Override
    public void startCodeing(final VideoCodingListener listener) {
        codingListener = listener;
        codeFlag = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed prepare releases the encoder and ends this thread before startCoder
                // runs.
                if (!recorder.prepare(videoProject.getVideoOutPath())) {
                    recorder.releaseEncoder();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    }, 300);
                    return;
                }
                startCoder();
                while (true) {
                    QueueElement e;
                    try {
                        e = queue.take();
                    } catch (InterruptedException ex) {
                        continue;
                    }
                    // A default QueueElement is the end marker that putEnd posts; it stops the
                    // loop after release().
                    if (e.mediaType == QueueElement.NONE) {
                        release();
                        return;
                    } else if (e.mediaType == QueueElement.VIDEO) {
                        recorder.recordImage(e.bitmap, e.timestamp);
                        // Once an element is taken, this thread owns its frame bitmap and recycles
                        // it straight after encoding.
                        e.bitmap.recycle();
                    } else {
                        recorder.recordSample(e.audio, e.timestamp);
                    }
                }
            }
        }).start();
    }

    private void put(QueueElement e) {
        try {
            queue.put(e);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void putEnd() {
        put(new QueueElement());
    }

    /** cacheBitamp is drawn anew for each frame, so the element can keep it. */
    @Override
    protected void putFrame(double time) {
        QueueElement e = new QueueElement();
        e.mediaType = QueueElement.VIDEO;
        e.bitmap = cacheBitamp;
        e.timestamp = Math.round(time);
        put(e);
    }

    @Override
    protected void putAudio(VideoSource source) {
        // A null block means nothing is ready, so no element is queued and audioTimestamp stays
        // where it is.
        byte[] pcm = source.readSampleFromFifo(1024);
        if (pcm != null) {
            QueueElement e = new QueueElement();
            e.mediaType = QueueElement.AUDIO;
            e.audio = pcm;
            // The block is stamped with the time at its start; the clock then moves on by the
            // block's duration.
            e.timestamp = audioTimestamp;
            // pcm.length / 4 counts sample frames of four bytes each. 4096 bytes give 1024 frames,
            // and 1024 * 1000000L / 44100 = 23219 µs; the 1000000L keeps the product in long.
            audioTimestamp += pcm.length / 4 * 1000000L / 44100;
            put(e);
        }
    }

    @Override
    protected void closeOutput() {
        recorder.stop();
    }

    /** One element handed from the drawing thread to the encoding thread (times: ms for video, µs for sound). */
    public static class QueueElement {
        /**
         * mediaType starts as NONE, so a newly built element is already the end marker.
         */
        public static final int VIDEO = 1, AUDIO = 2, NONE = 3;
        public int mediaType = NONE;
        public long timestamp;
        public Bitmap bitmap;
        public byte[] audio;
    }
}
