/*
 * Draws a tick every tickWidth pixels from 0 to viewWidth, with an mm:ss label under each, mapping
 * a pixel to a time linearly against totalTime. Nothing is drawn while tickWidth or viewWidth is
 * zero, and each setter invalidates. getTextOutWidth gives the width of one label, so the layout
 * can leave room past the strip.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvomex.editoreffect.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The time ruler under the trim screen's thumbnail strip: a tick at the left edge of every
 * thumbnail, labelled with the video time there. The labels start at their tick, so the last one
 * reaches past the strip by getTextOutWidth().
 */
public class TickView extends View {

    private long totalTime;
    private int tickWidth;
    private int viewWidth;
    private int tickHeight;
    private Paint linePaint;
    private Paint textPaint;
    private SimpleDateFormat formatter;

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickHeight = ScreenInfoUtil.dip2px(context, 6);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.setup_text));
        linePaint.setStrokeWidth(ScreenInfoUtil.dip2px(context, 1));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.setup_text));
        textPaint.setTextSize(ScreenInfoUtil.dip2px(context, 10));
        // The pattern has no hours field, so times of an hour or more wrap around.
        formatter = new SimpleDateFormat("mm:ss");
        // Milliseconds are formatted as a UTC time, so 0 ms shows 00:00 and is not shifted by the
        // local zone.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * The video length in milliseconds that the whole strip (viewWidth) stands for.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    public int getTextOutWidth() {
        return (int) Math.ceil(textPaint.measureText("00:00"));
    }

    public void setTickWidth(int tickWidth) {
        this.tickWidth = tickWidth;
        invalidate();
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tickWidth <= 0 || viewWidth <= 0) {
            return;
        }
        // ascent() is negative, so the baseline sits one text ascent below the bottom of the
        // ticks.
        float textY = tickHeight - textPaint.ascent();
        // The <= also draws a tick at viewWidth; viewWidth 600 with tickWidth 100 gives 7 ticks,
        // at 0, 100, ..., 600.
        for (int x = 0; x <= viewWidth; x += tickWidth) {
            canvas.drawLine(x, 0, x, tickHeight, linePaint);
            // The product is taken in long before dividing; total 30000, x 200 and viewWidth 600
            // give 10000 ms, shown as "00:10".
            canvas.drawText(formatter.format(totalTime * x / viewWidth), x, textY, textPaint);
        }
    }
}
