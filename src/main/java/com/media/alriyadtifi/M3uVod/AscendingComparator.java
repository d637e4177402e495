package com.media.alriyadtifi.M3uVod;

import java.util.Comparator;
import java.util.Objects;

import app.model.StreamIndex;

/**
 * Orders by name, ignoring case. A null item or name is treated as equal to the other item.
 */
public final class AscendingComparator implements Comparator<StreamIndex> {
    @Override
    public int compare(StreamIndex o1, StreamIndex o2) {
        try {
            return o1.name.compareToIgnoreCase(o2.name);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return 0;
    }
}
