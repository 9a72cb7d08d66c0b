/*
 * Inflates a LifeCycleSeekBar and a delete button. Seek bar progress runs from 0 to 1000 over the
 * project length: the start and end handles write the sticker's times directly, and the play thumb
 * asks the listener to seek. setData must come first, because it stores the sticker and totalTime
 * that every conversion uses and starts thumbnail loading. Thumbnails are made on a single
 * background thread. invalidate pushes the sticker's current times back into the handles. release
 * undoes the border, stops loading and frees the seek bar.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.widgets.LifeCycleSeekBar;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The sticker editor under the preview: a timeline of the project with the sticker's start and end
 * as handles and a play thumb that seeks, and a button that deletes the sticker. While it is open
 * the sticker shows its border, which makes it draggable on the preview. The editor's own Done is
 * the screen's top-right button.
 */
public class EditorStickerView extends FrameLayout {
    private LifeCycleSeekBar seekBar;
    private VideoSticker sticker;
    private long totalTime;
    private EditTouchStickerListener listener;
    /**
     * One thread, so thumbnail jobs run one at a time off the UI thread. release shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private PartShowHandler partShowHandler;

    public EditorStickerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_editor_sticker, this, true);
        seekBar = (LifeCycleSeekBar) findViewById(R.id.life_cycle_seek_bar);
        TextView cancel = (TextView) findViewById(R.id.btn_sticker_cancel);
        cancel.setTypeface(RightVideoApplication.TextFont);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting is left to the listener. The view only passes the sticker on.
                if (listener != null && sticker != null) listener.cancelAddSticker(sticker);
            }
        });
        seekBar.setListener(new LifeCycleSeekBar.ProgressChangeListener() {
            public void onHeadStart(int progress) {
                // Every handle event writes the time, so the sticker follows the whole drag and
                // not only its end.
                sticker.setStartTime(toTime(progress));
            }

            public void onHeadChanging(int progress) {
                sticker.setStartTime(toTime(progress));
            }

            public void onHeadStop(int progress) {
                sticker.setStartTime(toTime(progress));
            }

            public void onEndStart(int progress) {
                sticker.setEndTime(toTime(progress));
            }

            public void onEndChanging(int progress) {
                sticker.setEndTime(toTime(progress));
            }

            public void onEndStop(int progress) {
                sticker.setEndTime(toTime(progress));
            }

            // Both moving and releasing the play thumb seek.
            public void onPlayAdjust(int progress) {
                if (listener != null) listener.onPlaySeek(toTime(progress));
            }

            public void onPlayStop(int progress) {
                if (listener != null) listener.onPlaySeek(toTime(progress));
            }
        });
    }

    /**
     * The thumbnails come from the video part, or, for a photo project (part null), from the
     * photos at eight even times.
     */
    public void setData(VideoSticker sticker, final VideoProject project, VideoPart part, long playNowTime) {
        this.sticker = sticker;
        // Must be set before setProgress and invalidate just below, since both skip their work
        // while totalTime is 0.
        totalTime = project.getLengthInTime();
        sticker.setShowBorder(true);
        invalidate();
        setProgress(playNowTime);
        final List<Bitmap> thumbs = new ArrayList<>();
        if (part != null) {
            // Each loadedFinish call appends one more bitmap and hands the grown list to the seek
            // bar.
            partShowHandler = new PartShowHandler(getContext(), part, executor, new PartShowHandler.LoadListener() {
                @Override
                public void loadedFinish() {
                    thumbs.add(partShowHandler.getThumbBitmap());
                    seekBar.setBitmapList(thumbs);
                }
            });
            return;
        }
        // Thumbnails are 36 dp high, converted to pixels.
        final int height = ScreenInfoUtil.dip2px(getContext(), 36);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int lastPos = -1;
                Bitmap thumb = null;
                // Samples eight times at totalTime*i/8+1. For 16000 ms these are 1, 2001, 4001 up
                // to 14001. A project without pictures gets an empty list.
                for (int i = 0; i < 8 && project.getPicPartSize() > 0; i++) {
                    int pos = project.getCurPicPos(totalTime * i / 8 + 1);
                    // A sample that falls on the same picture as the previous one reuses its
                    // thumbnail, so each picture is decoded and scaled once.
                    if (pos != lastPos) {
                        Bitmap picture = project.getPicPart(pos).getBitmap();
                        // A missing bitmap ends sampling early, and the list then holds fewer than
                        // eight entries.
                        if (picture == null) break;
                        // Keeps the aspect ratio. At a height of 108 px, a 1080x1920 photo gives a
                        // width of 60. Math.max keeps the width at least 1 for very tall pictures.
                        thumb = Bitmap.createScaledBitmap(picture, Math.max(1, height * picture.getWidth() / picture.getHeight()), height, true);
                        // The full-size picture is recycled only when scaling produced a separate
                        // bitmap.
                        if (thumb != picture) picture.recycle();
                        lastPos = pos;
                    }
                    thumbs.add(thumb);
                }
                seekBar.setBitmapList(thumbs);
            }
        });
    }

    public void setListener(EditTouchStickerListener listener) {
        this.listener = listener;
    }

    public void setProgress(long playTime) {
        // Multiplies before dividing, in long arithmetic. A time of 5000 ms in 20000 ms gives
        // progress 250.
        if (totalTime > 0) seekBar.setPlayProgress((int) (playTime * 1000 / totalTime));
    }

    /**
     * Also moves the handles to the sticker's times, which the preview may have changed.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (seekBar != null && sticker != null && totalTime > 0) {
            seekBar.setsProgress((int) (sticker.getStartTime() * 1000 / totalTime));
            // The end handle is capped at 1000 because the sticker's end time may lie past the
            // project length.
            seekBar.seteProgress((int) Math.min(1000, sticker.getEndTime() * 1000 / totalTime));
            seekBar.invalidate();
        }
    }

    /**
     * Hides the sticker's border again, so a later tap on it reopens the editor.
     */
    public void release() {
        if (sticker != null) sticker.setShowBorder(false);
        // shutdownNow also interrupts a thumbnail job still running.
        executor.shutdownNow();
        seekBar.release();
        if (partShowHandler != null) partShowHandler.release();
    }

    private long toTime(int progress) {
        // The inverse of the progress mapping. Progress 250 of 20000 ms gives 5000 ms.
        return progress * totalTime / 1000;
    }

    public interface EditTouchStickerListener {
        void onPlaySeek(long time);

        void cancelAddSticker(VideoSticker sticker);
    }
}
