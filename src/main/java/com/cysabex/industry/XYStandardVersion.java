/*
 * Standard version spec: a fixed server host, port 8080 and URL template, the CysaBex industry
 * type, and an application ident built from the app type.
 */
package com.cysabex.industry;

import android.content.Context;

import com.cysabex.common.CysaBexApp;

/**
 * 泛用规格版，完成基本功能验证和系统表示。具体行业版不准备具体的转变，仅部分表现上的变化
 *
 *
 */
public class XYStandardVersion implements XYIndustryVersionSpec {
    
    private XYIndustryType industryType = new IndustryCysaBex();
    
    public String serverHost(){
        
        return "api.server.example";
    }
    
    public int serverPort(){
        
        return 8080;
    }
    
	@Override
	public XYIndustryType industryType() {
		return industryType;
	}
    
    public String interfaceUrlTemplate(){
        
        // The two positional placeholders, {0} and {1}, are left unfilled here.
        return "http://{0}:{1}/csmapi";
    }
    
	@Override
	public void onSpecLoaded(Context ctx) {
		
	}

    @Override
    public String applicationIdent() {
        
        // The ident is the fixed prefix with getAppType's value appended by string concatenation.
        return "cysabex_standard_"+CysaBexApp.getAppType();
    }

}
