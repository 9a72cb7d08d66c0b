/*
 * Describes a time range cut from an AudioSource, keeping its bounds, its length and an estimated
 * sample count derived from the source's per-sample wait time.
 */
package mobi.alriro.ffplayerlib.core;

public class AudioPart extends MediaPart{
	private long startTime;
	private long endTime;
	private int samplesLength;
	private AudioSource audioSource;
	public AudioPart(AudioSource audioSource,long startTime,long endTime) {
		super();
		this.audioSource = audioSource;
		this.startTime = startTime;
		this.endTime = endTime;
		lengthInTime = this.endTime-this.startTime;		
		// Example: a range of 10000 with waitTime 3333.33 gives 3.0000003, truncated to 3; with
		// waitTime 0.0 a positive length divides to infinity, which the int cast turns into
		// Integer.MAX_VALUE.
		samplesLength = (int) (lengthInTime/this.audioSource.getWaitTime());
	}
	public long getStartTime() {
		return startTime;
	}
	public long getEndTime() {
		return endTime;
	}

	public int getLengthInSamples() {
		return samplesLength;
	}

	@Override
	public boolean contains(long time) {
		// Half-open range: a time equal to endTime is outside, unlike FilterPart, whose range
		// includes it.
		return startTime <= time && time < endTime;
	}
	@Override
	public AudioPart clone() {
		return new AudioPart(audioSource, startTime, endTime);
	}
	public AudioSource getAudioSource() {
		return audioSource;
	}
	@Override
	public MediaPart split(long splitTime) {
		return null;
	}
	
}
