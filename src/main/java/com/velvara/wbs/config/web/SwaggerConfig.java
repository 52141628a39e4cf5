/*
 * Registers a Springfox Swagger 2 documentation group named "dev". It covers every request path of
 * the handlers in the controller package, and devApiInfo supplies the descriptive header.
 */
package com.velvara.wbs.config.web;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.async.DeferredResult;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * swagger配置
 */
@Configuration
@EnableSwagger2
public class SwaggerConfig {
	
	/**
	 * 开发环境 API文档
	 * 
	 */
	@Bean
    public Docket devApi() {
        // DeferredResult<T> return types are documented as T. Default response messages are turned
        // off, so only declared responses appear. forCodeGeneration asks Springfox for names
        // suited to client code generation.
        return new Docket(DocumentationType.SWAGGER_2)
        		.groupName("dev")
                .genericModelSubstitutes(DeferredResult.class)
                .useDefaultResponseMessages(false)
                .forCodeGeneration(true)
                .select()
                .apis(RequestHandlerSelectors.basePackage("com.velvara.wbs.config.web.controller"))
                .paths(PathSelectors.any())
                .build()
                .apiInfo(devApiInfo());
    }
 
    /**
     * Supplies, in order, the title, an HTML description, the version, the terms-of-service text,
     * the contact and the license name and link.
     */
    private ApiInfo devApiInfo() {
        return new ApiInfo("会议白板配置工具后台管理平台",
        		"会议白板配置工具后台 RESTful 接口管理<hr/>",
                "2.0",
                "服务条款",
                "后台开发团队",
                "The Example License, Version 2.0",
                "http://work.example/licenses/LICENSE-2.0.html");
    }
}
