/*
 * Boots the Spring application; @SpringBootApplication scans this package and its subpackages for
 * components such as SpringTool.
 */
package com.velvara.wbs.config.web;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 会议白板配置工具后台启动类
 */
@SpringBootApplication
public class ConfigWebApplication {

	public static void main(String[] args) {
		SpringApplication.run(ConfigWebApplication.class, args);
	}
}
