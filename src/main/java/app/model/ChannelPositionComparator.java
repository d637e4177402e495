/*
 * Sorts channels in ascending order of their stored index. Integer.compare gives the sign without
 * the overflow that subtracting two indexes could cause.
 */
package app.model;

import java.util.Comparator;

/** Orders channels by their stored list position. */
public final class ChannelPositionComparator implements Comparator<Channel> {
    public static final ChannelPositionComparator INSTANCE = new ChannelPositionComparator();

    @Override
    public final int compare(Channel left, Channel right) {
        return Integer.compare(left.index, right.index);
    }
}
