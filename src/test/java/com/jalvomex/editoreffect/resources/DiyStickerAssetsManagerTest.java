/*
 * Writes each cutout as a PNG plus two preference entries: a running count under diycount and a
 * path per number under diypath. It then checks that DiyStickerAssetsManager lists them newest
 * first, picks up a later one through addRes, and that removeRes deletes the file and its path
 * entry.
 */
package com.jalvomex.editoreffect.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvomex.editoreffect.type.StickerTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

/** The DIY tab lists the cutouts CutoutLayout saved, newest first, and forgets deleted ones. */
@RunWith(RobolectricTestRunner.class)
public class DiyStickerAssetsManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** What CutoutLayout.saveResultToNative records for its n-th cutout. */
    private File save(int n) throws Exception {
        // The file name carries n, so each cutout has its own file in the app's files directory.
        File png = new File(context.getFilesDir(), "diy" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The count is overwritten with n each time, so after save(2) it reads 2 while paths 1 and
        // 2 both exist.
        PreferencesUtil.save(context, "diycount", "diycount", String.valueOf(n));
        PreferencesUtil.save(context, "diypath", String.valueOf(n), png.getPath());
        return png;
    }

    @Test
    public void listsSavedCutoutsNewestFirstAndDeletesThem() throws Exception {
        File first = save(1);
        File second = save(2);
        DiyStickerAssetsManager manager = new DiyStickerAssetsManager(context, StickerTypeEnum.DIY);
        assertEquals(2, manager.getCount());
        // Index 0 is the highest-numbered cutout, so second comes before first.
        ImgStickerRes newest = (ImgStickerRes) manager.getRes(0);
        assertEquals(second.getPath(), newest.getIconFileName());
        assertNotNull(newest.getLocalImageBitmap());
        assertNotNull(newest.getDiyIconBitmap());

        File third = save(3);
        // The manager was built before save(3) and sees the third cutout only after addRes.
        manager.addRes();
        assertEquals(3, manager.getCount());
        assertEquals(third.getPath(), manager.getRes(0).getIconFileName());

        // After the third was added, index 1 is second; once it is removed, first moves up to
        // index 1.
        manager.removeRes(1);
        assertFalse(second.exists());
        assertNull(PreferencesUtil.get(context, "diypath", "2"));
        assertEquals(first.getPath(), manager.getRes(1).getIconFileName());
        // A fresh manager counts 2, so the removal persisted in the preferences and not only in
        // memory.
        assertEquals(2, new DiyStickerAssetsManager(context, StickerTypeEnum.DIY).getCount());
    }
}
