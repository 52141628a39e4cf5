/*
 * Response body pairing a token string with the list of configuration entries.
 */
package com.velvara.wbs.config.web.bean;

import java.util.List;

/**
 * @ClassName:  LoginResponse 
 * @Description: 登录响应实体DTO
 */
public class LoginResponse {
	
	private String token;
	
	private List<ConfigData> allConfig;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<ConfigData> getAllConfig() {
		return allConfig;
	}

	public void setAllConfig(List<ConfigData> allConfig) {
		this.allConfig = allConfig;
	}

	@Override
	public String toString() {
		// The token is printed in full, so logging this object writes the token to the log.
		return "LoginResponse [token=" + token + ", allConfig=" + allConfig + "]";
	}
}
