/*
 * Holds one key/value setting of a service. The tests' saveConfig bodies send items in this shape,
 * with keys such as reportIp and local.root.path.
 */
package com.velvara.wbs.config.web.bean;

/**
 * @ClassName:  ConfigItem 
 * @Description: 配置项
 */
public class ConfigItem {

	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "ConfigItem [key=" + key + ", value=" + value + "]";
	}
}
