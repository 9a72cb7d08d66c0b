/*
 * Callbacks that SlideshowPlayer posts through its Handler as playback starts, pauses, resumes,
 * stops and advances.
 */
package mobi.alriro.ffplayerlib.player;

public interface VideoPlayListener {
	
	public void start();

	public void playTimeInPart(int parNumber, double playTimeInPiece);
	
	public void playProgress(int progress);
	
	public void pause();
	
	public void stop();
	
	public void resumePlay();
	
	public void playTime(long allPlayTime , String currentTime);

}
