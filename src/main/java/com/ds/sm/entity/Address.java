/*
 * Public-field holder pairing a code string with an item string.
 */
package com.ds.sm.entity;

public class Address{
	public String code;
	public String item;
}
