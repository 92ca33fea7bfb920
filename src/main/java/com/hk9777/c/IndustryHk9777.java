/*
 * Supplies this variant's industry type ID, 19, and its code string.
 */
package com.hk9777.c;

import com.cysabex.industry.XYIndustryType;

public class IndustryHk9777 implements XYIndustryType {
	@Override
	public int typeID() {
		return 19;
	}

	@Override
	public String typeNo() {
		return "hk9777";
	}
}
