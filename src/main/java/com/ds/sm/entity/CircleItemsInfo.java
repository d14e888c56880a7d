/*
 * Serializable entry with an id, item text and a sport icon.
 */
package com.ds.sm.entity;

public class CircleItemsInfo extends Entity {
		public String id;
		public String item;
		public String sport_icon;
}
