/*
 * Orders StreamIndex items by name, case-sensitive, from A to Z. A null name throws inside the
 * try, and the two items then count as equal.
 */
package com.media.alriyadtifi.M3uVod;

import java.util.Comparator;

import app.model.StreamIndex;

public final class AscendingSortComparator implements Comparator<StreamIndex> {

    @Override
    public int compare(StreamIndex left, StreamIndex right) {
        try {
            return left.name.compareTo(right.name);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

}
