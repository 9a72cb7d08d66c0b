/*
 * Holds fixed package-name constants, meant as the target package of an intent such as the one
 * ShareOtherApp.shareVideoOtherApp sends.
 */
package mobi.alriro.lib.packages;

/**
 * Package names of the apps a video can be shared to.
 */
public class OtherAppPackages {
    public final static String youtubePackage = "com.google.android.youtube";
    public final static String whatsappPackage = "com.whatsapp";
    public final static String messagePackage = "com.facebook.orca";
    public final static String instagramPackage = "com.instagram.android";
}
