/*
 * Logs one info line through its @PreDestroy method when the Spring context shuts down and
 * destroys this bean.
 */
package com.velvara.wbs.config.web.service.impl;

import com.dahuatech.wbs.utils.ShutDownService;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ShutDownServiceImpl implements ShutDownService {

    public static Logger logger = LoggerFactory.getLogger(ShutDownServiceImpl.class);

    @PreDestroy
    public void preDestroy() {
        logger.info("+++++++++++++++ confsvr shutdown success ++++++++++++++++++");
    }
}
