/*
 * Boots the whole application context with MockMvc and checks the Swagger documentation. The dev
 * group's API docs must carry the title and the login, saveConfig and getConfig operations, and
 * the Swagger UI page must load.
 */
package com.velvara.wbs.config.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ConfigWebApplicationTest {

	@Autowired
	private MockMvc mvc;

	@Test
	void apiDocsListTheThreeOperations() throws Exception {
		// Only the HTTP method under each path is checked, not its parameters or responses.
		mvc.perform(get("/v2/api-docs").param("group", "dev"))
				.andExpect(jsonPath("$.info.title").value("会议白板配置工具后台管理平台"))
				.andExpect(jsonPath("$.paths['/cfs/base/user/login'].post").exists())
				.andExpect(jsonPath("$.paths['/cfs/config/saveConfig'].post").exists())
				.andExpect(jsonPath("$.paths['/cfs/config/getConfig'].get").exists());
		// Only a 200 status is checked, not the page content.
		mvc.perform(get("/swagger-ui.html")).andExpect(status().isOk());
	}
}
