/*
 * Carries one service's name, the path of its configuration file and its key/value items. The
 * tests' saveConfig and getConfig JSON uses the same field names under allConfig.
 */
package com.velvara.wbs.config.web.bean;

import java.util.List;

/**
 * @ClassName:  ConfigData 
 * @Description: 单个服务的配置信息
 */
public class ConfigData {

	private String serverName;

	private String path;

	/**
	 * Null until set; toString then prints null rather than failing.
	 */
	private List<ConfigItem> configItem;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<ConfigItem> getConfigItem() {
		return configItem;
	}

	public void setConfigItem(List<ConfigItem> configItem) {
		this.configItem = configItem;
	}

	@Override
	public String toString() {
		return "ConfigData [serverName=" + serverName + ", path=" + path + ", configItem=" + configItem + "]";
	}
}
