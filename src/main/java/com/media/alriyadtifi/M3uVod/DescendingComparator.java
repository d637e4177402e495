package com.media.alriyadtifi.M3uVod;

import java.util.Comparator;
import java.util.Objects;

import app.model.StreamIndex;

/**
 * Orders by name in reverse, ignoring case. A null item or name is treated as equal to the other
 * item.
 */
public final class DescendingComparator implements Comparator<StreamIndex> {
    @Override
    public int compare(StreamIndex o1, StreamIndex o2) {
        try {
            return o2.name.compareToIgnoreCase(o1.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
