/*
 * Callback interface whose single method receives two VideoPart values, named change and now.
 */
package mobi.alriro.ffplayerlib.core;

public interface ChangePartListener {
	void onChange(VideoPart change,VideoPart now);

}
