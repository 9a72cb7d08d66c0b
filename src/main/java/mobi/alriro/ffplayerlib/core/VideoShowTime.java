/*
 * Contract for an object holding a start and end time, with a match check.
 */
package mobi.alriro.ffplayerlib.core;

public interface VideoShowTime {
	boolean isMatchTime();
	long getStartTime();
	long getEndTime();
	void setStartTime(long startTime);
	void setEndTime(long endTime);
	void setTime(long startTime, long endTime);
	
}
