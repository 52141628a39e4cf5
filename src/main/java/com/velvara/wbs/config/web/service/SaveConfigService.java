package com.velvara.wbs.config.web.service;

import java.util.Map;

/**
 * @ClassName:  SaveConfigService 
 * @Description: 校验对外接口服务类
 */
public interface SaveConfigService {

	/**
	 * 校验对外地址
	 * @param wbsConfig
	 */
	void validate(Map<String, String> wbsConfig);
}
