/*
 * Hands a local video file to a single named app through a send intent. When that app cannot take
 * it, falls back to OtherApp.openInMarket for the same package.
 */
package mobi.alriro.lib.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import mobi.alriro.lib.otherapp.OtherApp;

/**
 * Shares a file to one named app.
 */
public class ShareOtherApp {

    /**
     * Sends the video to packageName through the app's FileProvider (authority = package name).
     * When that app is not installed, its market page opens instead.
     */
    public static void shareVideoOtherApp(Activity activity, String packageName, String subject, String text, String videoPath) {
        // The authority is this app's own package name, so the manifest's FileProvider must be
        // declared under that authority and cover videoPath's folder, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(videoPath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // Limiting the intent to one package makes a missing app raise ActivityNotFoundException,
        // which sends the user to its store page below.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this read grant the receiving app could not open the content Uri placed in
        // EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            OtherApp.openInMarket(activity, packageName);
        }
    }
}
