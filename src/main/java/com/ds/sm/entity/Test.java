/*
 * Test definition: name, unit, min and max values, video URL and do_thing text.
 */
package com.ds.sm.entity;

public class Test {
    public String test_name;
    public String unit;
    public String min_value;
    public String max_value;
    public String video_url;
    public String do_thing;
}
