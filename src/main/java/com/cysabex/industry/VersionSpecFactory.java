/*
 * Keeps one app-wide XYIndustryVersionSpec in a static field: autoLoadSpecImpl fills it and
 * getSpec hands it out. autoLoadSpecImpl has to succeed first, because until then getSpec throws
 * VersionSpecMissingException.
 */
package com.cysabex.industry;

import android.content.Context;

/**
 * 行业版本规格的装载工厂。具体版本在应用包下提供类 &lt;应用包名&gt;.VersionSpec
 * （实现 XYIndustryVersionSpec，带公共无参构造），启动时通过反射装载。
 */
public class VersionSpecFactory {

	private static final String SPEC_CLASS_NAME = "VersionSpec";

	private static XYIndustryVersionSpec spec = null;

	/**
	 * 按应用包名装载版本规格。只创建实例，不调用 onSpecLoaded（由调用者负责）。
	 * 
	 * @param appCtx 应用上下文
	 * @return 装载成功返回true
	 */
	public static boolean autoLoadSpecImpl(Context appCtx) {
		// For an app package a.b, the class looked up is a.b.VersionSpec.
		String className = appCtx.getPackageName() + "." + SPEC_CLASS_NAME;
		try {
			// A missing class, a class of the wrong type or a checked creation failure returns
			// false and leaves any spec loaded earlier in place. An exception thrown inside the
			// constructor is not caught here and reaches the caller.
			Object obj = Class.forName(className).newInstance();
			if (obj instanceof XYIndustryVersionSpec) {
				spec = (XYIndustryVersionSpec) obj;
				return true;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 得到已装载的版本规格
	 * 
	 * @return 版本规格
	 * @throws VersionSpecMissingException 尚未装载时
	 */
	public static XYIndustryVersionSpec getSpec() throws VersionSpecMissingException {
		if (spec == null) {
			throw new VersionSpecMissingException();
		}
		return spec;
	}
}
