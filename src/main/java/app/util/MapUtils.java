package app.util;

import java.util.HashMap;

public final class MapUtils {

    /** A map holding one entry, for request headers. */
    public static HashMap<String, String> singleEntryMap(String k, String v) {
        // A new mutable map on every call, so a caller can add more headers.
        HashMap<String, String> map = new HashMap<>();
        map.put(k, v);
        return map;
    }
}
