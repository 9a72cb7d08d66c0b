/*
 * Robolectric test that resolves the launcher intent from the app's own package manager and starts
 * whatever activity it names through the full create-to-resume cycle. It checks that this is
 * HomeActivity with its three home buttons visible and labelled. It walks the window's view tree
 * through collectTexts to print every visible text. It also checks that HomeActivity.dir ends with
 * a path separator.
 */
package com.jalvomex.editoreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvomex.editoreffect.activity.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints what its first screen shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentOpensHomeWithItsThreeButtons() throws Exception {
        // Taking the intent from the package manager follows the manifest's launcher entry, so a
        // change of launcher activity is caught here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        // The activity class is loaded from the intent's component name. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, so the decor view is
        // laid out before its texts are read.
        Activity home = Robolectric.buildActivity(screen, launch).setup().get();
        assertTrue(home instanceof HomeActivity);

        List<String> texts = new ArrayList<>();
        collectTexts(home.getWindow().getDecorView(), texts);
        System.out.println("Screen " + screen.getSimpleName() + " shows: " + texts);
        for (int id : new int[]{R.id.btn_home_video, R.id.btn_home_photo, R.id.btn_home_studio}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertTrue(texts.contains(home.getString(R.string.home_video)));
        assertTrue(texts.contains(home.getString(R.string.home_photo)));
        assertTrue(texts.contains(home.getString(R.string.home_studio)));
        // Because dir ends with the separator, file names can be appended to it directly.
        assertTrue(HomeActivity.dir.endsWith(File.separator));
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden view is skipped along with its whole subtree, whether INVISIBLE or GONE, so
        // labels the user cannot see never reach the list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so an unlabelled TextView adds no blank entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
