package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.cpu.normal.FastBlurFilter;

/**
 * Exports a video project to mp4 through FFmpegFrameRecorder, as PicRecorder does for slideshows.
 * Each output frame is the part's frame (RGB565 from its VideoSource), turned by the source and
 * part rotation, mirrored or flipped, fitted over the background, filtered, then overdrawn by
 * AbsRecorder (stickers, touch animations, frames, watermark). The sound is each part's own,
 * mixed with the project's music at the project's volumes.
 */
public class VideoRecorder extends AbsRecorder {

    protected final Handler handler = new Handler();
    // With capacity 1, drawing never runs ahead of encoding.
    private final BlockingQueue<QueueElement> queue = new LinkedBlockingDeque<QueueElement>(1);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private FFmpegFrameRecorder recorder;
    protected VideoCodingListener codingListener;
    protected volatile boolean codeFlag;
    private byte[] cacheBmps;
    private AudioPart nowAudioPart;

    public VideoRecorder(VideoProject project) {
        this(project, 2);
        cacheBmps = new byte[outImageWidth * outImageHeight * 2];
        recorder = new FFmpegFrameRecorder(project.getVideoOutPath(), outImageWidth, outImageHeight);
        recorder.setSampleRate(44100);
        recorder.setFrameRate(project.getVideoPart(0).getFrameRate());
        recorder.setVideoBitrate(project.getOutBitrate());
        recorder.setVideoQuality(project.getOutputSize().quality);
        recorder.setAudioQuality(6);
        recorder.startUnsafe();
    }

    /** The output size: the configured width is the short side, each side a multiple of align. */
    protected VideoRecorder(VideoProject project, int align) {
        videoProject = project;
        project.createVideoPath();
        int side = project.getOutputSize().width;
        float scale = project.getVideoScale();
        if (scale <= 0) { // unset: the first clip's shape, as the editor screens do
            scale = project.getVideoPart(0).getVideoSource().getScale();
        }
        outImageWidth = Math.round((scale > 1 ? side * scale : side) / align) * align;
        outImageHeight = Math.round((scale > 1 ? side : side / scale) / align) * align;
    }

    @Override
    public void startCodeing(VideoCodingListener listener) {
        codingListener = listener;
        codeFlag = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    QueueElement element;
                    try {
                        element = queue.take();
                    } catch (InterruptedException e) {
                        continue;
                    }
                    if (element.mediaType == QueueElement.NONE) {
                        release();
                        return;
                    } else if (element.mediaType == QueueElement.VIDEO) {
                        synchronized (element.bytes) {
                            recorder.recordImage(element.bytes);
                        }
                    } else {
                        recorder.recordAudio();
                    }
                }
            }
        }).start();
        startCoder();
    }

    /** Draws the frames on a thread of their own; the end marker follows the last one. */
    protected void startCoder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    codeing();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                putEnd();
            }
        }, "VideoCodeingThread").start();
    }

    protected void putEnd() {
        put(new QueueElement());
    }

    /** Queues cacheBitamp, the frame just drawn, shown at time ms. */
    protected void putFrame(double time) {
        QueueElement element = new QueueElement();
        synchronized (cacheBmps) {
            cacheBitamp.copyPixelsToBuffer(ByteBuffer.wrap(cacheBmps));
            element.mediaType = QueueElement.VIDEO;
            element.bytes = cacheBmps.clone();
            element.timestamp = time;
        }
        put(element);
    }

    /** Queues one chunk of the source's sound; the writer reads it from the grabber itself. */
    protected void putAudio(VideoSource source) {
        QueueElement audio = new QueueElement();
        audio.mediaType = QueueElement.AUDIO;
        put(audio);
    }

    protected void closeOutput() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    /** Ends the frame loop; the output is then deleted. */
    @Override
    public void stopCodeing() {
        codeFlag = false;
    }

    private void put(QueueElement element) {
        try {
            queue.put(element);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void codeing() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                codingListener.start();
            }
        });
        final int total = Math.max(1, videoProject.getLengthInFrames());
        int done = 0;
        double audioTime = 0;
        nowTime = 0;
        for (VideoPart part : videoProject.getVideoPartList()) {
            VideoSource source = part.getVideoSource();
            VideoGrabber grabber = source.getmVideoGrabber();
            AudioGrabber sound = source.getmAudioGrabber();
            int w = source.getVideoWidth(), h = source.getVideoHeight();
            byte[] pixels = new byte[w * h * 2];
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            grabber.setFrameNumber(part.getStartFrameIndex());
            if (sound != null) {
                sound.setTimestamp(Math.round(part.getStartFrameIndex() * source.getFrameWaitTime()));
                source.setAudioSpeed(part.getPlaySpeedMultiple());
                recorder.setAudioGrabber(sound);
                nowAudioPart = null;
                source.setMixAudio(null);
            }
            for (int i = part.getStartFrameIndex(); codeFlag && i < part.getEndFrameIndex(); i++) {
                grabber.readFrameToArray(pixels);
                frame.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
                draw(part, frame);
                putFrame(nowTime);
                nowTime += part.getFrameWaitTime();
                // Sound follows the pictures: one chunk of 1024 samples for each 23.2 ms.
                for (; sound != null && audioTime < nowTime; audioTime += 1024 * 1000.0 / 44100) {
                    syncMusic(source, (long) audioTime);
                    putAudio(source);
                }
                final int progress = Math.round(++done * 1000f / total);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        codingListener.codingProgress(progress);
                    }
                });
            }
            frame.recycle();
        }
    }

    /** Mixes the music part playing at project time t into the part's sound, as the player does. */
    private void syncMusic(VideoSource source, long t) {
        AudioPart found = null;
        long offset = 0;
        for (int m = 0; m < videoProject.getMusicPartSize(); m++) {
            AddMusicPart music = videoProject.getMusicPartList().get(m);
            if (music.contains(t)) {
                long time = t - music.getStartVideoTime(), sum = 0;
                for (AudioPart part : music.getAudioPartList()) {
                    sum += part.getLengthInTime();
                    if (time <= sum) {
                        found = part;
                        offset = part.getStartTime() + Math.round(time - (sum - part.getLengthInTime()));
                        break;
                    }
                }
                break;
            }
        }
        if (found != nowAudioPart || source.getAudioVolume() != videoProject.getVideoVolume()) {
            if (found != null && found != nowAudioPart) {
                found.getAudioSource().seekTime(offset);
            }
            nowAudioPart = found;
            source.setMixAudio(found == null ? null : found.getAudioSource());
            if (found != null) {
                found.getAudioSource().setVolume(videoProject.getMusicVolume());
            }
            source.setAudioVolume(videoProject.getVideoVolume());
            source.audioConfigureFilters();
        }
    }

    private void draw(VideoPart part, Bitmap frame) {
        cacheBitamp = Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(cacheBitamp);
        BackgroundRes background = videoProject.getBackgroundRes();
        Bitmap bg = background instanceof BlurBackgroundRes
                ? FastBlurFilter.blur(Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / 4),
                Math.max(1, frame.getHeight() / 4), true), ((BlurBackgroundRes) background).getBlurRadius(), true)
                : background != null ? background.getLocalImageBitmap() : null;
        if (bg != null) {
            onDrawBgInCanvas(canvas, bg);
        } else {
            canvas.drawColor(Color.BLACK);
        }
        Bitmap picture = onDrawFilterEffect(frame, false);
        // Turned about its centre, then scaled to fit inside the canvas, centred.
        int rotate = (part.getVideoSource().getRotate() + part.getRotate()) % 360;
        boolean side = rotate == 90 || rotate == 270;
        float w = side ? picture.getHeight() : picture.getWidth(), h = side ? picture.getWidth() : picture.getHeight();
        float s = Math.min(outImageWidth / w, outImageHeight / h);
        matrix.reset();
        matrix.postTranslate(-picture.getWidth() / 2f, -picture.getHeight() / 2f);
        matrix.postRotate(rotate);
        matrix.postScale(part.isMirror() ? -s : s, part.isFlip() ? -s : s);
        matrix.postTranslate(outImageWidth / 2f, outImageHeight / 2f);
        canvas.drawBitmap(picture, matrix, paint);
        if (picture != frame) {
            picture.recycle();
        }
        onDraw(canvas);
    }

    /**
     * Runs on the writer thread after the last element: finishes the file, rewinds the sources and
     * reports the end, or deletes the file after a cancel.
     */
    @Override
    public void release() {
        super.release();
        closeOutput();
        for (VideoPart part : videoProject.getVideoPartList()) {
            part.getVideoSource().seekFrame(0);
            part.getVideoSource().seekAudio(0);
            part.getVideoSource().setMixAudio(null);
        }
        for (int m = 0; m < videoProject.getMusicPartSize(); m++) {
            videoProject.getMusicPartList().get(m).getAudioPartList().get(0).getAudioSource().seekTime(0);
        }
        if (!codeFlag) {
            new File(videoProject.getVideoOutPath()).delete();
            return;
        }
        codeFlag = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                codingListener.stop();
            }
        });
    }

    /** One element handed from the drawing thread to the writer thread. */
    public static class QueueElement {
        public static final int VIDEO = 1, AUDIO = 2, NONE = 3;
        public int mediaType = NONE;
        public double timestamp;
        public byte[] bytes;
    }
}
