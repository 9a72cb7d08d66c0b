package mobi.alriro.ffplayerlib.resource;

/**
 * The project's music when none is picked: the video keeps its own sound.
 */
public class OriginalMusicRes extends MusicRes {
}
