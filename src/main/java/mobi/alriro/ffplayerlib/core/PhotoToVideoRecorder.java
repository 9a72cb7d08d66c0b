/*
 * Turns a list of asset pictures into a video file. Each picture is drawn onto a fixed-size canvas
 * and fed to a MediaCodec-based encoder. Two threads share a one-slot blocking queue: the coding
 * thread loads, draws and enqueues frames whose timestamps are spaced by the project's frame wait
 * time, and the recorder thread prepares the encoder, then takes and writes elements until a NONE
 * element arrives. release then stops the encoder and rewinds the project's sources. It then
 * deletes the output if stopCodeing cleared codeFlag, or otherwise reports stop. Start, progress,
 * stop and error callbacks are posted through the handler made at construction.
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

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.BitmapUtil;

public class PhotoToVideoRecorder extends AbsRecorder {
    VideoCodingListener codingListener;
    private Handler handler = new Handler();
    private Paint paint;
    private BlockingQueue<QueueElement> queue;
    private Thread recorderThread;
    private Canvas canvas;
    private MediaCodecRecorder recorder;
    private Thread coderThread;
    /**
     * Gap between frames; frameRate is computed as 1000 divided by it, so it is read as
     * milliseconds.
     */
    private double frameWaitTime;
    private long videoTime;
    /**
     * Set true when the coder thread starts and cleared by stopCodeing; release reads it to choose
     * between deleting the output and reporting stop, then clears it.
     */
    private boolean codeFlag;
    private int frameRate;
    private String [] picPath;

    public PhotoToVideoRecorder(VideoProject videoProject,String []picPath) {
        this.videoProject=videoProject;
        // Below this API level no paint, output size or encoder is set up, and recorder stays
        // null.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
            iniData();
        }
        // Capacity one makes put block until the recorder thread has taken the previous element,
        // so at most one drawn frame waits ahead of the encoder.
        queue=new LinkedBlockingDeque<>(1);
        this.picPath=picPath;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void iniData(){
        paint=new Paint();
        videoProject.createVideoPath();
        cacheFrame=videoProject.getPicPart(0).getBitmap();
        frameWaitTime=videoProject.getFrameWaitTime();
        // Example: a wait time of 40 gives 25 fps, and 50 gives 20 fps.
        frameRate= (int) Math.round(1000.0/ frameWaitTime);
        videoTime =videoProject.getLengthInTime();
        outImageWidth=cacheFrame.getWidth();
        outImageHeight=cacheFrame.getHeight();
        // Rounds each dimension to the nearest multiple of 16: 1080 becomes round(67.5)*16 = 1088,
        // and 1070 becomes round(66.875)*16 = 1072; 720 is left as is.
        if(outImageWidth%16>0){
            outImageWidth=Math.round(outImageWidth/16f)*16;
        }
        if(outImageHeight%16>0){
            outImageHeight=Math.round(outImageHeight/16f)*16;
        }
        // Bit rate equals the pixel count, e.g. 720x1280 gives 921600.
        int realBitRate= outImageWidth * outImageHeight;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            recorder=new MediaCodecRecorder21(outImageWidth,outImageHeight,frameRate,-1,realBitRate);
        }else
            recorder=new MediaCodecRecorder(outImageWidth,outImageHeight,frameRate,-1,realBitRate);
    }

    @Override
    public void startCodeing(final VideoCodingListener listener) {

        codingListener=listener;
        recorderThread=new Thread(new Runnable() {
            // Make each kind of write failure get logged at most once per run; they are set only
            // when a log listener exists.
            boolean isImageError;
            boolean isSampleError;
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                    // On a failed prepare the encoder is released and onError is posted 300 ms
                    // later; the coder thread is never started, so nothing is ever queued.
                    if(!recorder.prepare(videoProject.getVideoOutPath())){
                        recorder.releaseEncoder();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {listener.onError();
                            }
                        },300);
                        return;
                    }
                }
                startCoderThread();
                while (true){
                    try {
                        QueueElement element=queue.take();
                        // NONE is the end marker that codeing puts after its loop; breaking here
                        // leads to release on this thread.
                        if(element.mediaType== QueueElement.NONE){
                            break;
                        }
                        if(element.mediaType== QueueElement.VIDEO){
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                                // The double timestamp is truncated to long for the encoder.
                                if(!recorder.recordImage(element.bitmap,(long)element.timestamp)&&!isImageError){
                                    if(videoProject.fabricLogListener!=null){
                                        videoProject.fabricLogListener.logCustom("share","recorder error","record image error");
                                        isImageError=true;
                                    }
                                }
                            }
                        }else if(element.mediaType== QueueElement.AUDIO){
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                                if(!recorder.recordSample(element.audio,(long)element.timestamp)&&!isSampleError){
                                    if(videoProject.fabricLogListener!=null){
                                        videoProject.fabricLogListener.logCustom("share","recorder error","sample image error");
                                        isSampleError=true;
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                release();
            }
        });
        recorderThread.setPriority(Thread.MAX_PRIORITY);
        recorderThread.start();

    }
    private void startCoderThread(){
        codeFlag =true;
        coderThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                        codeing();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },"VideoCodeingThread");
        coderThread.setPriority(Thread.MAX_PRIORITY);
        coderThread.start();
    }

    @Override
    public void stopCodeing() {
        // Only clears the flag; the coding loop stops at its next check, still sends the end
        // marker, and release then deletes the partial file because the flag is false.
        codeFlag =false;
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void codeing(){
        if(videoProject.fabricLogListener!=null){
            videoProject.fabricLogListener.logCustom("Share","recorder thread 2","iniData");
        }
        if (codingListener!=null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codingListener.start();
                }
            });
        }

        // The first frame is stamped 0, and each later one adds frameWaitTime, e.g. 0, 40, 80 at a
        // gap of 40.
        nowTime =0;
        int frameNumber=0;
        double timeStamp=0.0f;
        final int videoSumFrame = videoProject.getLengthInFrames();
        // picPath needs at least getLengthInFrames() entries. A picture that throws is skipped, so
        // a missing entry or a failing picture can't hold the loop on one index.
        while (codeFlag &&(frameNumber< videoSumFrame)){
            try{
                cacheFrame = BitmapUtil.getImageFromAssetsFile(AppContext.context.getResources(),picPath[frameNumber]);
                Log.i("MyData"," mFrameNumber "+ picPath[frameNumber]);
                // If the loaded picture is null, draw returns early and the bitmap drawn for the
                // previous frame is queued again with the new timestamp.
                draw(cacheFrame,frameNumber);
                QueueElement element=new QueueElement();
                element.mediaType=QueueElement.VIDEO;
                element.bitmap=cacheBitamp;
                element.timestamp=timeStamp;
                // Blocks while the recorder thread still has an element pending.
                queue.put(element);
                frameNumber++;
                timeStamp+= frameWaitTime;
                nowTime += frameWaitTime;
                if (codingListener!=null) {
                    final int fn=frameNumber;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress runs on a 0 to 1000 scale: frame 50 of 200 reports 250.
                            codingListener.codingProgress(Math.round(fn /(float)videoSumFrame *1000));
                        }
                    });
                }
            }catch (Exception ex){
                ex.printStackTrace();
                frameNumber++;
            }
        }
        // The end marker is sent after a full run and after stopCodeing alike, which lets the
        // recorder thread leave its loop.
        try {
            QueueElement element=new QueueElement();
            element.mediaType=QueueElement.NONE;
            queue.put(element);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private long getSystemMicroTime() {
        return System.nanoTime()/1000;
    }
    public long getLengthInTime() {
        return videoTime;
    }

    private void draw(Bitmap p ,int index){

        if(p == null){
            return;
        }
        // A new bitmap is made for every frame because the previous one may still be queued or
        // being encoded.
        cacheBitamp = Bitmap.createBitmap(outImageWidth,outImageHeight, Bitmap.Config.ARGB_8888);
        canvas=new Canvas(cacheBitamp);
        int screenWidth=canvas.getWidth();
        int screenHigh=canvas.getHeight();
        p = onDrawFilterEffect(p);
        // The picture is stretched over the whole output, so aspect ratio is not kept; rounding a
        // 1070-pixel side to 1072 stretches it slightly.
        canvas.drawBitmap(p,new Rect(0, 0,p.getWidth(), p.getHeight()), new RectF(0, 0, screenWidth, screenHigh), paint);
        onDraw(canvas);
    }


    @Override
    public void release(){
        if (videoProject.fabricLogListener!=null){
            videoProject.fabricLogListener.logCustom("Share","recorder thread 2","finish");
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2 && recorder!=null){
            recorder.stop();
        }
        if(recorder!=null){
            recorder=null;
        }

        // indexOf collects each distinct source once, so a source shared by several parts is
        // rewound only once.
        List<VideoSource> sources=new ArrayList<>();
        for (VideoPart vp: videoProject.getVideoPartList()){
            if(sources.indexOf(vp.getVideoSource())<0){
                sources.add(vp.getVideoSource());
            }
        }
        for(VideoSource source:sources){
            source.seekFrame(0);
            source.seekAudio(0);
        }
        if (videoProject.getMusicPartSize()>0){
            for (AddMusicPart p:videoProject.getMusicPartList()){
                if(p.getAudioPartList()!=null&&p.getAudioPartList().size()>0)
                    p.getAudioPartList().get(0).getAudioSource().seekTime(0);
            }
        }

        // A cleared flag means stopCodeing ended the run, so the incomplete output is removed; a
        // flag still set means every frame was coded.
        if(!codeFlag){
            String path= videoProject.getVideoOutPath();
            File file=new File(path);
            if(file.exists()){
                file.delete();
            }
        }else {
            if (codingListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        codingListener.stop();
                    }
                });
            }
        }
        codeFlag =false;
    }
    /**
     * One unit passed between the threads; VIDEO uses bitmap, AUDIO uses audio, and NONE carries
     * nothing. The default type is NONE, so a fresh element acts as an end marker.
     */
    public static class QueueElement{
        public static final int VIDEO=1;
        public static final int AUDIO=2;
        public static final int NONE=3;
        public int mediaType=NONE;
        public double timestamp;
        public byte[] audio;
        public Bitmap bitmap;

    }

}
