/*
 * Represents one clip of a VideoSource as a half-open frame range [startFrameIndex,
 * endFrameIndex), with per-clip filter, rotation, mirror, flip and play-speed settings. The
 * inherited lengthInTime, in milliseconds, is the frame count times the per-frame wait time. It is
 * recomputed whenever the range or the speed changes. Speed scales the frame rate taken from the
 * source, which sets the wait time. split and clone build a new part over the same source with the
 * same filter, speed and orientation settings.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.resource.BlendFilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * 视频段落
 */
public class VideoPart extends MediaPart{
	private VideoSource videoSource;
	private BlendFilterRes blendFilterRes;// 混合滤镜
	private GPUFilterType filterType = GPUFilterType.NOFILTER;//滤镜类型
	private boolean aloneFilter;
	private float playSpeedMultiple = 1f;
	protected double frameWaitTime;
	protected float frameRate;
	protected int startFrameIndex;
	protected int endFrameIndex;
	/**
	 * Degrees, normalised by setRotate into 0..359 for inputs from -360 to 719.
	 */
	private int rotate=0;
	private boolean mirror;
	private boolean flip;
	/**
	 * 每几帧播放一帧
	 */
	protected int speedFrameMom = -1;

	public VideoPart(VideoSource videoSource,int startFrameIndex, int endFrameIndex) {
		this.videoSource = videoSource;
		// Timing is copied from the source, so later speed changes alter only this part.
		this.frameWaitTime = videoSource.getFrameWaitTime();
		this.frameRate = videoSource.getFrameRate();
		setFrameRange(startFrameIndex, endFrameIndex);
	}

	public void setFrameRange(int startFrameIndex, int endFrameIndex) {
		this.startFrameIndex = startFrameIndex;
		this.endFrameIndex = endFrameIndex;
		// Example: a 40 ms wait with range 10..60 gives 50 frames and a length of 2000 ms.
		lengthInTime = frameWaitTime * getFrameLength();
	}
	
	/**
	 * 设置播放倍数<br/>
	 * 1f = 正常播放<br/>
	 * @param playSpeedMultiple
	 */
	public void setPlaySpeedMultiple(float playSpeedMultiple) {
		this.playSpeedMultiple = playSpeedMultiple;
		double videoFrameRate = videoSource.getFrameRate();
		speedFrameMom = -1;
		// Example: a 25 fps source at 2x gives 50 fps, a 20 ms wait, and 100 frames lasting 2000
		// ms. Here the length is truncated to whole milliseconds.
		frameRate = (float) (videoFrameRate*this.playSpeedMultiple);
		frameWaitTime = (1000.0/ frameRate);
		lengthInTime = (int) (getFrameLength() * frameWaitTime);
	}
	public int getVideoWidth(){
		return videoSource.getVideoWidth();
	}
	public int getVideoHeight(){
		return videoSource.getVideoHeight();
	}
	
	public float getValidWidthScale(){
		return videoSource.getValidWidthScale();
	}
	public float getValidHeightScale(){
		return videoSource.getValidHeightScale();
	}
	
	/**
	 * 播放速度
	 * @param frameIndex
	 * @return
	 */
	public boolean isSpeedPlaySkipFrame(int frameIndex) {
		if (speedFrameMom!=-1) {
			// Frames whose index leaves remainder 1 are skipped; with a value of 3, frames 1, 4
			// and 7 are skipped.
			if (frameIndex%speedFrameMom==1) {
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	public int getStartFrameIndex() {
		return startFrameIndex;
	}

	public int getEndFrameIndex() {
		return endFrameIndex;
	}

	public int getFrameLength() {
		return endFrameIndex - startFrameIndex;
	}

	@Override
	public boolean contains(long frameNumber) {
		// The end index is exclusive, matching getFrameLength.
		if ((startFrameIndex<=frameNumber) && (frameNumber<endFrameIndex)) {
			return true;
		}
		return false;
	}
	
	public boolean containsFormTime(long time) {
		
		// Uses the source's unscaled wait time rather than the speed-adjusted one. Both boundaries
		// are excluded, so a time exactly at the start or end is not contained.
		if ((startFrameIndex*videoSource.getFrameWaitTime()< time) && (time < endFrameIndex*videoSource.getFrameWaitTime())) {
			return true;
		}
		return false;
	}

	@Override
	public VideoPart split(long splitFrameNumber) {
		VideoPart part = null;
		// splitFrameNumber counts from startFrameIndex. For example, 10..100 split at 20 leaves
		// this part 10..30 and gives the returned part 30..100 (end indices exclusive). Returns
		// null when the point is at or past the end.
		if (startFrameIndex + splitFrameNumber<endFrameIndex) {
			part = clone();
			part.setFrameRange((int)(startFrameIndex+splitFrameNumber), endFrameIndex);
			this.setFrameRange(startFrameIndex, (int)(startFrameIndex+splitFrameNumber));
		}
		return part;
	}
	
	@Override
	public VideoPart clone() {
		VideoPart part = new VideoPart(videoSource,startFrameIndex,endFrameIndex);
		part.aloneFilter = aloneFilter;
		part.filterType = filterType;
		// Speed goes through the setter so the copy recomputes frame rate, wait time and length
		// for its own range.
		part.setPlaySpeedMultiple(playSpeedMultiple);
		part.setMirror(mirror);
		part.setFlip(flip);
		part.setRotate(rotate);
		return part;
	}

	public VideoSource getVideoSource() {
		return videoSource;
	}

	public BlendFilterRes getBlendFilterRes() {
		return blendFilterRes;
	}

	public GPUFilterType getFilterType() {
		return filterType;
	}

	public void setFilterType(GPUFilterType filterType) {
		this.filterType = filterType;
	}

	public void setAloneFilter(boolean aloneFilter) {
		this.aloneFilter = aloneFilter;
	}

	public boolean isAloneFilter() {
		return aloneFilter;
	}

	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	public float getFrameRate() {
		return frameRate;
	}
	public float getPlaySpeedMultiple() {
		return playSpeedMultiple;
	}
	public int getRotate() {
		return rotate;
	}
	public void setRotate(int rotate) {
		// Example: 450 becomes 90 and -90 becomes 270.
		if (rotate>=360) {
			rotate -= 360;
		}
		this.rotate = rotate>=0?rotate:rotate+360;
	}
	public boolean isMirror() {
		return mirror;
	}
	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}
	public boolean isFlip() {
		return flip;
	}
	public void setFlip(boolean flip) {
		this.flip = flip;
	}
}
