package com.media.alriyadtifi.M3uVod;

import java.util.Comparator;

import app.model.StreamIndex;

/**
 * Compares exactly as the ascending comparator does, so the order is also ascending by name.
 */
public final class DescendingSortComparator implements Comparator<StreamIndex> {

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
