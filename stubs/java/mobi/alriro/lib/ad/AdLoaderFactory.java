/*
 * Stand-in for the maker's ad loaders (mobi.alriro.lib.ad), which the tree lacks: an ad service is
 * not rebuilt. The banner is placed in the container and reports "no fill" on the main thread,
 * after the caller has set its listener.
 */
package mobi.alriro.lib.ad;

public class AdLoaderFactory {
    public static AdmobAdLoder getDefaultAdLoader() {
        return new AdmobAdLoder();
    }

    public static AD300_250AdmobLoder get300_250AdLoader() {
        return new AD300_250AdmobLoder();
    }
}
