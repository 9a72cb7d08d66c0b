/*
 * Inflates the dialog layout, keeps the text view that holds the hashtags, and overrides View
 * methods. Clicks go to two inner views rather than to the frame, getTag returns that text, and
 * endAnimation fades the alpha over DELAY ms.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

/**
 * The hashtags offered before sharing to Instagram, shown over the share screen. The listener
 * given to setOnClickListener gets the copy button (btn_dialog_copy) and the dimmed outside
 * (root_dialog); getTag() is the hashtag text to copy.
 */
public class TagDialog extends FrameLayout {

    private static final int DELAY = 200;

    private TextView tagTxt;

    public TagDialog(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_tag_dialog, this, true);
        tagTxt = (TextView) findViewById(R.id.tag_dialog_text);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.btn_dialog_copy).setOnClickListener(l);
        findViewById(R.id.root_dialog).setOnClickListener(l);
    }

    /**
     * The hashtags, in place of View's tag.
     */
    @Override
    public String getTag() {
        // Because of this override, a value stored with View.setTag is never returned by this
        // view.
        return tagTxt.getText().toString();
    }

    /**
     * Fades the dialog out over getDelay() milliseconds; the caller removes it after that.
     */
    public void endAnimation() {
        // Only animates the alpha; the view stays attached and still takes touches until the
        // caller removes it.
        animate().alpha(0f).setDuration(DELAY);
    }

    public int getDelay() {
        return DELAY;
    }
}
