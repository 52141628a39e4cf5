/*
 * Exercises the login endpoint in both deploy states by rewriting the deploy key in the classpath
 * application.properties before each request. Before deployment, a local system login gets a UUID
 * token plus the settings still to fill in, whose SGS defaults come from this machine's IPv4
 * address and the install root's Resource directory. A non-local caller is refused before
 * deployment, a login after deployment carries no data, and a blank user name is rejected.
 */
package com.velvara.wbs.config.web.controller;

import static org.hamcrest.Matchers.matchesPattern;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dahuatech.wbs.utils.FileUtils;
import com.dahuatech.wbs.utils.IPUtils;

import java.nio.file.Paths;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.ResourceUtils;

@SpringBootTest
@AutoConfigureMockMvc
class UserLoginControllerLoginTest {

	@Autowired
	private MockMvc mvc;

	@Test
	void loginBeforeDeployAnswersTheSettingsToFillIn() throws Exception {
		setDeploy("0");
		// A JsonPath filter for one sgs item's value; jsonPath fills %s with the key by
		// String.format.
		String sgsItems = "$.data.allConfig[?(@.serverName == 'sgs')].configItem[?(@.key == '%s')].value";
		mvc.perform(login("system"))
				.andExpect(jsonPath("$.code").value("0"))
				.andExpect(jsonPath("$.data.token").value(matchesPattern("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")))
				.andExpect(jsonPath(sgsItems, "reportIp").value(IPUtils.getLocalIpAddr()))
				.andExpect(jsonPath(sgsItems, "local.root.path").value(Paths.get("target/test-root/Resource").toAbsolutePath().toString()));
	}

	@Test
	void loginAnswersByDeployStateAndCaller() throws Exception {
		setDeploy("0");
		// A non-local X-Forwarded-For address, which counts as the caller, must get 1000208 before
		// deployment.
		mvc.perform(login("system").header("X-Forwarded-For", "203.0.113.7"))
				.andExpect(jsonPath("$.code").value("1000208"));
		setDeploy("1");
		mvc.perform(login("system"))
				.andExpect(jsonPath("$.code").value("0"))
				.andExpect(jsonPath("$.data").doesNotExist());
		// A blank userName fails @NotBlank on the request body and answers 400.
		mvc.perform(login("")).andExpect(status().isBadRequest());
	}

	private static MockHttpServletRequestBuilder login(String userName) {
		return post("/cfs/base/user/login").contentType(MediaType.APPLICATION_JSON)
				.content("{\"userName\":\"" + userName + "\",\"password\":\"secret\"}");
	}

	private static void setDeploy(String deploy) throws Exception {
		String path = ResourceUtils.getURL("classpath:").getPath() + "application.properties";
		// Only the deploy key is changed, or appended if it is absent; an empty appendLine adds
		// nothing.
		FileUtils.updateProperties(path, Collections.singletonMap("deploy", deploy), "");
	}
}
