/*
 * Re-encodes one video part, forward or reversed, into the project's output file, splitting the
 * work between the calling thread and a coder thread. onStart sizes the YUV planes and RGB_565
 * frame buffers, opens the FFmpegFrameRecorder and starts the coder thread, so it must run before
 * any producer method. normalVideo, reverseVideo, normalAudio, musicAudio and reverseAudio put
 * VIDEO frames or AUDIO requests into a one-slot queue, blocking until the coder thread takes each
 * one, and endReverseCodeing puts the NONE marker. The coder thread records each element under the
 * object lock and calls release at the marker, while stopCodeing clears codeFlag and releases the
 * recorder early.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES30;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 *
 * 该类主要用来倒序视频
 *
 */
public class CPUVideoReverse extends VideoReverse {

    private Bitmap cacheFrame;
    private byte[] cacheBmps;
    private FFmpegFrameRecorder recorder;
    /**
     * Cleared only by stopCodeing. Every producer loop checks it, and release uses it to choose
     * between deleting the output and reporting completion.
     */
    boolean codeFlag = true;
    private GPUImageYUV420PFilter yuvFilter;
    /**
     * Y, U and V planes of one decoded frame, reused for every frame read.
     */
    private byte[][] yuvArray;
    private BlockingQueue<VideoRecorder.QueueElement> queue = new LinkedBlockingDeque<VideoRecorder.QueueElement>(1);//最多缓存一帧，不然占用内存很大

    public CPUVideoReverse(VideoProject videoProject, VideoPart videoPart, AddMusicPart musicPart) {
        super(videoProject,videoPart,musicPart);
    }

    @Override
    protected void onStart() {
        // For a 640 by 480 source the Y plane takes 307200 bytes and the U and V planes 76800
        // each, the quarter-size chroma of YUV420P.
        yuvArray = new byte[3][];
        yuvArray[0]=new byte[frameWidth*frameHeight];
        yuvArray[1]=new byte[Math.round(frameWidth*frameHeight/4.0f)];
        yuvArray[2]=new byte[Math.round(frameWidth*frameHeight/4.0f)];
        cacheFrame = Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.RGB_565);
        // RGB_565 uses 2 bytes per pixel, so this is exactly what cacheFrame.copyPixelsToBuffer
        // writes; 720 by 1280 gives 1843200 bytes.
        cacheBmps = new byte[outImageWidth * outImageHeight * 2];
        recorder = new FFmpegFrameRecorder(videoProject.getVideoOutPath(), outImageWidth, outImageHeight);
        // 44100 is kept only when there is no music part and the source has no audio.
        int sampleRate = 44100;
        if(musicPart!=null){//添加音乐
            // Only the first audio part of the music sets both the sample rate and the audio
            // grabber.
            sampleRate = musicPart.getAudioPartList().get(0).getAudioSource().getSampleRate();
            //设置音频源，如果不设置，就以视频的原声音为主。
            recorder.setAudioGrabber(musicPart.getAudioPartList().get(0).getAudioSource().getmAudioGrabber());
        }else if(!isNoneAudio){
            sampleRate = videoSource.getSampleRate();
            recorder.setAudioGrabber(videoSource.getmAudioGrabber());
        }

        recorder.setSampleRate(sampleRate);
        recorder.setFrameRate(frameRate);
        recorder.setVideoBitrate(videoProject.getOutBitrate());//输出码率
        recorder.setVideoQuality(6);//输出质量
        recorder.setAudioQuality(6);//输出质量
        // The recorder is started here, before the coder thread that records into it exists.
        recorder.startUnsafe();
        yuvFilter = new GPUImageYUV420PFilter(GLES30.GL_TEXTURE5, GLES30.GL_TEXTURE6, GLES30.GL_TEXTURE7, 5, 6, 7);
        startCodeThread();
    }

    @Override
    protected void normalVideo() {
        // Both video and audio are moved to the part's first frame before reading.
        videoSource.seekFrame(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());
        int totalFrameCount = videoPart.getFrameLength();
        // Timestamps advance by the ratio of output to part frame rate: an output rate of 30 over
        // a part rate of 15 gives 2, so frames are stamped 0, 2, 4.
        float timeScale = frameRate / videoPart.getFrameRate();
        while (codeFlag&&totalFrameCount > 0 ) {
            try {
                // Fills the three planes of yuvArray in place with the next frame.
                videoSource.readFrameYUV(yuvArray);
                ByteBuffer yBuffer = ByteBuffer.wrap(yuvArray[0]);
                ByteBuffer uBuffer = ByteBuffer.wrap(yuvArray[1]);
                ByteBuffer vBuffer = ByteBuffer.wrap(yuvArray[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(yBuffer, uBuffer, vBuffer, frameWidth, frameHeight);
                // The filtered bitmap, scaleImageWidth by scaleImageHeight, is drawn at the
                // top-left of the output-sized cacheFrame without clearing it, so any area it does
                // not cover keeps the previous frame's pixels.
                Bitmap temp = yuvFilter(yuvFilter,scaleImageWidth,scaleImageHeight);
                Canvas canvas = new Canvas(cacheFrame);
                canvas.drawBitmap(temp, 0, 0, null);
                // Each queued frame gets its own bytes: the coder thread may still be recording the last.
                cacheBmps = new byte[cacheBmps.length];
                ByteBuffer buf = ByteBuffer.wrap(cacheBmps);
                cacheFrame.copyPixelsToBuffer(buf);
                VideoRecorder.QueueElement element = new VideoRecorder.QueueElement();
                element.mediaType = VideoRecorder.QueueElement.VIDEO;
                element.bytes = cacheBmps;
                // The frame takes the value before the increment, so the first frame is stamped
                // with whatever videoTimestamp held on entry.
                element.timestamp = videoTimestamp;
                videoTimestamp += timeScale;
                try {
                    // put blocks while the one slot is full, so decoding runs at most one frame
                    // ahead of the coder thread.
                    queue.put(element);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                codingFrame++;
                updateProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Counted down outside the try, so a frame that throws is skipped rather than retried
            // and the loop still ends.
            totalFrameCount--;
        }
    }

    @Override
    protected void reverseVideo() {
        float timeScale = frameRate / videoPart.getFrameRate();
        // Each pass asks videoReverse for more reversed data, then the inner loop drains frames
        // from getOutReverseFrame until it returns 0. The outer loop ends when videoReverse
        // returns 0 or codeFlag is cleared.
        while (codeFlag){
            int grabParam = videoReverse();//为0代表数据已读取完，不为0继续读取
            if(grabParam==0){
                break;
            }
            while (codeFlag){
                int flag = getOutReverseFrame(yuvArray);//为0代表数据已读取完，不为0继续读取
                if(flag!=0){
                    ByteBuffer yBuffer = ByteBuffer.wrap(yuvArray[0]);
                    ByteBuffer uBuffer = ByteBuffer.wrap(yuvArray[1]);
                    ByteBuffer vBuffer = ByteBuffer.wrap(yuvArray[2]);
                    yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                    yuvFilter.buildTextures(yBuffer, uBuffer, vBuffer, frameWidth, frameHeight);
                    Bitmap temp = yuvFilter(yuvFilter,scaleImageWidth,scaleImageHeight);
                    Canvas canvas = new Canvas(cacheFrame);
                    if (temp != null) { // a failed filter still gives a frame, keeping the timing
                        canvas.drawBitmap(temp, 0, 0, null);
                    }
                    cacheBmps = new byte[cacheBmps.length]; // as in normalVideo
                    ByteBuffer buf = ByteBuffer.wrap(cacheBmps);
                    cacheFrame.copyPixelsToBuffer(buf);
                    VideoRecorder.QueueElement element = new VideoRecorder.QueueElement();
                    element.mediaType = VideoRecorder.QueueElement.VIDEO;
                    element.bytes = cacheBmps;
                    element.timestamp = videoTimestamp;
                    videoTimestamp += timeScale;
                    try {
                        queue.put(element);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    codingFrame++;
                    updateProgress();
                }else{
                    break;
                }
            }
        }
    }

    @Override
    protected void musicAudio() {
        // toTime is not reset between parts, so it counts output time across all audio parts,
        // while startTime restarts at each part's own start.
        long toTime = 0;
        for(AudioPart audioPart: musicPart.getAudioPartList()){
            AudioSource audioSource = audioPart.getAudioSource();
            long startTime = audioPart.getStartTime();
            audioSource.seekTime(startTime);
            while(codeFlag&&audioPart.contains(startTime)&&musicPart.contains(toTime)){
                // AUDIO elements carry no bytes; each one makes the coder thread call
                // recordAudioReverse.
                VideoRecorder.QueueElement element = new VideoRecorder.QueueElement();
                element.mediaType = VideoRecorder.QueueElement.AUDIO;
                try {
                    queue.put(element);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Both times move by sampleWaitTime per request, so each queued request stands for
                // one such step of audio.
                startTime +=sampleWaitTime;
                toTime +=sampleWaitTime;
                codingFrame++;
                updateProgress();
            }
        }

    }

    @Override
    protected void reverseAudio() {
        while (codeFlag){
            // Each nonzero result queues one audio request. Nothing is counted here, because the
            // coder thread adds the recorded sample count itself.
            int grabParam = audioReverse();//为0代表数据已读取完，不为0继续读取
            if(grabParam==0){
                break;
            }
            VideoRecorder.QueueElement element = new VideoRecorder.QueueElement();
            element.mediaType = VideoRecorder.QueueElement.AUDIO;
            try {
                queue.put(element);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void endReverseCodeing() {
        VideoRecorder.QueueElement element = new VideoRecorder.QueueElement();
        // NONE is the end marker. The coder thread calls release and exits when it takes it.
        element.mediaType = VideoRecorder.QueueElement.NONE;
        try {
            // The queue is first in, first out, so the marker is taken only after every element
            // put before it.
            queue.put(element);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void normalAudio() {
        // Number of audio requests for the part: the frame length scaled by afScale and cast to
        // int.
        int nb_samples = (int) (videoPart.getFrameLength() * afScale);
        videoSource.seekFrame(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());
        try {
            for (int index = 0; codeFlag&&index < nb_samples; index++) {
                VideoRecorder.QueueElement element = new VideoRecorder.QueueElement();
                element.mediaType = VideoRecorder.QueueElement.AUDIO;

                queue.put(element);
                codingFrame++;
                updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //启动编码线程主要是用来录制视频和音频
    private void startCodeThread() {
        //直接启动视频录制线程
        Thread coderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until the NONE marker. After stopCodeing it keeps draining, skipping each
                // element once recorder is null.
                while (true) {
                    try {
                        // After a stop the elements are still taken, up to the end marker, so that
                        // no put of the producer blocks for ever.
                        VideoRecorder.QueueElement element = queue.take();
                        if(element.mediaType == VideoRecorder.QueueElement.NONE) {
                            release();
                            return;
                        }
                        // VIDEO is a video frame, AUDIO is an audio request.
                        if (element.mediaType == VideoRecorder.QueueElement.VIDEO) {
                            synchronized (CPUVideoReverse.this) { // release stops the recorder under this lock
                                if (recorder == null) {
                                    continue;
                                }
                                // The float timestamp is rounded: steps of 1.5 give 0, 2, 3, 5, so
                                // fractional ratios keep their average spacing.
                                recorder.recordImage(element.bytes,Math.round(element.timestamp));
                            }
                        } else if (element.mediaType == VideoRecorder.QueueElement.AUDIO) {
                            synchronized (CPUVideoReverse.this) {
                                if (recorder == null) {
                                    continue;
                                }
                                // recordAudioReverse returns the number of samples it wrote, which
                                // is added to codingFrame for progress.
                                int nb_samples = recorder.recordAudioReverse();
                                codingFrame += nb_samples;
                                updateProgress();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        coderThread.setPriority(Thread.MAX_PRIORITY);
        coderThread.start();
    }

    /**
     * Runs either from the coder thread at the end marker or from stopCodeing, under the lock the
     * coder thread records with. The recorder is set to null after stopping, so a later call skips
     * stop and the coder thread records nothing more.
     */
    public synchronized void release(){
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        if (!codeFlag) {//说明是停止编码状态，取消就删除输出路径的文件
            String videoOutPath = videoProject.getVideoOutPath();
            File file = new File(videoOutPath);
            if (file.exists()) {
                file.delete();
            }
            deleteTempFiles();
        } else if (listener != null) {
            // Completion is reported only on the normal path, when codeFlag is still set and a
            // listener exists.
            updateProgressComplete();
        }
    }

    @Override
    public void stopCodeing() {
        // codeFlag is cleared before release, so release deletes the output and temp files and the
        // producer's loops stop.
        codeFlag = false;
        stopReleaseing();
        release();
    }

}
