/*
 * Opens one video path through a playback video grabber, an optional preview grabber and an
 * optional audio grabber, and answers playback questions about it. setDataSource must come first:
 * it frees earlier grabbers, starts new ones, and caches frame rate, size, rotation-aware aspect,
 * time per audio sample and the kept fraction of a 16-aligned size. Reads, skips and seeks then
 * move the grabbers while nowFFVideoPoint and nowAudioPlayTime track their positions. Seek, frame
 * read, skip and flush calls lock the instance, and most methods return a default when no grabber
 * exists or hasInit is false.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 视频源
 * 
 */
public class VideoSource extends MediaSource implements AudioReadSampleInterface {
	protected VideoGrabber mVideoGrabber;
	protected VideoGrabber previewsGrabber;
	protected AudioGrabber mAudioGrabber;
	protected boolean hasInit;
	protected boolean isPlayMusic = true;
	/**
	 * Audio position on the millisecond scale seekAudio compares against; readSample,
	 * readSampleFromFifo and addAudioPlayTime add to it, seekAudio overwrites it, and stop,
	 * release and setDataSource reset it to 0.
	 */
	protected double nowAudioPlayTime;
	/**
	 * Frame counter mirroring the video grabber; each read or skip adds one before its checks, so
	 * a call that reads nothing still advances it.
	 */
	protected int nowFFVideoPoint;
	protected int videoWidth;
	protected int videoHeight;
	protected float frameRate;
	/**
	 * This and lengthInFrame use -1 for not yet fetched; their getters fill them once from the
	 * grabber after setDataSource, then return the cached value.
	 */
	protected long totalTime = -1;
	/**
	 * Milliseconds between frames, 1000 over the frame rate: 25 fps gives 40.
	 */
	protected double frameWaitTime;
	protected int lengthInFrame = -1;
	protected int rotate;
	protected float scale;

	/**
	 * One sample's share of the audio length: the grabber's time length divided by 1000 and by its
	 * sample count.
	 */
	private double audioWaitTime;
	private boolean isNoneAudio;
	protected String videoPath;
	protected AudioSource mixAudio;
	/**
	 * Read only in setDataSource, so it must be set before a file is loaded.
	 */
	private boolean isUsePreviewGrabber;

	/**
	 * Fraction of the width left once it is padded up to a multiple of 16; setDataSource changes
	 * it only when the width is not already aligned.
	 */
	private float validWidthScale = 1.0f;
	private float validHeightScale = 1.0f;

	public void setDataSource(String path) {
		videoPath = path;
		// 复位标记
		hasInit = false;
		// The counts, length and positions cached from a previous file are read anew.
		lengthInFrame = -1;
		totalTime = -1;
		nowFFVideoPoint = 0;
		nowAudioPlayTime = 0;

		if (mVideoGrabber != null) {
			mVideoGrabber.stop();
			mVideoGrabber.release();
			mVideoGrabber = null;
		}

		if (isPlayMusic && mAudioGrabber != null) {
			mAudioGrabber.release();
			mAudioGrabber = null;
		}

		if (previewsGrabber != null) {
			previewsGrabber.release();
			previewsGrabber = null;
		}

		mVideoGrabber = new VideoGrabber(path);

		if (isUsePreviewGrabber) {
			previewsGrabber = new VideoGrabber(path);
		}

		if (isPlayMusic) {
			mAudioGrabber = new AudioGrabber(path);
		}

		mVideoGrabber.start();

		if (previewsGrabber != null) {
			previewsGrabber.start();
		}

		double videoFrameRate = mVideoGrabber.getFrameRate();
		frameRate = (float) videoFrameRate;
		frameWaitTime = 1000 / videoFrameRate;

		if (isPlayMusic) {
			mAudioGrabber.start();
		}

		// Set before size and rotation are stored because getLengthInSamples, used below, returns
		// 0 while hasInit is false.
		hasInit = true;

		int width = mVideoGrabber.getImageWidth();
		int height = mVideoGrabber.getImageHeight();

		videoWidth = width;
		videoHeight = height;

		// 获取旋转角度值（手机怎么拍与角度有关）
		rotate = mVideoGrabber.getVideoRotate();
		// Example: 1920x1080 with rotate 90 gives 1080 / 1920 = 0.5625; with rotate 0 it gives
		// about 1.78.
		if (this.getRotate() == 0 || this.getRotate() == 180) {
			scale = (float) width / (float) height;
		} else {
			scale = (float) height / (float) width;
		}

		if (mAudioGrabber != null && this.getLengthInSamples() > 0) {
			isNoneAudio = false;
			audioWaitTime = mAudioGrabber.getLengthInTime() / 1000d
					/ mAudioGrabber.getLengthInSamples();
		} else {
			isNoneAudio = true;
		}

		float newWidth = width;
		float newHeight = height;
		// Example: width 1080 pads to 68 * 16 = 1088; the gap 8 plus 1 is 9, so the scale is (1080
		// - 9) / 1080 ≈ 0.9917.
		if (newWidth % 16 != 0) {
			int newWidthInt = ((int) (newWidth / 16) + 1) * 16;
			/**
			 * 减号两边分别为 newWidth 和 (int) (newWidthInt - newWidth) + 1
			 */
			validWidthScale = (newWidth - ((int) (newWidthInt - newWidth) + 1)) / newWidth;
		}
		if (newHeight % 16 != 0) {
			int newHeightInt = ((int) (newHeight / 16) + 1) * 16;
			// Same rule for height: 1080 gives about 0.9917, while 720 is a multiple of 16 and
			// leaves the field unchanged.
			validHeightScale = (newHeight - (((int) (newHeightInt - newHeight)) + 1)) / newHeight;
		}

	}

	public synchronized boolean seekFrame(int keyFrame) {
		if (mVideoGrabber == null || !isHasInit()) {
			return false;
		}

		// 传入帧数不小于总帧数，或与当前帧相差不大于 5 时直接返回false
		if (keyFrame >= mVideoGrabber.getLengthInFrames()
				|| Math.abs(nowFFVideoPoint - keyFrame) <= 5) {
			// Example: at frame 100, a seek to 104 is refused and the grabber stays put, while 106
			// moves it.
			return false;
		}

		// 赋值为当前媒体帧数
		nowFFVideoPoint = keyFrame;
		// The counter is set first, so the next read or skip counts as keyFrame + 1.
		mVideoGrabber.setFrameNumber(keyFrame);
		return true;
	}

	public synchronized boolean seekAudio(int pos) {
		if (isNoneAudio || !isPlayMusic || mAudioGrabber == null) {
			return false;
		}

		// 帧位置不小于总帧数
		if (pos >= mVideoGrabber.getLengthInFrames()) {
			return false;
		}
		// 把帧位置换算为毫秒
		double aud = Math.round(pos * (1000f / getFrameRate()));
		// 与当前音频播放时间相差超过 100 毫秒时才移动
		if (Math.abs(aud - nowAudioPlayTime) > 100) {
			// Example at 25 fps: pos 250 gives 250 * 40 = 10000 ms; with the counter already at
			// 9950 the 50 ms gap is under 100, so nothing moves.
			nowAudioPlayTime = aud;
			
			mAudioGrabber.setTimestamp((long) aud);
			return true;
		}
		return false;
	}

	/**
	 * 读帧
	 */
	public synchronized void readFrameYUV(byte[][] pic) {
		// lengthInFrame stays -1 until getLengthInFrames caches it, and the counter is at least 1
		// here, so until then this returns without reading; readFrameToArray and skipFrame follow
		// the same rule.
		nowFFVideoPoint++;
		if (nowFFVideoPoint >= lengthInFrame || mVideoGrabber == null
				|| !isHasInit()) {
			return;
		}
		mVideoGrabber.readFrameYUV(pic);
	}

	/**
	 * 读帧
	 */
	public synchronized void readFrameToArray(byte[] pic) {
		nowFFVideoPoint++;
		if (nowFFVideoPoint >= lengthInFrame || mVideoGrabber == null
				|| !isHasInit()) {
			return;
		}
		mVideoGrabber.readFrameToArray(pic);
	}

	/**
	 * 跳帧
	 */
	public synchronized void skipFrame() {
		nowFFVideoPoint++;
		if (nowFFVideoPoint >= lengthInFrame || mVideoGrabber == null
				|| !isHasInit()) {
			return;
		}
		mVideoGrabber.skipFrame();
	}

	/**
	 * 清空视频缓冲
	 */
	public synchronized void flushBuffersVideo() {
		if (mVideoGrabber != null && isHasInit()) {
			mVideoGrabber.flushBuffersVideo();
		}

	}

	/**
	 * 清空音频缓冲
	 */
	public synchronized void flushBuffersAudio() {
		if (mAudioGrabber != null && isHasInit()) {
			mAudioGrabber.flushBuffersAuido();
		}

	}

	/**
	 * Stops the grabber without releasing it and rewinds both positions to 0, the grabbers' with the
	 * counters that mirror them.
	 */
	public void stop() {
		if (mVideoGrabber != null && isHasInit()) {
			// Locks the grabber object rather than this instance, so it does not wait on the
			// synchronized methods; the field is checked again once the lock is held.
			synchronized (mVideoGrabber) {
				if (mVideoGrabber != null) {
					mVideoGrabber.stop();
					mVideoGrabber.setFrameNumber(0);
				}
			}
		}
		if (mAudioGrabber != null && isHasInit()) {
			mAudioGrabber.setTimestamp(0);
		}
		nowFFVideoPoint = 0;
		nowAudioPlayTime = 0;
	}


	public void setMixAudio(AudioSource audio) {
		if (mAudioGrabber != null) {
			if (audio == null) {
				mAudioGrabber.setMixAudio(null);
				this.mixAudio = null;
			} else {
				// The source already mixed is a no-op; a different one hands its own audio grabber
				// to this one.
				if (audio == this.mixAudio) {
					return;
				}
				mAudioGrabber.setMixAudio(audio.getmAudioGrabber());
				this.mixAudio = audio;
			}
		}

	}

	public AudioSource getMixAudio() {
		return mixAudio;
	}

	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	/**
	 * 得到总媒体帧数
	 */
	public int getLengthInFrames() {
		if (lengthInFrame < 0 && mVideoGrabber != null && isHasInit()) {
			lengthInFrame = mVideoGrabber.getLengthInFrames();
		}
		return lengthInFrame;
	}

	/**
	 * 得到视频播放时间
	 */
	public long getLengthInTime() {
		if (totalTime < 0 && mVideoGrabber != null && isHasInit()) {
			totalTime = mVideoGrabber.getLengthInTime();
		}
		return totalTime;
	}

	public VideoGrabber getmVideoGrabber() {
		return mVideoGrabber;
	}

	public AudioGrabber getmAudioGrabber() {
		return mAudioGrabber;
	}

	public boolean isHasInit() {
		return hasInit;
	}

	public boolean isPlayMusic() {
		return isPlayMusic;
	}

	public void setPlayMusic(boolean isPlayMusic) {
		this.isPlayMusic = isPlayMusic;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getLineSizeWidth() {
		if (mVideoGrabber != null) {
			return mVideoGrabber.getLineSizeWidth();
		}
		return videoWidth;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public int getRotate() {
		return rotate;
	}

	@Override
	public int getSampleRate() {
		if (mAudioGrabber == null || !isHasInit()) {
			return 0;
		}
		return mAudioGrabber.getSampleRate();
	}

	public int getOriSampleRate() {
		if (mAudioGrabber == null) {
			return 0;
		}
		return mAudioGrabber.getOriSampleRate();
	}

	public int getAudioChannels() {
		if (mAudioGrabber == null || !isHasInit()) {
			return 0;
		}
		return mAudioGrabber.getAudioChannels();
	}

	@Override
	public byte[] readSample() {
		if (mAudioGrabber == null || !isHasInit()) {
			return null;
		}
		nowAudioPlayTime += audioWaitTime;
		return mAudioGrabber.readSample();
	}

	@Override
	public byte[] readSampleFromFifo(int channelLock) {
		if (mAudioGrabber != null && isHasInit()) {
			int size = this.getReadFifoSampleSize();
			// Converts the FIFO's sample count to milliseconds: 1024 samples at 44100 Hz give 1024
			// * 22.68 / 1000 ≈ 23.2 ms.
			double newWaitTime = (size * (1000000.0 / this.getSampleRate())) / 1000;
			nowAudioPlayTime += newWaitTime;
			return mAudioGrabber.readSampleFromFifo(channelLock);
		}
		return null;
	}

	@Override
	public int getReadSampleFifoFlag() {
		if (mAudioGrabber != null && isHasInit()) {
			return mAudioGrabber.getReadSampleFifoFlag();
		}
		return AudioGrabber.READ_SAMPLE_FIFO_RET_NONE;
	}

	@Override
	public int getReadFifoSampleSize() {
		if (mAudioGrabber != null && isHasInit()) {
			return mAudioGrabber.getReadFifoSampleSize();
		}
		return -1;

	}

	public int getLengthInSamples() {
		if (mAudioGrabber == null || !isHasInit()) {
			return 0;
		}
		return mAudioGrabber.getLengthInSamples();
	}

	public float getScale() {
		return scale;
	}

	public void setAudioVolume(float volume) {
		if (mAudioGrabber != null) {
			mAudioGrabber.setVolume(volume);
		}
	};

	public float getAudioVolume() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.getVolume();
		}
		return 1.0f;
	};

	public void setAudioSpeed(float speed) {
		if (mAudioGrabber != null) {
			mAudioGrabber.setAudioSpeed(speed);
		}
	};

	public float getAudioSpeed() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.getAudioSpeed();
		}
		return 0;
	};

	public void audioConfigureFilters() {
		if (mAudioGrabber != null) {
			mAudioGrabber.configureFilters();
		}
	}

	public void release() {
		// Frees all three grabbers and zeroes the counters; hasInit and the cached lengths keep
		// their values, but the null checks elsewhere stop grabber calls until setDataSource runs
		// again.
		if (mVideoGrabber != null) {
			mVideoGrabber.release();
		}
		if (mAudioGrabber != null) {
			mAudioGrabber.release();
		}
		if (previewsGrabber != null) {
			previewsGrabber.release();
		}
		mVideoGrabber = null;
		mAudioGrabber = null;
		previewsGrabber = null;
		nowFFVideoPoint = 0;
		nowAudioPlayTime = 0;
	}

	public int getNowFFVideoPoint() {
		return nowFFVideoPoint;
	}

	public void addAudioPlayTime() {
		nowAudioPlayTime += audioWaitTime;
	}

	public VideoGrabber getPreviewsGrabber() {
		// Without a preview grabber this returns the playback grabber itself, so preview work
		// shares its position.
		if (previewsGrabber != null) {
			return previewsGrabber;
		} else {
			return mVideoGrabber;
		}
	}

	public boolean isUsePreviewGrabber() {
		return isUsePreviewGrabber;
	}

	public void setUsePreviewGrabber(boolean isUsePreviewGrabber) {
		this.isUsePreviewGrabber = isUsePreviewGrabber;
	}

	public float getValidWidthScale() {
		return validWidthScale;
	}

	public float getValidHeightScale() {
		return validHeightScale;
	}

}
