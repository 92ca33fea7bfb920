package com.cysabex.industry;

import android.content.Context;

/**
 * 当前版本的行业描述信息类型，包括行业类型，使用的服务器地址端口等。
 * 
 */
public interface XYIndustryVersionSpec {
    /**
     * 行业类型
     * 
     * @return 行业类型
     */
    public XYIndustryType industryType();
    
    /**
     * 当前版本对应的唯一识别码
     * 
     * @return 唯一识别码
     */
    public String applicationIdent();
    
    /**
     *  服务器地址
     *  
     *  @return 服务器地址串
     * */
    public  String serverHost();
    
    /**
     *  服务器端口
     *  
     *  @return 服务器端口
     * */
    public int serverPort();
    
    /**
     *  接口调用前缀格式串
     *  
     *  @return 接口调用串前缀
     * */
    public String interfaceUrlTemplate();
    /**
     * 系统开始运行同，针对行业需要进行的处理上下文。
     * 
     * @param ctx 应用上下文
     */
    public void onSpecLoaded(Context ctx);
}
