/*
 * Works out server addresses from the loaded industry version spec and falls back to a fixed
 * default host when no spec is available. It also holds fixed protocol and UI constants and event
 * name strings.
 */
package com.cysabex.common;

import com.cysabex.common.utils.LogUtils;
import com.cysabex.industry.VersionSpecFactory;
import com.cysabex.industry.VersionSpecMissingException;
import com.cysabex.industry.XYIndustryVersionSpec;

import java.text.MessageFormat;

public class CysaBexConstant {
	private static final String LogTag = "CysaBexConstant";
	
	/**
	 * Fallback host used by both address methods when VersionSpecFactory has no spec.
	 */
	private static final String DEFAULT_HOST = "203.0.113.35";
	
	private static XYIndustryVersionSpec getVersionSpec() throws VersionSpecMissingException {
		XYIndustryVersionSpec spec = VersionSpecFactory.getSpec();
		return spec;
	}
	
	/**
	 * Despite the name, returns only the host, with no scheme, port or path.
	 */
	public static String NETWORK_URL() {
		String serverHost;
		try {
			XYIndustryVersionSpec spec = getVersionSpec();
			serverHost = spec.serverHost();
		} catch (VersionSpecMissingException e) {
			LogUtils.e(LogTag, e.getMessage());
			serverHost = DEFAULT_HOST;
		}
		
		return serverHost;
	}

	public static String NETWORK_URL_INTER() {
		String serverUrl;
		try {
			XYIndustryVersionSpec spec = getVersionSpec();
			String urlTmpl = spec.interfaceUrlTemplate();			
			// The template gets the host as {0} and the port as {1}. The port is passed as a
			// string so MessageFormat does not apply number grouping, which would turn 8080 into
			// "8,080" in many locales.
			serverUrl = MessageFormat.format(urlTmpl, (Object[])new String[] {spec.serverHost(), Integer.toString(spec.serverPort())});
		} catch (VersionSpecMissingException e) {
			LogUtils.e(LogTag, e.getMessage());
			serverUrl = "http://" + DEFAULT_HOST + ":8080/csmapi";
		}
		
		return serverUrl;
	}
	
	/**
	 * Query fragment that callers append before an industry type value.
	 */
	public static final String PROJECTURL = "&industryType=";

	/**
	 * 密码最小长度
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;
	/**退出点击时间*/
	public static final int EXIT_CLICK_TIME = 2000;
	
	public static String ABOUTSOFTWAREURL() {
		// Ends with "apptype=", so the caller appends the app type value.
		return NETWORK_URL_INTER() + "/FredInsuranceApi/versionPage.action?apptype=";
	}
	
	public static final int XMPP = 5222;
	
	public static final String EVENT_MAINACTIVITY_CREATED = "event.mainactivity.created";
	public static final String EVENT_XMPP_CONNECTED = "event.xmpp.connected";
	
	
}
