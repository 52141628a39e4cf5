/*
 * Lets code outside Spring injection look up beans by name. Spring calls setApplicationContext
 * when it creates this component, and getBean reads the static field that call fills.
 */
package com.velvara.wbs.config.web.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * @ClassName:  SpringTool 
 * @Description: 静态获取Spring容器中的bean
 */
@Component
public class SpringTool implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		SpringTool.applicationContext = context;
	}

	/**
	 * Before the component is created, the static context is still null and this call throws
	 * NullPointerException.
	 */
	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}
}
