/*
 * Empty Serializable base for subclasses; its own version id is fixed at 1.
 */
package com.ds.sm.entity;

import java.io.Serializable;

public class Entity implements Serializable{
       private static final long serialVersionUID = 1L;     //实现接口

}
