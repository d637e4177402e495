package com.media.alriyadtifi.M3uVod;

import java.util.Comparator;

import app.model.StreamIndex;

/**
 * Orders by name in reverse, case-sensitive. A null name throws inside the try and is then
 * treated as equal to the other item.
 */
public final class DescendingSortComparator implements Comparator<StreamIndex> {

	@Override
	public int compare(StreamIndex left, StreamIndex right) {
		try {
			return right.name.compareTo(left.name);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

}
