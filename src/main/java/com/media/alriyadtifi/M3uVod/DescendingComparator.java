package com.media.alriyadtifi.M3uVod;

import java.util.Comparator;
import java.util.Objects;

import app.model.StreamIndex;

/**
 * Also returns 0 for every pair, so sorting with it keeps the existing order.
 */
public final class DescendingComparator implements Comparator<StreamIndex> {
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
