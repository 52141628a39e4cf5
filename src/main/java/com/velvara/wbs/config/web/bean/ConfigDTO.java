/*
 * Request body carrying the configuration entries to save, as a single list.
 */
package com.velvara.wbs.config.web.bean;

import java.util.List;

import javax.validation.constraints.Size;

/**
 * @ClassName:  ConfigDTO 
 * @Description: 配置信息请求DTO
 */
public class ConfigDTO {

	@Size(min = 1, max = 100)
    private List<ConfigData> allConfig;

	public List<ConfigData> getAllConfig() {
		return allConfig;
	}

	public void setAllConfig(List<ConfigData> allConfig) {
		this.allConfig = allConfig;
	}

	@Override
	public String toString() {
		return "ConfigDTO [allConfig=" + allConfig + "]";
	}
}
