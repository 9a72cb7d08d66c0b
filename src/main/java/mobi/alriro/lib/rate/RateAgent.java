/*
 * Decides when to show the rating dialog and stores the user's answers. Each active call
 * increments a use counter kept under the "rate_pics" preferences group; once it reaches keyLimit,
 * a RateDialog in Like mode is shown unless the user already answered not-like or like. The
 * dialog's buttons call back into the static like, notLike, rate, feedback and later methods,
 * which write boolean flags as strings, and several of them close the dialog through the shared
 * static rateDialog reference. Only one dialog reference is held, so a second dialog created by
 * active replaces the first.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.content.Context;

import mobi.alriro.lib.otherapp.OtherApp;
import mobi.alriro.lib.rate.dialog.RateDialog;
import mobi.alriro.lib.rate.dialog.ShareDialog;
import mobi.alriro.lib.rate.widget.ShareApp;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

public class RateAgent {

	/**
	 * Number of active calls needed before the dialog can appear: with 5, the fifth call is the
	 * first that can show it. setLimit changes only this static field, so the value returns to 5
	 * when the process restarts.
	 */
	private static int keyLimit = 5;
	/**
	 * Dialog currently shown, or null; cancelRateDialog closes it through this reference, which is
	 * how the dialog's buttons dismiss it.
	 */
	private static RateDialog rateDialog;
	private static ShareDialog shareDialog;
	private static LeftClickListener leftClickListener;

	public static void setLimit(int limit) {
		keyLimit = limit;
	}

	/**
	 * 无Share功能的RateDialog(not like->Suggest,like->Rate弹出框)
	 */
	public static boolean active(Context mContext, Feedback mFeedback) {

		// The counter is stored as a string; a null read starts at "0", and a value that fails to
		// parse is swallowed, leaving 0, so the next save writes "1".
		String count = PreferencesUtil.get(mContext, "rate_pics",
				"keyusecount");

		if (count == null) {
			count = "0";
		}
		int count_int = 0;
		try {
			count_int = Integer.valueOf(count);
		} catch (Exception e) {
		}

		// Incremented and saved on every call, even after the user has answered, so the stored
		// count keeps growing; with limit 5, a stored "4" becomes 5 and meets the threshold.
		count_int++;

		PreferencesUtil.save(mContext, "rate_pics", "keyusecount",
				String.valueOf(count_int));

		if (count_int >= keyLimit) {
			// A stored not-like answer stops the dialog for good: this returns false without
			// showing anything.
			if (notLikeAlready(mContext)) {
				rateDialog = null;
				return false;
			}
			// Once liked, no dialog is built whether or not the user rated, so the call falls
			// through to return false.
			if (likeAlready(mContext)){
				if(rateAlready(mContext)){
					rateDialog = null;
				}else{
					rateDialog = null;
				}
			}else{
				rateDialog = new RateDialog(mContext,RateDialog.Mode.Like, mFeedback);
			}
			// Returns true whenever a dialog was built, even if show threw and the exception was
			// only printed.
			if(null != rateDialog){
                if((Activity)mContext != null) {
                    try {
                        rateDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
				return true;
			}
		}
		return false;
	}

	/**
	 * 有Share功能的RateDialog(not like->Suggest,like->Rate,Share弹出框)
	 */
	public static boolean active(Context mContext,final Feedback mFeedback,ShareApp shareApp) {

		String count = PreferencesUtil.get(mContext, "rate_pics",
				"keyusecount");

		if (count == null) {
			count = "0";
		}
		int count_int = 0;
		try {
			count_int = Integer.valueOf(count);
		} catch (Exception e) {
		}

		count_int++;

		PreferencesUtil.save(mContext, "rate_pics", "keyusecount",
				String.valueOf(count_int));

		if (count_int >= keyLimit) {
			if (notLikeAlready(mContext)) {
				rateDialog = null;
				return false;
			}
			if (likeAlready(mContext)){
				if(rateAlready(mContext)){
					rateDialog = null;
				}else{
					rateDialog = null;
				}
			}else{
				// Same flow as the other overload, except that the dialog gets the ShareApp and
				// random-share mode, so tapping like leads to either the Rate or the Share screen.
				// Here show is not wrapped in try, so an exception from it propagates to the
				// caller.
				rateDialog = new RateDialog(mContext,RateDialog.Mode.Like, mFeedback,shareApp);
				rateDialog.setRandomShare(true);
			}
			if(null != rateDialog){
                if((Activity)mContext != null) {
                    rateDialog.show();
                }
				return true;
			}
		}
		return false;
	}
	/**
	 * Can be called with no dialog open; the reference is cleared in every case.
	 */
	public static void cancelRateDialog() {
		if (rateDialog != null)
			rateDialog.cancel();
		rateDialog = null;
	}

	public static boolean likeAlready(Context mContext) {
		// An absent flag is also written as "false", so the key exists afterwards; Boolean.valueOf
		// yields true only for "true", ignoring case.
		String liked = PreferencesUtil.get(mContext, "rate_pics", "liked");

		if (liked == null) {
			liked = "false";
			PreferencesUtil.save(mContext, "rate_pics", "liked", "false");
		}

		return Boolean.valueOf(liked);
	}

	public static void like(Context mContext) {
		PreferencesUtil.save(mContext, "rate_pics", "liked", "true");

	}

	public static boolean notLikeAlready(Context mContext) {
		String liked = PreferencesUtil.get(mContext, "rate_pics", "notLiked");

		if (liked == null) {
			liked = "false";
			PreferencesUtil.save(mContext, "rate_pics", "notLiked", "false");
		}

		return Boolean.valueOf(liked);
	}

	public static void notLike(Context mContext) {
		PreferencesUtil.save(mContext, "rate_pics", "notLiked", "true");

	}

	public static boolean rateAlready(Context mContext) {
		String rated = PreferencesUtil.get(mContext, "rate_pics", "rated");
		if (rated == null) {
			rated = "false";
			PreferencesUtil.save(mContext, "rate_pics", "rated", "false");
		}
		return Boolean.valueOf(rated);
	}

	/**
	 * Saves the rated flag, then opens the store listing for this app's own package name before
	 * closing the dialog.
	 */
	public static void rate(Context mContext) {
		PreferencesUtil.save(mContext, "rate_pics", "rated", "true");
		OtherApp.openInMarket(mContext,mContext.getPackageName());
		cancelRateDialog();
	}

	public static boolean feedbackAlready(Context mContext) {
		String rated = PreferencesUtil.get(mContext, "rate_pics", "feedbacked");
		if (rated == null) {
			rated = "false";
			PreferencesUtil.save(mContext, "rate_pics", "feedbacked", "false");
		}
		return Boolean.valueOf(rated);
	}

	/**
	 * mFeedback, when there is one, is started before the dialog is closed.
	 */
	public static void feedback(Context mContext,Feedback mFeedback) {
		// The flag is saved even when mFeedback is null.
		PreferencesUtil.save(mContext, "rate_pics", "feedbacked", "true");
		if (mFeedback != null)
			mFeedback.startFeedback();
		cancelRateDialog();
	}

	public static boolean lateredAlready(Context mContext) {
		String rated = PreferencesUtil.get(mContext, "rate_pics", "latered");
		if (rated == null) {
			rated = "false";
			PreferencesUtil.save(mContext, "rate_pics", "latered", "false");
		}
		return Boolean.valueOf(rated);
	}

	/**
	 * active does not read the latered flag, so choosing later does not by itself delay the next
	 * dialog.
	 */
	public static void later(Context mContext) {
		PreferencesUtil.save(mContext, "rate_pics", "latered", "true");
		cancelRateDialog();
	}

	public static void notLater(Context mContext) {
		PreferencesUtil.save(mContext, "rate_pics", "latered", "false");
	}

	public static void  setListener(LeftClickListener listener){
		leftClickListener=listener;
	}

	public interface LeftClickListener{
		void onClick();
	}

	/**
	 * Adapts ShareDialog's left-button callback to whatever listener was last passed to
	 * setListener.
	 */
	static class LeftClick implements ShareDialog.LeftListener {

		@Override
		public void leftListener() {
            leftClickListener.onClick();

		}
		
	}

}
