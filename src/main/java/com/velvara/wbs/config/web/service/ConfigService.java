package com.velvara.wbs.config.web.service;

import com.velvara.wbs.config.web.bean.ConfigDTO;

/**
 * @ClassName:  ConfigService 
 * @Description: 保存配置服务类
 */
public interface ConfigService {
	
	/**
	 * 保存配置
	 * @param configData
	 */
	Object saveConfig(ConfigDTO configData);
	
	/**
	 * 获取配置
	 */
	Object getConfig();

}
