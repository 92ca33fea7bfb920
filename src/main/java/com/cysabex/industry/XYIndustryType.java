package com.cysabex.industry;

/**
 * 用于描述行业类型的接口。
 * 
 */
public interface XYIndustryType {
    /**
     * 得到当前版本类型的类型标识串
     * 
     * @return 类型标识串
     */
    public String typeNo();

    /**
     * 得到当前版本类型的类型编号。
     * 
     * @return 类型使用编号
     */
    public int typeID();
}
