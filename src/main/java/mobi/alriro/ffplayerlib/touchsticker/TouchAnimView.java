/*
 * A View that records touch-driven animation parts against an externally driven playback clock and
 * draws those whose time range covers the current clock. The host hands in a shared list with
 * setAnimParts and moves the clock with setPlayNowTime, which also triggers a redraw. In TOUCH
 * mode, each ACTION_DOWN asks the listener for permission, builds a part of the selected class
 * through createAnimPart and appends it to the list; ACTION_MOVE feeds further points to that
 * part. When the clock passes the part's end time, setPlayNowTime drops it and calls onStop. In
 * FRAME mode, startFrameAnim creates a part at once and every clock update pushes its end time
 * forward until stopFrameAnim returns to TOUCH mode.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.frame.BarrageFramePart;
import mobi.alriro.ffplayerlib.frame.DeerFramePart;
import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.GrassFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.ffplayerlib.frame.SantaclausFramePart;
import mobi.alriro.ffplayerlib.frame.SnowFramePart;
import mobi.alriro.ffplayerlib.frame.SnowmanFramePart;
import mobi.alriro.ffplayerlib.frame.TurkeyFramePart;

public class TouchAnimView extends View {

	/**
	 * Part that currently receives touch points, or that is extended on each clock tick in frame
	 * mode; null when nothing is active.
	 */
	private AbsTouchAnimPart nowAnimPart;
	/**
	 * Clock value of the latest down, move or frame start; -1 until any of those happens.
	 */
	private long lastTouchTime=-1;
	/**
	 * Current playback time, written only by setPlayNowTime; parts are created, touched and drawn
	 * at this time, so a touch lands wherever the clock is.
	 */
	private long playNowTime;
	private TouchAnimListener listener;

	public enum AnimType{
		TOUCH,
		FRAME
	}

	/**
	 * Starts as TOUCH; only startFrameAnim and stopFrameAnim switch it.
	 */
	private AnimType animType=AnimType.TOUCH;

	/**
	 * onStart decides whether a touch may begin an animation; onStop is called when the touch part
	 * expires or frame mode is stopped.
	 */
	public interface TouchAnimListener{
		boolean onStart();
		void onStop();
	}

	/**
	 * Compared by identity in createAnimPart, so only the exact classes listed there produce a
	 * part.
	 */
	private Class selectAnimClass;



	public TouchAnimView(Context context) {
		super(context);
	}

	public TouchAnimView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here also means that Android stops delivering the rest of the gesture to
		// this view when the event is ACTION_DOWN.
		if(animType!=AnimType.TOUCH){
			return false;
		}
		if(selectAnimClass==null){
			return false;
		}
		if(animParts==null){
			return false;
		}


		if(event.getAction()==MotionEvent.ACTION_DOWN){
			// without a listener, or when the listener refuses, no animation is started
			if(listener==null || !listener.onStart()){
				return false;
			}
			// The new part starts at the current clock and is sized to the view.
			nowAnimPart=createAnimPart(selectAnimClass);
			nowAnimPart.onTouch(event.getX(),event.getY(),playNowTime);
			animParts.add(nowAnimPart);
			lastTouchTime=playNowTime;
		} else if(event.getAction()==MotionEvent.ACTION_MOVE){
			// The touch part can be cleared by setPlayNowTime in the middle of a drag, so later
			// moves are dropped instead of reaching a null part.
			if(nowAnimPart!=null) {
				nowAnimPart.onTouch(event.getX(), event.getY(), playNowTime);
			}
			lastTouchTime=playNowTime;
		} else if(event.getAction()==MotionEvent.ACTION_UP){

		}

		// ACTION_UP does nothing; a touch part ends only when the clock passes its end time in
		// setPlayNowTime.
		return true;
	}

	public void setSelectAnimClass(Class selectAnimClass) {
		this.selectAnimClass = selectAnimClass;
	}

	/**
	 * Maps a class, by exact identity, to a new part created at the current clock with a fixed
	 * duration. For example, HeartAnimPart gets 600 and GrassFramePart gets 10000, in whatever
	 * unit the parts use. An unlisted class yields null.
	 */
	private AbsTouchAnimPart createAnimPart(Class<?> animClass){
		AbsTouchAnimPart animPart=null;

		if(animClass== BalloonAnimPart.class){
			animPart=new BalloonAnimPart(getContext(),playNowTime);
			animPart.setDuration(900);
		}else if(animClass== HeartAnimPart.class){
			animPart=new HeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(600);
		}else  if(animClass== FireAnimPart.class){
			animPart=new FireAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else  if(animClass== BlueFireAnimPart.class){
			animPart=new BlueFireAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else  if(animClass== PurpleFireAnimPart.class){
			animPart=new PurpleFireAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else  if(animClass== PetalAnimPart.class){
			animPart=new PetalAnimPart(getContext(),playNowTime);
			animPart.setDuration(2400);
		}else if(animClass== TickerTapeAnimPart.class){
			animPart=new TickerTapeAnimPart(getContext(),playNowTime);
			animPart.setDuration(2400);
		}else if(animClass== BubbleAnimPart.class){
			animPart=new BubbleAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(animClass== MouthAnimPart.class){
			animPart=new MouthAnimPart(getContext(),playNowTime);
			animPart.setDuration(600);
		}else if(animClass== StarAnimPart.class){
			animPart=new StarAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(animClass== BoneAnimPart.class){
			animPart=new BoneAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(animClass== ColorHeartAnimPart.class){
			animPart=new ColorHeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(animClass== GlassAnimPart.class){
			animPart=new GlassAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(animClass== FeatherAnimPart.class){
			animPart=new FeatherAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(animClass== HazelnutAnimPart.class){
			animPart=new HazelnutAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(animClass== LeafAnimPart.class){
			animPart=new LeafAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(animClass== RedHeartAnimPart.class){
			animPart=new RedHeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(300);
		}else if(animClass== EighteenAnimPart.class){
			animPart=new EighteenAnimPart(getContext(),playNowTime);
			animPart.setDuration(500);
		}else if(animClass== ColorStarAnimPart.class){
			animPart=new ColorStarAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(animClass== GoldSnowAnimPart.class){
			animPart=new GoldSnowAnimPart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(animClass== GoldDotAnimPart.class){
			animPart=new GoldDotAnimPart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if(animClass== RoseAnimPart.class){
			animPart=new RoseAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(animClass== MouthColorAnimPart.class){
			animPart=new MouthColorAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(animClass== GiftAnimPart.class){
			animPart=new GiftAnimPart(getContext(),playNowTime);
			animPart.setDuration(1600);
		}else if(animClass== EmojisAnimPart.class){
			animPart=new EmojisAnimPart(getContext(),playNowTime);
			animPart.setDuration(1600);
		}else if(animClass== CarrotAnimPart.class){
			animPart=new CarrotAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(animClass== ColorEggAnimPart.class){
			animPart=new ColorEggAnimPart(getContext(),playNowTime);
			animPart.setDuration(1600);
		}else if(animClass== FlowerAnimPart.class){
			animPart=new FlowerAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(animClass== GoodAnimPart.class){
			animPart=new GoodAnimPart(getContext(),playNowTime);
			animPart.setDuration(300);
		}else
			if(animClass==GoldFramePart.class) {
				animPart = new GoldFramePart(getContext(), playNowTime);

				animPart.setDuration(2100);
			}else if(animClass==PumpkinFramePart.class){
				animPart=new PumpkinFramePart(getContext(),playNowTime);

				animPart.setDuration(4800);
			}else if(animClass==SantaclausFramePart.class){
				animPart=new SantaclausFramePart(getContext(),playNowTime);

				animPart.setDuration(3000);
			}else if(animClass==DeerFramePart.class){
				animPart=new DeerFramePart(getContext(),playNowTime);

				animPart.setDuration(3000);
			}else if(animClass==SnowFramePart.class){
				animPart=new SnowFramePart(getContext(),playNowTime);

				animPart.setDuration(4200);
			}else if(animClass==MosaicFramePart.class){
				animPart=new MosaicFramePart(getContext(),playNowTime);

				animPart.setDuration(4200);
			}else if(animClass==BarrageFramePart.class){
				animPart=new BarrageFramePart(getContext(),playNowTime);

				animPart.setDuration(3000);
			}else if(animClass==TurkeyFramePart.class){
				animPart=new TurkeyFramePart(getContext(),playNowTime);

				animPart.setDuration(3000);
			}else if(animClass==SnowmanFramePart.class){
				animPart=new SnowmanFramePart(getContext(),playNowTime);

				animPart.setDuration(6000);
			}else if(animClass==GoldHeartFramePart.class){
				animPart=new GoldHeartFramePart(getContext(),playNowTime);

				animPart.setDuration(4000);
			}else if(animClass==PurpleHeartFramePart.class){
				animPart=new PurpleHeartFramePart(getContext(),playNowTime);

				animPart.setDuration(4000);
			}else if(animClass==EggFramePart.class){
				animPart=new EggFramePart(getContext(),playNowTime);

				animPart.setDuration(4200);
			}else if(animClass==GrassFramePart.class){
				animPart=new GrassFramePart(getContext(),playNowTime);

				animPart.setDuration(10000);
			}else if(animClass== MotherLoveFramePart.class){
				animPart=new MotherLoveFramePart(getContext(),playNowTime);

				animPart.setDuration(4000);
			}else if(animClass== MotherFlowerAnimPart.class){
				animPart=new MotherFlowerAnimPart(getContext(),playNowTime);

				animPart.setDuration(4000);
			}else if(animClass== MusicNoteAnimPart.class){
				animPart=new MusicNoteAnimPart(getContext(),playNowTime);

				animPart.setDuration(600);
			}
else if(animClass== TextMOMAnimPart.class){
			animPart=new TextMOMAnimPart(getContext(),playNowTime);

			animPart.setDuration(1200);
		}

		// getWidth and getHeight return 0 before layout, so a part created earlier gets a
		// zero-sized canvas.
		if(animPart!=null) {
			animPart.setCanvasWidth(getWidth());
			animPart.setCanvasHeight(getHeight());
		}

		return animPart;
	}

	/**
	 * The caller's list object is kept as given and is appended to by touches and startFrameAnim.
	 * Nothing here removes parts, so expired parts stay in it and are skipped when drawing.
	 */
	private List<AbsTouchAnimPart> animParts;

	public void setAnimParts(List<AbsTouchAnimPart> animParts) {
		this.animParts = animParts;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(animParts==null){
			return;
		}

		// Each part's contains(playNowTime) decides whether it is drawn at the current clock.
		for (AbsTouchAnimPart part : animParts) {
			if(part.contains(playNowTime)) {
				part.onDraw(canvas, playNowTime);
			}
		}
	}

	/**
	 * Stores the clock and then either expires the touch part or extends the frame part, and
	 * always requests a redraw. For example, a touch part with end time 5000 stays current at 5000
	 * and is dropped at 5001, because the test is strictly greater.
	 */
	public void setPlayNowTime(long playNowTime) {
		this.playNowTime = playNowTime;
		if(nowAnimPart!=null){
			if(animType==AnimType.TOUCH) {
				if (playNowTime > nowAnimPart.getEndTime()) {
					nowAnimPart = null;
					if (listener != null) {
						listener.onStop();
					}
				}
			}else {
				// Keeps the frame part alive just past the clock: at clock 2000 its end becomes
				// 2100. Each tick also records another point at the current time.
				nowAnimPart.setEndTime(playNowTime + 100);
				nowAnimPart.onTouch(0, 0, playNowTime);
			}
		}
		invalidate();
	}

	public void setListener(TouchAnimListener listener) {
		this.listener = listener;
	}


	/**
	 * Switches to FRAME mode, which makes onTouchEvent ignore touches, then creates a part at the
	 * current clock and appends it. setAnimParts must have been called first. Returns the new
	 * part.
	 */
	public AbsTouchAnimPart startFrameAnim(Class<?> animClass) {
		selectAnimClass=animClass;
		animType=AnimType.FRAME;
		nowAnimPart=createAnimPart(selectAnimClass);
		nowAnimPart.onTouch(0,0,playNowTime);
		animParts.add(nowAnimPart);
		lastTouchTime=playNowTime;
		return nowAnimPart;
	}

	/**
	 * The stopped part stays in the list with the last end time it was given. Because the selected
	 * class is cleared, touches are ignored until setSelectAnimClass is called again.
	 */
	public void stopFrameAnim() {
		selectAnimClass=null;
		animType=AnimType.TOUCH;
		nowAnimPart=null;
		if(listener!=null){
			listener.onStop();
		}
	}

	public AnimType getAnimType() {
		return animType;
	}
}
