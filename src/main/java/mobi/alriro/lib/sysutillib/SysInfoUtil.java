/*
 * Answers two yes/no questions about the device: whether an active network is connected, and
 * whether a WebView can be created.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;

/**
 * Network and WebView checks that gate the ad requests.
 */
public class SysInfoUtil {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service, the device is treated as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which also counts as
        // offline.
        return info != null && info.isConnected();
    }

    /** True when no WebView can be made here: its provider is missing, disabled or updating. */
    public static boolean isWebViewMayNotOpen(Context context) {
        try {
            // Asking for the default user agent makes the WebView provider load. Any Throwable,
            // Errors included, is read as "cannot open".
            WebSettings.getDefaultUserAgent(context);
            return false;
        } catch (Throwable e) {
            return true;
        }
    }
}
