/*
 * Shows a dialog with a title and two clickable text buttons, each given its text, typeface and
 * click listener by the caller. The three views are looked up in onCreate, so the setters only
 * work after the dialog has been created, for example by show(); before that the fields are null
 * and the setters throw NullPointerException.
 */
package com.jalvomex.editoreffect.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

public class HomeInsDialog extends Dialog {
    private TextView txt_exit_title, txt_exit_cancel, txt_exit_ok;

    public HomeInsDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instagram);
        txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView) findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);

    }

    /**
     * The int argument is a string resource id, because it goes to the TextView.setText(int)
     * overload.
     */
    public void setExitTitle(int exit_title, Typeface typeface) {
        txt_exit_title.setText(exit_title);
        txt_exit_title.setTypeface(typeface);
    }

    /**
     * The listener goes only on this view, so the dialog is not dismissed automatically; the
     * listener has to do that itself.
     */
    public void setBtnOkListener(int exit_ok, Typeface typeface, View.OnClickListener listener) {
        txt_exit_ok.setText(exit_ok);

        txt_exit_ok.setTypeface(typeface);
        txt_exit_ok.setOnClickListener(listener);
    }

    public void setBtnCancelListener(int exit_cancel, Typeface typeface, View.OnClickListener listener) {
        txt_exit_cancel.setText(exit_cancel);
        txt_exit_cancel.setTypeface(typeface);
        txt_exit_cancel.setOnClickListener(listener);
    }

}
