/*
 * Renders a project's sequence of pictures, with optional music, into a video file through
 * FFmpegFrameRecorder. A coder thread draws each frame into an RGB_565 bitmap and copies its
 * pixels into a fresh byte array. It puts that array on a one-slot queue, and a writer thread
 * takes each element and records it as an image or as an audio chunk. After every tenth frame,
 * audio elements are queued in batches, and syncMusic first picks and seeks the matching audio
 * part. A NONE element ends the writer, which then runs release; listener callbacks are posted
 * through a Handler.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class PicRecorder extends AbsRecorder {

	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper, so
	 * listener callbacks run on that thread and not on the worker threads.
	 */
	private Handler handler = new Handler();
	private boolean isNoneAudio = true;
	private Thread coderThread;
	/**
	 * Set by startCodeing and cleared by stopCodeing to end the frame loop; release reads it to
	 * choose between deleting the output file and reporting stop.
	 */
	private boolean codeFlag;
	VideoCodingListener codingListener;

	private BlockingQueue<QueueElement> queue;
	private Thread recorderThread;

	private Paint paint;
	Canvas canvas;
	/**
	 * Milliseconds per frame; the frame rate is 1000 / frameWaitTime, so 40 ms gives 25 fps.
	 */
	private double frameWaitTime;
	private FFmpegFrameRecorder recorder;
	private byte[] cacheBmps;
	private long videoTime;

	// 声音封装部分
	private AudioPart nowAudioPart;
	// ms per PCM chunk (1024 samples at 44100 Hz) until a music part gives its own
	private double sampleWaitTime = 1024 * 1000d / 44100;

	public PicRecorder(VideoProject videoProject) {
		this.videoProject = videoProject;
		iniData();
		// With capacity 1, put() blocks until the writer thread takes the previous element, so
		// at most one drawn frame waits in the queue.
		queue = new LinkedBlockingDeque<PicRecorder.QueueElement>(1);
	}

	private void iniData() {
		paint = new Paint();
		videoProject.createVideoPath();
		cacheFrame = videoProject.getPicPart(0).getBitmap();

		frameWaitTime = videoProject.getFrameWaitTime();

		videoTime = videoProject.getLengthInTime();
		// 高画质设置
		VideoOutputSize outputSize = videoProject.getOutputSize();

		float videoScale = videoProject.getVideoScale();
		// Example with width 720: scale 1.5 gives 1080x720, and scale 0.5 gives 720x1440.
		if (videoScale > 1) {
			outImageWidth = (int) (outputSize.width * videoScale);
			outImageHeight = outputSize.width;
		} else {
			outImageWidth = outputSize.width;
			outImageHeight = (int) (outputSize.width / videoScale);
		}
		// Two bytes per pixel, matching the RGB_565 bitmap that draw creates and
		// copyPixelsToBuffer fills.
		cacheBmps = new byte[outImageWidth * outImageHeight * 2];
		recorder = new FFmpegFrameRecorder(videoProject.getVideoOutPath(), outImageWidth, outImageHeight);

		if (videoProject.getMusicPartSize() > 0) { // 有音频部分时
			isNoneAudio = false;
		}
		recorder.setSampleRate(44100);
		recorder.setFrameRate(1000.0 / frameWaitTime);
		recorder.setVideoBitrate(videoProject.getOutBitrate());
		recorder.setVideoQuality(outputSize.quality);
		recorder.setAudioQuality(6);
		recorder.setAudioChannels(1); // 设置为单声道
		// The recorder is started in the constructor, so the output file is opened before
		// startCodeing is ever called.
		recorder.startUnsafe();
	}

	@Override
	public void startCodeing(final VideoCodingListener codingListener) {
		this.codingListener = codingListener;
		codeFlag = true;
		coderThread = new Thread(new Runnable() {
			public void run() {
				try {
					codeing();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "VideoCodeingThread");
		coderThread.setPriority(Thread.MAX_PRIORITY);
		coderThread.start();

		// 音视频同步部分,录制部分
		recorderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				QueueElement queueElement;
				while (true) {
					try {
						queueElement = queue.take();
						// The queue is FIFO, so every element queued before NONE is recorded
						// before release runs on this writer thread.
						if (queueElement.mediaType == QueueElement.NONE) { // 结束录制
							release();
							break;
						} else {
							if (queueElement.mediaType == QueueElement.VIDEO) {
								// The element holds its own copy of the cacheBmps pixels, so
								// the coder thread can draw the next frame meanwhile.
								synchronized (queueElement.bytes) {
									recorder.recordImage(queueElement.bytes);
								}
							} else if (queueElement.mediaType == QueueElement.AUDIO) {
								synchronized (recorder) {
									// No samples are passed here; the only audio input this code
									// sets is the grabber that syncMusic hands to setAudioGrabber.
									recorder.recordAudio();
								}
							}
						}
					} catch (InterruptedException e) {
						// Interrupts are logged and the loop goes on, so only a NONE element ends
						// this thread.
						e.printStackTrace();
					}
				}
			}
		});
		recorderThread.setPriority(Thread.MAX_PRIORITY);
		recorderThread.start();
	}

	@Override
	public void stopCodeing() {
		// The frame loop stops after its current frame, but codeing still pads audio and queues
		// NONE; release then sees the flag cleared and deletes the file.
		codeFlag = false;
	}

	private void codeing() {

		if (codingListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					codingListener.start();
				}
			});
		}

		if (VideoProject.fabricLogListener != null) {
			VideoProject.fabricLogListener.logCustom("Share", "recorder thread", "iniData");
		}

		nowTime = 0;
		final int picNum = videoProject.getLengthInFrames();
		long readyPlayTime = 0;
		int i = 0;
		int picNumPad = 0;
		int oldPicPos = 0;

		while (codeFlag && i < picNum) {
			try {
				// oldPicPos starts at 0, matching the bitmap iniData loaded, so a bitmap is
				// fetched only when the picture index changes.
				int curPicPos = videoProject.getCurPicPos((long) nowTime);
				if (oldPicPos != curPicPos) {
					oldPicPos = curPicPos;
					cacheFrame = videoProject.getPicPart(curPicPos).getBitmap();
				}
				draw(cacheFrame, picNumPad);

				QueueElement element = new QueueElement();
				// cacheBmps is reused for every frame, so the clone gives each queued element its
				// own snapshot.
				synchronized (cacheBmps) {
					cacheBitamp.copyPixelsToBuffer(ByteBuffer.wrap(cacheBmps));
					element.mediaType = QueueElement.VIDEO;
					element.bytes = cacheBmps.clone();
				}
				// Blocks while the writer thread still holds the previous element.
				queue.put(element);

				picNumPad++;
				i++;
				nowTime += frameWaitTime;

				// 音频部分,每10帧写入一次
				if (!isNoneAudio && i % 10 == 0) {
					// readyPlayTime is in microseconds and divided by 1000 for milliseconds; with
					// the default step of about 23.22 ms, ten chunks cover about 232 ms against
					// 400 ms for ten 40 ms frames, and the loop after the frame loop queues the
					// rest.
					for (int j = 0; j < 10 && readyPlayTime / 1000 < videoProject.getLengthInTime(); ++j) {
						syncMusic(readyPlayTime / 1000);
						if (nowAudioPart != null) {
							element = new QueueElement();
							element.mediaType = QueueElement.AUDIO;
							try {
								queue.put(element);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The compound assignment truncates to long, so from 0 the default step
						// adds 23219, not 23219.95.
						readyPlayTime += sampleWaitTime * 1000d;
					}
				}

				if (codingListener != null) {
					final int progress = picNumPad;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Progress is scaled to 0..1000, so frame 50 of 200 reports 250.
							codingListener.codingProgress(Math.round(((float) progress / picNum) * 1000));
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs even after stopCodeing, queuing audio chunks until readyPlayTime reaches the
		// project length.
		if (!isNoneAudio) { // 补全剩余音频
			while (readyPlayTime / 1000 < videoProject.getLengthInTime()) {
				syncMusic(readyPlayTime / 1000);
				if (nowAudioPart != null) {
					QueueElement element = new QueueElement();
					element.mediaType = QueueElement.AUDIO;
					try {
						queue.put(element);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				readyPlayTime += sampleWaitTime * 1000;
			}
		}
		// 发送结束标志
		QueueElement element = new QueueElement();
		element.mediaType = QueueElement.NONE;
		try {
			queue.put(element);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finds the music part containing musicTime, then walks its audio parts by cumulative length
	 * until one ends at or after the offset. When the part changes, it seeks that part and gives
	 * its grabber to the recorder. If no part matches, nowAudioPart becomes null and the caller
	 * queues no audio for that chunk.
	 */
	public void syncMusic(long musicTime) {
		if (videoProject.getMusicPartList() == null) {
			return;
		}
		boolean isFindTime = false;
		musicTime = Math.round(musicTime);
		for (AddMusicPart addMusicPart : videoProject.getMusicPartList()) {
			if (addMusicPart.contains(musicTime)) {
				// 将声音和相匹配的声音部分对应
				long partTime = musicTime - addMusicPart.getStartVideoTime();

				long musicSum = 0;
				for (AudioPart audioPart : addMusicPart.getAudioPartList()) {
					musicSum += audioPart.getLengthInTime();
					// Example: parts of 3000 and 2000 with partTime 4000 skip the first (3000 <
					// 4000) and pick the second (5000); the seek is startTime + 4000 - 3000 =
					// startTime + 1000.
					if (partTime <= musicSum) {
						isFindTime = true;
						// Seeking only on a change lets consecutive chunks inside one part read on
						// from where the last one stopped.
						if (nowAudioPart != audioPart) {
							nowAudioPart = audioPart;
							// 定位播放位置
							long seekTime = nowAudioPart.getStartTime()
									+ Math.round(partTime - (musicSum - nowAudioPart.getLengthInTime()));
							nowAudioPart.getAudioSource().seekTime(seekTime);
							AudioSource audioSource = nowAudioPart.getAudioSource();
							recorder.setAudioGrabber(audioSource.getmAudioGrabber());
							// Without samples (-1: no audio) the previous sample step is kept.
							if (audioSource.getLengthInSamples() > 0) {
								// 一个样例时间
								sampleWaitTime = audioSource.getLengthInTime() / audioSource.getLengthInSamples();
								sampleWaitTime = sampleWaitTime / 1000d;
							}
						}
						// This leaves only the inner loop, so a later music part that also
						// contains musicTime replaces the choice.
						break;
					}
				}
			}
		}
		if (!isFindTime) {
			nowAudioPart = null;
		}
	}

	public long getLengthInTime() {
		return videoTime;
	}

	/**
	 * A new bitmap is made for each frame; the filtered source is stretched to the full output
	 * size, and onDraw then draws on top of it.
	 */
	private void draw(Bitmap bitmap, int drawFrame) {
		if (bitmap == null) {
			return;
		}
		cacheBitamp = Bitmap.createBitmap(outImageWidth, outImageHeight, Bitmap.Config.RGB_565);
		canvas = new Canvas(cacheBitamp);

		// 添加绘图缩放
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		bitmap = onDrawFilterEffect(bitmap, false);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), paint);
		onDraw(canvas);
	}

	@Override
	public void release() {
		if (recorder != null) {
			recorder.stop();
			// Nulling the recorder makes a second release skip stop.
			recorder = null;
		}
		if (VideoProject.fabricLogListener != null) {
			VideoProject.fabricLogListener.logCustom("Share", "recorder thread", "finish");
		}

		List<VideoSource> videoSourceList = new ArrayList<VideoSource>();
		for (VideoPart videoPart : videoProject.getVideoPartList()) {
			// indexOf compares by equals, so a source shared by several video parts is rewound
			// once.
			int index = videoSourceList.indexOf(videoPart.getVideoSource());
			if (index < 0) {
				videoSourceList.add(videoPart.getVideoSource());
			}
		}
		for (VideoSource videoSource : videoSourceList) {
			videoSource.seekFrame(0);
			videoSource.seekAudio(0);
		}

		if (videoProject.getMusicPartSize() > 0) {
			for (AddMusicPart addMusicPart : videoProject.getMusicPartList()) {
				if (addMusicPart.getAudioPartList() != null && addMusicPart.getAudioPartList().size() > 0) {
					// Only the first audio part of each music part is rewound.
					addMusicPart.getAudioPartList().get(0).getAudioSource().seekTime(0);
				}
			}
		}
		// A cleared flag means stopCodeing ended encoding, so the partial file is removed;
		// otherwise the listener is told the encode finished.
		if (!codeFlag) {
			File file = new File(videoProject.getVideoOutPath());
			if (file.exists()) {
				file.delete();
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

	public class CONSTANTS {
		public final static int RESOLUTION_LOW_VALUE = 0;
		public final static int RESOLUTION_MEDIUM_VALUE = 1;
		public final static int RESOLUTION_HIGH_VALUE = 2;
	}

	/**
	 * 队列消息
	 */
	public static class QueueElement {
		public static final int VIDEO = 1, AUDIO = 2, NONE = 3;

		/**
		 * An element whose type is never set counts as NONE and ends recording.
		 */
		public int mediaType = NONE;
		public double timestamp;
		public byte[] bytes;
	}

}
