/*
 * Names the four right-angle rotations, in degrees, a video can carry.
 */
package mobi.alriro.ffplayerlib.core;

public enum VideoRotation {
	ROTATE_0,ROTATE_90,ROTATE_180,ROTATE_270;
}
