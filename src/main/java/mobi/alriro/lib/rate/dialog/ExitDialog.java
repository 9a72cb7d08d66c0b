/*
 * A two-button confirmation dialog built from the dialog_exit layout, whose title, button labels,
 * fonts and click handlers are supplied by the caller. The views are looked up in onCreate, so the
 * setters work only after the dialog has been created, for example after show(); called earlier
 * they reach null fields. On Android 5.0 and later each button frame gets a ripple background for
 * touch feedback.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.lib.rate.R;

public class ExitDialog extends Dialog {

	private TextView txt_exit_title;
	private TextView txt_exit_ok;
	private TextView txt_exit_cancel;

	/**
	 * Click listeners go on these frames rather than on the text views, so the whole button area
	 * responds to a tap.
	 */
	private FrameLayout btn_exit_ok;
	private FrameLayout btn_exit_cancel;

	public ExitDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);

		txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
		txt_exit_cancel = (TextView) findViewById(R.id.txt_exit_cancel);
		txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);

		btn_exit_ok = (FrameLayout) findViewById(R.id.btn_exit_ok);
		btn_exit_cancel = (FrameLayout) findViewById(R.id.btn_exit_cancel);
		
		//控件触摸按压效果（5.0之后版本）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	btn_exit_cancel.setBackgroundResource(R.drawable.ripple_bg);
        	btn_exit_ok.setBackgroundResource(R.drawable.ripple_bg);
        }
	}

	/**
	 * 设置标题文字
	 * @param Title_ID
	 * @param typeface
	 */
	public void setExitTitle(int Title_ID,Typeface typeface) {
		// Title_ID is a string resource id; the typeface is applied to the title text only.
		txt_exit_title.setText(Title_ID);
		txt_exit_title.setTypeface(typeface);
	}

	/**
	 * 设置确定按钮的内容（OK）
	 *  @param okTxtID
	 *  @param typeface
	 *  @param onClickListener
	 */
	public void setBtnOkListener(int okTxtID,Typeface typeface,android.view.View.OnClickListener onClickListener) {
		txt_exit_ok.setText(okTxtID);
		txt_exit_ok.setTypeface(typeface);
		btn_exit_ok.setOnClickListener(onClickListener);
	}

	/**
	 * 设置取消按钮的内容（NO）
	 * @param cancelTxtID
	 * @param typeface
	 * @param onClickListener
	 */
	public void setBtnCancelListener(int cancelTxtID,Typeface typeface,android.view.View.OnClickListener onClickListener) {
		txt_exit_cancel.setText(cancelTxtID);
		txt_exit_cancel.setTypeface(typeface);
		btn_exit_cancel.setOnClickListener(onClickListener);
	}
}
