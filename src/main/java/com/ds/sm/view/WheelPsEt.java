/*
 * Wraps two WheelView instances as a minutes-and-seconds picker: the constructor stores them and
 * fills them at once through initDataPS, setItem moves both to a starting index, and getDatatimes
 * reads both current indexes back as one string.
 */
package com.ds.sm.view;

import com.ds.sm.adapter.NumericWheelAdapter;

/**
 * 弹出滚轮选择时间(分钟)
 */
public class WheelPsEt {
	
    private WheelView wv_PSints;
    private WheelView wv_PSfloat;
    
    public WheelPsEt(WheelView wv_PSints,WheelView wv_PSfloat) {
    	this.wv_PSints = wv_PSints;
    	this.wv_PSfloat = wv_PSfloat;
    	initDataPS();
    }
    /** 
     * 初始化数据
     */ 
    public void initDataPS() {
        // 添加分钟
    	wv_PSints.setAdapter(new NumericWheelAdapter(0, 15));
    	wv_PSints.setCyclic(false);
        // 添加秒
    	wv_PSfloat.setAdapter(new NumericWheelAdapter(0,59));
    	wv_PSfloat.setCyclic(false);
    }
    
    /** 
     * 设置默认时间分钟
     */ 
    public void setItem(int minInt,int secInt){
    	wv_PSints.setCurrentItem(minInt);
    	wv_PSfloat.setCurrentItem(secInt);
    }
    
    /** 
     * 获取时间 
     */  
    public String getDatatimes() {
        StringBuffer sb = new StringBuffer();  
        String PSint = wv_PSints.getCurrentItem()+"\'";
        String PSfloat;
        // Only the seconds are padded to two digits, so minute 5 and second 7 give "5'07", while
        // minutes stay unpadded.
        if (wv_PSfloat.getCurrentItem() < 10){
        	PSfloat = "0" + wv_PSfloat.getCurrentItem();
        }else{
        	PSfloat = wv_PSfloat.getCurrentItem()+"";
        }
        sb.append(PSint).append(PSfloat);
        return sb.toString();
    } 
}
