/*
 * Static fields shared across the process: save folder name, application Context and device speed
 * flags.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;

public class AppContext {

    public static String save_folder_name;

    public static Context context;

    public static boolean isLowPhone=false;// 低端机
    public static boolean isMediumPhone=false; //中间运行速度的手机
}
