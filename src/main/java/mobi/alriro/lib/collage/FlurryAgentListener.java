/*
 * Analytics sink: the collage passes each event name and its string attributes to whatever
 * implementation it is given.
 */
package mobi.alriro.lib.collage;

import java.util.Map;

/**
 * Receives the analytics events of the collage ("share4", "template4") with their attributes.
 */
public interface FlurryAgentListener {
    void logEvent(String event, Map<String, String> params);
}
