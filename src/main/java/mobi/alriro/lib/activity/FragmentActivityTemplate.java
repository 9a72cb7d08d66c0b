/*
 * Gives subclass screens one progress dialog at a time, held in a single field. Show and dismiss
 * may be called in any order and any number of times, and onDestroy always dismisses it.
 */
package mobi.alriro.lib.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity with a modal "working" dialog.
 */
public class FragmentActivityTemplate extends FragmentActivity {

    private ProgressDialog processDialog;

    /** Shows the modal, non-cancelable dialog; does nothing while it already shows or after finish(). */
    public void showProcessDialog() {
        // Showing a window for an activity that is finishing can fail or leak that window. The
        // isShowing check stops a second dialog from replacing the reference to one still on
        // screen.
        if (isFinishing() || (processDialog != null && processDialog.isShowing())) {
            return;
        }
        processDialog = new ProgressDialog(this);
        processDialog.setCancelable(false);
        processDialog.setCanceledOnTouchOutside(false);
        processDialog.show();
    }

    /** Hides the dialog if it shows. */
    public void dismissProcessDialog() {
        if (processDialog != null) {
            if (processDialog.isShowing()) {
                processDialog.dismiss();
            }
            // Cleared so the next showProcessDialog builds a fresh dialog.
            processDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive its activity.
        dismissProcessDialog();
        super.onDestroy();
    }
}
