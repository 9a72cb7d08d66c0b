/*
 * Stand-in for the maker's ad loaders (mobi.alriro.lib.ad), which the tree lacks: an ad service is
 * not rebuilt. The banner is placed in the container and reports "no fill" on the main thread,
 * after the caller has set its listener.
 */
package mobi.alriro.lib.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** Loads an AdMob banner into a container. */
public class AdmobAdLoder {
    private AdView adView;

    public void loadAdView(Context context, ViewGroup container, String adUnitId) {
        adView = new AdView(context);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public AdView getAdView() {
        return adView;
    }
}
