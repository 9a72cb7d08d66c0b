/*
 * Holds one static progress listener: SetProviderListener replaces it, and the private
 * convertProgress forwards each value to it, doing nothing when none is set.
 */
package mobi.alriro.ffplayerlib.tools;

public class ConvertProgressProvider {
    private static ConvertProgressProvider PROVIDER;

    public static void SetProviderListener(ConvertProgressProvider l){
        PROVIDER = l;
    }

    /**
     * 转换进度
     * @param progress 当前进度
     */
    public void onConvertProgress(int progress){}

    private static void convertProgress(int progress){
        if(PROVIDER!=null){
            PROVIDER.onConvertProgress(progress);
        }
    }

}
