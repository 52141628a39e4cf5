/*
 * REST controller under /cfs exposing login, save-configuration and read-configuration endpoints.
 * Each handler delegates to a service and returns that service's object as is. The save and read
 * handlers catch exceptions and wrap them in an HTTP 200 response carrying a failed ResultMessage,
 * so clients read errors from the body rather than the status. Login has no such handling.
 */
package com.velvara.wbs.config.web.controller;

import com.velvara.wbs.config.web.bean.ConfigDTO;
import com.velvara.wbs.config.web.constant.Constant;
import com.velvara.wbs.config.web.service.ConfigService;
import com.velvara.wbs.config.web.service.LoginConfigService;
import com.dahuatech.base.dto.LoginDTO;
import com.dahuatech.wbs.exception.ValidatorException;
import com.dahuatech.wbs.http.ResultMessage;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName:  UserLoginController 
 * <p>登陆全局合适信息请求controller</p>  
 */
@RequestMapping(value="/cfs")
@Api(value="01:登录", description = "登录")
@RestController
public class UserLoginController {
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private LoginConfigService loginConfigService;
	
	@Autowired
	private ConfigService configService;
	
	/**
     * 登录
     * 
     * @param loginDto
     * @param request
     */
	@PostMapping("/base/user/login")
    @ApiOperation(value = "登录", notes = "登录", position = 1)
	@ApiImplicitParams({
		@ApiImplicitParam(name="loginDto",value="登录", required = true, paramType = "body", dataType = "LoginDTO")
	})
    public Object login (@RequestBody @Validated LoginDTO loginDto, HttpServletRequest request)   {
    	logger.info("login receive loginDto: {}", loginDto);
    	// Exceptions from loginHandle are not caught here and propagate to whatever exception
    	// handling Spring has configured.
    	return loginConfigService.loginHandle(loginDto, request);
 
    }
	
	/**
     * 配置各个服务
     * @param configData
     */
	@PostMapping("/config/saveConfig")
    @ApiOperation(value = "配置各个服务", notes = "配置各个服务",position = 2)
	@ApiImplicitParams({
		@ApiImplicitParam(name="configData",value="配置各个服务", required = true, paramType = "body", dataType = "ConfigDTO")
	})
    public Object saveConfig (@RequestBody ConfigDTO configData)   {
		logger.info("saveConfig receive configData: {}", configData);
		Object result = null;
		try {
			// A ValidatorException keeps its numeric code and message in the failed result, while
			// any other exception collapses to the generic code "500".
			result = configService.saveConfig(configData);	
		} catch (ValidatorException e) {
			logger.error("saveConfig have one exception", e);
			// The status stays 200 OK. The int code becomes text by concatenation with an empty
			// string, e.g. 1000204 becomes "1000204".
			result = ResponseEntity.ok(ResultMessage
					.createFailedResult(e.getErrorCode() + "", e.getMessage()))	;
		} catch (Exception e) {
			logger.error("saveConfig have one exception", e);
			result = ResponseEntity.ok(ResultMessage.createFailedByCode(Constant.SERVER_EXCEPTION));
		}
        return result;
    }
	
	/**
	 * 获取各服务配置
	 */
	@GetMapping("/config/getConfig")
    @ApiOperation(value = "获取各服务配置", notes = "获取各服务配置",position = 3)
    public Object getConfig ()   {
		Object result = null;
		try {
			result =configService.getConfig();	
		} catch (ValidatorException e) {
			logger.error("getConfig have one exception", e);
			// Only the code is passed here, so unlike saveConfig the exception message is not in
			// the response.
			result = ResponseEntity.ok(ResultMessage.createFailedByCode(e.getErrorCode() + ""));
		} catch (Exception e) {
			logger.error("getConfig have one exception", e);
			result = ResponseEntity.ok(ResultMessage.createFailedByCode(Constant.SERVER_EXCEPTION));
		}
        return result;
    }
	
}
