/*
 * Plays a VideoProject on two background threads. The player thread advances curFrameNumber at the
 * project's frame interval and calls update() on each observer, and the audio thread writes
 * samples from the music part under the current video time to an AudioDevice. Control methods such
 * as play, pause, seek and the preview setters mostly set shared fields (play, isAdjustSeek,
 * adjustFrameNumber, isPreview, previewFrameNumber), which the threads read on their next loop.
 * iniData must run first, because play, pause and stop do nothing until it has built the threads
 * and set hasInit. Listener callbacks are posted through a Handler tied to the Looper of the
 * thread that built the player, so they run there.
 */
package mobi.alriro.ffplayerlib.player;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Process;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.Player;
import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * 项目工程视频播放控制器 视频的播放控制都通过此类工作
 * 
 */
public class SlideshowPlayer extends Player {

	private VideoProject videoProject;
	private PlayerThread mPlayerThread;
	private AudioThread audioThread;
	
	private VideoPlayListener playListener;
	/**
	 * Handler() binds to the constructing thread's Looper, so the player must be created on a
	 * thread that has one.
	 */
	private Handler handler = new Handler();
	/**
	 * The caller's list is kept, not copied, and the player thread iterates it once per frame.
	 */
	private List<VideoPlayObserver> videoObservers;
	private boolean isPlayMusic = true;
	/**
	 * When true, the player thread pauses once on a frame between 6 and 12 and then clears it.
	 */
	private boolean isPlayedStartPause = false;
	private int adjustFrameNumber;
	/**
	 * A pending seek to adjustFrameNumber, carried out by the player thread on its next playing
	 * loop.
	 */
	private boolean isAdjustSeek;
	private boolean isPreview;
	/**
	 * Makes syncMusic seek the audio source even when the current audio part has not changed.
	 */
	private boolean isAudioAdjustSeek;
	private int previewFrameNumber;
	/**
	 * The audio part under nowTime, or null when no music part covers it; the audio thread stays
	 * silent while it is null.
	 */
	private AudioPart nowAudioPart;
	/**
	 * Current video position, curFrameNumber * frameWaitTime + baseTime, in milliseconds given
	 * frameRate = 1000 / frameWaitTime.
	 */
	private double nowTime;
	private double baseTime;
    private boolean isBackAndPause;
    private int backAndPauseNumber;
	private float frameRate;
	private double frameWaitTime;


	/**
	 * 构造播放器
	 * 初始化播放数据
	 * @param data
	 */
	public SlideshowPlayer(VideoProject data, List<VideoPlayObserver> observers){
		videoProject=data;
		videoObservers = observers;
		// iniData reads this again, so a project given to setVideoProject after construction takes
		// effect there.
		frameWaitTime = videoProject.getFrameWaitTime();

	}

	/**
	 * For example, a frameWaitTime of 40 gives frameRate 25 and a rate of 40, the sleep interval
	 * both threads use.
	 */
	public void iniData(){
		frameWaitTime =videoProject.getFrameWaitTime();
		frameRate = Math.round(1000.0 / frameWaitTime);
		rate= Math.round(frameWaitTime);
		createPlayThread();
		hasInit=true;
		if(isAutoPlay()){
			play();
		}
	}


	
	public void addPlayObserver(VideoPlayObserver observer){
		videoObservers.add(observer);
	}

	private boolean hasInit=false;

	/**
	 * stopRun only clears the flag on old threads, so they exit at their next loop check; the
	 * audio one also releases its device.
	 */
	private void createPlayThread(){
	    if(mPlayerThread!=null){
	        mPlayerThread.stopRun();
            mPlayerThread=null;
        }
        if(audioThread!=null){
            audioThread.stopRun();
            audioThread=null;
        }
		mPlayerThread=new PlayerThread();
		mPlayerThread.setPriority(Thread.MAX_PRIORITY);
		audioThread= new AudioThread();
		sampleRate = 44100;
		if (audioChannels == -1) {
			audioChannels = 1;
		}
		// The track is always built for 44100 Hz, 16-bit PCM.
		audioThread.initTrack(sampleRate,AudioFormat.ENCODING_PCM_16BIT);
	}


	/**
	 * Returns the project-wide frame counter the player thread advances.
	 */
	public int getNowPartFrameNumber(){
		return curFrameNumber;
	}

	public boolean isPreview() {
		return isPreview;
	}

	private int sampleRate,audioChannels;
	private int videoWidth;

	private int videoHeight;

	/**
	 * Finds the music part that contains nowTime, then walks its audio parts adding up their
	 * lengths until the total reaches the offset into that music part. With parts 3000 and 5000
	 * long, a startVideoTime of 1000 and a nowTime of 5000, the offset is 4000 and the second part
	 * is chosen. Its source is sought to its startTime + 4000 - 3000.
	 */
	public void syncMusic() {
		if (videoProject.getMusicPartList() == null) {
			return;
		}
		boolean findAudio = false;
		long nowVideoPosition = Math.round(nowTime);
		// The outer loop does not stop at the first match, so a later music part that also
		// contains the position can replace nowAudioPart.
		for (AddMusicPart musicPart : videoProject.getMusicPartList()) {
			if (musicPart.contains(nowVideoPosition)) {
				long nowAudioOffset = nowVideoPosition
						- musicPart.getStartVideoTime();
				long skipAudioTime = 0;
				for (AudioPart part : musicPart.getAudioPartList()) {
					skipAudioTime += part.getLengthInTime();
					if (nowAudioOffset <= skipAudioTime) {
						findAudio = true;
						// The audio thread calls this on every loop, so the source is sought only
						// when the part changes or a seek is pending; otherwise reading continues
						// in place.
						if (isAudioAdjustSeek || nowAudioPart != part) {
							nowAudioPart = part;
							long changeTime = nowAudioPart.getStartTime()
									+ Math.round(nowAudioOffset
											- (skipAudioTime - nowAudioPart
													.getLengthInTime()));
							nowAudioPart.getAudioSource().seekTime(changeTime);
							isAudioAdjustSeek=false;
						}
						break;
					}
				}
			}
		}
		if (!findAudio) {
			nowAudioPart = null;
		}
	}

	@Override
	public void seek(int frameNumber) {
		// The pacing baseline is reset so the drift correction counts only time after the jump.
		super.seek(frameNumber);
        if(mPlayerThread!=null){
            mPlayerThread.realTime=System.currentTimeMillis();
            mPlayerThread.proTime=0;
        }
	}

	/**
	 * 跳转到指定帧并重新播放
	 * @param progress 帧序号
     */
	public void seekPlay(int progress) {
		// Seeks at once on the caller's thread, not through adjustFrameNumber, then pauses and
		// plays so listeners get pause and resume.
		super.seek(progress);
		pause();
        if(mPlayerThread!=null){
            mPlayerThread.realTime=System.currentTimeMillis();
            mPlayerThread.proTime=0;
        }
		play();
	}

	/**
	 * 播放视频
     */
	@Override
	public void play() {
		// Before iniData there are no threads to drive.
		if(!hasInit){
			return;
		}
		super.play();
		// If the thread is already running, only the pacing baseline is reset. A thread that has
		// already finished cannot be started again, so setPlayFrameNumber replaces it and plays
		// from the start.
		if(mPlayerThread!=null&&mPlayerThread.run){
            mPlayerThread.realTime=System.currentTimeMillis();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(playListener!=null)playListener.resumePlay();
				}
			});
		}else if(mPlayerThread!=null&&mPlayerThread.getState()!=Thread.State.NEW){
			setPlayFrameNumber(0);
		}else if(mPlayerThread!=null&&!mPlayerThread.isRun()){
			try{
				mPlayerThread.start();
			}catch(IllegalThreadStateException e){
				e.printStackTrace();
			}
		}
        // Playing ends preview mode, and the loop goes back to timed frames from the previewed
        // frame.
        if(isPreview){
            isPreview=false;
        }
	}

	/**
	 * 暂停播放
     */
	@Override
	public void pause() {
		if(!hasInit)return;
			// Both threads idle while the inherited play flag is false.
			super.pause();
			handler.post(new Runnable() {
				@Override
				public void run() {
				if(playListener!=null)playListener.pause();
				}
			});
	}

	@Override
	public void stop() {
		if (!hasInit) {
			return;
		}
		super.stop();
		// After this the thread is no longer NEW, so a later play() builds new threads through
		// setPlayFrameNumber(0).
		mPlayerThread.stopRun();
		audioThread.stopRun();
	}

	
	public void seekPlayFormTime(long positionTime){
		setPlayFrameNumber(videoProject.getFrameNumberFromTime(positionTime));
	}
	
	/**
	 * 按千分比进度跳转播放
	 */
	public void setPlayProgress(int progress){
		if(videoProject==null||mPlayerThread==null){
			return;
		}
		// Progress is in per mille: 500 on a project of 250 frames gives frame 125.
		int frameNumber=(int) (videoProject.getLengthInFrames()*(progress/1000f));
		setPlayFrameNumber(frameNumber);
	}
	
	/**
	 *  移动播放
	 */
	public void setPlayFrameNumber(int frameNumber){
		if(videoProject==null||mPlayerThread==null){
			return;
		}
		// A new thread resets curFrameNumber to 0, then applies the pending seek below on its
		// first playing loop.
		if(!mPlayerThread.run){
			createPlayThread();
			mPlayerThread.start();
		}
		adjustFrameNumber=frameNumber;
		isAdjustSeek=true;
		isAudioAdjustSeek=true;
	}
	
	/**
	 * Preview shows previewFrameNumber every rate ms even while paused, and calls only pause()
	 * once on entering.
	 */
	public void setPreviewProgress(int progress){
    	if (!isPreview) {
			isPreview = true;
			pause();
		}
		previewFrameNumber = (int) (videoProject.getLengthInFrames() * (progress / 1000f));
	}
	
	/**
	 * 进入预览模式并显示指定帧
	 */
	public void setPreviewFrameNumber(int frameNumber){
		if (!isPreview) {
			isPreview = true;
			pause();
		}
		previewFrameNumber = frameNumber;
	}


	/**
	 * 回到开头，播放5帧后暂停
	 */
	public void playBackAndPause() {

		setPlayProgress(0);
        backAndPauseNumber = 5;
        isBackAndPause = true;
	}

	public String getMcoms(){
		return  videoProject.msConvertedMin(videoProject.getLengthInTime());
	}
	
	public String getTotalVideMins(){
		long totalTime = 0;
		if (videoProject != null) {
			totalTime = videoProject.getLengthInTime();
		}
		return videoProject.msConvertedMin(totalTime);
	}
	
	/**
	 * Returns 0 when no project is set.
	 */
	public int getTotalFrameNumber(){
		int totalFrameNumber = 0;
		if (videoProject != null) {
			totalFrameNumber = videoProject.getLengthInFrames();
		}
		return totalFrameNumber;
	}
	
	public void setVideoProject(VideoProject videoProject){
		this.videoProject = videoProject;
	}
	
	/**
	 * Returns 0 whatever the project.
	 */
	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}
	
	/**
	 * Stays 0 until iniData has run.
	 */
	public float getFrameRate(){
		return frameRate;
	}
	
	
	
	/**
	 * 是否自动播放 [true 自动播放，false 需要手动调用播放]
	 */
	@Override
	public boolean isAutoPlay() {
		return autoPlay;
	}

	@Override
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**是否播放音乐
	 * @param isPlayMusic
	 */
	public void setPlayMusic(boolean isPlayMusic) {
		this.isPlayMusic = isPlayMusic;
		// The music read no samples while off, so it is sought to the video time again.
		isAudioAdjustSeek = true;
	}



	public VideoPlayListener getPlayListener() {
		return playListener;
	}


	public void setPlayListener(VideoPlayListener playListener) {
		this.playListener = playListener;
	}

	/**
	 * A value of -1 is replaced with 1 when the threads are built.
	 */
	public void setAudioChannels(int audioChannels) {
		this.audioChannels = audioChannels;
	}

	public void setPlayedStartPause(boolean isPlayedStartPause) {
		this.isPlayedStartPause = isPlayedStartPause;
	}

	/**
	 * stopRun only clears the flag; each loop ends at its next check of run.
	 */
	private class BaseThread extends Thread{

		/**
		 * Becomes true at start(), so a stop or a seek right after start() sees the thread running
		 * and run() does not undo a stop.
		 */
		protected boolean run = false;

		/**
		 * An interrupt is printed and swallowed, so the sleep can end early.
		 */
		protected void sleepFunc(long time){
			if(time<=0)return;
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public synchronized void start() {
			run=true;
			super.start();
		}

		@Override
		public void run() {
			super.run();
		}

		public boolean isRun(){
			return run;
		}

		public void stopRun(){
			run=false;
		}
	}
	
	
	private class PlayerThread extends BaseThread{

		 /**
		 * 开始系统时间;
		 */
		private long realTime = 0;

		/**
		 * 累计处理时间;
		 */
		private double proTime = 0;
		
		/**
		 * Starts the audio thread, then renders frames from 0 until stopped or past the last
		 * frame.
		 */
		@Override
		public void run(){
			// Sets the Linux priority of this thread, apart from the Java priority set at
			// creation.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
			super.run();

			if(videoProject == null)return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(playListener!=null)playListener.start();
				}
			});
			// The audio thread starts with the first playback, not when it is created.
			if (audioThread != null && !audioThread.isRun()) {
				try {
					audioThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			curFrameNumber = 0;
			realTime=System.currentTimeMillis();
			curFrameNumber=0;
			while (run&&curFrameNumber < videoProject.getLengthInFrames()) {
				if(isPreview){
					// Copied once so a caller changing previewFrameNumber mid-loop cannot mix two
					// frames in one pass.
					int previewFrameNumber = SlideshowPlayer.this.previewFrameNumber;
					// Marks a seek so that, when play() leaves preview, playback resumes at the
					// previewed frame.
					isAdjustSeek = true;
					adjustFrameNumber = previewFrameNumber;
					baseTime = 0;
					curFrameNumber = previewFrameNumber;
					nowTime = curFrameNumber*frameWaitTime+baseTime;
					Iterator observers = videoObservers.iterator();
					while (observers.hasNext()) {
						VideoPlayObserver playObserver = (VideoPlayObserver) observers
								.next();
						playObserver.update();
					}
					if(playListener!=null){
						handler.post(new Runnable() {
							@Override
							public void run() {
								double timeMills = nowTime;
								// Times past the project end are not reported.
								if (timeMills<=videoProject.getLengthInTime()) {
									String currentTime = videoProject.msConvertedMin(timeMills);
									playListener.playTime(Math.round(timeMills), currentTime);
								}
							}
						});
					}
					sleepFunc(rate);

				}else{
	                // While paused, the baseline keeps moving so paused time is not counted as lag
	                // on resume.
	                if(!play){
	                    sleepFunc(rate);
	                    realTime=System.currentTimeMillis();
	                    proTime=0;
	                    continue;
	                }
	                // The seek is done here on the player thread, and one interval passes before
	                // the next frame.
	                if(isAdjustSeek){
	                    isAdjustSeek=false;
	                    baseTime=0;
	                    seek(adjustFrameNumber);
	                    adjustFrameNumber=0;
	                    sleepFunc(rate);
	                    continue;
	                }
					long nowTime=System.currentTimeMillis();
					if (!play) {
						continue;
					}

					// For example, frame 50 with a frameWaitTime of 40 and a baseTime of 0 gives
					// 2000 ms.
					SlideshowPlayer.this.nowTime = (curFrameNumber) * frameWaitTime + baseTime;
					Iterator observers = videoObservers.iterator();
					while (observers.hasNext()) {
						VideoPlayObserver playObserver = (VideoPlayObserver) observers
								.next();
						playObserver.update();
					}

					if (6<=curFrameNumber&&curFrameNumber<=12&&SlideshowPlayer.this.isPlayedStartPause) {
						SlideshowPlayer.this.isPlayedStartPause = false;
						pause();
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							// Skips the report while a seek is pending, so the position before the
							// seek is not shown.
							if (!isAdjustSeek) {
								if(playListener!=null){
									double timeMills = SlideshowPlayer.this.nowTime;
									// Per-mille progress: 2000 ms of a 10000 ms project gives 200.
									playListener.playProgress((int) (1000*(timeMills/videoProject.getLengthInTime())));
									String currentTime = videoProject.msConvertedMin(timeMills);
									playListener.playTime(Math.round(timeMills), currentTime);
								}
							}
						}
					});
					curFrameNumber++;

					// 根据实际耗时与累计帧时间的偏差调整休眠时长
					long sleepTime=rate-System.currentTimeMillis()+nowTime;
					if(sleepTime<0){
						sleepTime=0;
					}
					proTime+=frameWaitTime;
					long vTime=System.currentTimeMillis()-realTime;
					long offsetTime=vTime-(long)proTime;
					if(offsetTime>0&&offsetTime<=frameWaitTime){
						sleepTime-=offsetTime;
						if(sleepTime<0){
							sleepTime=0;
						}
					}else if(offsetTime>frameWaitTime){
						sleepTime=0;
					}else if(offsetTime<0){
						sleepTime+=Math.abs(offsetTime);
					}

					if(sleepTime != 0){
						sleepFunc(sleepTime);
					}
					// Counts only frames rendered while playing.
					if (isBackAndPause) {
						backAndPauseNumber--;
						if (backAndPauseNumber < 0) {
							isBackAndPause = false;
							pause();
						}
					}
				}
			}
			// Reached when the last frame has passed or the thread was stopped.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(playListener!=null)playListener.stop();
				}
			});
	        run=false;
	        run=false;
	        // This sets the flag only; the AudioDevice is released only by stopRun.
	        if (audioThread != null) {
	        	audioThread.run = false;
	        }
		}
	}


	private class AudioThread extends BaseThread{

		private Queue<Buffer> buffers = new LinkedList<>();
	
		private AudioDevice audioDevice;

		public AudioThread() {
			super();

		}

		/**
		 * Must run before start, because run() writes to audioDevice.
		 */
		public void initTrack(int sampleRate,int audioFormat){
			audioDevice = new AudioDevice(sampleRate, audioFormat);
		}
		public AudioDevice getAudioDevice(){
			return audioDevice;
		}

		@Override
		public void run() {
			super.run();
			sleepFunc(rate);
			while(run){
				if(play == false){
					sleepFunc(rate);
					continue;
				}
				if (!play) {
					continue;
				}
				// Picks the audio part for the current video time and seeks it when needed, before
				// each read.
				syncMusic();
				if (nowAudioPart == null || !isPlayMusic) {
					sleepFunc(rate);
					continue;
				}
				try {
					byte[] audioData = nowAudioPart.getAudioSource()
							.readSample();
					// A null sample is skipped, and the loop reads again after the short sleep.
					if (audioData != null) {
						audioDevice.writeSamples(audioData);
					}
	
					sleepFunc(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public int size() {
			synchronized (buffers) {
				return buffers.size();
			}
		}

		public Buffer poll() {
			synchronized (buffers) {
				return buffers.poll();
			}
		}

		public void offer(Buffer byteBuffer) {
			synchronized (buffers) {
				buffers.offer(byteBuffer);
			}
		}

		/**
		 * Copies each buffer from position 0 through its capacity into a new array, so the queued
		 * copy is independent of the source; each element must be a FloatBuffer.
		 */
		public void write(Buffer[] ss) {
			synchronized (buffers) {
				for (int i = 0; i < ss.length; i++) {
					FloatBuffer fb = (FloatBuffer) ss[i];
					fb.rewind();
					float[] samples = new float[fb.capacity()];
					fb.get(samples);
					offer(FloatBuffer.wrap(samples));
				}
			}
		}

		/**
		 * The device cannot be reused after this, so createPlayThread builds a new thread and
		 * device.
		 */
		@Override
		public void stopRun() {
			super.stopRun();
			if(audioDevice!=null){
				audioDevice.release();
			}
		}
	}

}
