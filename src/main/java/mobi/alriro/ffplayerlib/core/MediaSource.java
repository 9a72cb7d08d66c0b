/*
 * Empty abstract base type for media sources; it declares no members.
 */
package mobi.alriro.ffplayerlib.core;

public abstract class MediaSource {
}
