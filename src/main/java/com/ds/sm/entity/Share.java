package com.ds.sm.entity;

/**
 * A post in the community feed. Feeds are asked for pictures PIC_WIDTH pixels wide, and
 * pic_height is the picture's height at that width.
 */
public class Share extends ShareFrDy {

	/**
	 * Also sent as pic_width, so changing it changes both the request and the layout.
	 */
	public static final int PIC_WIDTH = 240;

	public int getWidth() {
		return PIC_WIDTH;
	}
}
