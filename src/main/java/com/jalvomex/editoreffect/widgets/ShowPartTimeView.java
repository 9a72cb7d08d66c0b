/*
 * Maps part times to x positions with x(), scaled against totalTime, and redraws when the play
 * time or the list changes. setTotalTime does not invalidate, so it should be set before
 * setPlayTime or setPartList for the next draw to use it. onDraw calls getSelectPart too, so the
 * outline always marks the part that callers get back.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.core.PartInterface;

/**
 * Draws the effect parts of the open panel over the seek bar's thumbnails: each part is a bar from
 * its start to its end time, coloured by its hash (a filter part's hash is its filter type, so one
 * type keeps one colour). The part under the play time is the selected one and is outlined.
 */
public class ShowPartTimeView extends View {
    private static final int[] COLORS = {0x99FF3B30, 0x99007AFF, 0x9934C759, 0x99FF9500, 0x99AF52DE, 0x995AC8FA};
    private List<? extends PartInterface> partList;
    private long totalTime;
    private long playTime;
    private Paint partPaint = new Paint();
    private Paint selectPaint = new Paint();

    public ShowPartTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(4);
        selectPaint.setColor(Color.WHITE);
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        invalidate();
    }

    /**
     * The list is kept, not copied, so parts the editor adds or deletes show at the next draw;
     * null shows none.
     */
    public void setPartList(List<? extends PartInterface> partList) {
        this.partList = partList;
        invalidate();
    }

    /**
     * The part under the play time (the last one in the list when several are), or null.
     */
    public PartInterface getSelectPart() {
        PartInterface select = null;
        if (partList != null) {
            for (PartInterface part : partList) {
                // There is no break, so when parts overlap the last matching one wins.
                if (part != null && part.contains(playTime)) select = part;
            }
        }
        return select;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a positive total, since x() divides by totalTime.
        if (partList == null || totalTime <= 0) return;
        for (PartInterface part : partList) {
            if (part == null) continue;
            float left = x(part.getStartTime());
            float right = x(part.getEndTime());
            // hashCode may be negative, and % then gives -5..5; abs maps that into 0..5. For
            // example, a hash of -7 gives -1, which becomes index 1.
            partPaint.setColor(COLORS[Math.abs(part.hashCode() % COLORS.length)]);
            canvas.drawRect(left, 0, right, getHeight(), partPaint);
        }
        PartInterface select = getSelectPart();
        if (select != null) {
            // Inset by 2 px because a 4 px stroke is centred on the edge; this keeps the whole
            // outline inside the view vertically.
            canvas.drawRect(x(select.getStartTime()), 2, x(select.getEndTime()), getHeight() - 2, selectPaint);
        }
    }

    private float x(long time) {
        // Clamps time to 0..totalTime before scaling. With width 600 and total 10000, time 2500
        // maps to 150 and time 12000 to 600.
        return getWidth() * (float) Math.max(0, Math.min(time, totalTime)) / totalTime;
    }
}
