/*
 * Decodes the first video track of a file onto a SurfaceTexture one frame per call, addressed by
 * frame number with times in ms. setDataSource selects the track with a MediaExtractor, and
 * buildDecoder starts a MediaCodec decoder that renders to the texture; both must run before
 * reads, skips or seeks do anything. Each step queues one sample through writeSample and collects
 * free input indexes and decoded output indexes into two FIFO queues with update.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

public class MixtureVideoSource extends VideoSource {


    protected SurfaceTexture surfaceTexture;
    protected int textureID;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    /**
     * BufferInfo copied per output index by update, so peekSample can read a buffer's size and
     * time after it has been dequeued.
     */
    private MediaCodec.BufferInfo[] mOutputBufferInfo;
    /**
     * Input indexes are taken from the decoder but not yet filled, and writeSample consumes one
     * per sample; output indexes stay in arrival order until released with or without rendering.
     */
    protected Queue<Integer> mAvailableInputBuffers;
    protected Queue<Integer> mAvailableOutputBuffers;
    protected long videoDuration;
    /**
     * Time in ms of the last frame asked for in readFrame; seekFrameFromMedia measures its
     * distance against this.
     */
    protected double nowPlayTime;
    protected MediaFormat trackFormat;
    protected String mimeType;
    protected boolean isEos;
    private int id;
    private static int idSum;
    protected MediaCodec videoCodec;
    protected MediaExtractor mExtractor = new MediaExtractor();
    @Override
    public void setDataSource(String videoPath) {
        idSum++;
        id=idSum;
        super.setDataSource(videoPath);
        try {
            mExtractor=new MediaExtractor();
            mExtractor.setDataSource(this.videoPath);
            int trackCount = mExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                // All tracks are unselected first, so only the one video track selected below
                // yields samples.
                mExtractor.unselectTrack(i);
            }
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // These take each examined track, so after the loop they describe the first video
                // track, or the last track when none is video.
                trackFormat = format;
                mimeType = mime;
                if (mime.contains("video/")) {
                    mExtractor.selectTrack(i);
                    videoDuration = format.getLong(MediaFormat.KEY_DURATION)/1000l;
                    break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public   synchronized  boolean buildDecoder(SurfaceTexture surfaceTexture,int textureID){
        // Any earlier decoder is released first. With a null texture the method returns true and
        // leaves no decoder, so the read methods return early.
        delVideoCodec();
        boolean isDo=true;
        this.surfaceTexture=surfaceTexture;
        if(surfaceTexture==null){
            return true;
        }
        this.textureID=textureID;
        try {
            videoCodec = MediaCodec.createDecoderByType(mimeType);
            videoCodec.configure(trackFormat,new Surface(surfaceTexture),null,0);
            videoCodec.start();
            mInputBuffers = videoCodec.getInputBuffers();
            mOutputBuffers = videoCodec.getOutputBuffers();
            mOutputBufferInfo = new MediaCodec.BufferInfo[mOutputBuffers.length];
            mAvailableInputBuffers = new ArrayDeque<Integer>(mOutputBuffers.length);
            mAvailableOutputBuffers = new ArrayDeque<Integer>(mInputBuffers.length);
            Log.i("MyData"," createDecoderByType "+textureID+" name "+videoPath);
        } catch (Exception e){
            e.printStackTrace();
            delVideoCodec();
            isDo=false;
        }
        isEos=false;
        return isDo;
    }

    public void delVideoCodec(){
        if (videoCodec != null) {
            try {
                videoCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                videoCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        videoCodec=null;
    }

    public boolean seekFrameFromMedia(int frameNumber){
        // Near targets are not sought: with frameWaitTime 40, nowPlayTime 4000 and frame 103
        // (4120), the gap of 120 is at most 200, so false is returned.
        if(Math.abs(nowPlayTime - (double) frameNumber * frameWaitTime)<=5* frameWaitTime){
            return false;
        }
        try {
            if (mExtractor!=null&&frameNumber < getLengthInFrames()) {
                // The time in ms becomes microseconds for seekTo, and the extractor lands on the
                // sync frame at or before it. Frames past the length skip the seek but still
                // return true.
                mExtractor.seekTo(Math.round((double) frameNumber * frameWaitTime * 1000.0), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // The decoder drops the frames from before the seek; its buffer indices are all
                // taken back, so the queues are refilled by update().
                if (videoCodec != null) {
                    videoCodec.flush();
                    mAvailableInputBuffers.clear();
                    mAvailableOutputBuffers.clear();
                }
                isEos = false;
            }
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public synchronized void skipFrame() {
        try {
            if(isEos){
                return;
            }
            // If no input buffer is free, the extractor is not advanced, so the same sample is
            // tried again on a later call.
            boolean isdo=writeSample(mExtractor,mExtractor.getSampleTime(),mExtractor.getSampleFlags());
            if(!isdo){
                return;
            }
            mExtractor.advance();
            // The skipped frame's output is released without being rendered.
            if (peekSample(new MediaCodec.BufferInfo())) {
                videoCodec.releaseOutputBuffer(mAvailableOutputBuffers.remove(), false);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void flushMediaCodec(){
        // Queues the current sample without advancing the extractor, then collects decoder buffers
        // through peekSample without releasing any.
        writeSample(mExtractor,mExtractor.getSampleTime(),mExtractor.getSampleFlags());
        peekSample(new MediaCodec.BufferInfo());
    }

    /**
     * Returns the rendered frame's presentation time in ms. It returns 0 when nothing is rendered
     * (no codec, within 2 ms of the duration, or no output) and -1 on an exception. After the end
     * of stream nothing more is written, but the frames left in the decoder are still rendered.
     */
    public synchronized long readFrame(int frameNumber) {
        if(mExtractor==null||videoCodec==null){
            return 0l;
        }
        // Reads within 2 ms of the duration return 0 without touching the decoder.
        nowPlayTime = frameWaitTime * (double)frameNumber;
        if(nowPlayTime>=videoDuration-2){
            return 0l;
        }
        long preTime=0l;
        try {
            // The extractor advances only when its sample was queued, so a sample that found no
            // free input buffer is queued on a later call.
            boolean isdo=!isEos&&writeSample(mExtractor, mExtractor.getSampleTime(), mExtractor.getSampleFlags());
            if(isdo){
                mExtractor.advance();
            }
            MediaCodec.BufferInfo mBufferInfo=new MediaCodec.BufferInfo();
            peekSample(mBufferInfo);
            // A new BufferInfo has size 0, so this also returns 0 when no decoded output was
            // ready.
            if(mBufferInfo.size==0){
                return 0l;
            }
            // update only appends to the output queue unless the output buffers changed, so the
            // index removed below is normally the one peeked above.
            update();
            int outputIndex;
            if (!mAvailableOutputBuffers.isEmpty()) {
                outputIndex = mAvailableOutputBuffers.remove();
                videoCodec.releaseOutputBuffer(outputIndex,true);
                preTime = mBufferInfo.presentationTimeUs/1000l;
            }
        } catch (Exception e){
            preTime=-1l;
            Log.i("MyData"," catch "+id+" path "+videoPath);
            e.printStackTrace();
        }
        return preTime;
    }

    /**
     * Queues the extractor's current sample into a free input buffer. It returns false without
     * reading when no input buffer is free. A read size of 0 or less queues the end of stream in
     * that buffer instead and sets isEos. A queueing exception is only logged, and the method
     * still returns true.
     */
    public boolean writeSample(MediaExtractor extractor, long presentationTimeUs, int flags) {
        if(mExtractor==null||videoCodec==null){
            return false;
        }
        if (mAvailableInputBuffers == null) {
            return false;
        }else{
            if(mAvailableInputBuffers.isEmpty()){
                return false;
            }
        }
        int inputIndex  = mAvailableInputBuffers.remove();
        ByteBuffer inputBuffer = mInputBuffers[inputIndex];
        int offset = 0;
        // readSampleData fills the input buffer from offset 0 and returns -1 when the extractor
        // has no more samples.
        int sampleSize = extractor.readSampleData(inputBuffer, offset);
        if (sampleSize <= 0) {
            videoCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            isEos=true;
            return false;
        }
        try {
            videoCodec.queueInputBuffer(inputIndex,offset,sampleSize,presentationTimeUs,flags);
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    protected boolean peekSample(MediaCodec.BufferInfo bufferInfo) {
        if (mExtractor == null || videoCodec == null) {
            return false;
        }else{
            // Ready buffers are collected first; the head output is only copied, not removed, so
            // it stays held until a caller releases it.
            update();
            if(mAvailableOutputBuffers.isEmpty()){
                return false;
            }
        }
        int outputIndex = mAvailableOutputBuffers.peek();
        MediaCodec.BufferInfo info = mOutputBufferInfo[outputIndex];
        bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
        return true;
    }

    public void update() {
        if(mExtractor==null||videoCodec==null){
            return;
        }
        int inputIndex;
        while ((inputIndex = videoCodec.dequeueInputBuffer(0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            mAvailableInputBuffers.add(inputIndex);
        }
        int outputIndex;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while ((outputIndex = videoCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            switch (outputIndex) {
                // Old output indexes no longer apply after this status, so the arrays are fetched
                // again and the queue is emptied.
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    mOutputBuffers = videoCodec.getOutputBuffers();
                    mOutputBufferInfo = new MediaCodec.BufferInfo[mOutputBuffers.length];
                    mAvailableOutputBuffers.clear();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    break;
                default:
                    if (outputIndex < 0) {
                        // Any other negative status throws; readFrame catches it and returns -1,
                        // while skipFrame only logs it.
                        throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
                    }
                    // keep a copy, since info is reused by the next dequeue
                    MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
                    outputInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                    mOutputBufferInfo[outputIndex] = outputInfo;
                    mAvailableOutputBuffers.add(outputIndex);
                    break;
            }
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureID() {
        return textureID;
    }

    @Override
    public void release() {
        // The fields are nulled at the end so the null checks in the read methods return early
        // afterwards.
        super.release();
        if (videoCodec != null) {
            try {
                videoCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoCodec.release();
        }
        if(mExtractor!=null){
            mExtractor.release();
        }
        if(surfaceTexture!=null){
            surfaceTexture.release();
        }
        nowPlayTime=0;
        videoCodec=null;
        mExtractor=null;
    }

}
