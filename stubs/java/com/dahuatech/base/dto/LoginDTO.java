// Stand-in for the maker's shared library, which no registry serves: only what this service calls.
package com.dahuatech.base.dto;

import javax.validation.constraints.NotBlank;

/**
 * 登录请求体
 */
public class LoginDTO {

	@NotBlank
	private String userName;

	@NotBlank
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		return "LoginDTO [userName=" + userName + "]";
	}
}
