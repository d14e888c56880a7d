/*
 * Single-method callback interface that is handed a SwipeMenu instance.
 */
package com.ds.sm.view;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
