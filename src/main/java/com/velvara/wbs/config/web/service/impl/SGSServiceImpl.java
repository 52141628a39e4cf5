/*
 * Serves as the bean resolved for the "sgs" entry. validate runs three checks in order, and the
 * first that fails throws, stopping saveConfig before anything from that entry is written. The
 * reportInnerIp it checks is the address that ConfigServiceImpl.updateConfig later places in the
 * MPS file URLs.
 */
package com.velvara.wbs.config.web.service.impl;

import com.velvara.wbs.config.web.service.SaveConfigService;
import com.dahuatech.wbs.exception.ValidatorException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("sgsService")
public class SGSServiceImpl extends BaseServiceImpl implements SaveConfigService {

    @Override
    public void validate(Map<String, String> configDataMap) {
        validateReportAddress(configDataMap, sgsPort, ftsPort);
        validateInnerReportAddress(configDataMap);
        validateSavePath(configDataMap);
    }

    /**
     * reportInnerIp must be present, non-empty, and reachable on sgsPort; otherwise this throws
     * 1000205.
     */
    private void validateInnerReportAddress(Map<String, String> configData) {
        if (configData.containsKey("reportInnerIp")) {
            String reportInnerIp = configData.get("reportInnerIp");
            if (StringUtils.isEmpty(reportInnerIp)) {
                throw new ValidatorException(1000205, "实际地址参数错误");
            }
            boolean result = isHostPortConnectable(reportInnerIp, sgsPort);
            logger.info("the check reportInnerIp result:" + result);
            if (!result) {
                throw new ValidatorException(1000205, "实际地址参数错误");
            }
        } else {
            throw new ValidatorException(1000205, "实际地址参数错误");
        }
    }
}
