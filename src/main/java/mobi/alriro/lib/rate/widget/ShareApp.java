/*
 * Declares a single callback that starts sharing the app.
 */
package mobi.alriro.lib.rate.widget;

/**
 * The caller's way to share the app, started from the rate dialog's share page.
 */
public interface ShareApp {
    void onShareApp();
}
