/*
 * Abstract timed part. Each instance takes a sequential id from a static counter shared by all
 * subclasses. Subclasses define containment, cloning and splitting at a time.
 */
package mobi.alriro.ffplayerlib.core;

public abstract class MediaPart {
    protected int id;
    protected double lengthInTime;
    protected static int createNumber=0;
    public MediaPart(){
        id=createNumber;
        createNumber+=1;
    }
    public double getLengthInTime(){
        return lengthInTime;
    }
    public abstract boolean contains(long te);
    public abstract MediaPart clone();
    public abstract MediaPart split(long time);
    @Override
    public String toString() {
        String s = "VideoPart" + "_id=" + id;
        return s;
    }

}
