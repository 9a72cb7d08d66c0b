/*
 * Stores a progress value and repaints on every change. onDraw fills the whole view with the track
 * colour, then paints the accent part over it from the left edge. setProgress calls invalidate, so
 * start, stop and setProgress belong on the UI thread.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvomex.editoreffect.R;

/**
 * The share screen's save progress: a bar filled from the left by progress per mille (0 to 1000)
 * over a grey track. start() empties it when encoding begins and stop() fills it when it is done.
 */
public class SaveProgressWidget extends View {

    private static final int MAX_PROGRESS = 1000;

    private int progress;
    private Paint trackPaint;
    private Paint progressPaint;

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.setup_button));
        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.setup_accent));
    }

    public void start() {
        setProgress(0);
    }

    public void stop() {
        setProgress(MAX_PROGRESS);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // The float cast comes before the multiply so the width is not truncated; for example,
        // width 500 and progress 250 give 500 * 250 / 1000 = 125 px.
        canvas.drawRect(0, 0, (float) getWidth() * progress / MAX_PROGRESS, getHeight(), progressPaint);
    }
}
