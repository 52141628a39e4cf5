/*
 * Runs a save and read-back of configuration against an install layout under target/test-root,
 * whose files are copied from stubs/root once per class. A full save is posted while plain
 * listeners are open on 9050 and 9060, and then the files and database account it wrote are
 * checked. A second test posts bodies that each pass one more check than the last, which pins the
 * error code of each validation step. Both tests write into the shared install root and classpath
 * files.
 */
package com.velvara.wbs.config.web.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.velvara.wbs.config.web.service.impl.WbsServiceImpl;
import com.dahuatech.wbs.utils.EncryptionUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.ResourceUtils;

/**
 * Needs MariaDB from scripts/mariadb.sh on 127.0.0.1:3310; the SGS and FTS ports are opened here.
 */
@SpringBootTest
@AutoConfigureMockMvc
class UserLoginControllerConfigTest {

	/** The install root of the tests: the pom puts their classes in target/test-root/confsvr/classes. */
	private static final String INSTALL_PATH = Paths.get("target/test-root").toAbsolutePath() + "/";

	@Autowired
	private MockMvc mvc;

	@Autowired
	private WbsServiceImpl wbsService;

	@BeforeAll
	static void layOutInstallRoot() throws Exception {
		// Overwrites files that are already there, so redis.conf and the other rewritten files
		// start from the stub copies on each run.
		FileSystemUtils.copyRecursively(Paths.get("stubs/root"), Paths.get(INSTALL_PATH));
		// The saved local root path must name an existing directory, since the absent-directory
		// case expects 1000206.
		new File(INSTALL_PATH, "Resource").mkdirs();
	}

	@Test
	void saveThenReadBack() throws Exception {
		// The service's newConfig.json and application.properties live in this directory.
		Path classes = Paths.get(ResourceUtils.getURL("classpath:").toURI());
		// With no saved configuration, getConfig must answer code 500.
		Files.deleteIfExists(classes.resolve("newConfig.json"));
		mvc.perform(get("/cfs/config/getConfig")).andExpect(jsonPath("$.code").value("500"));

		String initial = new String(Files.readAllBytes(classes.resolve("ConfigItem.json")), StandardCharsets.UTF_8);
		// Both listeners stay open only for the save; the checks after it read only files and the
		// database.
		try (ServerSocket sgs = listen(9050); ServerSocket fts = listen(9060)) {
			save(initial.replace("C:/hiboard/Resource", INSTALL_PATH + "Resource")).andExpect(jsonPath("$.code").value("0"));
		}

		// The save writes the database account with an encrypted password, which must decrypt to
		// one that logs in on 3310.
		Properties account = properties(INSTALL_PATH + "confsvr/conf/mysql.properties");
		assertEquals("mysql", account.getProperty("mariadb.username"));
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3310/mysql", "mysql",
				EncryptionUtil.decrypt(account.getProperty("mariadb.password")))) {
			assertTrue(connection.isValid(5));
		}
		List<String> redis = Files.readAllLines(Paths.get(INSTALL_PATH + "redis/redis.conf"));
		// The stub redis.conf must stay intact, with exactly one line appended.
		assertEquals(Files.readAllLines(Paths.get("stubs/root/redis/redis.conf")), redis.subList(0, redis.size() - 1));
		// The appended line is requirepass followed by exactly ten non-space characters.
		assertTrue(redis.get(redis.size() - 1).matches("requirepass \\S{10}"));
		assertEquals("127.0.0.1", properties(INSTALL_PATH + "das/conf/application.properties").getProperty("sgs.address"));
		assertEquals("1", properties(classes.resolve("application.properties").toString()).getProperty("deploy"));
		// The restart signal may appear after the response, so it is polled. File.length() is 0
		// both while the file is absent and while it is empty, and polling gives up after 50 × 100
		// ms = 5 s.
		File restartSignal = new File(INSTALL_PATH, "temp.txt");
		for (int i = 0; i < 50 && restartSignal.length() == 0; i++) {
			Thread.sleep(100);
		}
		// If the signal is still missing after 5 s, readAllBytes throws here on the absent file.
		assertEquals("1", new String(Files.readAllBytes(restartSignal.toPath()), StandardCharsets.UTF_8));

		mvc.perform(get("/cfs/config/getConfig"))
				.andExpect(jsonPath("$.code").value("0"))
				.andExpect(jsonPath("$.data.allConfig[1].configItem[2].value").value(INSTALL_PATH + "Resource"));
	}

	@Test
	void saveAnswersTheCodeOfWhatFails() throws Exception {
		// Each of these three bodies answers 10002 while no listener is open.
		save("{\"allConfig\":[]}").andExpect(jsonPath("$.code").value("10002"));
		save(entry("fcs", "/FCS/properties/fcs.properties")).andExpect(jsonPath("$.code").value("10002"));
		save(entry("fts", "/Resource")).andExpect(jsonPath("$.code").value("10002"));
		// Each body here satisfies one more check than the one before, so the codes fix the order
		// of the sgs checks: address form, SGS port, then local root path.
		try (ServerSocket fts = listen(9060)) {
			save(sgs("report-ip", INSTALL_PATH)).andExpect(jsonPath("$.code").value("1000204"));
			save(sgs("127.0.0.1", INSTALL_PATH)).andExpect(jsonPath("$.code").value("1000205"));
			try (ServerSocket sgs = listen(9050)) {
				save(sgs("127.0.0.1", INSTALL_PATH + "absent")).andExpect(jsonPath("$.code").value("1000206"));
			}
		}
		// The field holds an encrypted password. It is swapped for an encrypted wrong one and
		// restored in finally, because the cached Spring context, and this bean, may serve other
		// test classes.
		Object password = ReflectionTestUtils.getField(wbsService, "accessDBPassword");
		ReflectionTestUtils.setField(wbsService, "accessDBPassword", EncryptionUtil.encrypt("wrong"));
		try {
			save("{\"allConfig\":[{\"serverName\":\"wbs\",\"path\":\"/mps/conf/application.properties\",\"configItem\":[]}]}")
					.andExpect(jsonPath("$.code").value("1000203"));
		} finally {
			ReflectionTestUtils.setField(wbsService, "accessDBPassword", password);
		}
	}

	private ResultActions save(String configDTO) throws Exception {
		return mvc.perform(post("/cfs/config/saveConfig").contentType(MediaType.APPLICATION_JSON).content(configDTO));
	}

	/**
	 * Builds a one-service body with no items; the arguments are inserted without JSON escaping.
	 */
	private static String entry(String serverName, String path) {
		return "{\"allConfig\":[{\"serverName\":\"" + serverName + "\",\"path\":\"" + path + "\",\"configItem\":[]}]}";
	}

	/**
	 * Builds an sgs body with three items; only reportIp and local.root.path vary.
	 */
	private static String sgs(String reportIp, String localRootPath) {
		return "{\"allConfig\":[{\"serverName\":\"sgs\",\"path\":\"/SGS/properties/sgs.properties\",\"configItem\":["
				+ "{\"key\":\"reportIp\",\"value\":\"" + reportIp + "\"},{\"key\":\"reportInnerIp\",\"value\":\"127.0.0.1\"},"
				+ "{\"key\":\"local.root.path\",\"value\":\"" + localRootPath + "\"}]}]}";
	}

	private static ServerSocket listen(int port) throws Exception {
		return new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	private static Properties properties(String path) throws Exception {
		Properties properties = new Properties();
		// Reads the file as UTF-8, whereas Properties.load(InputStream) would read it as
		// ISO-8859-1.
		try (java.io.Reader reader = Files.newBufferedReader(Paths.get(path))) {
			properties.load(reader);
		}
		return properties;
	}
}
