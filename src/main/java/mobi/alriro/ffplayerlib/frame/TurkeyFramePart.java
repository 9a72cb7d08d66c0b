/*
 * Spawns falling turkey stickers while a touch is held: the first touch adds one at once, and
 * later touches add another only when more than a twentieth of duration has passed since the last
 * one. Each sticker uses one of three bitmaps chosen at random, a randomized start delay and
 * width, and a horizontal band that cycles through six columns. It then moves from above the
 * canvas to below it while shrinking. The bitmaps are static and shared by all instances, loaded
 * in the constructor and recycled in onRelease.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtil;

public class TurkeyFramePart extends AbsTouchAnimPart {

	/**
	 * Indices of paths and bmps match; addAnimImage treats index 2 as the wider image.
	 */
	private static String[] paths={"frame/turkey/img_turkey_01.png","frame/turkey/img_turkey_02.png","frame/turkey/img_turkey_03.png"};
	private  static Bitmap[] bmps=new Bitmap[paths.length];
	private long lastAddTime;
	private int flag=0;
	private boolean isFirst=true;

	public TurkeyFramePart(Context context, long startTime) {
		super(context, startTime);
        // Bitmaps are decoded only when addCreateObjectRecord returns true, so instances share a
        // single decoded set.
        if(addCreateObjectRecord(TurkeyFramePart.class)){
			for(int i=0;i<paths.length;i++){
				bmps[i]=BitmapUtil.getImageFromAssetsFile(context.getResources(), paths[i]);
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// The first touch always spawns a sticker whatever the time, and seeds lastAddTime for the
		// throttle below.
		if (isFirst) {
			addAnimImage(0, 0, time - startTime);
			isFirst = false;
			lastAddTime = time;
		}
		// With duration 2000, a new sticker appears only once more than 100 ms of touch time has
		// passed since the previous one.
		if (Math.abs(time - lastAddTime) > duration/20) {
			addAnimImage(0, 0, time - startTime);
			lastAddTime = time;
		}
	}

	@Override
	public void onRelease() {
        // The shared bitmaps are recycled only when delCreateObjectRecord returns true; afterwards
        // the array keeps its length but holds nulls.
        if(delCreateObjectRecord(TurkeyFramePart.class)){
			for(Bitmap bmp:bmps){
				if (bmp!=null){
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			}
			for(int i=0;i<bmps.length;i++){
				bmps[i]=null;
			}
		}

	}

	private void addAnimImage(float x,float y,long startTime){
		if (bmps==null){
			return;
		}
		final AnimImage animImage=new AnimImage(context);
		List<Bitmap> listBmp=new ArrayList<Bitmap>();
		int picNum=random.nextInt(bmps.length);
		listBmp.add(bmps[picNum]);

		animImage.setImages(listBmp);

		// The start is delayed by 0 to 149 ms, and the end is exactly duration later, so
		// showDuration always equals duration.
		long showStartTime=startTime+random.nextInt(150);
		long showEndTime=showStartTime+duration;

		long showDuration=showEndTime - showStartTime;

		animImage.setStartTime(showStartTime);
		animImage.setEndTime(showEndTime);

		int canvasW = (int) canvasWidth;

		// The clamp keeps canvasW / 6 at least 3, so the nextInt bounds below stay positive.
		if (canvasW < 20) {
			canvasW = 20;
		}
		int maxRandomSize=getIValueFromRelative(20f);
		int showWidth;
		// Image 2 gets a base of 129 relative units instead of 119, plus a random extra below
		// maxRandomSize.
		if (picNum==2){
			showWidth=getIValueFromRelative(129f)+random.nextInt(maxRandomSize);
		}else{
			showWidth=getIValueFromRelative(119f)+random.nextInt(maxRandomSize);
		}

		float vw = showWidth;

		float ratio = animImage.getWhScale();

		int h = Math.round(vw / ratio);

		// flag cycles 0 to 5, alternating stickers between the left and right halves; with canvasW
		// 600 the bands start at 0, 300, 100, 400, 200 and 500, each 100 wide.
		if (flag == 0) {
			animImage.setX(random.nextInt(canvasW / 6) - h / 2);
			flag = 1;
		} else if (flag == 1) {
			animImage.setX(canvasW / 2 + random.nextInt(canvasW / 6) - h / 2);
			flag = 2;
		} else if (flag == 2) {
			animImage.setX(canvasW / 6 + random.nextInt(canvasW / 6) - h / 2);
			flag = 3;
		} else if (flag == 3) {
			animImage.setX(canvasW * 2 / 3 + random.nextInt(canvasW / 6) - h / 2);
			flag = 4;
		} else if (flag == 4) {
			animImage.setX(canvasW / 3 + random.nextInt(canvasW / 6) - h / 2);
			flag = 5;
		} else if (flag == 5) {
			animImage.setX(canvasW * 5 / 6 + random.nextInt(canvasW / 6) - h / 2);
			flag = 0;
		}
		animImage.setShowWidth(vw);


		List<ValueAnimator> animList = new ArrayList<ValueAnimator>();


		// The width shrinks linearly by 20 relative units over the whole show time.
		ObjectAnimator a=ObjectAnimator.ofFloat(animImage, "showWidth", vw,showWidth -getIValueFromRelative(20f));
		setAnim(a, showDuration);
		animList.add(a);


		// y runs from 160 relative units above the top to 300 units past canvasHeight.
		ObjectAnimator a1 = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(160f), canvasHeight + getIValueFromRelative(300f));
		setAnim(a1, showDuration);
		animList.add(a1);


		animImage.setAlpha(255);
		animImage.setAnimators(animList);

		// animImages is the list inherited from the base class.
		animImages.add(animImage);

	}

	/**
	 * Each animator runs once with linear timing over the given duration.
	 */
	private void setAnim(ObjectAnimator a, long duration) {
		a.setDuration(duration);
		a.setInterpolator(new LinearInterpolator());
		a.setRepeatCount(0);
	}
	@Override
	public int hashCode() {
		return "turkey".hashCode();
	}
}
