/*
 * Renders a bitmap sticker over video during a time window and handles touches on it. Position
 * keyframes (StickerShowState) are kept in locationList in ascending startTime order. The time
 * lookups rely on that order to find the keyframes around a given time. getShowMatrix blends the
 * matrices of those keyframes, and draw and drawInBitmapCanvas paint the bitmap with it and with
 * the fading alpha. drawBorder draws the outline and buttons and stores the button rects, which
 * contains(x, y, time) then hit-tests, so button hits follow the last drawn frame.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.ffplayerlib.core.PartInterface;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * sticker
 */
public class VideoSticker implements PartInterface {
    /**
     * Visible window in ms; the draw methods accept startTime <= time <= endTime, while
     * contains(long) uses the half-open range [startTime, endTime).
     */
    protected long startTime;
    protected long endTime;
    protected Context context;
    /**
     * Last time passed to fadingAlpha; alpha is recomputed only when the time changes.
     */
    protected long oldTime;
    /**
     * Current paint alpha in 0..255, set by fadingAlpha or forced to 255.
     */
    protected int mShowAlpha;

    //canvas size
    protected int canvasWidth;
    protected int canvasHeight;
    /**
     * Bitmap drawn for the sticker; release recycles it and clears the reference.
     */
    protected Bitmap stickerBmp;
    protected Matrix oriMatrix;

    protected boolean isShowBorder ;
    //paint
    protected Paint paint;
    protected Paint mPaint;
    protected float points[];//贴图的四个顶点坐标
    protected Rect btnCtrlRect;
    protected Rect btnCancelRect;
    protected Rect btnAnchorRect;
    protected Rect btnCtrlTouchRect;//点击范围

    /**
     * Part hit by the last successful contains(x, y, time); it keeps its previous value when
     * nothing is hit.
     */
    protected TouchType touchType = TouchType.IMAGE;
    protected boolean isShowCancel = false;
    protected boolean isShowAnchor = true;
    //坐标列表
    protected List<StickerShowState> locationList;
    /**
     * When true, the sticker snaps to the previous keyframe instead of blending between keyframes.
     */
    protected boolean isChangeLocation = false;

    protected boolean isShowAlphaAnim = true;
    /**
     * Tolerance in ms on either side of a keyframe, used by getNowStickerLocation.
     */
    protected int frameOffset = 6;
    /**
     * Length in ms of the fade-in after startTime and of the fade-out before endTime.
     */
    protected long fadingTime = 600;

    public VideoSticker(Context context){
        this.context = context;
        locationList = new ArrayList<>();
        points = new float[8];
        paint = new Paint();
        // The 2dp border stroke in the highlight colour is used only for the outline lines; mPaint
        // carries the sticker alpha.
        paint.setStrokeWidth(ScreenInfoUtil.dip2px(context,2));
        paint.setColor(Color.parseColor("#ff3f80"));
        btnCtrlRect = new Rect();
        btnCancelRect = new Rect();
        btnAnchorRect = new Rect();
        btnCtrlTouchRect = new Rect();
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Keeps at most one keyframe per startTime: any entry with the same time is removed, the new
     * one is appended, and the list is sorted ascending again, which the lookups below rely on.
     */
    public void addStickerLocat(StickerShowState location){
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()){
            StickerShowState s = iterator.next();
            if(s.startTime == location.startTime){
                iterator.remove();
            }
        }
        locationList.add(location);
        Collections.sort(locationList, new Comparator<StickerShowState>() {//按照播放试时间排序
            @Override
            public int compare(StickerShowState b1, StickerShowState b2) {
                if (b1.startTime == b2.startTime)
                    return 0;
                return b1.startTime > b2.startTime ? 1 : -1;
            }
        });
    }

    public void setStickerBmp(Bitmap bitmap){
        stickerBmp = bitmap;
    }
    /**
     * Drops keyframes at or after playTime, keeping only strictly earlier ones.
     */
    public void delLaterLocation(long playTime) {
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()){
            StickerShowState s = iterator.next();
            if(s.startTime >= playTime){
                iterator.remove();
            }
        }
    }

    /**
     * Drops keyframes strictly before playTime and reports whether any were removed.
     */
    public boolean delBeforeLocation(long playTime) {
        boolean hasDel = false;
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()){
            StickerShowState s = iterator.next();
            if(s.startTime < playTime){
                iterator.remove();
                hasDel = true;
            }
        }
        return hasDel;
    }

    public void delStickerLocation(StickerShowState sticker){
        if(locationList != null && sticker != null){
            locationList.remove(sticker);
        }
    }

    /**
     * 标记为第一个的位置和状态
     */
    public StickerShowState getFirstStickerLocation(){
        // Returns the first keyframe in list order whose first flag is set, or null if there is
        // none.
        for (StickerShowState state:
                locationList) {
            if(state.first){
                return state;
            }
        }
        return null;
    }

    /**
     * Since the list is sorted ascending, the last element is the latest keyframe; returns null
     * when the list is empty.
     */
    public StickerShowState getLastStickerLocation(){
        if(locationList != null && locationList.size() > 0){
            return locationList.get(locationList.size()-1);
        }
        return null;
    }

    public void release(){
        if(stickerBmp != null && !stickerBmp.isRecycled()){
            stickerBmp.recycle();
        }
        stickerBmp = null;
    }

    /**
     * Blends the previous and next keyframes linearly, value by value over the nine matrix
     * entries; with no keyframes it returns an identity matrix.
     */
    public Matrix getShowMatrix(long time){
        StickerShowState startLoc = getPreviousStickerLocation(time);
        StickerShowState endLoc = getNextStickerLocation(time);
        if(startLoc == null){
            return new Matrix();
        }
        float blend;
        // After the last keyframe the blend is 0, which holds the last position. Before the first,
        // both lookups return the first keyframe, and the blend is 0 too.
        if(endLoc == null || endLoc == startLoc){
            blend = 0.0f;
        }else{
            // Fraction of the way between the two keyframes: previous at 1000 ms, next at 2000 ms
            // and time 1500 give 0.5, so each entry lands halfway.
            blend = (time-startLoc.startTime)/((float) (endLoc.startTime - startLoc.startTime));
        }
        if(endLoc == null){
            endLoc = startLoc;
        }
        float[] start = new float[9];
        float[] end = new float[9];
        float[] out = new float[9];
        startLoc.matrix.getValues(start);
        endLoc.matrix.getValues(end);
        for(int i=0; i<9; i++){
            out[i] = start[i] + ((end[i]-start[i])*blend);
        }
        Matrix resultMatrix = new Matrix();
        resultMatrix.setValues(out);
        return resultMatrix;
    }

    /**
     * Alpha ramps from 0 to 255 over fadingTime after startTime and back down over fadingTime
     * before endTime: with 600 ms, 300 ms after the start gives (300/600)*255 = 127.
     */
    protected void fadingAlpha(long time){
        long oldTime = this.oldTime;
        this.oldTime = time;
        // A second call with the same time skips the work and keeps the previous alpha.
        if(oldTime != this.oldTime){
            // The fade-in test runs first, so if the window is shorter than twice fadingTime, the
            // fade-in ramp wins in the overlap.
            if(time - startTime <=fadingTime )
                mShowAlpha = (int) (((double)(time-startTime)/fadingTime)*255);
            else if(endTime - time <=fadingTime )
                mShowAlpha =(int)(((double)(endTime - time)/fadingTime)*255);
            else
                mShowAlpha = 255;

        }
    }

    public void draw(Canvas canvas, long time) {
        if(startTime > time || time> endTime){
            return;
        }
        if(isShowAlphaAnim){
            fadingAlpha(time);
        }else{
            mShowAlpha = 255;
        }
        mPaint.setAlpha(mShowAlpha);
        Matrix showMatrix = null;
        // Snap mode uses the keyframe's matrix directly; it is null only with an empty list, and
        // then nothing is drawn.
        if(isChangeLocation){
            StickerShowState location = getPreviousStickerLocation(time);
            if(location != null)
                showMatrix = location.matrix;
        }else{
            showMatrix = getShowMatrix(time);
        }

        if(stickerBmp!= null &&  !stickerBmp.isRecycled() && showMatrix!= null ) {
                canvas.drawBitmap(stickerBmp,showMatrix,mPaint);
                if(isShowBorder){
                    drawBorder(canvas,showMatrix,stickerBmp.getWidth(),stickerBmp.getHeight());
                }
        }
    }

    /**
     * Renders for export: it always fades and always blends, then rescales from the preview canvas
     * width to this canvas's width.
     */
    public void drawInBitmapCanvas(Canvas canvas, long time) {
        if(startTime > time || time> endTime){
            return;
        }
        fadingAlpha(time);
        mPaint.setAlpha(mShowAlpha);
        Matrix showMatrix = getShowMatrix(time);

        if(stickerBmp != null && !stickerBmp.isRecycled()){
            Matrix scaleMatrix = new Matrix(showMatrix);
            float scale = (float) canvas.getWidth()/ canvasWidth;
            scaleMatrix.postScale(scale,scale);
            canvas.drawBitmap(stickerBmp,scaleMatrix,mPaint);
        }
    }

    /**
     * Draws the outline 8dp outside the bitmap bounds through the same matrix. It then places 24dp
     * buttons centred on three mapped corners: anchor at top-left, cancel at top-right, control at
     * bottom-right. The button rects are stored for the hit tests in contains(x, y, time).
     */
    protected void drawBorder(Canvas canvas,Matrix showmatrix,int width,int height){
        int pointW = ScreenInfoUtil.dip2px(context, 8);
        //矩阵转换
        points[0] = -pointW;
        // Corner pairs run top-left, top-right, bottom-right, bottom-left in bitmap space, pushed
        // outward by pointW.
        points[1] = -pointW;
        points[2] = width+pointW;
        points[3] = -pointW;
        points[4] = width+pointW;
        points[5] = height+pointW;
        points[6] = -pointW;
        points[7] = height+pointW;
        showmatrix.mapPoints(points);
        //画四条边框
        canvas.drawLine(points[0],points[1],points[2],points[3],paint);
        canvas.drawLine(points[2],points[3],points[4],points[5],paint);
        canvas.drawLine(points[4],points[5],points[6],points[7],paint);
        // The fourth edge closes the box from top-left to bottom-left.
        canvas.drawLine(points[0],points[1],points[6],points[7],paint);
        //画旋转缩放按钮
        Drawable drawable = context.getResources().getDrawable(R.mipmap.img_sticker_move);
        Drawable drawAnchor = context.getResources().getDrawable(R.mipmap.img_sticker_pin);
        Drawable drawable_cancel = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);
        int size = ScreenInfoUtil.dip2px(context,24);
        btnAnchorRect.set((int)points[0]-size/2,(int)points[1]-size/2,(int)points[0]+size/2,(int)points[1]+size/2);
        btnCancelRect.set((int)points[2]-size/2,(int)points[3]-size/2,(int)points[2]+size/2,(int)points[3]+size/2);
        btnCtrlRect.set((int)points[4]-size/2,(int)points[5]-size/2,(int)points[4]+size/2,(int)points[5]+size/2);
        // The control button is always drawn; anchor and cancel depend on their flags.
        drawable.setBounds(btnCtrlRect);
        drawable.draw(canvas);
        if(isShowAnchor){
            drawAnchor.setBounds(btnAnchorRect);
            drawAnchor.draw(canvas);
        }
        if(isShowCancel){
            drawable_cancel.setBounds(btnCancelRect);
            drawable_cancel.draw(canvas);
        }
    }

    /**
     * 获取当前时间正在显示的的贴图位置和状态
     */
    public StickerShowState getNowStickerLocation(int time){
        // Matches a keyframe within frameOffset of time on either side: a keyframe at 1000 matches
        // 994 through 1006, and the first match in list order wins.
        for (StickerShowState state:
                locationList) {
            if (time >= state.startTime-frameOffset && state.startTime+frameOffset >= time) {
                return state;
            }
        }
        return null;
    }
    /**
     * Walks the whole ascending list, keeping the last keyframe whose startTime is at or before
     * time. Before the first keyframe it falls back to the first one, so it returns null only for
     * an empty list.
     */
    public StickerShowState getPreviousStickerLocation(long time){
        StickerShowState result = null;
        for (StickerShowState state:
                locationList) {
            if (time >= state.startTime) {
               result = state;
            }
        }
        if(result == null && locationList.size() >0){//第一个元素之前取第一个元素
            return locationList.get(0);
        }
        return result;
    }

    /**
     * Returns the first keyframe strictly after time, or null at or past the last one; a time
     * equal to a keyframe's returns the keyframe after it.
     */
    public StickerShowState getNextStickerLocation(long time){
        for (StickerShowState state:
                locationList) {
            if(time < state.startTime ){
                return state;
            }
        }
        return null;
    }

    /**
     * Restores ascending order after the list has been changed directly through getLocationList.
     */
    public void sortStickerLocation(){
        Collections.sort(locationList, new Comparator<StickerShowState>() {//按照播放试时间排序
            @Override
            public int compare(StickerShowState b1, StickerShowState b2) {
                if (b1.startTime == b2.startTime)
                    return 0;
                return b1.startTime > b2.startTime ? 1 : -1;
            }
        });
    }

    /**
     * Hit test in canvas coordinates. The sticker test uses the axis-aligned bounding box of the
     * four mapped corners, so a rotated sticker also catches touches in the box corners outside
     * it. The button tests use the rects from the last drawBorder call.
     */
    public boolean contains(float x,float y,long time){
        Matrix showMatrix ;
        if(isChangeLocation){
            if(getPreviousStickerLocation(time) == null)
                return false;
            showMatrix = getPreviousStickerLocation(time).matrix;
        }else{
            showMatrix = getShowMatrix(time);
        }
        float corners[] = new float[8];
        //矩阵转换
        corners[0] = 0;
        corners[1] = 0;
        corners[2] = getWidth();
        corners[3] = 0;
        corners[4] = getWidth();
        corners[5] = getHeight();
        corners[6] = 0;
        corners[7] = getHeight();
        //单独处理控制按钮的范围
        int offset = ScreenInfoUtil.dip2px(context,4);
        // The control button gets an extra 4dp margin on each side, so it is easier to hit.
        btnCtrlTouchRect.set(btnCtrlRect.left-offset,btnCtrlRect.top-offset,btnCtrlRect.right+offset,btnCtrlRect.bottom+offset);
        //矩阵转换
        showMatrix.mapPoints(corners);
        float minX = Float.MAX_VALUE,maxX = 0,minY = Float.MAX_VALUE,maxY = 0;
        for (int i = 0; i < 8; i+=2) {
            if(minX > corners[i])
                minX= corners[i];
            if(maxX< corners[i])
                maxX = corners[i];
        }
        for (int i = 1; i < 8; i+=2) {
            if(minY > corners[i])
                minY = corners[i];
            if(maxY < corners[i])
                maxY = corners[i];
        }
        // This test runs first, so a touch inside both the sticker box and a button counts as
        // IMAGE.
        if(minX <= x && x<=maxX && minY<=y && y<=maxY ){
            touchType = TouchType.IMAGE;
            return true;
        }
        if(btnCtrlTouchRect.contains((int)x,(int)y)){
            touchType = TouchType.ROTATE;
            return true;
        }
        if(btnAnchorRect.contains((int)x,(int)y)){
            touchType = TouchType.ANCHOR;
            return true;
        }
        // Cancel counts only while it is shown.
        if(isShowCancel && btnCancelRect.contains((int)x,(int)y)){
            touchType = TouchType.ANCHOR_CANCEL;
            return true;
        }
        return false;

    }

    /**
     * Returns zero without a bitmap, which shrinks the hit box in contains to a single mapped
     * point.
     */
    public int getWidth() {
        if (stickerBmp != null) {
            return stickerBmp.getWidth();
        } else {
            return 0;
        }
    }

    public int getHeight() {
        if (stickerBmp != null) {
            return stickerBmp.getHeight();
        } else {
            return 0;
        }
    }

    public Matrix getOriMatrix() {
        return oriMatrix;
    }

    public void setOriMatrix(Matrix oriMatrix) {
        this.oriMatrix = oriMatrix;
    }

    public boolean isShowBorder() {
        return isShowBorder;
    }

    public Bitmap getStickerBmp() {
        return stickerBmp;
    }

    public void setShowBorder(boolean showBorder) {
        isShowBorder = showBorder;
    }

    public boolean isShowAlphaAnim() {
        return isShowAlphaAnim;
    }

    public void setShowAlphaAnim(boolean showAlphaAnim) {
        isShowAlphaAnim = showAlphaAnim;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean contains(long time){
        if(startTime <= time && time<endTime ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Length in ms of the visible window.
     */
    public long getDuration() {
        return endTime-startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<StickerShowState> getLocationList() {
        return locationList;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public TouchType getTouchType() {
        return touchType;
    }

    public void setShowCancel(boolean showCancel) {
        isShowCancel = showCancel;
    }

    public boolean isChangeLocation() {
        return isChangeLocation;
    }

    public void setChangeLocation(boolean changeLocation) {
        isChangeLocation = changeLocation;
    }

    /**
     * What a touch landed on: the sticker body, the control button, the anchor button or the
     * cancel button.
     */
    public enum TouchType {
        IMAGE,
        ROTATE,
        ANCHOR,
        ANCHOR_CANCEL
    }
}
