/*
 * Reads screen size from the resources' display metrics and converts between dp and pixels by
 * density. It also compares the real and usable display sizes to detect a navigation bar.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Display metrics in pixels and dp conversion.
 */
public class ScreenInfoUtil {

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest whole number for positive values: 1080
        // px at density 2.625 is 411.43 dp, and 411.93 truncates to 411.
        return (int) (metrics.widthPixels / metrics.density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        // For example, 16 dp at density 2.75 is 44.0, and adding 0.5 still truncates to 44; 1.5 dp
        // at density 1.5 is 2.25, which becomes 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** True when the real display is larger than the usable one, i.e. an on-screen navigation bar shows. */
    public static boolean HasSoftKeys(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        // getRealMetrics counts the whole panel, while getMetrics leaves out areas held by system
        // decorations, so a difference on either axis means something is drawn over the screen
        // edge.
        manager.getDefaultDisplay().getRealMetrics(real);
        manager.getDefaultDisplay().getMetrics(usable);
        return real.widthPixels > usable.widthPixels || real.heightPixels > usable.heightPixels;
    }
}
