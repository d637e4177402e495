/*
 * Comparator that sortSeries uses for the ascending sort key. It casts both arguments to
 * StreamIndex, catches and logs a null argument, and returns 0 whenever it returns.
 */
package com.media.alriyadtifi.M3uVod;

import java.util.Comparator;
import java.util.Objects;

import app.model.StreamIndex;

public final class AscendingComparator implements Comparator {
    public AscendingComparator() {
    }

    public int compare(Object obj, Object obj2) {
        StreamIndex p1 = (StreamIndex) obj;
        StreamIndex p2 = (StreamIndex) obj2;
        try {
            Objects.requireNonNull(p1);
            Objects.requireNonNull(p2);
            return 0;
        } catch (Exception ae) {
            ae.printStackTrace();
            return 0;
        }
    }
}
