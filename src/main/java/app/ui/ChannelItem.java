package app.ui;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable channel record; the two static maps are shared across all instances and are not
 * written when an item is serialized.
 */
public class ChannelItem implements Serializable {
    public static HashMap cacheMap = new HashMap();
    public static HashMap listCacheMap = new HashMap();
    public String name;
    public String url;
    public String icon;
    public int type;
    public String info;
    public String category;
    public String key;
    public String extra;
    public boolean favorite;

    @Override
    public final boolean equals(Object obj) {
        // Identity is the name alone, so items differing only in url or type are equal; the other
        // item's name must be non-null or this throws NullPointerException.
        return obj == this || ((obj instanceof ChannelItem) && ((ChannelItem) obj).name.equals(this.name));
    }

    @Override
    public final String toString() {
        // Type then name, for example type 2 and name "News" give "2 News".
        return "" + this.type + " " + this.name;
    }
}
