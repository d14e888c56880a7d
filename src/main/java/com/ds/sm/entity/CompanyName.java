/*
 * Wraps a single company name string.
 */
package com.ds.sm.entity;

public class CompanyName {
	public String company_name;
}
