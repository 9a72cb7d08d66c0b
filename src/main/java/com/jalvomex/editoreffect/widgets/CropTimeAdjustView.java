/*
 * Inflates a title, a duration text and a SeekBar. The slider's only output is onStopTouch, fired
 * once when the user releases the thumb with the final progress. The caller turns that value into
 * text and passes it back through setDurTimeTxt. setTitle and setDurSeekbarProgress let one view
 * serve different settings.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

/**
 * The photo duration slider of the slideshow setup. Its progress counts tenths of a second (20 is
 * 2.0 s) and is reported when the finger lets go; the caller formats the duration text.
 */
public class CropTimeAdjustView extends FrameLayout {

    public interface OnSeekBarListener {
        void onStopTouch(int progress);
    }

    private TextView titleTxt;
    private TextView durTimeTxt;
    private SeekBar seekBar;
    private OnSeekBarListener listener;

    public CropTimeAdjustView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_crop_time_adjust, this, true);
        titleTxt = (TextView) findViewById(R.id.time_adjust_title);
        durTimeTxt = (TextView) findViewById(R.id.time_adjust_dur_txt);
        seekBar = (SeekBar) findViewById(R.id.time_adjust_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTouch(seekBar.getProgress());
                }
            }
        });
    }

    public void setOnSeekBarListener(OnSeekBarListener listener) {
        this.listener = listener;
    }

    public void setDurTimeTxt(String text) {
        durTimeTxt.setText(text);
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setTitle(int stringRes) {
        titleTxt.setText(stringRes);
    }

    /**
     * Sets the thumb from code without calling the listener.
     */
    public void setDurSeekbarProgress(int progress) {
        seekBar.setProgress(progress);
    }
}
