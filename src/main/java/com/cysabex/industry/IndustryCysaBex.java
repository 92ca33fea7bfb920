/*
 * Supplies the industry type that XYStandardVersion creates: a fixed type string and the type
 * number 1.
 */
package com.cysabex.industry;

public class IndustryCysaBex implements XYIndustryType {
    /**
     * @see com.cysabex.industry.XYIndustryType#typeNo()
     */
    @Override
    public String typeNo() {
        return "信源互联";
    }

    /**
     * @see com.cysabex.industry.XYIndustryType#typeID()
     */
    @Override
    public int typeID() {
        return 1;
    }

}
