/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which cannot be had here:
 * an analytics service is not rebuilt. It records nothing and never throws.
 */
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String eventName) {
    }

    /**
     * Ignores both key and value; the real class keeps them.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
