/*
 * Loads the picture named by the "uri" extra, scaled to the screen width, into a CutoutLayout, and
 * lets the shape strip switch between freehand outline (item 0) and a shape mask. Done asks the
 * layout to save, and success is read from the DIY counter in the preferences changing across
 * saveResultToNative. The new number then names the sticker and looks up its file, and the sticker
 * goes back through StickerSwap.resList. onDestroy disposes the layout in every case, including
 * the early finish when no picture loads.
 */
package com.jalvomex.editoreffect.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.utils.SampleBitmapCrop;
import com.jalvomex.editoreffect.utils.StickerSwap;

import mobi.alriro.cutoutlayout.res.ShapeManager;
import mobi.alriro.cutoutlayout.view.CutoutView;
import mobi.alriro.cutoutlayout.widget.CutoutLayout;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;
import mobi.alriro.cutoutlayout.widget.adapter.CutoutShapeAdapter;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Cuts a sticker out of the picture whose Uri comes in extra "uri": along a freehand outline or
 * with a shape mask from the shape strip. Done saves the cut-out PNG as a DIY sticker, puts it in
 * {@link StickerSwap#resList} and returns result code {@link #RESULT_CUTOUT}.
 */
public class CutoutActivity extends FragmentActivityTemplate {

    /**
     * Result code the caller checks to know that StickerSwap.resList holds the new sticker.
     */
    public static final int RESULT_CUTOUT = 4097;

    private CutoutLayout cutoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        cutoutLayout = findViewById(R.id.cutout_layout);

        // A missing extra and a picture that cannot be decoded end the same way, with a toast and
        // finish, before any listener is set.
        String uri = getIntent().getStringExtra("uri");
        Bitmap bitmap = uri == null ? null
                : SampleBitmapCrop.CropItemImage(this, Uri.parse(uri), ScreenInfoUtil.screenWidth(this));
        if (bitmap == null) {
            Toast.makeText(this, R.string.cutout_no_image, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Set now: CutoutLayout sizes its overlay to the shown picture 300 ms after it is made.
        cutoutLayout.setEditBitmap(bitmap);
        cutoutLayout.setOnPointerMoveListener(new CutoutView.OnPointerMoveListener() {
            @Override
            public void pointerMove() {
                // The magnifier needs the overlay's place in the window, known once laid out.
                cutoutLayout.setLocationParam(CutoutActivity.this);
            }
        });
        ((CutoutShapeLayout) findViewById(R.id.cutout_shape_layout)).OnItemClickListner(new CutoutShapeAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int pos) {
                // Position 0 of the shape strip is freehand drawing. Every other position is also
                // the index into ShapeManager, so the strip and the manager must list shapes in
                // the same order.
                if (pos == 0) {
                    cutoutLayout.setDraw(true);
                } else {
                    WBImageRes shape = (WBImageRes) ShapeManager.getInstance(CutoutActivity.this).getRes(pos);
                    // The mask is set before drawing is switched off, and the strip position is
                    // passed along with the shape's bitmap.
                    cutoutLayout.setMaskBitmap(shape.getLocalImageBitmap(), pos);
                    cutoutLayout.setDraw(false);
                }
            }
        });
        findViewById(R.id.btn_cutout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_cutout_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSticker();
            }
        });
    }

    private void saveSticker() {
        if (!cutoutLayout.isCutout()) {
            Toast.makeText(this, R.string.cutout_nothing, Toast.LENGTH_SHORT).show();
            return;
        }
        // saveResultToNative returns nothing, so the counter is read before and after it. An
        // unchanged or missing value means no new file was recorded. For example, "5" before and
        // "6" after names the sticker DIYPATH + "6".
        String lastCount = PreferencesUtil.get(this, CutoutLayout.DIYCOUNT, CutoutLayout.DIYCOUNT);
        cutoutLayout.saveResultToNative();
        String count = PreferencesUtil.get(this, CutoutLayout.DIYCOUNT, CutoutLayout.DIYCOUNT);
        if (count == null || count.equals(lastCount)) {
            Toast.makeText(this, R.string.cutout_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        ImgStickerRes res = new ImgStickerRes();
        res.setContext(getApplicationContext());
        res.setName(CutoutLayout.DIYPATH + count);
        res.setImageType(WBRes.LocationType.CACHE);
        res.setIconType(WBRes.LocationType.CACHE);
        // The file path is stored under the new number in the DIYPATH preferences.
        res.setIconFileName(PreferencesUtil.get(this, CutoutLayout.DIYPATH, count));
        // A third of the screen wide, e.g. 360 px on a 1080 px screen.
        res.setShowWidth(ScreenInfoUtil.screenWidth(this) / 3);
        // Cleared first so the caller finds exactly this one sticker in the list.
        StickerSwap.resList.clear();
        StickerSwap.resList.add(res);
        setResult(RESULT_CUTOUT);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the layout is released while the activity is still intact.
        cutoutLayout.dispose();
        super.onDestroy();
    }
}
