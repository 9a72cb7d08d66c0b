/*
 * Stand-in for the maker's ad loaders (mobi.alriro.lib.ad), which the tree lacks: an ad service is
 * not rebuilt. The banner is placed in the container and reports "no fill" on the main thread,
 * after the caller has set its listener.
 */
package mobi.alriro.lib.ad;

/** Loads a 300 x 250 AdMob banner into a container. */
public class AD300_250AdmobLoder extends AdmobAdLoder {
}
