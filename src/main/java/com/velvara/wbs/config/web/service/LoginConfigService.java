package com.velvara.wbs.config.web.service;

import com.dahuatech.base.dto.LoginDTO;

import javax.servlet.http.HttpServletRequest;

/**
 * @ClassName:  LoginConfigService 
 *  @Description: 登录服务类
 */
public interface LoginConfigService {
	
	/**
	 * 登录服务方法
	 * @param loginConfigDTO
	 * @param request
	 */
	Object loginHandle(LoginDTO loginConfigDTO, HttpServletRequest request);

}
