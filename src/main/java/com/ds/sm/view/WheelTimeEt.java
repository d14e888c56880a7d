/*
 * Builds an hours:minutes picker from two WheelView instances: the constructor stores them and
 * loads them through initDateTime, setItem positions both wheels, and getDateTime formats the two
 * current indexes.
 */
package com.ds.sm.view;

import com.ds.sm.adapter.NumericWheelAdapter;

/**
 * 弹出滚轮选择时间(小时:分钟)
 */
public class WheelTimeEt {
	
    private WheelView wv_hours;
    private WheelView wv_mins;
    
    public WheelTimeEt(WheelView wv_hour,WheelView wv_mins) {
    	wv_hours = wv_hour;
    	this.wv_mins = wv_mins;
    	initDateTime();
    }
    /** 
     * 初始化数据
     */ 
    public void initDateTime() {
        // 添加小时
    	wv_hours.setAdapter(new NumericWheelAdapter(0, 99));
    	wv_hours.setCyclic(false);
        // 添加分钟
    	wv_mins.setAdapter(new NumericWheelAdapter(0,59));
    	wv_mins.setCyclic(false);
    }
    
    /** 
     * 设置默认时间
     */ 
    public void setItem(int hour,int min){
    	wv_hours.setCurrentItem(hour);
    	wv_mins.setCurrentItem(min);
    }
    
    /** 
     * 获取时间 
     */  
    public String getDateTime() {
        StringBuffer sb = new StringBuffer();  
        String hour;
        // Both parts are zero-padded to two digits, for example hour 7 and minute 5 give "07:05",
        // while hours from 10 to 99 pass unchanged.
        if (wv_hours.getCurrentItem() < 10){
        	hour = "0" + wv_hours.getCurrentItem() + ":";
        }else{
        	hour = wv_hours.getCurrentItem()+":";
        }
        
        String min;
        if (wv_mins.getCurrentItem() < 10){
        	min = "0" + wv_mins.getCurrentItem();
        }else{
        	min = wv_mins.getCurrentItem()+"";
        }
        sb.append(hour).append(min);
        return sb.toString();
    } 
}
