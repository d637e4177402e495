/*
 * Casts both arguments to StreamIndex, logs a null item instead of throwing, and returns 0 for
 * every pair, so a stable sort such as Collections.sort keeps the list order.
 */
package com.media.alriyadtifi.M3uVod;

import java.util.Comparator;
import java.util.Objects;

import app.model.StreamIndex;

public class DescendingComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        StreamIndex item1 = (StreamIndex)o1;
        StreamIndex item2 = (StreamIndex)o2;
        try {
            Objects.requireNonNull(item1);
            Objects.requireNonNull(item2);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}
