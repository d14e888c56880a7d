/*
 * Keeps a bound/unbound flag in shared preferences under the key bind_flag.
 */
package com.ds.sm.util;

import android.content.Context;

/**
 * 绑定状态管理
 *
 */
public class PreUtils {

    private static final String BIND__FLAG  ="bind_flag";
    /**
     * 是否已绑定
     */
    public static boolean isBind(Context context){

        // When nothing has been stored yet, the default of true makes this report bound.
        return (Boolean) SPUtils.get(context,BIND__FLAG,true) ;
    }

    /**
     * 设置绑定
     */
    public static void bind(Context context){

        SPUtils.put(context, BIND__FLAG, true);
    }

    /**
     * 解除绑定
     */
    public static void unbind(Context context){
        SPUtils.put(context, BIND__FLAG, false);
    }
}
