/*
 * Exposes a list of strings to a WheelAdapter consumer, returning items by index together with a
 * fixed maximum length.
 */
package com.ds.sm.adapter;

import java.util.ArrayList;

public class OptionArrayAdapter<T> implements WheelAdapter {

    // contants
    public static final  int DEFAULT_LENGTH = -1;


    // Items
    private ArrayList<String> data;
    // Length
    private int length;


    /**
     * Contructor
     * @param data
     * @param length
     */
    public OptionArrayAdapter(ArrayList<String> data, int length) {
        this.data = data;
        this.length = length;
    }


    /**
     * Contructor
     * @param data
     */
    public OptionArrayAdapter(ArrayList<String> data) {
        // The one-argument form passes DEFAULT_LENGTH, -1, as the maximum length.
        this(data, DEFAULT_LENGTH);
    }


    @Override
    public String getItem(int index) {
        // Out-of-range indexes, whether negative or at least size, yield null instead of throwing;
        // for example, index 3 on a three-item list returns null.
        if (index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // data must be non-null here, because only getItem guards its access.
        return data.size();
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
