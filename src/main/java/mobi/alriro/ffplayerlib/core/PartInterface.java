/*
 * Contract for parts with start and end times and a containment test.
 */
package mobi.alriro.ffplayerlib.core;

public interface PartInterface {
    long getEndTime();
    long getStartTime();
    boolean contains(long te);
}
