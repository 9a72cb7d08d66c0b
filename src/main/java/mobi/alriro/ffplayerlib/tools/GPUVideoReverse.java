/*
 * Turns one video part (copied forward or reversed) and its audio, or a separate music track, into
 * an encoded output file. It works as a producer and a consumer joined by a one-slot queue.
 * onStart() must run first: it allocates the YUV plane buffers, the recorder and the GPU filter,
 * and starts the encoder thread. The producer methods then render each YUV frame through the
 * filter into a bitmap and queue it, or queue audio buffers, all stopping once codeFlag is
 * cleared. endReverseCodeing() queues the end marker, after which the encoder thread calls
 * release() to finish.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.AudioReadSampleInterface;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.MediaCodecRecorder;
import mobi.alriro.ffplayerlib.core.MediaCodecRecorder21;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

public class GPUVideoReverse extends VideoReverse {
    /**
     * Stays null below API 18 and is set to null by release(); the encoder thread reads it under
     * the same object lock that release() holds.
     */
    private MediaCodecRecorder recorder;

    private BlockingQueue<VideoRecorder2.QueueElement> queue;

    /**
     * Three reusable planes (Y, U, V) that every decoded frame overwrites in place.
     */
    private byte[][] yuvArray;

    private GPUImageYUV420PFilter yuvFilter;

    /**
     * Checked by every producer loop and by release(); clearing it ends production and makes
     * release() delete the output instead of reporting completion.
     */
    boolean codeFlag = true;


    public GPUVideoReverse(VideoProject project, VideoPart part, AddMusicPart musicPart) {
        super(project, part, musicPart);
        // With capacity 1, each put() waits until the encoder thread has taken the previous
        // element, so producers run in step with encoding and at most one element is pending.
        queue = new LinkedBlockingDeque<>(1);
    }

    @Override
    protected void onStart() {
        //初始化数据
        yuvArray=new byte[3][];
        // Y is full size and U and V are a quarter each, as in YUV420P; for 640x480 that gives
        // 307200, 76800 and 76800 bytes.
        yuvArray[0]=new byte[frameWidth*frameHeight];
        yuvArray[1]=new byte[Math.round((frameWidth*frameHeight)/4f)];
        yuvArray[2]=new byte[Math.round((frameWidth*frameHeight)/4f)];

        // A project without audio passes -1 as the sample rate to the recorder.
        int sampleRate = videoSource.getSampleRate();
        if (isNoneAudio) {
            sampleRate = -1;
        }
        int mediaCodecQuality = videoProject.getMediaCodecQuality();
        // For example, 1280x720 with quality 4 gives 3686400.
        int mediaBitRate = frameWidth * frameHeight * mediaCodecQuality;
        // Below API 18 recorder stays null, and the encoder thread takes the elements without
        // recording them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The frame rate is rounded for the recorder, so 29.97 becomes 30.
            recorder = new MediaCodecRecorder21(outImageWidth, outImageHeight, Math.round(frameRate), sampleRate, mediaBitRate);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            recorder = new MediaCodecRecorder(outImageWidth, outImageHeight, Math.round(frameRate), sampleRate, mediaBitRate);
        }

        // The Y, U and V textures are bound to units 5, 6 and 7.
        yuvFilter = new GPUImageYUV420PFilter(
                GLES20.GL_TEXTURE5,
                GLES20.GL_TEXTURE6,
                GLES20.GL_TEXTURE7,
                5, 6, 7);
        // Started last, so that the queue, recorder and buffers already exist when the thread
        // first uses them.
        startCodeThread();
    }

    private void startCodeThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    // prepare() opens the encoder on the project's output path; it is called on
                    // the encoder thread, before any element is taken.
                    if (!recorder.prepare(videoProject.getVideoOutPath())) {
                        recorder.releaseEncoder();
                        // The job stops as on a cancel and reports the error; the loop below still
                        // takes what the producer queues.
                        stopCodeing();
                        if (listener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError();
                                }
                            });
                        }
                    }
                }
                boolean isImageError = false;
                boolean isSampleError = false;
                // After a stop the elements are still taken, up to the end marker, so that no put
                // of the producer blocks for ever.
                while (true) {
                    try {
                        // Blocks until a producer or endReverseCodeing() puts an element.
                        VideoRecorder2.QueueElement e = queue.take();
                        // release() may null the recorder from another thread, so it is rechecked
                        // after every blocking take, and under release()'s lock before recording.
                        if (recorder == null && e.mediaType != VideoRecorder2.QueueElement.NONE) {
                            continue;
                        }
                        if (e.mediaType == VideoRecorder2.QueueElement.NONE) {
                            // Unless the job was stopped, end of stream arrives with codeFlag still
                            // true, so release() reports completion instead of deleting the output.
                            release();
                            return;
                        }
                        if (e.mediaType == VideoRecorder2.QueueElement.VIDEO) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                boolean recordImage;
                                synchronized (GPUVideoReverse.this) {
                                    if (recorder == null) {
                                        continue;
                                    }
                                    recordImage = recorder.recordImage(e.bitmap, e.timestamp);
                                }
                                // Each kind of failure is logged at most once per job, and only
                                // when a log listener is set.
                                if ((!recordImage) && (!isImageError)) {
                                    if(VideoProject.fabricLogListener!=null){
                                        VideoProject.fabricLogListener.logCustom("share","recorder error","record image error");
                                        isImageError = true;
                                    }
                                }
                            }
                        } else if (e.mediaType == VideoRecorder2.QueueElement.AUDIO) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                if (e.audio == null) {
                                    continue;
                                }
                                // Audio buffers longer than 4096 bytes are trimmed to their first
                                // 4096 bytes before recording.
                                if (e.audio.length > 4096) {
                                    e.audio = Arrays.copyOf(e.audio, 4096);
                                }
                                boolean recordSample;
                                synchronized (GPUVideoReverse.this) {
                                    if (recorder == null) {
                                        continue;
                                    }
                                    recordSample = recorder.recordSample(e.audio, e.timestamp);
                                }
                                if ((!recordSample) && (!isSampleError)) {
                                    if(VideoProject.fabricLogListener!=null){
                                        VideoProject.fabricLogListener.logCustom("share","recorder error","sample image error");
                                        isSampleError = true;
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException ee) {
                        // An interrupt is only printed and the loop keeps taking, so the thread
                        // ends only at the end marker.
                        ee.printStackTrace();
                    }
                }
            }
        });
        // Encoding runs at the highest thread priority so that the producer's blocking puts are
        // released quickly.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    @Override
    public void reverseVideo() {
        // videoReverse() is called again for each batch until it returns 0, and
        // getOutReverseFrame() fills yuvArray one reversed frame at a time until it returns 0.
        while (codeFlag && videoReverse() != 0) {
            while (codeFlag && getOutReverseFrame(yuvArray) != 0) {
                // wrap() shares the arrays without copying, so the buffers see the frame just
                // written into yuvArray.
                ByteBuffer y=ByteBuffer.wrap(yuvArray[0]);
                ByteBuffer u=ByteBuffer.wrap(yuvArray[1]);
                ByteBuffer v=ByteBuffer.wrap(yuvArray[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(y, u, v, frameWidth, frameHeight);

                // The filter renders at the scaled size, and the result is drawn at the origin of
                // an output-sized bitmap; a null result leaves that bitmap blank but still queued.
                Bitmap srcBit = yuvFilter(yuvFilter, scaleImageWidth, scaleImageHeight);
                // A fresh bitmap per frame keeps the one the encoder thread may still be recording
                // from being overwritten.
                Bitmap copy = Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(copy);
                if (srcBit != null) {
                    canvas.drawBitmap(srcBit, 0, 0, null);
                }
                VideoRecorder2.QueueElement ele = new VideoRecorder2.QueueElement();
                ele.mediaType = VideoRecorder2.QueueElement.VIDEO;
                ele.bitmap = copy;
                ele.timestamp = videoTimestamp;
                // The cast truncates after each add; with a wait time of 33.33 the timestamps run
                // 0, 33, 66, 99.
                videoTimestamp = (long) (videoTimestamp + videoPart.getFrameWaitTime());

                codingFrame++;
                updateProgress();

                try {
                    // Blocks while the encoder thread still holds the previous element in the
                    // queue.
                    queue.put(ele);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void normalVideo() {
        // Video and audio are both positioned at the part's first frame before reading.
        videoSource.seekFrame(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());
        int frameLength = videoPart.getFrameLength();
        int i = 0;
        while (codeFlag && i < frameLength) {
            try {
                // If this read throws, the catch below skips the increment of i, so the same index
                // is tried again.
                videoSource.readFrameYUV(yuvArray);

                ByteBuffer y=ByteBuffer.wrap(yuvArray[0]);
                ByteBuffer u=ByteBuffer.wrap(yuvArray[1]);
                ByteBuffer v=ByteBuffer.wrap(yuvArray[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(y, u, v, frameWidth, frameHeight);

                Bitmap srcBit = yuvFilter(yuvFilter, scaleImageWidth, scaleImageHeight);
                Bitmap copy = Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(copy);
                // As in reverseVideo: a failed filter still gives a frame, so i advances.
                if (srcBit != null) {
                    canvas.drawBitmap(srcBit, 0, 0, null);
                }
                VideoRecorder2.QueueElement ele = new VideoRecorder2.QueueElement();
                ele.mediaType = VideoRecorder2.QueueElement.VIDEO;
                ele.bitmap = copy;
                ele.timestamp = videoTimestamp;
                videoTimestamp = (long) (videoTimestamp + videoPart.getFrameWaitTime());
                i++;
                codingFrame++;
                try {
                    queue.put(ele);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                updateProgress();
            } catch (Exception e2) {
                e2.printStackTrace();
            }


        }
    }

    @Override
    public void musicAudio() {
        // Counts the time queued across all audio parts and is never reset between them, so
        // musicPart.contains() bounds the whole track.
        long currentTime = 0;
        for (AudioPart audio : musicPart.getAudioPartList()) {
            AudioSource audioSource = audio.getAudioSource();
            long mAudioTimestamp = audio.getStartTime();
            audioSource.seekTime(mAudioTimestamp);
            // A part ends when its own timestamp leaves its range, when the music track's total
            // time leaves the track, or on a stop.
            while (codeFlag && audio.contains(mAudioTimestamp) && musicPart.contains(currentTime)) {
                try {
                    long readSize = putAudioSample(audioSource);
                    // readSize is in microseconds and is divided down to milliseconds; 1024
                    // samples at 44100 Hz give about 23219 µs, which adds 23.
                    currentTime += (readSize / 1000L);
                    mAudioTimestamp += (readSize / 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.codingFrame++;
                //进度
                updateProgress();
            }
        }
    }

    @Override
    public void reverseAudio() {
        // The outer loop asks audioReverse() for more reversed audio until it returns 0; the two
        // inner loops drain it in 1024-sample reads.
        while (codeFlag && (audioReverse() != 0)) {
             boolean flag = true;
             int status;
            while (codeFlag) {
                while (codeFlag) {
                    byte[] bytes = this.getOutAudioReverse(1024);
                    if (bytes != null) {
                        VideoRecorder2.QueueElement ele = new VideoRecorder2.QueueElement();
                        ele.mediaType = VideoRecorder2.QueueElement.AUDIO;
                        ele.audio = bytes;
                        ele.timestamp = audioTimestamp;
                        try {
                            queue.put(ele);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        status = getReadFifoSampleSize();
                        // Advances by the samples just read at the video's sample rate; 1024
                        // samples at 44100 Hz add about 23220 microseconds.
                        audioTimestamp += status * (1e6 / (double) videoSource.getSampleRate());
                        codingFrame++;
                        updateProgress();

                    } else {
                         // A null read while the FIFO flag is -1 sets flag to false, which leaves
                         // both inner loops and returns to audioReverse().
                         if (this.getReadSampleFifoFlag() == -1) {
                            flag = false;
                            break;
                        }
                    }


                    status = getReadSampleFifoFlag();
                    // A flag of 3 or -1 after a read only leaves the innermost loop; the middle
                    // loop then starts reading again, because flag is still true.
                    if (status == 3) {
                        break;
                    }
                    if (status == -1) {
                        break;
                    }
                }
                if (!flag) {
                    break;
                }
            }
        }
    }

    @Override
    public void normalAudio() {
        // Audio is read once per scaled video frame; 300 frames with afScale 1.5 give 450 calls to
        // putAudioSample.
        int frameLength = (int) (videoPart.getFrameLength() * afScale);
        videoSource.seekFrame(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());
        int i = 0;
        // Unlike in normalVideo, the try wraps the whole loop, so the first exception ends the
        // audio.
        try {
            while (codeFlag && i < frameLength) {
                putAudioSample(videoSource);
                i++;
                codingFrame++;
                updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void endReverseCodeing() {
        Log.i("MyData", " end codeing  ");
        // The NONE element tells the encoder thread to release and return; anything queued after
        // it would never be taken.
        VideoRecorder2.QueueElement data = new VideoRecorder2.QueueElement();
        data.mediaType = VideoRecorder2.QueueElement.NONE;
        try {
            queue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopCodeing() {
        // Every producer loop exits at its next check of codeFlag, and release() below then
        // deletes the output file.
        codeFlag = false;
        stopReleaseing();
        release();
    }

    /**
     * Queues 1024-sample buffers from the source's FIFO, stamping each with audioTimestamp and
     * advancing it by the buffer's duration in microseconds. It stops on a null read, on an empty
     * or underfilled flag, or once the flag is NONE, and returns the microseconds queued by this
     * call.
     */
    private long putAudioSample(AudioReadSampleInterface audio) throws InterruptedException {
        long readSize = 0;
        byte[] audioBuffer;
        int i;
        do {
            audioBuffer = audio.readSampleFromFifo(1024);
            if (audioBuffer == null) {
                break;
            }
            VideoRecorder2.QueueElement e = new VideoRecorder2.QueueElement();
            e.mediaType = VideoRecorder2.QueueElement.AUDIO;
            e.audio = audioBuffer;
            e.timestamp = audioTimestamp;
            queue.put(e);
            // The duration is samples × 1e6 / rate, so 1024 samples at 48000 Hz give about 21333
            // µs.
            double size = audio.getReadFifoSampleSize() * (1e6 / audio.getSampleRate());
            audioTimestamp += size;
            readSize += size;
            i = audio.getReadSampleFifoFlag();
            // Empty or underfilled data means the FIFO needs more input, so the loop stops even
            // though the flag is not NONE.
            if (i == AudioGrabber.READ_SAMPLE_FIFO_RET_EMPTY_DATA || i == AudioGrabber.READ_SAMPLE_FIFO_RET_UNDERFILL) {
                return readSize;
            }
        } while (i != AudioGrabber.READ_SAMPLE_FIFO_RET_NONE);
        return readSize;
    }

    /**
     * Runs on the encoder thread at end of stream and on the caller's thread from stopCodeing(),
     * under the lock the encoder thread records with; the null checks keep a second call from
     * stopping the recorder again.
     */
    public synchronized void release() {
        if(VideoProject.fabricLogListener!=null){
            VideoProject.fabricLogListener.logCustom("Share","recorder thread 2","finish");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            if (recorder != null) {
                recorder.stop();
            }
        }
        if (recorder != null) {
            recorder = null;
        }
        Log.i("MyData", " onRelease ");
        // A stopped job removes the partial output and temporary files; a finished one reports
        // completion, but only when a listener is set.
        if (!codeFlag) {
            File file = new File(videoProject.getVideoOutPath());
            if (file.exists()) {
                file.delete();
            }
            deleteTempFiles();
        } else if (listener!=null){
            updateProgressComplete();
        }
    }
}
