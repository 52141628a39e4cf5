/*
 * Shared string constants for login credentials and result codes, plus two static address slots.
 */
package com.velvara.wbs.config.web.constant;

public class Constant {
	/**
	 * 登录用户名密码
	 */
	public static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	
	public static final String USER_NAME = "system";
	
	/**
	 * 服务未部署
	 */
	public static final String NO_DEPLOY = "0";
	
	/**
	 * 系统异常
	 */
	public static final String SERVER_EXCEPTION = "500";
	
	/**
	 * Null until some code assigns it. Being static and non-final, one value is shared by the
	 * whole JVM.
	 */
	public static String ftsIPAndPort = null;
	
	public static String sgsIPAndPort = null;
}
