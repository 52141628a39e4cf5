// Stand-in for the maker's shared library, which no registry serves: only what this service calls.
package com.dahuatech.wbs.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class IPUtils {

	private static final String LOCALHOST = "127.0.0.1";

	/**
	 * 请求方地址：X-Forwarded-For 的第一个地址，否则为连接的远端地址，IPv6 回环记为 127.0.0.1
	 */
	public static String getRemoteIpAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		String ip = StringUtils.isNotBlank(forwarded) ? forwarded.split(",")[0].trim() : request.getRemoteAddr();
		return "0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip) ? LOCALHOST : ip;
	}

	/**
	 * 本机第一个非回环 IPv4 地址，没有时为 127.0.0.1
	 */
	public static String getLocalIpAddr() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.stacktraceLog.error("getLocalIpAddr have one exception", e);
		}
		return LOCALHOST;
	}
}
