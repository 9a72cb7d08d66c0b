/*
 * A touch overlay over the preview. playTime sets the shared nowTime, which decides which stickers
 * onDraw paints and which ones a touch can hit. onTouchEvent splits a gesture by its action.
 * ACTION_DOWN picks the sticker and the StickerShowState to edit (nowSL). ACTION_MOVE either
 * appends path points to pathSticker, or scales, rotates or translates nowSL.matrix. ACTION_UP or
 * ACTION_CANCEL ends any recording. The sticker list must be set, through setVideoProject or
 * setVideoStickerList, before touches mean anything, and playTime must keep advancing while a
 * recording runs, because each call adds a point and moves the end.
 */
package com.jalvomex.editoreffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vector2D;

/**
 * Draws the stickers visible at the current time and lets the user move, scale or rotate one by
 * touch. Edits go into the matrix of the sticker's StickerShowState for that time. A
 * TouchVideoSticker follows a path of points instead: dragging it moves it from the current time
 * on, and holding it first asks the editor to play, so the sticker records the finger's path and
 * lasts until the finger lifts.
 */
public class TouchStickerView extends View {
    /**
     * Current playback time from playTime. Drawing and hit tests consider only stickers whose
     * start and end times enclose it, with both ends inclusive.
     */
    private long nowTime;
    /**
     * touchPoint is the last finger position, refreshed on every handled move and reused by
     * playTime while recording. sCenter holds a copy of the rotation centre taken on ACTION_DOWN.
     * mCenter is recomputed on each move.
     */
    private PointF touchPoint, sCenter, mCenter;
    /**
     * Reassigned on every rotate move, never accumulated. Each ratio is compounded into the matrix
     * by postScale instead.
     */
    private float mScaleFactor = 1.0f;
    /**
     * The sticker last hit on ACTION_DOWN. It stays set after the finger lifts and is cleared only
     * by addVideoSticker and delVideoSticker.
     */
    private VideoSticker seletVideoSticker;
    private List<VideoSticker> videoStickerList;
    /**
     * The state whose matrix ACTION_MOVE edits. For ANCHOR it is the state newly added at nowTime.
     */
    private StickerShowState nowSL;
    private TouchStickerListener listener;
    /**
     * Non-null only from an ACTION_DOWN on a TouchVideoSticker in IMAGE mode until the next
     * ACTION_UP or ACTION_CANCEL. While it is set, ACTION_MOVE takes the path branch and never
     * reaches the matrix-editing branch.
     */
    private TouchVideoSticker pathSticker;
    /**
     * pathOffset is the sticker centre minus the finger position at ACTION_DOWN, so recorded
     * points stay on the centre. downPoint is where the finger went down, used for the slop test.
     */
    private PointF pathOffset = new PointF(), downPoint = new PointF();
    /**
     * Turns true only when the long-press timeout passes before the finger leaves the touch slop.
     * ACTION_UP and ACTION_CANCEL reset it.
     */
    private boolean recording;
    /**
     * Posted on ACTION_DOWN for a path sticker. It is removed when the finger moves past the slop
     * first or lifts, so pathSticker is still set whenever it runs.
     */
    private Runnable startRecording = new Runnable() {
        @Override
        public void run() {
            recording = true;
            pathSticker.setChangeEndTime(true);
            if (listener != null) {
                listener.onPlay();
            }
        }
    };

    /**
     * selectSticker reports hits on stickers without a border. onPlay and onPause bracket a
     * recording. updateStickerTime follows a state being added or removed and the end of a
     * recording.
     */
    public interface TouchStickerListener {
        void selectSticker(VideoSticker sticker);

        void onPlay();

        void onPause();

        void updateStickerTime();
    }

    public void setListener(TouchStickerListener listener) {
        this.listener = listener;
    }

    public TouchStickerView(Context context) {
        super(context);
        iniView();
    }

    public TouchStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * The list starts empty and is replaced, not filled, by setVideoStickerList.
     */
    private void iniView() {
        videoStickerList = new ArrayList<>();
        touchPoint = new PointF();
        sCenter = new PointF();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false from ACTION_DOWN means Android sends no further MOVE events for this
        // gesture. So a drag continues only after a hit on a sticker whose border is shown.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stickers are tested in list order, and the first bordered hit takes the gesture. If
            // only borderless stickers are hit, the last of them stays selected and the method
            // returns false, so the gesture ends there.
            for (VideoSticker sticker : videoStickerList) {
                if (sticker.getStartTime() <= nowTime && nowTime <= sticker.getEndTime()) {
                    if (sticker.contains(event.getX(), event.getY(), nowTime)) {
                        seletVideoSticker = sticker;
                        // A sticker without a border is only selected. The loop continues, so a
                        // later overlapping sticker can still take the touch.
                        if (!seletVideoSticker.isShowBorder()) {
                            if (listener != null) {
                                listener.selectSticker(seletVideoSticker);
                                invalidate();
                            }
                            continue;
                        }

                        // If the sticker has not been edited since the last playTime and the state
                        // in effect is not its last one, that state is seeded with the currently
                        // shown matrix so the drag starts from what is on screen.
                        nowSL = sticker.getPreviousStickerLocation(nowTime);
                        StickerShowState lastStickerLocation = seletVideoSticker.getLastStickerLocation();
                        if (!seletVideoSticker.isChangeLocation() && lastStickerLocation != nowSL) {
                            nowSL.matrix = sticker.getShowMatrix(nowTime);
                        }
                        // The drag's starting point. MOVE events measure from here and then
                        // overwrite it.
                        touchPoint.x = event.getX();
                        touchPoint.y = event.getY();

                        // Stops later touches at this same time from re-seeding the state.
                        // playTime clears the flag.
                        seletVideoSticker.setChangeLocation(true);
                        // mCenter cannot be null here, because nowSL and the selection were both
                        // just set.
                        if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                            mCenter = getSpriteCenter();
                            if (mCenter != null && sCenter != null) {
                                sCenter.set(mCenter);
                            }
                        } else if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ANCHOR) {
                            // The original matrix is copied so edits to the new state leave the
                            // original unchanged.
                            Matrix nowMatrix = new Matrix(seletVideoSticker.getOriMatrix());
                            // Adds a new state starting at the current time and makes it the one
                            // being edited.
                            StickerShowState sl = new StickerShowState();
                            sl.matrix = nowMatrix;
                            sl.startTime = nowTime;
                            seletVideoSticker.addStickerLocat(sl);
                            nowSL = sl;
                            if (listener != null) {
                                listener.updateStickerTime();
                            }
                        } else if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ANCHOR_CANCEL) {
                            // Removes the state in effect at this time.
                            if (nowSL != null) {
                                seletVideoSticker.delStickerLocation(nowSL);
                                if (listener != null) {
                                    listener.updateStickerTime();
                                }
                            }
                        }
                        // Runs for every touch type, after the ANCHOR and ANCHOR_CANCEL handling.
                        if (sticker instanceof TouchVideoSticker) {
                            // Its path places it, so it is drawn as interpolated, not snapped.
                            sticker.setChangeLocation(false);
                        }
                        if (sticker instanceof TouchVideoSticker && sticker.getTouchType() == VideoSticker.TouchType.IMAGE) {
                            // The path holds the sticker centre; the finger keeps its offset to it.
                            pathSticker = (TouchVideoSticker) sticker;
                            // Example: the centre (100, 50) of a 200x100 sticker maps to (300,
                            // 400). A finger at (280, 390) gives the offset (20, 10). A later
                            // finger at (350, 420) then records the point (370, 430).
                            float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
                            sticker.getShowMatrix(nowTime).mapPoints(centre);
                            pathOffset.set(centre[0] - event.getX(), centre[1] - event.getY());
                            downPoint.set(event.getX(), event.getY());
                            // If the finger stays within the slop for the long-press timeout,
                            // startRecording starts playback.
                            postDelayed(startRecording, ViewConfiguration.getLongPressTimeout());
                        }
                        // Consumes the gesture, so the following MOVE and UP events arrive here.
                        return true;
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && pathSticker != null) {
            // Compared with downPoint, not the previous event. Once recording has started,
            // movement no longer cancels it.
            if (!recording && distance(downPoint, new PointF(event.getX(), event.getY()))
                    > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                removeCallbacks(startRecording);
            }
            touchPoint.set(event.getX(), event.getY());
            // Points carry nowTime. With playback stopped the time stays fixed, so a plain drag
            // keeps adding points at the same time.
            pathSticker.addTouchPoint(event.getX() + pathOffset.x, event.getY() + pathOffset.y, nowTime);
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(startRecording);
            if (recording) {
                recording = false;
                pathSticker.setChangeEndTime(false);
                if (listener != null) {
                    listener.onPause();
                    listener.updateStickerTime();
                }
            }
            pathSticker = null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Movement since the previous event, not since ACTION_DOWN, because touchPoint is
            // updated on every move.
            float tx = event.getX() - touchPoint.x;
            float ty = event.getY() - touchPoint.y;

            if (seletVideoSticker != null && nowSL != null) {
                mCenter = getSpriteCenter();
                if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                    // scale by the change of distance to the center, rotate by the change of angle around it
                    float d1 = distance(mCenter, touchPoint);
                    float d2 = distance(mCenter, new PointF(event.getX(), event.getY()));
                    // For example, 100 px then 150 px from the center gives a scale of 1.5.
                    mScaleFactor = d2 / d1;

                    Vector2D o = new Vector2D(mCenter.x, mCenter.y);
                    Vector2D p1 = new Vector2D(touchPoint.x, touchPoint.y);
                    p1.sub(o);

                    Vector2D p2 = new Vector2D(event.getX(), event.getY());
                    p2.sub(o);

                    // The angle is taken as radians and converted, because postRotate expects
                    // degrees.
                    float angle = (float) Math.toDegrees(p2.angle(p1));
                    // Scale and rotation both pivot on the sticker's on-screen center and apply
                    // after the existing transform.
                    nowSL.matrix.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                    nowSL.matrix.postRotate(angle, mCenter.x, mCenter.y);
                } else {
                    // Translates by the delta of this event only. A move from (100, 100) to (103,
                    // 98) shifts the sticker by (3, -2).
                    nowSL.matrix.postTranslate(tx, ty);
                }
            }
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            invalidate();
            // MOVE is consumed even when no sticker is selected.
            return true;
        }
        return false;
    }

    /**
     * Maps the center of the sticker's own rectangle through the current state's matrix; for a
     * 200x100 sticker that is (100, 50) before mapping. Returns null without a selection and a
     * state.
     */
    private PointF getSpriteCenter() {
        if (nowSL != null && seletVideoSticker != null) {
            RectF stickerFrame = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
            float[] src_pts = new float[]{stickerFrame.centerX(), stickerFrame.centerY()};
            // A TouchVideoSticker is placed by its path, so its centre comes from the matrix shown
            // at nowTime and not from nowSL.
            if (seletVideoSticker instanceof TouchVideoSticker) {
                seletVideoSticker.getShowMatrix(nowTime).mapPoints(src_pts);
            } else {
                nowSL.matrix.mapPoints(src_pts);
            }
            return new PointF(src_pts[0], src_pts[1]);
        }
        return null;
    }

    private float distance(PointF point1, PointF point2) {
        // Euclidean distance. (0, 0) to (3, 4) gives 5.
        float x = point2.x - point1.x;
        float y = point2.y - point1.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in list order, so later stickers paint over earlier ones.
        for (VideoSticker sticker : videoStickerList) {
            if (sticker.getStartTime() <= nowTime && nowTime <= sticker.getEndTime()) {
                sticker.draw(canvas, nowTime);
            }
        }
    }

    /**
     * Clears every sticker's edit flag so the next touch re-seeds from the matrix shown at the new
     * time.
     */
    public void playTime(long time) {
        this.nowTime = time;
        // While a held sticker records, a finger at rest still adds points, so its end follows.
        if (recording) {
            // Uses the last finger position with the current time, so holding still during
            // playback keeps extending the path.
            pathSticker.addTouchPoint(touchPoint.x + pathOffset.x, touchPoint.y + pathOffset.y, time);
        }
        for (VideoSticker videoSticker : videoStickerList) {
            videoSticker.setChangeLocation(false);
        }
        invalidate();
    }

    public void addVideoSticker(VideoSticker sticker) {
        // The list may be the project's own list, which setVideoStickerList keeps by reference, so
        // the project sees the addition too.
        videoStickerList.add(sticker);
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * Releases the removed sticker and clears the selection.
     */
    public void delVideoSticker(VideoSticker sticker) {
        // Removed before release, so onDraw never reaches a released sticker.
        videoStickerList.remove(sticker);
        sticker.release();
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * Draws and edits the project's own sticker list, which the recorders render.
     */
    public void setVideoProject(VideoProject videoProject) {
        setVideoStickerList(videoProject.getVideoStickerList());
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<VideoSticker> getVideoStickerList() {
        return videoStickerList;
    }

    /**
     * Keeps the caller's list by reference, so later adds and removes change it.
     */
    public void setVideoStickerList(List<VideoSticker> videoStickerList) {
        this.videoStickerList = videoStickerList;
    }
}
