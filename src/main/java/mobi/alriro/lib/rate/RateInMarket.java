/*
 * Static wrapper that opens the store listing for the given package.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;

import mobi.alriro.lib.otherapp.OtherApp;

public class RateInMarket {
	public static void Rate(Activity context,String packagename) {
		OtherApp.openInMarket(context, packagename);
	}
	
}
