/*
 * Declares lookup of picker items by position or by name, plus a count and a name test.
 */
package mobi.alriro.lib.resource.manager;

import mobi.alriro.lib.resource.WBRes;

/**
 * An indexed list of picker items.
 */
public interface WBManager {

    int getCount();

    WBRes getRes(int index);

    WBRes getRes(String name);

    boolean isRes(String name);
}
