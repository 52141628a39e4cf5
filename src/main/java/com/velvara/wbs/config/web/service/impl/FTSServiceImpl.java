/*
 * Serves as the bean resolved for the "fts" entry; its validate accepts any map, so those items
 * are written unchecked.
 */
package com.velvara.wbs.config.web.service.impl;

import com.velvara.wbs.config.web.service.SaveConfigService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("ftsService")
public class FTSServiceImpl extends BaseServiceImpl implements SaveConfigService {

    @Override
    public void validate(Map<String, String> configDataMap) {
        //do nothing
    }
}
