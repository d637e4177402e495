/*
 * Plain holder for a title, url, state and position, plus two static maps shared across every
 * instance.
 */
package app.ui;

import java.util.HashMap;
import java.util.Vector;

public class CacheItem {
    public static HashMap cacheMap = new HashMap();
    public static HashMap listCacheMap = new HashMap();
    public int defaultSize = 14;
    public String title;
    public String url;
    public int state;
    public int position;

    public CacheItem() {
        new Vector();
    }
}
