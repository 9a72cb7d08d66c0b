/*
 * Tests ExitDialog, RateDialog and RateAgent on a real Robolectric activity. The exit test sets
 * the texts and listeners after show() and checks that clicks reach them and that only the OK
 * listener's own dismiss closes the dialog. The RateAgent tests count calls to active() against a
 * limit, step through the prompt's pages by button id, and check what is kept in the "rate_pics"
 * preferences: the use count and the feedbacked flag. Feedback calls are counted in an array.
 */
package mobi.alriro.lib.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.rate.dialog.RateDialog;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class RateAndExitDialogTest {

    /**
     * setup() takes the activity through create, start and resume, so that dialogs can be shown on
     * it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * An array, so the anonymous Feedback can change it: captured locals must be effectively
     * final.
     */
    private final int[] feedbacks = {0};
    private final Feedback feedback = new Feedback() {
        @Override
        public void startFeedback() {
            feedbacks[0]++;
        }
    };

    /** As the editors' dialogCancel(): show, then set the texts and the listeners. */
    @Test
    public void exitDialogButtonsRunTheCallersListeners() {
        final ExitDialog dialog = new ExitDialog(activity);
        dialog.show();
        // clicks[0] counts OK and clicks[1] counts cancel.
        final int[] clicks = {0, 0};
        dialog.setExitTitle(com.jalvomex.editoreffect.R.string.dialog_message, Typeface.DEFAULT);
        dialog.setBtnOkListener(com.jalvomex.editoreffect.R.string.dialog_ok, Typeface.DEFAULT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
                dialog.dismiss();
            }
        });
        dialog.setBtnCancelListener(com.jalvomex.editoreffect.R.string.dialog_cancel, Typeface.DEFAULT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[1]++;
            }
        });
        assertEquals(activity.getString(com.jalvomex.editoreffect.R.string.dialog_message),
                ((TextView) dialog.findViewById(R.id.txt_exit_title)).getText().toString());
        // Expects the default-locale text of dialog_ok to be "OK".
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.txt_exit_ok)).getText().toString());
        // The cancel listener does not dismiss, so the dialog must still be showing after its
        // click.
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertEquals(1, clicks[1]);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_exit_ok).performClick();
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());
    }

    /** VideoActivity's set-up: limit 2, so the second active() shows the prompt; "no" leads to the feedback. */
    @Test
    public void ratePromptShowsAtItsLimitAndADeclineIsRemembered() {
        RateAgent.setLimit(2);
        // The first call is below the limit of 2: it returns false and no dialog appears. The
        // second call reaches the limit and shows the prompt.
        assertFalse(RateAgent.active(activity, feedback));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(RateAgent.active(activity, feedback));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView tips = (TextView) dialog.findViewById(R.id.tips);
        assertEquals(activity.getString(R.string.rate_like), tips.getText().toString());

        // On the first page the left button ("no") turns the same dialog to the suggest page. That
        // page's right button then runs Feedback once, closes the dialog and stores feedbacked as
        // "true".
        dialog.findViewById(R.id.leftbutton).performClick();
        assertEquals(activity.getString(R.string.rate_suggest), tips.getText().toString());
        dialog.findViewById(R.id.rightbutton).performClick();
        assertEquals(1, feedbacks[0]);
        assertFalse(dialog.isShowing());
        assertEquals("true", PreferencesUtil.get(activity, "rate_pics", "feedbacked"));

        // Once feedbacked is set, no more prompts appear, yet the call is still counted: after
        // three calls the use count is stored as the string "3".
        assertFalse(RateAgent.active(activity, feedback));
        assertEquals("3", PreferencesUtil.get(activity, "rate_pics", "keyusecount"));
    }

    /** "Yes" leads to the rate page, whose rate button opens this app's market page; the prompt stays away. */
    @Test
    public void likeThenRateOpensTheMarketPage() {
        RateAgent.setLimit(1);
        // With a limit of 1, the very first call shows the prompt.
        assertTrue(RateAgent.active(activity, feedback));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The right button ("yes") turns the page to rate_5stars. The second press closes the
        // dialog and starts a view intent for this package's market page.
        dialog.findViewById(R.id.rightbutton).performClick();
        assertEquals(activity.getString(R.string.rate_5stars),
                ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        dialog.findViewById(R.id.rightbutton).performClick();
        assertFalse(dialog.isShowing());
        // Reads the next intent that the activity started, here the market link.
        Intent market = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertFalse(RateAgent.active(activity, feedback));
        assertEquals(0, feedbacks[0]);
    }

    /** A prompt made with the context alone has no Feedback: "no", then suggest only closes it. */
    @Test
    public void suggestWithoutFeedbackClosesThePrompt() {
        // Made with the activity alone, so no Feedback is attached. Declining and then suggesting
        // must still close the dialog and set feedbacked.
        RateDialog dialog = new RateDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.leftbutton).performClick();
        dialog.findViewById(R.id.rightbutton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("true", PreferencesUtil.get(activity, "rate_pics", "feedbacked"));
    }
}
