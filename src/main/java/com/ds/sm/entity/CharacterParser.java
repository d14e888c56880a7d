package com.ds.sm.entity;

/**
 * Shared parser for sorting friends' names; the friend list keeps one instance.
 */
public class CharacterParser {

	private static CharacterParser instance;

	/**
	 * Made on the first call, then the same one is returned.
	 */
	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}
}
