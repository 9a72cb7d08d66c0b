/*
 * Gives empty bodies for every VideoPlayListener method, so a subclass overrides only the
 * callbacks it needs, though it must still be subclassed.
 */
package mobi.alriro.ffplayerlib.player;

public abstract class VideoPlayListenerProxy implements VideoPlayListener {

	@Override
	public void playTimeInPart(int parNumber, double playTimeInPiece) {
		
	}

	@Override
	public void playProgress(int progress) {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void stop() {
		
	}

	@Override
	public void resumePlay() {
		
	}

	@Override
	public void playTime(long allPlayTime, String currentTime) {
		
	}

	@Override
	public void start() {
		
	}
	

}
