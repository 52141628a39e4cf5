/*
 * Validates a submitted multi-service configuration, rewrites each service's properties files,
 * saves the whole submission as JSON and then signals a restart. saveConfig drives everything: for
 * each entry it resolves a Spring bean named after the entry's server name, lets it validate the
 * items, and passes them to updateConfig, which writes them to the entry's path; the "sgs" entry
 * also fans out to several other services' files and regenerates the Redis password. Only after
 * every entry has passed does it mark the application deployed, write newConfig.json (which
 * getConfig reads back) and start the asynchronous restart. Entries written before a later entry
 * fails are not rolled back.
 */
package com.velvara.wbs.config.web.service.impl;

import com.alibaba.fastjson.JSON;
import com.velvara.wbs.config.web.bean.ConfigDTO;
import com.velvara.wbs.config.web.bean.ConfigData;
import com.velvara.wbs.config.web.bean.ConfigItem;
import com.velvara.wbs.config.web.constant.Constant;
import com.velvara.wbs.config.web.service.ConfigService;
import com.velvara.wbs.config.web.service.SaveConfigService;
import com.velvara.wbs.config.web.utils.SpringTool;
import com.dahuatech.wbs.exception.ValidatorException;
import com.dahuatech.wbs.http.ResultMessage;
import com.dahuatech.wbs.thread.ThreadPoolManager;
import com.dahuatech.wbs.utils.EncryptionUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * Stateless apart from the static Properties cache used by the static getConfig.
 */
@Service
public class ConfigServiceImpl extends BaseServiceImpl implements ConfigService {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private static final String DAS_URL = "/das/conf/application.properties";
    private static final String FTS_URL = "/FTS/properties/fts.properties";
    /**
     * The template host is swapped for the sgs entry's reportInnerIp in updateConfig, and the port
     * is kept.
     */
    private static final String FILE_ACCESS_URL = "http://127.0.0.1:9050";
    private static final String FILE_SERVER_PATH = "http://127.0.0.1:9060/sysupload/stream";
    private static final String LOCAL_HOST = "127.0.0.1";
    private static final String MPS_URL = "/mps/conf/application.properties";
    private static final String REDIS_CONF = "/redis/redis.conf";
    /**
     * Shared by every caller of the static getConfig, so the keys from successive loads accumulate
     * in it.
     */
    public static Properties p = null;
    public static final String CONF_URL = "confsvr/conf/mysql.properties";
    public static final String MAP_MYSQL = "/mps/conf/mysql.properties";
    private static final String SGS_URL = "/SGS/properties/sgs.properties";
    private static final String FCS_URL = "/FCS/properties/fcs.properties";
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /*
     * 校验并更新系统配置
     * 1.保存配置信息
     * 2.更新properties配置文件
     * 3.重启系统
     * */
    @SuppressWarnings("unchecked")
    @Override
    public Object saveConfig(ConfigDTO configDTO) {
        // ValidatorExceptions are rethrown so that their specific codes reach the caller. Any
        // other failure, including an IOException from a file write, is turned into the generic
        // 10002 error.
        try {
            List<ConfigData> configDatas = configDTO.getAllConfig();
            // A null or empty list is rejected before anything is written.
            if (configDatas == null || configDatas.size() <= 0) {
                throw new ValidatorException(10002, "参数非法");
            }
            for (ConfigData configData : configDatas) {
                String serviceName = configData.getServerName();
                String path = configData.getPath();
                List<ConfigItem> configItems = configData.getConfigItem();
                if (StringUtils.isNoneEmpty(serviceName)) {
                    Map<String, String> configDataMap = buildWbsConfig(configItems);
                    // The bean name is built from the server name, so "sgs" resolves to the bean
                    // registered as "sgsService".
                    serviceName = serviceName + "Service";
                    // This yields null when no such bean exists or it is not a SaveConfigService,
                    // and the else branch turns that into the 10002 error.
                    SaveConfigService validateService = buildService(serviceName);
                    if (validateService != null) {
                        validateService.validate(configDataMap);
                        String username = configDataMap.get("jdbc.wbsdb.username");
                        String password = configDataMap.get("jdbc.wbsdb.password");
                        if (username != null) {
                            // Only the exact username "mysql" also copies the credentials, under
                            // mariadb keys to CONF_URL and under the jdbc keys to MAP_MYSQL.
                            if (username.equals("mysql")) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("mariadb.username", username);
                                map.put("mariadb.password", password);
                                doSaveConfig(map, CONF_URL);
                                Map<String, String> wbsMap = new HashMap<>();
                                wbsMap.put("jdbc.wbsdb.username", username);
                                wbsMap.put("jdbc.wbsdb.password", password);
                                doSaveConfig(wbsMap, MAP_MYSQL);
                            }
                        }
                    } else {
                        throw new ValidatorException(10002, "参数非法");
                    }
                    // updateConfig may clear and refill configDataMap, so nothing after this line
                    // should read it.
                    updateConfig(configDataMap, path, serviceName);
                } else {
                    throw new ValidatorException(10002, "参数非法");
                }
            }
            // This runs once, only after every entry has validated and been written.
            updateProperties();
            saveAllConfig(configDTO);
            // This comes last so that newConfig.json already exists before the restart is
            // signalled.
            restartAllService();
        } catch (ValidatorException e) {
            logger.error("save have one exception", e);
            throw e;
        } catch (Exception e) {
            logger.error("validateConfigData have one exception", e);
            throw new ValidatorException(10002, "参数非法");
        }
        return ResponseEntity.ok(ResultMessage.createSuccessResult());
    }

    /**
     * Writes pretty-printed JSON next to the ConfigItem.json resource. For example, a resource
     * path of "/app/classes/ConfigItem.json" splits to "/app/classes/", which gives
     * "/app/classes/newConfig.json". If the resource is missing, nothing is written. IO errors are
     * only logged, so saveConfig still reports success.
     */
    private void saveAllConfig(ConfigDTO configDatas) {
        String json = JSON.toJSONString(configDatas, true);
        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader != null) {
            URL url = classLoader.getResource("ConfigItem.json");
            if (url != null) {
                String resourcePath = url.getPath().split("ConfigItem")[0];
                String path = resourcePath + "newConfig.json";
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                    FileUtils.write(file, json, "UTF-8");
                } catch (IOException e) {
                    logger.error("saveAllConfig have one exception", e);
                }
            }
        }
    }

    /**
     * Every lookup failure, whether a missing bean or a wrong type, is logged and mapped to null
     * so the caller can raise its own validation error.
     */
    private SaveConfigService buildService(String serviceName) {
        try {
            return (SaveConfigService) SpringTool.getBean(serviceName);
        } catch (Exception e) {
            logger.error("buildService have one exception", e);
            return null;
        }
    }

    //更新系统配置文件
    private void updateConfig(Map<String, String> configDataMap,
                              String path, String serviceName) throws IOException {
        // Every entry is written to its own path first. The extra files below are written for the
        // sgs entry only.
        doSaveConfig(configDataMap, path);
        if (serviceName.equals("sgsService")) {
            // Both addresses must be read here because the map is cleared below. reportInnerIp is
            // removed so that the FTS file receives all the other sgs items but not that one.
            String reportInnerIp = configDataMap.get("reportInnerIp");
            configDataMap.remove("reportInnerIp");
            String reportIp = configDataMap.get("reportIp");
            //保存fts配置
            doSaveConfig(configDataMap, FTS_URL);
            //保存das配置
            configDataMap.clear();
            // Both the fts and sgs addresses in the DAS file point to the same reportIp.
            configDataMap.put("fts.address", reportIp);
            configDataMap.put("sgs.address", reportIp);
            doSaveConfig(configDataMap, DAS_URL);
            //保存mps配置
            String encrypt = redisConfPwd();
            configDataMap.clear();
            configDataMap.put("file.access.url", FILE_ACCESS_URL.replace(LOCAL_HOST, reportInnerIp));
            configDataMap.put("file.server.path", FILE_SERVER_PATH.replace(LOCAL_HOST, reportInnerIp));
            configDataMap.put("spring.redis.password", encrypt);
            doSaveConfig(configDataMap, MPS_URL);
            //保存FCS和SGS配置
            configDataMap.clear();
            configDataMap.put("redis.password", encrypt);
            // FCS and SGS receive the same single-entry map holding the encrypted password.
            doSaveConfig(configDataMap, FCS_URL);
            doSaveConfig(configDataMap, SGS_URL);
        }
    }

    //生成随机redis密码，写入redis.conf，并返回加密后的密码
    private String redisConfPwd() throws IOException {
        String letters = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm";
        String letterPart = RandomStringUtils.random(5, 0, letters.length(), false, false, letters.toCharArray(), SECURE_RANDOM);
        String symbols = "@!-?*";
        String firstSymbol = RandomStringUtils.random(1, 0, symbols.length(), false, false, symbols.toCharArray(), SECURE_RANDOM);
        String digits = "0123456789";
        String digitPart = RandomStringUtils.random(2, 0, digits.length(), false, false, digits.toCharArray(), SECURE_RANDOM);
        String secondSymbol = RandomStringUtils.random(1, 0, symbols.length(), false, false, symbols.toCharArray(), SECURE_RANDOM);
        String lastDigit = RandomStringUtils.random(1, 0, digits.length(), false, false, digits.toCharArray(), SECURE_RANDOM);
        String value = letterPart + firstSymbol + digitPart + secondSymbol + lastDigit;
        String encrypt = EncryptionUtil.encrypt(value);
        String installPath = getInstallPath();
        updateRedisPassword(installPath, value);
        return encrypt;
    }

    /**
     * Runs on the thread pool, so saveConfig returns before the restart signal is written. The
     * task leaves temp.txt in the install directory containing just "1", and its errors are only
     * logged.
     */
    private void restartAllService() {
        final String threadName = "restart-service";
        ThreadPoolManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.info("begin to restart all service");
                    String installPath = getInstallPath();
                    String path = installPath + "/temp.txt";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    try {
                        FileUtils.write(file, "", "UTF-8");
                        FileUtils.write(file, "1", "UTF-8");
                    } catch (IOException e) {
                        logger.error("saveAllConfig have one exception", e);
                    }

                } catch (Exception e) {
                    logger.error("the " + threadName + " have one exception", e);
                }
            }
        }, threadName);
    }

    /**
     * Sets deploy=1 in the classpath application.properties and appends the service URL taken from
     * getWbsUrl. LoginConfigServiceImpl reads this same deploy key. Failures are only logged.
     */
    private void updateProperties() {
        try {
            URL url = ResourceUtils.getURL("classpath:");
            if (url != null) {
                String path = url.getPath() + File.separator + "application.properties";
                Map<String, String> wbsConfig = new HashMap<String, String>();
                wbsConfig.put("deploy", "1");
                String appendStr = "wbs.service.url=" + getWbsUrl();
                com.dahuatech.wbs.utils.FileUtils.updateProperties(path, wbsConfig, appendStr);
            }
        } catch (Exception e) {
            logger.error("updateProperties file stream have one exception", e);
        }
    }

    /*
     *  返回newConfig.json中保存的配置信息
     *  newConfig.json不存在或读取失败时返回失败结果
     * */
    @SuppressWarnings("unchecked")
    @Override
    public Object getConfig() {
        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader != null) {
            URL url = classLoader.getResource("newConfig.json");
            if (url != null) {
                String path = url.getPath();
                File file = new File(path);
                try {
                    String json = FileUtils.readFileToString(file, "UTF-8");
                    ConfigDTO configs = JSON.parseObject(json, ConfigDTO.class);
                    return ResponseEntity.ok(ResultMessage.createSuccessResult(configs));
                } catch (IOException e) {
                    logger.error("getConfig have one exception", e);
                }
            }
        }
        return ResponseEntity.ok(ResultMessage.createFailedByCode(Constant.SERVER_EXCEPTION));
    }

    /**
     * 设置redis.conf中的requirepass并重写该文件
     */
    public static void updateRedisPassword(String installPath, String value) throws IOException {
        String line = System.getProperty("line.separator");
        String url = installPath + REDIS_CONF;
        String str = "requirepass";
        File file = new File(url);
        List<String> lines = FileUtils.readLines(file, "UTF-8");
        lines.replaceAll(l -> l.trim().matches(str + "\\s.*") ? str + " " + value : l);
        // This exact-string check finds any replaced line, because replaced lines equal this
        // string exactly.
        if (!lines.contains(str + " " + value)) {
            lines.add(str + " " + value);
        }
        FileUtils.writeLines(file, "UTF-8", lines, line);
    }

    /**
     * 将指定配置文件加载到共享的Properties中，读取失败时返回已有内容
     */
    public static Properties getConfig(String configFilePath, String target) {
        if (p == null) {
            p = new Properties();
        }
        try {
            try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(configFilePath))) {
                p.load(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p;
    }
}
