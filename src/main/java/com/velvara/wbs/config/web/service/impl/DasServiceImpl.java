/*
 * Serves as the SaveConfigService bean that ConfigServiceImpl.saveConfig resolves for the "das"
 * entry. Its validate accepts any map, so das items go straight to updateConfig and are written
 * without checks.
 */
package com.velvara.wbs.config.web.service.impl;

import com.velvara.wbs.config.web.service.SaveConfigService;
import com.dahuatech.wbs.exception.ValidatorException;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("dasService")
public class DasServiceImpl extends BaseServiceImpl implements SaveConfigService {

    /**
     * Returning normally counts as a pass, and saveConfig then writes the entry.
     */
    @Override
    public void validate(Map<String, String> dasConfig) {
        //暂不做校验
    }

    private void validateWbsURL(Map<String, String> dasConfig) {
        try {
            if (!dasConfig.containsKey("wbs.service.url")) {
                throw new ValidatorException(1000207, "wbs服务配置参数错误");
            }
            String wbsUrl = dasConfig.get("wbs.service.url");
            dasConfig.put("wbs.service.url", "http://" + wbsUrl);
            setWbsUrl(dasConfig.get("wbs.service.url"));
            String[] wbsUrlArray = wbsUrl.split(":");
            if (wbsUrlArray == null || wbsUrlArray.length != 2) {
                throw new ValidatorException(1000207, "wbs服务配置参数错误");
            }
            //检查结果
            boolean result = isHostReachable(wbsUrlArray[0]);
            if (!result) {
                throw new ValidatorException(1000207, "wbs服务配置参数错误");
            }
            if (!"38303".equals(wbsUrlArray[1])) {
                throw new ValidatorException(1000207, "wbs服务配置参数错误");
            }
        } catch (Exception e) {
            logger.error("validateWbsURL have one exception", e);
            throw new ValidatorException(1000207, "wbs服务配置参数错误");
        }
    }
}
