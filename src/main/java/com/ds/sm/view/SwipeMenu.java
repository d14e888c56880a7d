package com.ds.sm.view;

/**
 * The menu that a SwipeMenuCreator fills; nothing adds items to it yet.
 */
public class SwipeMenu {
}
