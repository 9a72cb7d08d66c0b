/*
 * Adapts one AudioGrabber to the MediaSource and AudioReadSampleInterface roles. setDataSource
 * creates and starts the grabber and derives waitTime from it, and every other method delegates to
 * the grabber when one is present. Without a grabber, before setDataSource or after release,
 * getters fall back to 0, null, -1, READ_SAMPLE_FIFO_RET_NONE, or 1.0f for volume, and setters do
 * nothing.
 */
package mobi.alriro.ffplayerlib.core;

public class AudioSource extends MediaSource implements AudioReadSampleInterface {

	protected String auidoPath;
	protected AudioGrabber mAudioGrabber;
	/**
	 * Stays 0.0 until setDataSource finds samples; AudioPart divides its length by this value to
	 * count samples.
	 */
	protected double waitTime;

	/**
	 * The grabber is started before its sample count and length are read, so those queries run
	 * against a started instance.
	 */
	public void setDataSource(String path) {
		auidoPath = path;
		mAudioGrabber = new AudioGrabber(path);
		mAudioGrabber.start();
		if (mAudioGrabber.getLengthInSamples() > 0) {
			// Milliseconds per sample read, kept as a fraction: 10,000,000 µs over 3 samples gives
			// 3333.33. Without samples (-1: no audio stream), waitTime stays at 0.0.
			waitTime = mAudioGrabber.getLengthInTime() / 1000d / mAudioGrabber.getLengthInSamples();
		}
	}

	/**
	 * Synchronized together with flushBuffersAudio, so a seek and a flush on the same source do
	 * not interleave; the other methods here are not synchronized.
	 */
	public synchronized void seekTime(long time) {
		if (mAudioGrabber == null) {
			return;
		}
		// A timestamp (ms) at or past the length (µs) is ignored, and no seek happens.
		if (time * 1000 < mAudioGrabber.getLengthInTime()) {
			// Example: with a length of 10,000,000 µs, time 9999 becomes 9,999,000 and seeks,
			// while 10000 equals the length exactly and is skipped.
			mAudioGrabber.setTimestamp(time);
		}
	}

	public long getLengthInTime() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.getLengthInTime();
		}
		return 0;
	}

	public AudioGrabber getmAudioGrabber() {
		return mAudioGrabber;
	}

	public synchronized void flushBuffersAudio() {
		if (mAudioGrabber != null) {
			mAudioGrabber.flushBuffersAuido();
		}
	}

	@Override
	public int getSampleRate() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.getSampleRate();
		}
		return 0;
	}

    public int getOriSampleRate() {
        if (mAudioGrabber != null) {
            return mAudioGrabber.getOriSampleRate();
        }
        return 0;
    }

    public int getAudioChannels() {
        if (mAudioGrabber != null) {
            return mAudioGrabber.getAudioChannels();
        }
        return 0;
    }

	@Override
	public byte[] readSample() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.readSample();
		}
		return null;
	}

	@Override
	public byte[] readSampleFromFifo(int availableSize) {
		if (mAudioGrabber != null) {
			return mAudioGrabber.readSampleFromFifo(availableSize);
		}
		return null;
	}

	@Override
	public int getReadSampleFifoFlag() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.getReadSampleFifoFlag();
		}
		return AudioGrabber.READ_SAMPLE_FIFO_RET_NONE;

	}

	@Override
	public int getReadFifoSampleSize() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.getReadFifoSampleSize();
		}
		return -1;
	}

	public int getLengthInSamples() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.getLengthInSamples();
		}
		return 0;
	}

	public void setVolume(float volume) {
		if (mAudioGrabber != null) {
			mAudioGrabber.setVolume(volume);
		}
	}

	public float getVolume() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.getVolume();
		}
		// Neutral volume 1.0f is the fallback here, unlike getAudioSpeed, which falls back to 0.
		return 1.0f;
	}

	public void setAudioSpeed(float audioSpeed) {
		if (mAudioGrabber != null) {
			mAudioGrabber.setAudioSpeed(audioSpeed);
		}
	}

	public float getAudioSpeed() {
		if (mAudioGrabber != null) {
			return mAudioGrabber.getAudioSpeed();
		}
		return 0;
	}

	public double getWaitTime() {
		return waitTime;
	}

	/**
	 * Nulling the field sends every later call to its fallback branch, and a second release does
	 * nothing.
	 */
	public void release() {
		if (mAudioGrabber != null) {
			mAudioGrabber.release();
		}
		mAudioGrabber = null;
	}

}
