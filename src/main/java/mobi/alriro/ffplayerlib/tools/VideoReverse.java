/*
 * Sets up and runs the reversal of one video part, optionally with its own audio reversed or with
 * background music, through native methods and hooks that a subclass implements. The constructor
 * turns the part's frame range into start and end times and prepares the native video side, then
 * the audio side when there is audio. startCodeing works out the output size, the sample timing
 * and the progress total, then calls onStart and starts a worker thread. That thread runs the
 * video and audio steps in the order set by the reverse and audio models, then endReverseCodeing,
 * then releases sources. Listener callbacks are posted through a Handler.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.util.List;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.Recorder;
import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.util.PixelBuffer;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Reverse processing
 */
public abstract class VideoReverse implements Recorder {
    /**
     * Video reversal model
     */
    public enum ReverseModel {
        /**
         * None
         */
        NONE,
        /**
         * Reverse playback
         */
        REVERSE,
        /**
         * Reversed, then original
         */
        REVERSE_ORIGINAL,
        /**
         * Original, then reversed
         */
        ORIGINAL_REVERSE
    }

    /**
     * Audio reverse mode
     */
    public enum AudioModel {
        /**
         * No audio
         */
        NONE,
        /**
         * Sound reversal
         */
        REVERSE,
        /**
         * Add background music
         */
        ADD_MUSIC

    }

    /**
     * Set when the source has no audio stream or the audio model is NONE.
     */
    protected boolean isNoneAudio = false;
    protected AudioModel audioModel = AudioModel.REVERSE;
    protected ReverseModel reverseModel;
    protected int frameWidth;
    protected int frameHeight;
    /**
     * Frame size scaled to the output width by adjustImageSize, with each side forced even.
     */
    protected int scaleImageWidth;
    protected int scaleImageHeight;
    protected int frameRate;
    protected double frameWaitTime;
    /**
     * Time per audio sample (total length in time over total samples), divided by 1000.
     */
    protected double sampleWaitTime;
    /**
     * Audio samples per video frame, used to weight audio work in totalFrame; it stays 1 when
     * there is neither music nor source audio.
     */
    protected float afScale = 1;


    /**
     * Progress denominator, built with += in startCodeing from its default of zero, in units of
     * video frames plus audio samples.
     */
    protected long totalFrame;
    /**
     * Progress numerator, read by updateProgress and divided by totalFrame.
     */
    protected long codingFrame;
    protected int outImageWidth;
    protected int outImageHeight;

    protected VideoProject videoProject;
    protected VideoSource videoSource;
    protected VideoPart videoPart;
    protected AddMusicPart musicPart;
    protected long videoTimestamp = 0;
    protected long audioTimestamp = 0;
    protected long startTime;
    protected long endTime;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * listener calls run on that thread and not on the worker.
     */
    protected Handler handler = new Handler();
    protected VideoCodingListener listener;

    /**
     * Reverse processing
     *
     * @param project    reverse video project
     * @param part       reverse video file
     * @param addMusicPart background music to be added
     */
    public VideoReverse(
            VideoProject project,
            VideoPart part,
            AddMusicPart addMusicPart) {
        this.videoProject = project;
        this.reverseModel = project.getReverseModel();
        this.audioModel = project.getAudioModel();

        videoPart = part;
        videoSource = videoPart.getVideoSource();

        double wait = videoSource.getFrameWaitTime();
        // Frame indices times the per-frame time give the range; with a wait of 40 and a start
        // index of 25, startTime is 1000, in the units of getFrameWaitTime.
        startTime = (long) (part.getStartFrameIndex() * wait);
        endTime = (long) (part.getEndFrameIndex() * wait);
        createVideoReverse(
                startTime, endTime);
        prepareVideo(videoSource.getmVideoGrabber().getCallID());
        //There is no audio, do not do other processing, be sure to call after preparVideo
        if (videoSource.getLengthInSamples() == -1) {
            isNoneAudio = true;
            audioModel = AudioModel.NONE;
        }
        if (audioModel == AudioModel.NONE) {
            isNoneAudio = true;
        }
        if (audioModel != AudioModel.NONE) {
            // The playback speed is set before the audio filters are configured, and prepareAudio
            // runs only after both.
            videoSource.setAudioSpeed(videoPart.getPlaySpeedMultiple());
            videoSource.audioConfigureFilters();
            prepareAudio(videoSource.getmAudioGrabber().getCallID());
        }
        musicPart = addMusicPart;
    }

    /**
     * Synthesis started
     *
     * @param listener Codec listener
     */
    @Override
    public void startCodeing(VideoCodingListener listener) {
        this.listener = listener;
        videoProject.createVideoPath();

        frameWidth = videoSource.getVideoWidth();
        frameHeight = videoSource.getVideoHeight();
        outImageWidth = frameWidth;
        outImageHeight = frameHeight;

        // size.width is used as the short side of the output: a 16:9 source (ratio 1.777) with
        // width 720 gives 1280x720, and a 9:16 source (ratio 0.5625) gives 720x1280.
        VideoOutputSize size = videoProject.getOutputSize();
        float videoRatio = videoPart.getVideoSource().getScale();
        if (videoRatio > 1) {
            outImageWidth = (int) (size.width * videoRatio);
            outImageHeight = size.width;
        } else {
            outImageHeight = (int) (size.width / videoRatio);
            outImageWidth = size.width;
        }
        // Rounds each side to the nearest multiple of 16: 1080 gives 1080/16 = 67.5, which rounds
        // to 68, so 1088.
        if (outImageWidth % 16 > 0) {
            outImageWidth = Math.round(outImageWidth / 16f) * 16;
        }
        if (outImageHeight % 16 > 0) {
            outImageHeight = Math.round(outImageHeight / 16f) * 16;
        }
        // Rounds the frame rate to the nearest integer: 29.97 + 0.5 = 30.47 becomes 30.
        frameRate = (int) (videoSource.getFrameRate() + 0.5f);
        frameWaitTime = videoSource.getFrameWaitTime();

        // Music timing comes from the first audio part only; afScale is the number of music
        // samples that span the video's length, divided by the video's frame count.
        if (musicPart != null) {
            AudioSource s = musicPart.getAudioPartList().get(0).getAudioSource();
            s.getLengthInSamples();
            sampleWaitTime = s.getLengthInTime() / s.getLengthInSamples();
            sampleWaitTime /= 1000;
            double videoRatio1 = videoSource.getLengthInTime() / (double) s.getLengthInTime();
            afScale = (float) (s.getLengthInSamples() * videoRatio1 / videoSource.getLengthInFrames());
        } else if (audioModel != AudioModel.NONE && videoSource.getLengthInSamples() != -1) {
            sampleWaitTime = videoSource.getLengthInTime() / videoSource.getLengthInSamples();
            sampleWaitTime /= 1000;
            // With the source's own audio, afScale is samples per frame: 4300 samples over 100
            // frames gives 43.
            afScale = (videoSource.getLengthInSamples() / (float) videoSource.getLengthInFrames());
        }
        // A plain reverse counts the clip once; the combined models write the clip twice, so video
        // and reversed audio are doubled, while music samples are counted once. With 100 frames
        // and afScale 43, REVERSE counts 100 + 4300 = 4400, and the combined modes count 8800.
        if (reverseModel == ReverseModel.REVERSE) {
            totalFrame += videoPart.getFrameLength();
            if (audioModel == AudioModel.REVERSE) {
                totalFrame += videoPart.getFrameLength() * afScale;
            } else if (audioModel == AudioModel.ADD_MUSIC) {
                totalFrame += musicPart.getLengthInSamples();
            }
        } else {
            totalFrame += videoPart.getFrameLength() * 2;

            if (audioModel == AudioModel.REVERSE) {
                totalFrame += videoPart.getFrameLength() * afScale * 2;
            } else if (audioModel == AudioModel.ADD_MUSIC) {
                totalFrame += musicPart.getLengthInSamples();
            }
        }
        // adjustImageSize needs outImageWidth from above, and onStart runs before any worker step.
        adjustImageSize();
        onStart();
        assigningTasks();
    }

    /**
     * Assigning tasks
     */
    protected void assigningTasks() {
        // All encoding runs on this thread, one step after another; because listener.start is
        // posted to the handler, it may run after work has begun.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.start();
                        }
                    });

                }
                // Video steps come before or after each other as the model says; with REVERSE
                // audio each video step is followed by its audio step, while music is added once
                // after both video passes.
                switch (reverseModel) {
                    case REVERSE:
                        reverseVideo();
                        if (audioModel == AudioModel.REVERSE) {
                            reverseAudio();
                        } else if (audioModel == AudioModel.ADD_MUSIC) {
                            musicAudio();
                        }
                        break;
                    case REVERSE_ORIGINAL:
                        if (audioModel == AudioModel.ADD_MUSIC) {
                            reverseVideo();
                            normalVideo();
                            musicAudio();
                        } else if (audioModel == AudioModel.REVERSE) {
                            reverseVideo();
                            reverseAudio();
                            normalVideo();
                            normalAudio();
                        } else if (audioModel == AudioModel.NONE) {
                            reverseVideo();
                            normalVideo();
                        }
                        break;
                    case ORIGINAL_REVERSE:
                        if (audioModel == AudioModel.ADD_MUSIC) {
                            normalVideo();
                            reverseVideo();
                            musicAudio();
                        } else if (audioModel == AudioModel.REVERSE) {
                            normalVideo();
                            normalAudio();
                            reverseVideo();
                            reverseAudio();
                        } else if (audioModel == AudioModel.NONE) {
                            normalVideo();
                            reverseVideo();
                        }
                        break;
                }
                // Encoding is finished before any source is released.
                endReverseCodeing();
                releaseVideo();
            }
        }).start();
    }

    /**
     * Releases the video source if no project part still uses it
     */
    private void releaseVideo() {
        // The video source is released only if no part in the project's list holds the same
        // instance, checked by reference; the music source is released whenever a music part
        // exists.
        if (videoProject != null && videoPart != null) {
            boolean isRelease = true;
            VideoSource source = videoPart.getVideoSource();
            for (VideoPart part : videoProject.getVideoPartList()) {
                if (source == part.getVideoSource()) {
                    isRelease = false;
                    break;
                }
            }
            if (isRelease) {
                source.release();
            }
        }
        if (musicPart != null) {
            AudioSource s1 = musicPart.getAudioPartList().get(0).getAudioSource();
            s1.release();
        }
    }

    protected void updateProgress() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Progress is in thousandths, computed when the runnable runs and not when it
                    // is posted: codingFrame 2200 of totalFrame 4400 gives 500.
                    int p = Math.round(1000f * ((float) codingFrame / totalFrame));
                    listener.codingProgress(p);
                }
            });
        }
    }

    protected void updateProgressComplete() {
        if (listener != null) {
            // stop reaches the listener 3000 ms after the call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.stop();
                }
            }, 3000);
        }
    }

    /**
     * Synthesis is complete
     */
    protected abstract void endReverseCodeing();

    /**
     * Before processing video
     */
    protected abstract void onStart();

    /**
     * Reverse video processing
     */
    protected abstract void reverseVideo();

    /**
     * Non-inverted video processing
     */
    protected abstract void normalVideo();

    /**
     * Reverse audio processing
     */
    protected abstract void reverseAudio();

    /**
     * Non-inverted audio processing
     */
    protected abstract void normalAudio();

    /**
     * Add background music
     */
    protected abstract void musicAudio();

    /**
     * Scales the source frame so its displayed width matches outImageWidth; for a rotated source
     * the frame height is the displayed width. A 1920x1080 frame with no rotation and an output
     * width of 1280 gives a scale of 0.667 and 1280x720, and an odd side such as 853 becomes 852.
     */
    private void adjustImageSize() {

        int textureWidth = outImageWidth;

        int imageWidth;
        imageWidth = frameWidth;
        if (videoSource.getRotate() != 0)
            imageWidth = frameHeight;

        Matrix matrix = new Matrix();

        float scale = textureWidth / (float) imageWidth;
        matrix.postScale(scale, scale);

        float[] mapPoints = new float[]{0, 0, frameWidth, frameHeight};

        matrix.mapPoints(mapPoints);

        if (videoSource.getRotate() != 0) {
            scaleImageWidth = (int) mapPoints[3];
            scaleImageHeight = (int) mapPoints[2];
        } else {
            scaleImageWidth = (int) mapPoints[2];
            scaleImageHeight = (int) mapPoints[3];
        }
        if (scaleImageWidth % 2 == 1) scaleImageWidth--;
        if (scaleImageHeight % 2 == 1) scaleImageHeight--;
    }

    /**
     * Renders the filter offscreen into a PixelBuffer of the given size and reads it back as a
     * Bitmap. A filter group's children get the same rotation setup as the group. A source rotated
     * by 270 gets ROTATION_270, any other nonzero rotation gets ROTATION_90, and an unrotated
     * source gets NORMAL with the other flip flag.
     */
    public Bitmap yuvFilter(GPUImageFilter newFilter, int width, int height) {
        GPUImageRenderer render = null;
        PixelBuffer buffer = null;
        Bitmap bmp = null;
        try {
            AsyncGpuFliterUtil.filterSetRotation(newFilter);
            if (newFilter instanceof GPUImageFilterGroup) {
                List<GPUImageFilter> filters = ((GPUImageFilterGroup) newFilter).getFilters();
                for (int i = 0; i < filters.size(); i++) {
                    AsyncGpuFliterUtil.filterSetRotation(filters.get(i));
                }
            }
            render = new GPUImageRenderer(newFilter);
            if (videoSource.getRotate() == 270) {
                render.setRotation(Rotation.ROTATION_270, true, false);
            } else if (videoSource.getRotate() != 0) {
                render.setRotation(Rotation.ROTATION_90, true, false);
            } else {
                render.setRotation(Rotation.NORMAL, false, true);
            }
            buffer = new PixelBuffer(width, height);
            buffer.setRenderer(render);
            bmp = buffer.getBitmap();
            // On success the GL image and the pixel buffer are freed before the bitmap is
            // returned.
            render.deleteImage();
            buffer.destroy();
            return bmp;
        } catch (Throwable e) {
            // Clean up after a failure and still return a bitmap if one was read
            try {
                if (render != null) {
                    render.deleteImage();
                }
                if (buffer != null) {
                    buffer.destroy();
                }
                if (bmp != null) {
                    return bmp;
                }
            } catch (Throwable e1) {
            }
        }
        // Reached only when the render failed before a bitmap was read, or when the cleanup itself
        // threw.
        return null;
    }

    /**
     * Every native method here is synchronized on this instance, so calls from the worker thread
     * and from other threads run one at a time.
     */
    protected synchronized native void createVideoReverse(long startTime, long endTime);

    /**
     * Before use, be sure to call  prepareVideo  then call preparAudio
     *
     * @param callID
     */
    protected synchronized native void prepareVideo(int callID);

    /**
     * Before use, be sure to call  prepareVideo  then call preparAudio, callID of audio file
     *
     * @param callID
     */
    protected synchronized native void prepareAudio(int callID);

    protected synchronized native int getReadSampleFifoFlag();

    protected synchronized native int getReadFifoSampleSize();

    /**
     * Start to handle audio reverse
     */
    protected synchronized native int audioReverse();

    protected synchronized native void stopReleaseing();

    /**
     * Start handling video inversion
     */
    protected synchronized native int videoReverse();

    /**
     * Get video data
     *
     * @param outByte receives the frame data
     */
    protected synchronized native int getOutReverseFrame(byte[][] outByte);

    /**
     * Get audio data
     *
     * @param size byte[] size
     * @return   The result is byte[]
     */
    protected synchronized native byte[] getOutAudioReverse(int size);

    /**
     * Release C objects
     */
    protected synchronized native void releaseNativeObject();

    /**
     * Delete temporary files
     */
    protected synchronized native void deleteTempFiles();
}
