/*
 * A name, a video name prefix, and a path list that starts empty.
 */
package com.ds.sm.entity;

import java.util.ArrayList;

public class FileName {
    public String name;
    public ArrayList<String> pathNames = new ArrayList<String>();
    public String video_name_prefix ;
}
