/*
 * Declares a single callback that starts gathering the user's feedback.
 */
package mobi.alriro.lib.rate;

/**
 * The caller's way to collect feedback (e.g. an e-mail), started from the rate dialog's suggest page.
 */
public interface Feedback {
    void startFeedback();
}
