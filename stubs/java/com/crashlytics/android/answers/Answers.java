/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which cannot be had here:
 * an analytics service is not rebuilt. It records nothing and never throws.
 */
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Empty here, so the event is dropped; Crashlytics' Answers would record it.
     */
    public void logCustom(CustomEvent event) {
    }
}
