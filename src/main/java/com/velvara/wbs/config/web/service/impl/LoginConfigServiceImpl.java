/*
 * Handles login while the system may still be in first-time setup, using the deploy flag that
 * ConfigServiceImpl.updateProperties writes into the classpath application.properties. While the
 * flag equals NO_DEPLOY, only requests from the loopback address are let in, and they receive a
 * fresh token plus the current configuration, rewritten for this machine. Requests from any other
 * address are refused with 1000208. Once deployed, every login gets a plain success.
 */
package com.velvara.wbs.config.web.service.impl;

import com.alibaba.fastjson.JSON;
import com.velvara.wbs.config.web.bean.ConfigDTO;
import com.velvara.wbs.config.web.bean.LoginResponse;
import com.velvara.wbs.config.web.constant.Constant;
import com.velvara.wbs.config.web.service.LoginConfigService;
import com.dahuatech.base.dto.LoginDTO;
import com.dahuatech.wbs.http.ResultMessage;
import com.dahuatech.wbs.utils.IPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

@Service
public class LoginConfigServiceImpl extends BaseServiceImpl implements LoginConfigService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @SuppressWarnings("unchecked")
    @Override
    public Object loginHandle(LoginDTO loginDto, HttpServletRequest request) {
        try {
            String deploy = getConfigValueByKey("deploy");
            // If the flag cannot be read, getConfigValueByKey returns "1".
            if (Constant.NO_DEPLOY.equals(deploy)) {
                String remoteIpAddr = IPUtils.getRemoteIpAddr(request);
                if (!"127.0.0.1".equals(remoteIpAddr)) {
                    return ResponseEntity.ok(ResultMessage.createFailedResult(String.valueOf(1000208), "系统还在初始化，请等待"));
                }
                LoginResponse loginResponse = buildLoginResponse();
                return ResponseEntity.ok(ResultMessage.createSuccessResult(loginResponse));
            }
            return ResponseEntity.ok(ResultMessage.createSuccessResult());
        } catch (Exception e) {
            logger.error("login have one exception", e);
            // This also catches the IllegalStateException that buildLoginResponse throws when it
            // cannot read or parse the file.
            return ResponseEntity.ok(ResultMessage.createFailedByCode(Constant.SERVER_EXCEPTION));
        }
    }

    /**
     * Returns the text after the first "=" on the first line starting with "key=". For example,
     * "deploy=1" gives "1", and a value that itself contains "=" is cut off at that sign.
     * "deploy=" alone throws an index error, which is caught. A missing key, a missing file or any
     * error yields "1".
     */
    private String getConfigValueByKey(String key) {
        BufferedReader br = null;
        try {
            URL url = ResourceUtils.getURL("classpath:");
            if (url != null) {
                String path = url.getPath() + File.separator + "application.properties";
                String line = null;
                br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
                while ((line = br.readLine()) != null) {
                    if (line.startsWith(key + "=")) {
                        String[] keyAndValue = line.split("=");
                        return keyAndValue[1];
                    }
                }
            }
            return "1";
        } catch (Exception e) {
            logger.error("getDeploy have one exception", e);
            return "1";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    logger.error("close br have one exception", e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private LoginResponse buildLoginResponse() {
        LoginResponse loginResponse = new LoginResponse();
        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader != null) {
            URL oldConfUrl = classLoader.getResource("newConfig.json");
            URL initConfUrl = classLoader.getResource("ConfigItem.json");
            URL url = oldConfUrl != null ? oldConfUrl : initConfUrl;
            if (url != null) {
                String path = url.getPath();
                loginResponse.setToken(UUID.randomUUID().toString());
                File jsonFile = new File(path);
                try {
                    String json = FileUtils.readFileToString(jsonFile, "UTF-8");
                    // Every literal loopback address in the file becomes this machine's IP, and
                    // the fixed default resource directory becomes the install path plus
                    // "Resource".
                    json = json.replaceAll("127\\.0\\.0\\.1", IPUtils.getLocalIpAddr());
                    json = json.replaceAll("C:/hiboard/Resource", getInstallPath() + "Resource");
                    ConfigDTO configs = JSON.parseObject(json, ConfigDTO.class);
                    loginResponse.setAllConfig(configs.getAllConfig());
                } catch (Exception e) {
                    logger.error("read json file have one exception", e);
                    throw new IllegalStateException(e);
                }
            }
        }
        return loginResponse;
    }
}
