/*
 * Robolectric tests of the save-and-share screen. Each test hands over a VideoProject through
 * ShareActivity's static field together with a share_key, waits for the background encoder to
 * write an mp4, and then checks the file, its MediaStore row and the intents that the play and
 * share buttons start. Before each test the FileProvider root cache is cleared and the SQL-backed
 * media provider is registered, so roots and rows from one test do not carry into the next. The
 * last two tests end a save early, by a confirmed Back or by destroying the screen, and then wait
 * for the encoder to drop its output.
 */
package com.jalvomex.editoreffect.activity;

import static com.jalvomex.editoreffect.activity.TrimVideoActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.packages.OtherAppPackages;
import mobi.alriro.lib.rate.dialog.ExitDialog;

/** The share screen saving the project an editor hands over, then playing and sharing the file. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Holds the y4m input of the video-project test and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** FileProvider keeps the roots it read first, in an earlier test's storage folder: each test reads them anew. */
    static void forgetFileProviderRoots() throws Exception {
        // The name sCache must match the field in the support library's FileProvider; if it does
        // not, getDeclaredField throws NoSuchFieldException and every test fails in setup.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void mediaStore() throws Exception {
        forgetFileProviderRoots();
        Robolectric.setupContentProvider(LibraryActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Started as PicActivity (share_key 1) or VideoActivity (2) start it, after the 640p quality pick. */
    private static ShareActivity start(VideoProject project, int key) {
        return starting(project, key).setup().get();
    }

    /**
     * Returns the controller before setup, which destroyedWhileSavingStopsTheEncoder needs so it
     * can pause, stop and destroy the screen itself.
     */
    private static ActivityController<ShareActivity> starting(VideoProject project, int key) {
        // Fixed to DPI_640 before the screen starts: the tests then expect 852 x 640 for the
        // slideshow and 854 x 640 for the video project.
        project.setOutputSize(VideoOutputSize.DPI_640);
        // Must be set before the activity is built, since the project is passed through this field
        // and not through the intent.
        ShareActivity.videoProject = project;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("share_key", key);
        return Robolectric.buildActivity(ShareActivity.class, intent);
    }

    private static String text(ShareActivity share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    /** Waits for the save, checks the done layout and the mp4 in the app's folder; returns its path. */
    private static String saved(ShareActivity share, int width, int height, long lengthUs) throws InterruptedException {
        final View done = share.findViewById(R.id.share_content_layout);
        // The done layout shows only when the save has finished, so this blocks until the encoder
        // is through.
        await(() -> done.getVisibility() == View.VISIBLE);
        // Progress is shown with one decimal place.
        assertEquals("100.0%", text(share, R.id.save_progress_text));
        String path = ShareActivity.videoProject.getVideoOutPath();
        // The label after "Save to" uses a full-width colon, so the expected string has to keep
        // that exact character.
        assertEquals("Save to ：" + path, text(share, R.id.txt_save_done));
        // The file sits directly in the app's folder at the root of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppContext.save_folder_name),
                new File(path).getParentFile());
        assertTrue(path.endsWith(".mp4"));
        // Reopens the output to read its real frame size and length, and release closes it again.
        VideoGrabber out = new VideoGrabber(path);
        out.start();
        assertEquals(width, out.getImageWidth());
        assertEquals(height, out.getImageHeight());
        // The length is in microseconds, and the result may differ from the expected value by up
        // to 0.1 s.
        assertEquals(lengthUs, out.getLengthInTime(), 100_000);
        out.release();
        return path;
    }

    private static Intent next(ShareActivity share) {
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void savesASlideshowRegistersItAndSharesIt() throws Exception {
        // Two 500 ms slides of 64 x 48 make a 1 s slideshow, checked as 1_000_000 µs.
        ShareActivity share = start(TestMedia.slideshow(64, 48, 500, Color.RED, Color.BLUE), ShareActivity.PIC);
        String path = saved(share, 852, 640, 1_000_000);
        // The saved file has a MediaStore row, found by its path, with the mp4 type and a 1000 ms
        // duration.
        try (Cursor row = share.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("video/mp4", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals(1000, row.getLong(row.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
        }
        // The play and share intents must all carry this FileProvider Uri of the saved file, built
        // with the package name as authority.
        Uri uri = FileProvider.getUriForFile(share, share.getPackageName(), new File(path));

        share.findViewById(R.id.video_save_done_play).performClick();
        Intent play = next(share);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getData());
        assertEquals("video/*", play.getType());

        // Buttons and the package each must target, matched by index; More sets no package.
        int[] buttons = {R.id.btn_share_youtube, R.id.btn_share_whatsapp, R.id.btn_share_messager, R.id.btn_share_more};
        String[] apps = {OtherAppPackages.youtubePackage, OtherAppPackages.whatsappPackage, OtherAppPackages.messagePackage, null};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent send = next(share);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // Instagram first shows a dialog, and its copy button puts the tag text on the clipboard
        // and then sends the video.
        share.findViewById(R.id.btn_share_ins).performClick();
        share.findViewById(R.id.btn_dialog_copy).performClick();
        Intent instagram = next(share);
        assertEquals(OtherAppPackages.instagramPackage, instagram.getPackage());
        assertEquals(uri, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share.getString(R.string.setup_tags), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void savesAVideoProjectAndBackReopensTheEditor() throws Exception {
        VideoSource clip = new VideoSource();
        clip.setDataSource(TestMedia.y4m(tmp.newFile("clip.y4m"), 64, 48, 10, 22).getPath());
        VideoProject project = new VideoProject();
        // The part runs from frame 0 to two frames before the clip's end, and the saved file is
        // expected to last 2 s.
        project.addVideoPart(new VideoPart(clip, 0, clip.getLengthInFrames() - 2));
        // Sets the project's timing and frame scale from the clip before it is handed over.
        project.updateTimeFormat();
        project.setVideoScale(clip.getScale());
        ShareActivity share = start(project, ShareActivity.VIDEO);
        saved(share, 854, 640, 2_000_000);

        // For a VIDEO project this control finishes the screen and reopens VideoActivity.
        share.findViewById(R.id.gallery_bark).performClick();
        assertTrue(share.isFinishing());
        assertEquals(VideoActivity.class.getName(), next(share).getComponent().getClassName());
    }

    @Test
    public void backWhileSavingAsksAndOkStopsTheEncoderWhileTheAdAreaKeepsItsPicture() throws Exception {
        // Slides of 10_000 ms each make the save long enough to interrupt part way.
        ShareActivity share = start(TestMedia.slideshow(64, 48, 10_000, Color.RED, Color.BLUE), ShareActivity.VIDEO);
        TextView progress = share.findViewById(R.id.save_progress_text);
        // Waits until progress has moved past 0.0%, so the encoder is running when Back arrives.
        await(() -> progress.length() > 0 && !text(share, R.id.save_progress_text).equals("0.0%"));
        ImageView preview = share.findViewById(R.id.ad_preview);
        assertEquals("no ad filled", View.VISIBLE, preview.getVisibility());
        assertEquals("the bundled picture", 96, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        // Sent as a key event so the screen's own key handling runs; it shows ExitDialog and the
        // screen does not finish yet.
        share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ExitDialog ask = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(share.isFinishing());
        // The path is read before OK, while the project still names the partial output.
        File out = new File(ShareActivity.videoProject.getVideoOutPath());
        ask.findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(share.isFinishing());
        assertEquals(VideoActivity.class.getName(), next(share).getComponent().getClassName());
        // The encoder stops on its own thread, so the test waits for the partial file to be
        // removed.
        await(() -> !out.exists());
        assertFalse("the encoder stopped and dropped its file", out.exists());
    }

    /** The system destroying the screen stops its encoder, before the fallback starts and while it saves. */
    @Test
    public void destroyedWhileSavingStopsTheEncoder() throws Exception {
        // Pass 0 destroys the screen after only 150 ms of looper time; pass 1 first waits until
        // progress has left 0.0%, so the encoder is stopped mid-save.
        for (int running = 0; running < 2; running++) {
            ActivityController<ShareActivity> saving = starting(TestMedia.slideshow(64, 48, 10_000, Color.RED, Color.BLUE), ShareActivity.VIDEO).setup();
            TextView progress = saving.get().findViewById(R.id.save_progress_text);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            if (running == 1) await(() -> progress.length() > 0 && !progress.getText().toString().equals("0.0%"));
            // The full teardown the system would run, in the order it would run it.
            saving.pause().stop().destroy();
            // Real time for the encoder thread to notice the stop, then looper time for anything
            // it posts back.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Passes once the output is empty or gone, because File.length() returns 0 for a file
            // that does not exist.
            await(() -> new File(ShareActivity.videoProject.getVideoOutPath()).length() == 0);
        }
    }
}
