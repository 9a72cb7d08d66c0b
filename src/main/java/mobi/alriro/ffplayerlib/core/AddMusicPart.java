/*
 * Places an audio part over a video time range and tiles clones of it to cover that range.
 * adjustTime, also run by the constructor, recomputes the range, its length in time and in
 * samples, and the clone list.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class AddMusicPart {

	/**
	 * Held only for callers; it plays no part in the time calculations.
	 */
	private MusicRes musicRes;

	private AudioPart audioPart;
	private long startVideoTime;
	private long endVideoTime;
	private List<AudioPart> audioPartList;
	private long lengthInTime;
	private long lengthInFrame;

	public AddMusicPart(AudioPart audioPart, long startVideoTime, long endVideoTime) {
		this.audioPart = audioPart;
		this.audioPartList = new ArrayList<AudioPart>();
		this.adjustTime(startVideoTime, endVideoTime);
	}

	public MusicRes getMusicRes() {
		return musicRes;
	}

	public void setMusicRes(MusicRes musicRes) {
		this.musicRes = musicRes;
	}

	public void adjustTime(long startVideoTime, long endVideoTime) {
		
		this.startVideoTime = startVideoTime;
		this.endVideoTime = endVideoTime;
		this.lengthInTime=endVideoTime-startVideoTime;
		// Samples are the range length divided by the source's wait time, rounded; a range of
		// 10000 with a wait time of 25 gives 400.
		this.lengthInFrame = Math.round((endVideoTime - startVideoTime) / audioPart.getAudioSource().getWaitTime());
		audioPartList.clear();
		// Adds clones until their summed length reaches lengthInTime, so the last clone can run
		// past the end. An empty or negative range, or an empty audio part, gives an empty list.
		for (long tb = 0; tb < lengthInTime && audioPart.getLengthInTime() > 0;) {
			AudioPart tp = audioPart.clone();
			audioPartList.add(tp);
			// Example: a range of 10000 with a part 3000 long gets four clones, covering 12000.
			tb += tp.getLengthInTime();
		}
	}
	
	public int getLengthInSamples(){
		return (int) this.lengthInFrame;
	}
	/**
	 * Half-open range: the start time is included, the end time is excluded.
	 */
	public boolean contains(long imageTime) {
		return startVideoTime <= imageTime && imageTime < endVideoTime;
	}

	public List<AudioPart> getAudioPartList() {
		return audioPartList;
	}

	public long getStartVideoTime() {
		return startVideoTime;
	}

	public long getEndVideoTime() {
		return endVideoTime;
	}

	public long getLengthInTime() {
		return lengthInTime;
	}

}
