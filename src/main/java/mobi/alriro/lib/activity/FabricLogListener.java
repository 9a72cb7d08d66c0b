/*
 * Implementations get each event as three strings: a name, one attribute key and that attribute's
 * value.
 */
package mobi.alriro.lib.activity;

/**
 * Receives the media engine's analytics events (one attribute each).
 */
public interface FabricLogListener {
    void logCustom(String eventName, String attrKey, String attrValue);
}
