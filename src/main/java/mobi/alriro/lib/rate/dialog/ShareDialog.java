/*
 * Shows an image dialog from the dialog_share layout whose top picture is loaded from the asset
 * "rate_pics/rate_pic.png" each time it starts, at a size chosen by screen width, and recycled
 * when it stops. Both buttons close the dialog and record a like through RateAgent. The layout's
 * rightbutton is wired to LeftClickListener, which also calls the LeftListener given to the
 * constructor, while leftbutton is wired to RightClickListener, which does not.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.R;
import mobi.alriro.lib.rate.RateAgent;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ShareDialog extends Dialog {
	public enum Mode {
		Yes, No
	}
    private Context context;
	private ImageView ratePicImage;
	private Mode mode;
	private Feedback feedback;
	private LeftListener listener;
	/**
	 * Uses the default dialog theme instead of R.style.dialog and leaves mode and feedback null.
	 */
	public ShareDialog(Context context, LeftListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	public ShareDialog(Context context, Mode m, Feedback feedback, LeftListener listener) {
		super(context, R.style.dialog);
		this.context = context;
		this.feedback = feedback;
		this.mode = m;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);
		((FrameLayout) findViewById(R.id.leftbutton))
				.setOnClickListener(new RightClickListener());
		((FrameLayout) findViewById(R.id.rightbutton))
				.setOnClickListener(new LeftClickListener());
		setCancelable(false);
		ratePicImage=(ImageView)findViewById(R.id.share_top_img);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Width buckets in pixels: above 480 loads the asset with the two-argument call; 360 to
		// 480 inclusive uses the overload with 2; below 360 uses the overload with 4. So a
		// 480-pixel-wide screen takes the middle branch.
		int widthPixels = ScreenInfoUtil.screenWidth(getContext());
		Bitmap ratePic;
		if(widthPixels>480){
			 ratePic = BitmapUtil.getImageFromAssetsFile(getContext().getResources(), "rate_pics/rate_pic.png");
		}else if(widthPixels<=480&&widthPixels>=360){
			ratePic = BitmapUtil.getImageFromAssetsFile(getContext().getResources(),"rate_pics/rate_pic.png",2);
			
		}else{
			 ratePic = BitmapUtil.getImageFromAssetsFile(getContext().getResources(),"rate_pics/rate_pic.png",4);
			
		}
		ratePicImage.setImageBitmap(ratePic);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Recycling here pairs with loading in onStart, so every show reloads the bitmap.
		BitmapUtil.RecycleImageView(ratePicImage);

	}

	class RightClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View us) {
            cancel();
            RateAgent.like(context);
		}

	}

	class LeftClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View s) {
            cancel();
			RateAgent.like(context);
			// The like is saved before the listener runs; this button needs a non-null listener
			// from the constructor.
			listener.leftListener();
		}

	}

	public interface LeftListener{
		void leftListener();
	}
}
