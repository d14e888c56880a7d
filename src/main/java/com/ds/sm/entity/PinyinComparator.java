/*
 * Orders Friend objects by nickname: "@" sorts first, "#" sorts last, and all other names follow
 * String.compareTo.
 */
package com.ds.sm.entity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Friend> {
	@Override
	public int compare(Friend o1, Friend o2) {
		// Equal names return 0 first, so two "@" entries tie.
		if (o1.getNickname().equals(o2.getNickname())) {
			return 0;
		} else if (o1.getNickname().equals("@") || o2.getNickname().equals("#")) {
			return -1;
		} else if (o1.getNickname().equals("#") || o2.getNickname().equals("@")) {
			return 1;
		} else {
			// This is plain UTF-16 order, so "Amy" sorts before "bob".
			return o1.getNickname().compareTo(o2.getNickname());
		}
	}
}
