/*
 * Empty class with no fields or methods.
 */
package com.ds.sm.entity;

public class UpDataValue {

}
