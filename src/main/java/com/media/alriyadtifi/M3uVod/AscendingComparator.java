package com.media.alriyadtifi.M3uVod;

import java.util.Comparator;
import java.util.Objects;

import app.model.StreamIndex;

/**
 * Treats every pair as equal, so a stable sort such as Collections.sort leaves the order
 * unchanged.
 */
public final class AscendingComparator implements Comparator<StreamIndex> {
    @Override
    public int compare(StreamIndex o1, StreamIndex o2) {
        try {
            Objects.requireNonNull(o1);
            Objects.requireNonNull(o2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return 0;
    }
}
