/*
 * Plays a VideoProject's parts in order on a player thread, decoding frames from the current
 * VideoSource and handing them to VideoPlayObserver instances. Frames go out as YUV planes, as an
 * RGB Bitmap, or, for a MixtureVideoSource, through that source's own decoder bound to a
 * SurfaceTexture. A second thread mixes the video's audio with any AddMusicPart covering the
 * current project time and writes the samples to an AudioDevice. The calling thread steers both
 * through shared fields (the inherited play flag, isAdjustSeek, isPreview, isBackAndPause and the
 * preview deque), which the player thread polls on every loop pass. Listener callbacks are posted
 * to a Handler bound to the constructing thread's Looper. iniData must succeed first, because
 * hasInit gates play, pause and stop.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.ChangePartListener;
import mobi.alriro.ffplayerlib.core.MixtureVideoSource;
import mobi.alriro.ffplayerlib.core.Player;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;

public class FFmpegPlayer extends Player {

    private ChangePartListener changePartListener;//视频片段变换监听

    private VideoProject videoProject;
    private VideoPart nowVideoPart;
    private VideoSource nowVideoSource;
    private AudioPart nowAudioPart;
    /**
     * The MixtureVideoSource whose decoder was last built on the surface; its decoder is deleted
     * before another one is built.
     */
    private MixtureVideoSource lastMixVideoSorce;
    private List<VideoPlayObserver>videoObservers;
    /**
     * Frame numbers requested while previewing, newest at the front through addFirst; every access
     * synchronizes on the deque itself because the UI thread adds and the player thread drains.
     */
    private Deque<Integer> previewStack;
    /**
     * Only read in createPlayThread, where a value of -1 is replaced by the source's channel
     * count.
     */
    private int audioChannels;

    private int adjustFrameNumber;//用户滑动调整帧数
    /**
     * Summed length in time of the parts before the current one; added to curFrameNumber *
     * frameWaitTime to give the project-wide position.
     */
    private double baseTime;
    /**
     * Project-wide position written by the player thread and read by the audio thread and by
     * posted callbacks, so readers may see a value one frame old.
     */
    private double nowTime;
    private double frameWaitTime;//速度的播放一帧时间
    private float frameRate;
    private PlayerThread mPlayerThread;
    private AudioThread audioThread;
    private boolean isAdjustSeek;//播放状态下滑动调整进度条
    private boolean isAudioAdjustSeek;//播放状态下滑动调整进度条
    private boolean isChangeSource;//是否改变了播放的素材
    private boolean isPreview;//是否是预览状态 按住进度条做预览
    private boolean isBackAndPause;//回到开头播放后暂停的标记
    private int backAndPauseNumber;//回到开头后暂停前剩余的帧数
    private boolean hasInit = false;//是否初始化



    private int videoWidth;//视频宽度
    private int videoHeight;//视频高度

    /**
     * Y, U and V planes: Y holds width*height bytes and each chroma plane a quarter of that, e.g.
     * 1280x720 gives 921600 and 230400 bytes; reallocated whenever the source changes.
     */
    private byte[][] yuvArray;
    private VideoPlayListener playListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the player, so
     * every posted listener call runs there.
     */
    private Handler handler = new Handler();
    /**
     * RGB target for the non-YUV path; a frame is read into it only when it is non-null.
     */
    private byte[] pixs;
    private ByteBuffer pixsBuffer;
    /**
     * RGB_565 frame handed to observers on the non-YUV path; recreated at the current video size
     * if it was recycled.
     */
    private Bitmap cacheFrame;
    private int textureID;
    private SurfaceTexture surfaceTexture;
    private boolean isTest;
    private int sampleRate;
    /**
     * Chooses between the YUV and the RGB path in readAndDrawFrame; it has no effect on
     * MixtureVideoSource, which always uses its own decoder.
     */
    private boolean isYUVPixel = true;
    /**
     * When false, preview requests are queued but the player loop never enters its preview branch.
     */
    private boolean isUsePreview = true;
    /**
     * When set, playback pauses once as soon as a played frame index falls between 6 and 12, then
     * the flag clears itself.
     */
    private boolean isPlayedStartPause = false;


    /**
     * run is set at start(), so isRun is false before start() and after stopRun(), and a stop or a
     * seek right after start() is not undone when the thread body starts.
     */
    private class BaseThread extends Thread{
        /**
         * Every loop in the subclasses uses this flag as its exit condition; clearing it lets the
         * current iteration finish rather than interrupting the thread.
         */
        protected boolean run = false;

        /**
         * Zero or negative durations return at once; an interruption is printed and swallowed, so
         * the sleep just ends early.
         */
        protected void sleepFunc(long millis){
            if (millis <= 0)
                return;
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public synchronized void start() {
            run = true;
            super.start();
        }

        @Override
        public void run() {
            super.run();
        }

        public boolean isRun() {
            return run;
        }

        public void stopRun(){
            this.run = false;
        }
    }

    /**
     * Decodes and paces playback; each pass of the inner loop handles exactly one of preview,
     * paused, pending seek or normal playback, in that priority.
     */
    private class PlayerThread extends BaseThread{
        /**
         * Wall-clock start of the current timing window; reset on every seek, resume and pause
         * pass so drift is measured from there.
         */
        private long realTime = 0;
        /**
         * Media time played since realTime, in the same units as frameWaitTime; its gap to elapsed
         * wall time decides wait, shorten or skip.
         */
        private double proTime = 0;

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            super.run();

            // With no project the thread ends without sending start or stop callbacks.
            if (videoProject == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(playListener != null)
                        playListener.start();
                }
            });

            // The audio thread is started from here, and only while it is not already running; a
            // second start on a finished thread throws and is caught.
            if (audioThread != null && !audioThread.isRun()) {
                try {
                    audioThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            curFrameNumber = 0;
            // Seek and preview branches may assign i, so after the inner loop ends the for loop
            // continues with the part after the one sought to.
            for (int i = 0; run && i < videoProject.getVideoPartSize(); i++) {

                VideoPart lastPart = nowVideoPart;
                nowVideoPart = videoProject.getVideoPart(i);
                // Parts sharing a source only need a seek to the new part's start index; a
                // different source has its decoder and buffers replaced.
                if(nowVideoSource != nowVideoPart.getVideoSource()) {
                    replacePlaySource(nowVideoPart.getVideoSource());
                }else{
                    seek(0);
                }
                // Timing is refreshed per part because each part carries its own frame wait time
                // and frame rate.
                changeVideoPartData();
                if(changePartListener != null)
                    changePartListener.onChange(i == 0 ?null: videoProject.getVideoPart(i-1), nowVideoPart);

                realTime = System.currentTimeMillis();
                curFrameNumber = 0;
                // While previewing the loop keeps running even after stopRun or past the part's
                // last frame, so previews still draw at the end of the project.
                while ((run && curFrameNumber < nowVideoPart.getFrameLength())
                        ||(isUsePreview && isPreview)) {
                    //预览
                    if(isUsePreview && isPreview){
                        boolean hasPreviewFrame = false;
                        int adjustFrame = 0;
                        // Only the newest request matters: the first element is taken and the rest
                        // discarded, so rapid slider moves draw one frame.
                        synchronized (previewStack) {
                            if (!previewStack.isEmpty()) {
                                hasPreviewFrame = true;
                                adjustFrame = previewStack.removeFirst();
                                //只取最新的预览帧，其余丢弃
                                if(!previewStack.isEmpty())
                                    previewStack.clear();
                            }
                        }

                        // Maps the project frame to a part by subtracting earlier parts' lengths:
                        // with a first part of 100 frames and a request for 120, if part 0 does
                        // not contain offset 120, the offset 20 is tried against part 1. If no
                        // part matches, adjustRealNumber keeps the project frame number and the
                        // current part stays.
                        if (hasPreviewFrame) {
                            isAdjustSeek = true;
                            adjustFrameNumber = adjustFrame;
                            baseTime = 0;
                            int baseNumber = 0;
                            int adjustRealNumber = adjustFrame;
                            for (int j = 0; j < videoProject.getVideoPartSize(); j++) {
                                VideoPart p = videoProject.getVideoPart(j);
                                int realNumber = adjustFrame - baseNumber;
                                if (p.contains(p.getStartFrameIndex() + realNumber)) {
                                    adjustRealNumber = realNumber;

                                    nowVideoPart = p;
                                    if (nowVideoSource != nowVideoPart.getVideoSource()) {
                                        replacePreviewsPlaySource(nowVideoPart.getVideoSource());
                                    }
                                    changeVideoPartData();
                                    if(changePartListener != null)
                                        changePartListener.onChange(j == 0 ?null: videoProject.getVideoPart(j-1), nowVideoPart);

                                    i = j;
                                    break;
                                } else {
                                    // The last part's length is not added here, so baseTime never
                                    // includes it in this branch.
                                    if (j != videoProject.getVideoPartSize() - 1) {
                                        baseNumber += p.getFrameLength();
                                        baseTime += p.getLengthInTime();
                                    }
                                }
                            }
                            // The source is positioned directly rather than through seek(), so
                            // neither the timing window nor the audio position is reset for a
                            // preview.
                            nowVideoSource.seekFrame(nowVideoPart.getStartFrameIndex() + adjustRealNumber);
                            curFrameNumber = adjustRealNumber;
                            nowTime = curFrameNumber * frameWaitTime + baseTime;

                            if (yuvArray != null && yuvArray[0] != null && yuvArray[1] != null && yuvArray[2] != null) {
                                nowVideoSource.readFrameYUV(yuvArray);
                                drawYUV(yuvArray);
                            }

                            // nowTime is read when the runnable runs, so the reported time may
                            // already be from a later preview.
                            if (playListener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        double time = nowTime;
                                        if(time <= videoProject.getLengthInTime()){
                                            String currentTime = videoProject.msConvertedMin(time);
                                            playListener.playTime(Math.round(time), currentTime);
                                        }
                                    }
                                });
                            }
                        }
                        // Preview polls for new requests once per frame interval.
                        sleepFunc(rate);

                    }else if(!play){
                        sleepFunc(rate);
                        realTime = System.currentTimeMillis();
                        proTime = 0;
                    } else if (isAdjustSeek) {
                        isAdjustSeek = false;
                        isAudioAdjustSeek = true;
                        baseTime = 0;
                        int baseNumber = 0;
                        for (int j = 0; j < videoProject.getVideoPartSize(); j++) {
                            VideoPart p = videoProject.getVideoPart(j);
                            int realNumber = adjustFrameNumber - baseNumber;
                            if (p.contains(p.getStartFrameIndex() + realNumber)) {
                                nowVideoPart = p;
                                VideoSource source = nowVideoPart.getVideoSource();
                                if (nowVideoSource != source) {
                                    replacePlaySource(source);
                                } else {
                                    // Same source but a different MixtureVideoSource object than
                                    // the one holding the decoder: the old decoder is deleted and
                                    // one is built for this source.
                                    if (source instanceof MixtureVideoSource && lastMixVideoSorce != source) {
                                        if(lastMixVideoSorce != null)
                                            lastMixVideoSorce.delVideoCodec();
                                        lastMixVideoSorce = (MixtureVideoSource) nowVideoSource;
                                        ((MixtureVideoSource) nowVideoSource).buildDecoder(surfaceTexture, textureID);
                                    }
                                }
                                changeVideoPartData();
                                // From here on the value is relative to the found part, which is
                                // what seek() expects.
                                adjustFrameNumber = realNumber;
                                i = j;
                                break;
                            } else {
                                // Unlike the preview mapping, every non-matching part, including
                                // the last, adds to baseTime here.
                                baseNumber += p.getFrameLength();
                                baseTime += p.getLengthInTime();
                            }
                        }
                        // Repositions the source at the part's start index plus the offset and
                        // restarts the timing window.
                        seek(adjustFrameNumber);
                        adjustFrameNumber = 0;
                        nowTime = curFrameNumber * frameWaitTime + baseTime;
                        sleepFunc(rate);
                    } else {
                        long start = System.currentTimeMillis();
                        if (play) {
                            boolean hasFrame = readAndDrawFrame(nowVideoSource);
                            nowTime = curFrameNumber * frameWaitTime + baseTime;

                            // A range rather than one index is checked because drift correction
                            // can advance curFrameNumber by several frames in one pass.
                            if (6 <= curFrameNumber && curFrameNumber <= 12 && isPlayedStartPause) {
                                isPlayedStartPause = false;
                                pause();
                            }

                            if (hasFrame) {
                                // The loop index is copied into a final local so the posted
                                // runnable can use it.
                                final int partIndex = i;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdjustSeek && playListener != null) {
                                            double time = nowTime;
                                            playListener.playTimeInPart(partIndex, curFrameNumber * frameWaitTime);
                                            // Progress in thousandths of the project length, e.g.
                                            // nowTime 15000 of 60000 gives 250.
                                            playListener.playProgress((int) (time / videoProject.getLengthInTime() * 1000));
                                            String currentTime = videoProject.msConvertedMin(time);
                                            playListener.playTime(Math.round(time), currentTime);
                                        }

                                    }
                                });
                                curFrameNumber++;
                                proTime += frameWaitTime;

                                long end = System.currentTimeMillis();
                                // The frame interval minus the time spent on this frame, e.g. rate
                                // 33 and 10 spent gives a wait of 23.
                                long wTime = rate - end + start;//帧之间间隔时间
                                if (wTime < 0) {
                                    wTime = 0;
                                }
                                //直接取相对时间 预防偏差累计 然后则快播或者跳帧
                                long rt = ((System.currentTimeMillis() - realTime) - (long)proTime);
                                if (rt > 0 && rt <= frameWaitTime) {
                                    //播放时快时慢时的不准确处理
                                    wTime = wTime -  rt;
                                    if (wTime < 0) {
                                        wTime = 0;
                                    }
                                } else if(rt > frameWaitTime){
                                    int s = Math.round((float)(rt / frameWaitTime));
                                    for(int p = 0; p <= s+1; p++) {
                                        nowVideoSource.skipFrame();
                                        proTime += frameWaitTime;
                                        curFrameNumber++;
                                    }
                                    wTime = 0;
                                }else if (rt < 0) {
                                    //播放时快时慢时的不准确处理
                                    wTime = wTime + (rt > 0 ? rt : -rt);
                                }
                                // Adds the amount played ahead, e.g. wait 23 with rt -8 becomes
                                // 31.
                                if(wTime != 0)
                                    sleepFunc(wTime);
                            } else {
                                //跳帧
                                curFrameNumber++;
                                seek(curFrameNumber);
                            }

                            // Counts down from 5 and pauses once the counter drops below zero,
                            // which is after six played frames.
                            if (isBackAndPause) {
                                backAndPauseNumber--;
                                if (backAndPauseNumber < 0) {
                                    isBackAndPause = false;
                                    pause();
                                }
                            }
                        }
                    }

                }
                // Adds the finished part's length so the next part's times start after it.
                baseTime += nowVideoPart.getLengthInTime();
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(playListener != null)
                        playListener.stop();
                }
            });

            // After the last part or a stop, play() sees the finished thread and replaces it; the
            // audio thread is only flagged here, and its device is released only through stopRun.
            run = false;
            if(audioThread != null)
                audioThread.run = false;
        }

        /**
         * A MixtureVideoSource decodes the frame at its absolute index into its own decoder and
         * observers are told to redraw; other sources fill the YUV planes or the RGB buffer and
         * push them to observers. The result comes from draw or drawYUV.
         */
        private boolean readAndDrawFrame(VideoSource p) {
            boolean hasFrame = true;
            if (p instanceof MixtureVideoSource) {
                ((MixtureVideoSource) p).readFrame(nowVideoPart.getStartFrameIndex() + curFrameNumber);
                for(VideoPlayObserver observer: videoObservers){
                    observer.update();
                }
            } else {
                if(isYUVPixel){
                    if (yuvArray != null && yuvArray[0] != null && yuvArray[1] != null && yuvArray[2] != null) {
                        p.readFrameYUV(yuvArray);
                        hasFrame = drawYUV(yuvArray);
                    }
                }else {
                    if (pixs != null) {
                        p.readFrameToArray(pixs);
                        pixsBuffer = ByteBuffer.wrap(pixs);
                    }
                    if (cacheFrame != null) {
                        // Locks the bitmap so a reader synchronizing on it does not see a
                        // half-copied frame.
                        synchronized (cacheFrame) {
                            if (cacheFrame.isRecycled()) {
                                cacheFrame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
                            }
                            cacheFrame.copyPixelsFromBuffer(pixsBuffer);
                            hasFrame = draw(cacheFrame);
                        }
                    }
                }
            }
            return hasFrame;
        }
    }

    /**
     * Feeds the AudioDevice from the current video source, mixing in a music part when one covers
     * the project time; the buffers queue is only touched by size, poll, offer and write.
     */
    private class AudioThread extends BaseThread{
        private Queue<Buffer> buffers = new LinkedList<Buffer>();
        private AudioDevice audioDevice;

        /**
         * Must run before start, because run() writes to audioDevice without a null check.
         */
        public void initTrack(int sampleRate, int channel) {
            audioDevice = new AudioDevice(sampleRate, channel);
        }

        public AudioDevice getAudioDevice(){
            return audioDevice;
        }

        @Override
        public void run() {
            super.run();
            sleepFunc(rate);
            while (run) {
                if (!play) {
                    sleepFunc(rate);
                    continue;
                }
                // Project position rounded to a whole number for comparison with the music parts'
                // ranges.
                long realMillisecond = Math.round(nowTime);

                if(nowVideoSource != null) {
                    // Only the first music part that contains the current time is used; inside it,
                    // audio parts are walked by cumulative length to find the one covering the
                    // offset.
                    List<AddMusicPart> musics = videoProject.getMusicPartList();
                    boolean noMusicPart = true;
                    for (AddMusicPart part : musics) {
                        if (part.contains(realMillisecond)) {
                            noMusicPart = false;
                            long time = realMillisecond - part.getStartVideoTime();
                            long sumTime = 0;
                            List<AudioPart> parts = part.getAudioPartList();
                            for (AudioPart p : parts) {
                                sumTime += p.getLengthInTime();
                                if (time <= sumTime) {

                                    // Staying in the same audio part with no source change or seek
                                    // only updates volumes, and only when they differ, so filters
                                    // are not rebuilt on every pass.
                                    if (!isChangeSource && !isAudioAdjustSeek && nowAudioPart == p) {

                                        if (nowVideoSource.getAudioVolume() != videoProject.getVideoVolume() ||
                                                nowAudioPart.getAudioSource().getVolume() != videoProject.getMusicVolume()) {
                                            nowVideoSource.setAudioVolume(videoProject.getVideoVolume());
                                            nowAudioPart.getAudioSource().setVolume(videoProject.getMusicVolume());
                                            nowVideoSource.audioConfigureFilters();
                                        }

                                    } else {
                                        nowAudioPart = p;
                                        // Offset into this audio part plus its start, e.g. lengths
                                        // 3000 and 5000 with time 4000 pick the second part at
                                        // start time + 1000.
                                        long seekTime = nowAudioPart.getStartTime() + Math.round(time - (sumTime - nowAudioPart.getLengthInTime()));
                                        nowAudioPart.getAudioSource().seekTime(seekTime);
                                        nowVideoSource.setMixAudio(nowAudioPart.getAudioSource());
                                        nowVideoSource.setAudioVolume(videoProject.getVideoVolume());
                                        nowAudioPart.getAudioSource().setVolume(videoProject.getMusicVolume());
                                        nowVideoSource.audioConfigureFilters();
                                        // Clearing both flags makes the next pass take the cheap
                                        // path above.
                                        isAudioAdjustSeek = false;
                                        isChangeSource = false;
                                    }

                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // No music at this time: the mix is detached and the previous audio part
                    // rewound to its start so it is not left mid-stream.
                    if (noMusicPart) {
                        if (nowVideoSource.getMixAudio() != null) {
                            nowVideoSource.setMixAudio(null);
                            nowVideoSource.setAudioVolume(videoProject.getVideoVolume());
                            nowVideoSource.audioConfigureFilters();
                        } else {
                            if (nowVideoSource.getAudioVolume() != videoProject.getVideoVolume()) {
                                nowVideoSource.setAudioVolume(videoProject.getVideoVolume());
                                nowVideoSource.audioConfigureFilters();
                            }
                        }
                        if (nowAudioPart != null) {
                            nowAudioPart.getAudioSource().seekTime(nowAudioPart.getStartTime());
                            nowAudioPart = null;
                        }

                    }
                    try {
                        if (play) {
                            // Audio tempo follows the part's speed multiple; filters are rebuilt
                            // only when it changes.
                            if (nowVideoPart.getPlaySpeedMultiple() != nowVideoSource.getAudioSpeed()) {
                                nowVideoSource.setAudioSpeed(nowVideoPart.getPlaySpeedMultiple());
                                nowVideoSource.audioConfigureFilters();
                            }
                            byte[] b;
                            int f;
                            //持续写入样本，直到读取标记为 3、1 或 -1
                            do{
                                b = nowVideoSource.readSampleFromFifo(0x0400);
                                // A null chunk ends this batch and waits one frame before the
                                // outer loop tries again.
                                if(b == null) {
                                    sleepFunc(rate);
                                    break;
                                }
                                audioDevice.writeSamples(b);
                                f = nowVideoSource.getReadSampleFifoFlag();
                            }while(f != 3 && f != 1 && f != -1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public int size(){
            synchronized (buffers) {
                return buffers.size();
            }
        }

        public Buffer poll(){
            synchronized (buffers) {
                return buffers.poll();
            }
        }

        public void offer(Buffer e){
            synchronized (buffers) {
                buffers.offer(e);
            }
        }

        /**
         * Each element must be a FloatBuffer; its full capacity is copied into a new array from
         * position zero, so the queued buffers do not share storage with the caller's.
         */
        public void write(Buffer[] bytes){
            synchronized (buffers) {
                for(int i = 0;i< bytes.length;i++){
                    FloatBuffer b = (FloatBuffer) bytes[i];
                    b.rewind();
                    float[] s = new float[b.capacity()];
                    b.get(s);
                    offer(FloatBuffer.wrap(s));
                }
            }
        }

        @Override
        public void stopRun() {
            super.stopRun();
            if(audioDevice != null){
                audioDevice.release();
            }
        }
    }

    /**
     * The observer list is kept as given, so addPlayObserver adds to the caller's list.
     */
    public FFmpegPlayer( VideoProject project, List<VideoPlayObserver> videoObservers) {
        this.videoProject = project;
        this.videoObservers = videoObservers;
        previewStack = new LinkedList<>();
    }




    /**
     * Does nothing unless part 0 exists; otherwise hasInit stays false and play, pause and stop
     * return at once. setSurfaceData must come before createPlayThread, which reads the source's
     * path and sample rate.
     */
    public void iniData(int textureID, SurfaceTexture surfaceTexture){
        nowVideoPart = videoProject.getVideoPart(0);
        if(nowVideoPart != null){

            setSurfaceData(textureID, surfaceTexture);

            createPlayThread();
            hasInit = true;
            if(isAutoPlay()){
                play();
            }
        }
    }



    /**
     * Binds the current part's source to the given texture, building a decoder for a
     * MixtureVideoSource.
     */
    public void setSurfaceData(int textureID, SurfaceTexture surfaceTexture){
        this.textureID = textureID;
        this.surfaceTexture = surfaceTexture;

        if( nowVideoPart != null) {
            replacePlaySource(nowVideoPart.getVideoSource());
        }
    }

    /**
     * 使用新的SurfaceTexture 对象重新设置解码输出
     */
    public void refactorSurfaceData(int textureID, SurfaceTexture surfaceTexture){
        // Rebuilds the decoder on the new surface and keeps the current frame position; play() is
        // posted now and pause() one second later, so the player thread runs for about a second
        // and then stops again.
        this.textureID = textureID;
        this.surfaceTexture = surfaceTexture;

        if( nowVideoPart != null) {
            if (nowVideoSource != null){
                if(nowVideoSource instanceof MixtureVideoSource) {
                    ((MixtureVideoSource) nowVideoSource).delVideoCodec();
                }
            }

            nowVideoSource = nowVideoPart.getVideoSource();
            if(nowVideoSource instanceof MixtureVideoSource) {
                lastMixVideoSorce = (MixtureVideoSource) nowVideoSource;
                ((MixtureVideoSource) nowVideoSource).buildDecoder( surfaceTexture, textureID);
            }

            // curFrameNumber is relative to the current part, as seek() expects.
            seek(curFrameNumber);

            videoWidth = nowVideoSource.getVideoWidth();
            videoHeight = nowVideoSource.getVideoHeight();

            yuvArray = new byte[3][];
            int ww = videoWidth * videoHeight;
            yuvArray[0] = new byte[ww];
            yuvArray[1] = new byte[Math.round(ww / 4f)];
            yuvArray[2] = new byte[Math.round(ww / 4f)];

            isChangeSource = true;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            },1000);
        }
    }

    /**
     * Unlike replacePlaySource this neither deletes nor builds a MixtureVideoSource decoder; the
     * seek happens before the swap, so it acts on the outgoing source.
     */
    private void replacePreviewsPlaySource(final VideoSource s){
        seek(0);
        nowVideoSource = s;
        videoWidth = nowVideoSource.getVideoWidth();
        videoHeight = nowVideoSource.getVideoHeight();

        yuvArray = new byte[3][];
        int ww = videoWidth * videoHeight;
        yuvArray[0] = new byte[ww];
        yuvArray[1] = new byte[Math.round(ww / 4f)];
        yuvArray[2] = new byte[Math.round(ww / 4f)];

        isChangeSource = true;
    }

    /**
     * The first seek acts on the outgoing source and the second on the new one after its decoder
     * exists; isChangeSource makes the audio thread reattach music to the new source.
     */
    private void replacePlaySource(final VideoSource s){
        if( nowVideoSource != null && nowVideoSource instanceof MixtureVideoSource)
            ((MixtureVideoSource)nowVideoSource).delVideoCodec();
        seek(0);
        nowVideoSource = s;
        if(nowVideoSource instanceof MixtureVideoSource) {
            lastMixVideoSorce = (MixtureVideoSource)nowVideoSource;
            ((MixtureVideoSource)nowVideoSource).buildDecoder( surfaceTexture, textureID);
        }
        seek(0);
        videoWidth = nowVideoSource.getVideoWidth();
        videoHeight = nowVideoSource.getVideoHeight();

        yuvArray = new byte[3][];
        int ww = videoWidth * videoHeight;
        yuvArray[0] = new byte[ww];
        yuvArray[1] = new byte[Math.round(ww / 4f)];
        yuvArray[2] = new byte[Math.round(ww / 4f)];

        isChangeSource = true;
    }

    /**
     * rate is the frame wait rounded to a whole number, e.g. 33.33 becomes 33, and sets the
     * player's sleep interval.
     */
    private void changeVideoPartData(){
        frameWaitTime = nowVideoPart.getFrameWaitTime();
        frameRate = nowVideoPart.getFrameRate();
        this.rate = Math.round(frameWaitTime);
    }

    public void addPlayObserver(VideoPlayObserver observer){
        videoObservers.add(observer);
    }

    /**
     * Stops and drops any existing threads, then builds new unstarted ones; play() starts the
     * player thread, which starts the audio thread. nowVideoSource must be set.
     */
    private void createPlayThread(){
        if (mPlayerThread != null) {
            mPlayerThread.stopRun();
            mPlayerThread = null;
        }
        if(audioThread != null){
            audioThread.stopRun();
            audioThread = null;
        }

        mPlayerThread = new PlayerThread();
        mPlayerThread.setName(nowVideoSource.getVideoPath());
        mPlayerThread.setPriority(Thread.MAX_PRIORITY);
        audioThread = new AudioThread();
        sampleRate = nowVideoSource.getSampleRate();
        if(audioChannels == -1) {
            audioChannels = nowVideoSource.getAudioChannels();
        }
        audioThread.initTrack(sampleRate, 2);
    }

    public VideoPart getNowVideoPart() {
        return nowVideoPart;
    }

    public int getNowPartFrameNumber(){
        return curFrameNumber;
    }

    public boolean isPreview(){
        return isPreview;
    }



    /**
     * Returns false only for a null bitmap.
     */
    private boolean draw(Bitmap p) {
        if (p == null)
            return false;

        if (videoObservers != null) {
            for (VideoPlayObserver observer : videoObservers) {
                observer.updateFrame(p);
            }
        }
        return true;
    }

    /**
     * ByteBuffer.wrap shares the arrays, so observers get views of planes that the next decoded
     * frame overwrites; always returns true.
     */
    private boolean drawYUV(byte[][] yuvs) {
        if (videoObservers != null && yuvs!= null && yuvs[0] != null && yuvs[1] != null && yuvs[2] != null) {
            ByteBuffer[ ] yuvBuffers = { ByteBuffer.wrap(yuvs[0]), ByteBuffer.wrap(yuvs[1]), ByteBuffer.wrap(yuvs[2])};
            for (VideoPlayObserver observer : videoObservers) {
                observer.updateFrameToYUV(yuvBuffers, videoWidth, videoHeight);
            }
        }
        return true;
    }

    /**
     * frameNumber is relative to the current part and becomes an absolute source index, e.g. a
     * part starting at 300 with seek(20) moves to frame 320. The timing window restarts so drift
     * correction starts fresh.
     */
    @Override
    public void seek(int frameNumber) {
        if (nowVideoSource != null){
            super.seek(frameNumber);
            frameNumber = frameNumber + nowVideoPart.getStartFrameIndex();
            if (nowVideoSource instanceof MixtureVideoSource)
                ((MixtureVideoSource) nowVideoSource).seekFrameFromMedia(frameNumber);
            nowVideoSource.seekFrame(frameNumber);
            if (mPlayerThread != null) {
                mPlayerThread.realTime = System.currentTimeMillis();
                mPlayerThread.proTime = 0;
            }
            if (nowVideoSource.isPlayMusic())
                nowVideoSource.seekAudio(frameNumber);
        }
    }

    /**
     * Pauses, seeks and plays again; unlike seek() it does not call seekFrameFromMedia on a
     * MixtureVideoSource.
     */
    public void seekPlay(int frameNumber) {
        if (nowVideoSource != null) {
            super.seek(frameNumber);
            frameNumber = frameNumber + nowVideoPart.getStartFrameIndex();
            pause();
            nowVideoSource.seekFrame(frameNumber);
            if (mPlayerThread != null) {
                mPlayerThread.realTime = System.currentTimeMillis();
                mPlayerThread.proTime = 0;
            }
            if (nowVideoSource.isPlayMusic())
                nowVideoSource.seekAudio(frameNumber);
            play();
        }
    }

    @Override
    public void play() {
        if(!hasInit)
            return;
        super.play();
        // A running thread only resumes. Otherwise the thread is started; one that already finished
        // cannot be started again, so setPlayFrameNumber replaces it and plays from the start.
        if (mPlayerThread != null && mPlayerThread.run) {
            mPlayerThread.realTime = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(playListener != null)
                        playListener.resumePlay();
                }
            });

        } else if (mPlayerThread != null && mPlayerThread.getState() != Thread.State.NEW) {
            setPlayFrameNumber(0);
        } else if (mPlayerThread != null && !mPlayerThread.isRun()) {
            try {
                mPlayerThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }

        // Leaving preview mode drops requests that were not yet drawn.
        if(isPreview){
            isPreview = false;
            synchronized (previewStack){
                previewStack.clear();
            }
        }
    }


    @Override
    public void pause() {
        if(!hasInit)
            return;
        super.pause();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(playListener != null)
                    playListener.pause();
            }
        });

    }

    @Override
    public void stop() {
        if(!hasInit)
            return;
        super.stop();
        mPlayerThread.stopRun();
        audioThread.stopRun();
        if(nowVideoSource != null)
            nowVideoSource.stop();
    }

    /**
     * Asks observers to redraw what they hold; nothing is decoded.
     */
    public void drawRecentFrame() {
        for (VideoPlayObserver observer : videoObservers) {
            observer.update();
        }
    }

    /**
     * Progress is in thousandths, e.g. 500 on a 3000-frame project requests frame 1500.
     */
    public void setPlayProgress(int progress){
        if(videoProject != null&& mPlayerThread != null)
            setPlayFrameNumber((int) (videoProject.getLengthInFrames() * (progress / 1000f)));
    }

    public void seekPlayFormTime(long time){
        setPlayFrameNumber(videoProject.getFrameNumberFromTime(time));
    }

    /**
     * Asynchronous: the player loop performs the seek on its next pass. A finished player thread
     * is replaced by new threads first. adjustFrameNumber is written before isAdjustSeek so the
     * loop reads a complete request.
     */
    public void setPlayFrameNumber(int frameNumber){
        if(videoProject != null && mPlayerThread != null){
            if(!mPlayerThread.run){
                createPlayThread();
                mPlayerThread.start();
            }
            adjustFrameNumber = frameNumber;
            isAdjustSeek = true;
        }
    }

    /**
     * The first call pauses and enters preview mode; each call queues the frame at the front, and
     * the player draws only the newest.
     */
    public void setPreviewProgress(int progress){
        if(!isPreview){
            isPreview = true;
            pause();
        }
        int frameNumber = (int) (videoProject.getLengthInFrames() * (progress / 1000f));
        synchronized (previewStack){
            previewStack.addFirst(frameNumber);
        }
    }

    public void setPreviewFrameNumber(int frameNumber){
        if(!isPreview){
            isPreview = true;
            pause();
        }
        synchronized (previewStack){
            previewStack.addFirst(frameNumber);
        }
    }

    /**
     * Seeks to the start and arms the countdown that pauses after six played frames.
     */
    public void playBackAndPause(){
        setPlayProgress(0);
        backAndPauseNumber = 5;
        isBackAndPause = true;
    }

    /**
     * Total project length formatted by msConvertedMin.
     */
    public String getMcoms(){
        return videoProject.msConvertedMin(videoProject.getLengthInTime());
    }

    public String getTotalVideMins(){
        long time = videoProject != null ? videoProject.getLengthInTime():0L;
        return videoProject.msConvertedMin(time);
    }

    public int getTotalFrameNumber(){
        return videoProject != null ? videoProject.getLengthInFrames() : 0;
    }

    /**
     * Neither threads nor the current part are reset; the running loop reads the new project on
     * its next access.
     */
    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
    }

    public VideoSource getNowVideoSource() {
        return nowVideoSource;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setChangePartListener(ChangePartListener changePartListener) {
        this.changePartListener = changePartListener;
    }

    /**
     * Returns 0 until a source is set; getHeight behaves the same way.
     */
    @Override
    public int getWidth() {
        if(nowVideoSource != null)
            return nowVideoSource.getVideoWidth();
        return 0;
    }

    @Override
    public int getHeight() {
        if(nowVideoSource != null)
            return nowVideoSource.getVideoHeight();
        return 0;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Read per frame, so it can change during playback; only non-Mixture sources use it.
     */
    public void setYUVPixel(boolean YUVPixel) {
        isYUVPixel = YUVPixel;
    }

    public void setUsePreview(boolean usePreview) {
        isUsePreview = usePreview;
    }

    public VideoPlayListener getPlayListener() {
        return playListener;
    }

    public void setPlayListener(VideoPlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * A value of -1 makes createPlayThread take the count from the source.
     */
    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public void setPlayedStartPause(boolean playedStartPause) {
        isPlayedStartPause = playedStartPause;
    }


}
