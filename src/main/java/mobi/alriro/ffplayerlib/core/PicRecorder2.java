/*
 * Renders a video project's pictures, with its music, into an encoded output file using two
 * threads linked by a one-slot queue. startCodeing starts a recorder thread, which prepares the
 * encoder and then starts a coder thread. The coder thread draws each frame and queues VIDEO
 * elements with AUDIO chunks mixed in, then ends with a NONE element. The recorder thread passes
 * elements to the encoder in queue order, and on NONE calls release. release rewinds the sources,
 * then either deletes the output (if stopCodeing cleared codeFlag) or reports stop. Listener
 * callbacks are posted through a Handler bound to the looper of the thread that built this object.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 视频的录制
 */

public class PicRecorder2 extends AbsRecorder {
    private MediaCodecRecorder recorder;
    private Canvas canvas;
    private Paint paint;
    private Handler handler = new Handler();
    private Thread recorderThread;
    /**
     * Carries VIDEO and AUDIO elements, then a final NONE element, from the coder thread to the
     * recorder thread in the order they were put.
     */
    private BlockingQueue<QueueElement> queue;
    private Thread coderThread;
    /**
     * Set true when the coder thread starts. stopCodeing clears it to end the frame loop early,
     * and release reads it to tell a cancel from a normal finish.
     */
    private boolean codeFlag;
    VideoCodingListener codingListener;
    private double frameWaitTime;//视频每帧需要等待的时间
    // ms per PCM chunk (1024 samples at 44100 Hz) until a music part gives its own
    private double sampleWaitTime = 1024 * 1000d / 44100;//音频每帧需要等待的时间

    private long videoTime;

    /**
     * The audio part that the music clock currently falls in, as chosen by syncMusic. It is null
     * when no music part covers that time, and then no audio element is queued for that step.
     */
    private AudioPart nowAudioPart;

    private float afScale = 1.0f;
    private int frameRate;
    /**
     * Stays true when the project has no music parts; the encoder then gets sample rate -1 and no
     * audio elements are produced.
     */
    private boolean isNoneAudio = true;

    public PicRecorder2(VideoProject videoProject) {
        this.videoProject = videoProject;
        // Below API 18 no encoder or output size is set up, and recorder stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            iniData();
        }
        // With a capacity of one, each put in the coder thread blocks until the recorder thread
        // has taken the element before it, so at most one element waits at a time.
        queue = new LinkedBlockingDeque<>(1);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void iniData() {
        paint = new Paint();
        videoProject.createVideoPath();
        // The first picture is cached so that codeing can draw frames from it until the picture
        // position moves away from 0.
        cacheFrame = videoProject.getPicPart(0).getBitmap();
        frameWaitTime = videoProject.getFrameWaitTime();
        // Example: a frame wait of 40 gives 1000 / 40 = 25 frames per second for the encoder.
        frameRate = (int) Math.round(1000 / frameWaitTime);
        videoTime = videoProject.getLengthInTime();
        VideoOutputSize outputSize = videoProject.getOutputSize();
        float scale = videoProject.getVideoScale();
        // outputSize.width is the shorter side, and the other side follows the scale: width 720
        // gives 1440 x 720 at scale 2 and 720 x 1440 at scale 0.5.
        if (scale > 1) {
            outImageWidth = (int) (outputSize.width * scale);
            outImageHeight = outputSize.width;
        } else {
            outImageHeight = (int) (outputSize.width / scale);
            outImageWidth = outputSize.width;
        }
        //宽高对齐到16的倍数
        if (outImageWidth % 16 > 0) {
            outImageWidth = (int) Math.round(outImageWidth / 16f) * 16;
        }
        if (outImageHeight % 16 > 0) {
            outImageHeight = (int) Math.round(outImageHeight / 16f) * 16;
        }

        if (videoProject.getMusicPartSize() > 0) {
            isNoneAudio = false;
        }
        // The bit rate grows with the pixel count: a quality of 4 at 1280 x 720 gives 3,686,400.
        int biteRate = videoProject.getMediaCodecQuality() * outImageWidth * outImageHeight;
        int sampleRate = 44100;
        if (isNoneAudio) {
            sampleRate = -1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recorder = new MediaCodecRecorder21(outImageWidth, outImageHeight, frameRate, sampleRate, biteRate);
        } else {
            recorder = new MediaCodecRecorder(outImageWidth, outImageHeight, frameRate, sampleRate, biteRate);
        }
    }

    @Override
    public void startCodeing(final VideoCodingListener listener) {
        codingListener = listener;
        recorderThread = new Thread(new Runnable() {
            private boolean isImageError;
            private boolean isSampleError;

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // If the encoder can't be prepared for the output path, it is released and
                    // onError is posted after 300 ms. The coder thread is never started, so
                    // nothing is queued.
                    if (!recorder.prepare(videoProject.getVideoOutPath())) {
                        recorder.releaseEncoder();
                        Log.i("MyData", "recorder  onError");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        }, 300);
                        return;
                    }
                }
                // The coder thread starts only after prepare succeeds, so no element is produced
                // before the encoder is ready.
                startCoderThread();
                // Loops until a NONE element arrives. An interrupt while waiting is printed, and
                // the loop waits again.
                while (true) {
                    try {
                        QueueElement e = queue.take();
                        if (e.mediaType == QueueElement.NONE) {
                            // release runs here only after every earlier element has gone to the
                            // encoder, because the coder thread puts NONE last.
                            release();
                            break;
                        }

                        if (e.mediaType == QueueElement.VIDEO) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                boolean isR;
                                isR = recorder.recordImage(e.bitmap, (long) e.timestamp);
                                // A failed write doesn't stop recording. The first failure of each
                                // kind is logged once, and only when a log listener exists, since
                                // the flag is set inside that check.
                                if (!isR && !isImageError) {
                                    if (VideoProject.fabricLogListener != null) {
                                        VideoProject.fabricLogListener.logCustom("share", "recorder error", "record image error");
                                        isImageError = true;
                                    }
                                }
                            }
                        } else if (e.mediaType == QueueElement.AUDIO) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                boolean isR = recorder.recordSample(e.audio, (long) e.timestamp);
                                if (!isR && !isSampleError) {
                                    if (VideoProject.fabricLogListener != null) {
                                        VideoProject.fabricLogListener.logCustom("share", "recorder error", "sample image error");
                                        isSampleError = true;
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException el) {
                        el.printStackTrace();
                    }
                }
            }
        });
        recorderThread.setPriority(Thread.MAX_PRIORITY);
        recorderThread.start();
    }

    private void startCoderThread() {
        // Set before the thread starts, so the first check of the frame loop in codeing sees it
        // true.
        codeFlag = true;
        coderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        codeing();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "VideoCodeingThread");
        coderThread.setPriority(Thread.MAX_PRIORITY);
        coderThread.start();
    }

    @Override
    public void stopCodeing() {
        // Only clears the flag. The frame loop stops at its next check, the remaining music and
        // then NONE are still queued, and release deletes the output because the flag is false.
        codeFlag = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void codeing() {
        if (VideoProject.fabricLogListener != null) {
            VideoProject.fabricLogListener.logCustom("Share", "recorder thread 2", "iniData");
        }
        if (codingListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codingListener.start();
                }
            });
        }
        // nowTime picks the picture and timestamp stamps the frame. Both start at zero and advance
        // by frameWaitTime per frame.
        nowTime = 0;
        int lastPos = 0;
        double timestamp = 0;
        final int frameCount = videoProject.getLengthInFrames();
        int index = 0;
        long timestampMusic = 0;
        // timestampMusic is kept 1000 times finer than the project length, so dividing by
        // sampleLength brings it back for the length check and for syncMusic.
        long sampleLength = 1000;
        // Each pass draws and queues one frame. The loop ends after getLengthInFrames frames or
        // when stopCodeing clears codeFlag. An exception in a pass is printed and the loop goes
        // on.
        while (codeFlag && index < frameCount) {
            try {
                int nowPos = videoProject.getCurPicPos((long) nowTime);

                // The picture bitmap is fetched again only when the position for nowTime changes;
                // otherwise the cached one is drawn again.
                if (lastPos != nowPos) {
                    lastPos = nowPos;
                    cacheFrame = videoProject.getPicPart(nowPos).getBitmap();
                }
                draw(cacheFrame, index);
                QueueElement e = new QueueElement();
                e.mediaType = QueueElement.VIDEO;
                // draw has just replaced cacheBitamp with a new bitmap, so this element keeps its
                // own frame while the next is drawn. If draw returned early on a null picture,
                // this is still the previous frame's bitmap.
                e.bitmap = cacheBitamp;
                e.timestamp = timestamp;
                queue.put(e);
                index += 1;
                timestamp += frameWaitTime;
                nowTime += frameWaitTime;
                if (!isNoneAudio) {
                    // Music is queued on every tenth frame, at most ten chunks per batch, and
                    // never past the project length. At 40 ms per frame, ten frames span 400 ms,
                    // while ten default chunks of about 23.2 ms cover about 232 ms. Whatever is
                    // left is queued by the loop after the frame loop.
                    if (index % 10 == 0) {
                        int s = 0;
                        while (s < 10 && timestampMusic / sampleLength < videoProject.getLengthInTime()) {
                            syncMusic(timestampMusic / sampleLength);
                            // When no music part covers this time, nothing is put, but the music
                            // clock still advances, which leaves a gap in the audio timestamps.
                            if (nowAudioPart != null) {
                                QueueElement em = new QueueElement();
                                em.mediaType = QueueElement.AUDIO;
                                //实际上是音频数据
                                em.audio = nowAudioPart.getAudioSource().readSample();
                                em.timestamp = timestampMusic;
                                try {
                                    queue.put(em);
                                } catch (InterruptedException el) {
                                    el.printStackTrace();
                                }
                            }
                            // Advances by the per-sample duration derived in syncMusic.
                            timestampMusic = (long) (timestampMusic + sampleWaitTime * 1000);
                            s++;
                        }
                    }
                }

                if (codingListener != null) {
                    final int finalIndex = index;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is in thousandths: frame 50 of 200 gives round(0.25 * 1000)
                            // = 250.
                            codingListener.codingProgress(Math.round((float) finalIndex / frameCount * 1000));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Queues the music still left after the last frame, or after a cancel, with no batch
        // limit, up to the project length.
        while (!isNoneAudio && timestampMusic / sampleLength < videoProject.getLengthInTime()) {
            syncMusic(timestampMusic / sampleLength);
            if (nowAudioPart != null) {
                QueueElement em = new QueueElement();
                em.mediaType = QueueElement.AUDIO;
                //实际上是音频数据
                em.audio = nowAudioPart.getAudioSource().readSample();
                em.timestamp = timestampMusic;
                try {
                    queue.put(em);
                } catch (InterruptedException el) {
                    el.printStackTrace();
                }
            }
            timestampMusic = (long) (timestampMusic + sampleWaitTime * 1000);
        }

        try {
            // NONE is put last so that the recorder thread handles it after every frame and
            // sample.
            QueueElement em = new QueueElement();
            em.mediaType = QueueElement.NONE;
            queue.put(em);
        } catch (InterruptedException el) {
            el.printStackTrace();
        }
    }

    /**
     * 同步音乐,根据视频的帧移动到音乐的指定位置
     */
    public void syncMusic(long currentTime) {
        // Finds the music part that contains currentTime, then adds up the lengths of its audio
        // parts until the sum reaches the offset into the music part. Example: a part starting at
        // 2000, with audio parts of 3000 and 4000, at time 6000 gives offset 4000. The sums are
        // 3000, then 7000, so the second audio part is chosen and sought to its start time plus
        // 4000 - 3000 = 1000.
        if (videoProject.getMusicPartList() == null) {
            return;
        }
        currentTime = Math.round(currentTime);
        boolean isNow = false;
        // The outer loop doesn't stop at a match, so when several music parts contain the time,
        // the last matching one decides nowAudioPart.
        for (AddMusicPart part : videoProject.getMusicPartList()) {
            if (part.contains(currentTime)) {//音乐帧对应的视频位置在片段的开始结束之间
                long nowSamlpeTime = currentTime - part.getStartVideoTime();
                long addMusicLengthTime = 0;
                for (AudioPart aPart : part.getAudioPartList()) {
                    addMusicLengthTime += aPart.getLengthInTime();
                    if (nowSamlpeTime <= addMusicLengthTime) {//找到当前的音乐片段
                        isNow = true;
                        // Only a change of audio part triggers a seek; further calls within the
                        // same part leave the source position alone.
                        if (nowAudioPart != aPart) {
                            nowAudioPart = aPart;
                            addMusicLengthTime -= nowAudioPart.getLengthInTime();
                            long seekTime = nowAudioPart.getStartTime() + Math.round(nowSamlpeTime - addMusicLengthTime);//定位到对应帧
                            nowAudioPart.getAudioSource().seekTime(seekTime);
                            AudioSource audioSource = nowAudioPart.getAudioSource();
                            // Without samples (-1: no audio) sampleWaitTime keeps its previous
                            // value.
                            if (audioSource.getLengthInSamples() > 0) {
                                sampleWaitTime = audioSource.getLengthInTime() / audioSource.getLengthInSamples();
                                sampleWaitTime = sampleWaitTime / 1000;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // Cleared when no audio part matched, so the caller queues no audio for this time.
        if (!isNow) {
            nowAudioPart = null;
        }
    }

    private long getSystemMicroTime() {
        return System.nanoTime() / 1000;
    }

    public long getLengthInTime() {
        return videoTime;
    }

    /**
     * A new output bitmap is made for every frame, so the one already queued or being encoded is
     * not drawn over. The picture, after onDrawFilterEffect, is stretched to fill the whole output
     * size, and onDraw then draws on top. A null picture returns at once and leaves cacheBitamp
     * unchanged.
     */
    private void draw(Bitmap cacheFrame, int i) {
        if (cacheFrame == null) {
            return;
        }
        cacheBitamp = Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(cacheBitamp);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        cacheFrame = onDrawFilterEffect(cacheFrame, false);
        canvas.drawBitmap(cacheFrame, new Rect(0, 0, cacheFrame.getWidth(), cacheFrame.getHeight()), new RectF(0, 0, w, h), paint);
        onDraw(canvas);
    }

    @Override
    public void release() {

        // Runs on the recorder thread after NONE. It stops and drops the encoder, then rewinds
        // each distinct video source to frame 0 and audio 0, and the first audio part of each
        // music part to time 0.
        if (VideoProject.fabricLogListener != null) {
            VideoProject.fabricLogListener.logCustom("Share", "recorder thread 2", "finish");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && recorder != null) {
            recorder.stop();
        }
        if (recorder != null) {
            recorder = null;
        }
        List<VideoSource> sources = new ArrayList<>();
        // indexOf compares with equals, so a source shared by several video parts is added and
        // rewound only once.
        for (VideoPart vPart : videoProject.getVideoPartList()) {
            int pos = sources.indexOf(vPart.getVideoSource());
            if (pos < 0) {
                sources.add(vPart.getVideoSource());
            }
        }
        for (VideoSource source : sources) {
            source.seekFrame(0);
            source.seekAudio(0);
        }
        if (videoProject.getMusicPartSize() > 0) {
            for (AddMusicPart part : videoProject.getMusicPartList()) {
                if (part.getAudioPartList() != null && part.getAudioPartList().size() > 0)
                    part.getAudioPartList().get(0).getAudioSource().seekTime(0);
            }
        }

        // A cleared codeFlag means stopCodeing was called, so the partial output is deleted and
        // stop is not reported; otherwise stop is posted to the listener.
        if (!codeFlag) {//用户取消
            String path = videoProject.getVideoOutPath();
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        } else {
            if (codingListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        codingListener.stop();
                    }
                });
            }
        }
        codeFlag = false;
    }

    /**
     * A VIDEO element carries only bitmap and an AUDIO element only audio. timestamp is cast to
     * long before it reaches the encoder.
     */
    public static class QueueElement {
        public Bitmap bitmap;
        public double timestamp;
        public int mediaType;
        public byte[] audio;

        public static final int VIDEO = 1;
        public static final int AUDIO = 2;
        public static final int NONE = 3;

        /**
         * A fresh element is NONE, so an element put without a type ends the recorder loop.
         */
        public QueueElement() {
            mediaType = NONE;
        }
    }
}
