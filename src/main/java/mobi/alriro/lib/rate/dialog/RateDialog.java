/*
 * One dialog that moves between four screens (Like, Rate, Suggest, Share) by changing curMode and
 * refilling the same views in requestViewsContent. The left and right button handlers switch modes
 * and record each answer through RateAgent's static methods, which store flags and may also cancel
 * the dialog instance RateAgent holds. From Like, the left button goes to Suggest and records
 * not-like; the right button records like, then goes to Rate, to a random choice of Rate or Share,
 * or closes, depending on two flags. setCancelable(false) means the back key does not close it, so
 * the buttons are the way out.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.R;
import mobi.alriro.lib.rate.RateAgent;
import mobi.alriro.lib.rate.widget.ShareApp;

public class RateDialog extends Dialog {

	private Mode curMode = Mode.Like;

	private ImageView img_rate;
	private ImageView img_feedback;
	private ImageView img_memda;
	private TextView tips;
	private TextView leftButtonText;
	private TextView rightButtonText;

	/**
	 * Read only when isRandomShare is false: true moves to the Rate screen after like, false
	 * closes the dialog.
	 */
	private boolean isLikeRateShowSameTime = true;//是否点like后直接显示rate界面(默认为true，一起显示)
	/**
	 * Checked before isLikeRateShowSameTime; the Share screen's right button calls the ShareApp,
	 * so random share needs a non-null ShareApp.
	 */
	private boolean isRandomShare = false; //若为true，点击like后会随机出现rate或share界面
	private Feedback mFeedback;
	private ShareApp mShareApp;

	//Context
	private Context mContext;
	public enum Mode {
		Like, Rate, Suggest,Share
	}

	public RateDialog(Context context) {
		this(context, Mode.Like,  null);
	}
	public RateDialog(Context context, Mode m, Feedback feedback) {
		this(context,m,feedback,null);
	}

	public RateDialog(Context context, Mode m,Feedback feedback,ShareApp shareApp) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.curMode = m;
		this.mFeedback=feedback;
		this.mShareApp=shareApp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rate);

		img_rate = (ImageView) findViewById(R.id.img_rate);
		img_feedback = (ImageView) findViewById(R.id.img_feedback);
		img_memda = (ImageView) findViewById(R.id.img_memda);
		tips = (TextView) findViewById(R.id.tips);
		leftButtonText = (TextView) findViewById(R.id.leftbuttonText);
		rightButtonText = (TextView) findViewById(R.id.rightbuttonText);
		findViewById(R.id.leftbutton)
				.setOnClickListener(new LeftButtonClick());
		findViewById(R.id.rightbutton)
				.setOnClickListener(new RightButtonClick());

		requestViewsContent();
		setCancelable(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	public void setIsLikeRateShowSameTime(boolean isLikeRateShowSameTime) {
		this.isLikeRateShowSameTime = isLikeRateShowSameTime;
	}
	/**
	 * Each branch sets only the views it changes, so what stays visible depends on the previous
	 * mode: from Like, Suggest ends with only img_feedback visible, Rate with only img_memda, and
	 * Share changes text only, so img_rate stays visible. The Like branch sets no button labels,
	 * so the layout's own labels show.
	 */
	private void requestViewsContent() {

		if (curMode == Mode.Like) {
			tips.setText(R.string.rate_like);
			img_memda.setVisibility(View.INVISIBLE);
			img_feedback.setVisibility(View.INVISIBLE);
			img_rate.setVisibility(View.VISIBLE);
		}
		if (curMode == Mode.Rate) {
			img_rate.setVisibility(View.INVISIBLE);
			img_memda.setVisibility(View.VISIBLE);
			tips.setText(R.string.rate_5stars);
			leftButtonText.setText(R.string.rate_5stars_left);
			rightButtonText.setText(R.string.star_rating);
		}
		if (curMode == Mode.Suggest) {
			img_rate.setVisibility(View.INVISIBLE);
			img_feedback.setVisibility(View.VISIBLE);
			tips.setText(R.string.rate_suggest);
			leftButtonText.setText(R.string.rate_suggest_left);
			rightButtonText.setText(R.string.rate_suggest_right);
		}
		if(curMode==Mode.Share){
			tips.setText(R.string.rate_share_remind);
			leftButtonText.setText(R.string.rate_share_left);
			rightButtonText.setText(R.string.rate_share_right);

		}
	}

	public void setRandomShare(boolean isRandomShare) {
		this.isRandomShare = isRandomShare;
	}

	private class LeftButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The return after switching is needed: without it, the Suggest check below would run
			// in the same click and close the dialog at once.
			if (curMode == Mode.Like) {
				curMode = Mode.Suggest;
				requestViewsContent();
				RateAgent.notLike(mContext);
				return;
			}
			// These branches change no mode, so only one of them runs per click even without a
			// return.
			if (curMode == Mode.Rate) {
				RateAgent.later(mContext);
				RateDialog.this.cancel();
			}
			if (curMode == Mode.Suggest) {
				RateDialog.this.cancel();
				// Clears RateAgent's static reference as well as closing this instance.
				RateAgent.cancelRateDialog();
			}
			if(curMode == Mode.Share){
				RateDialog.this.cancel();
			}
		}
	}

	private class RightButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (curMode == Mode.Like) {
				if(isRandomShare){
					//随机只显示Share或rate
						Random random=new  Random();
						// nextInt(2) yields 0 or 1 with equal chance: 0 shows Share, 1 shows Rate.
						int rd=random.nextInt(2);
						if(rd==0){
							curMode=Mode.Share;//若随机数是0则显示分享界面
						}else{
							curMode=Mode.Rate;//若随机数是1则显示市场rate
						}
					requestViewsContent();
					// Like is recorded as soon as the second screen appears, so later active calls
					// won't show the dialog again, whatever the user does next.
					RateAgent.like(mContext);
					return;
				}
				if (isLikeRateShowSameTime) {
					curMode = Mode.Rate;
					requestViewsContent();
					RateAgent.like(mContext);
				}else{
					RateAgent.like(mContext);
					RateDialog.this.cancel();
					RateAgent.cancelRateDialog();
				}
				return;
			}
			if (curMode == Mode.Rate) {
				// rate cancels through RateAgent's reference; the direct cancel closes this
				// instance even when that reference is null or points to another dialog.
				RateAgent.rate(mContext);

				RateDialog.this.cancel();
			}
			if (curMode == Mode.Suggest) {
                // The one-argument constructor leaves the Feedback null; then only the dialog closes.
                RateAgent.feedback(mContext,mFeedback);
				RateDialog.this.cancel();
			}
			if(curMode== Mode.Share){
				// After sharing, not-like is recorded, which makes RateAgent.active return false
				// from then on.
				mShareApp.onShareApp();
				RateAgent.notLike(mContext);
				RateDialog.this.cancel();
			}
		}
	}

}
