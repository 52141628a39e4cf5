/*
 * Shared helpers for service implementations. It turns configuration items into a key/value map
 * and validates two entries: a report host that must match a hostname pattern and accept a TCP
 * connection on one of two ports, and a local root path that must be an existing directory. It
 * also writes a map into a properties file under the install directory. Failures raise
 * ValidatorException with codes 1000204, 1000206 or 10002. The static wbsUrl is one value shared
 * by every instance.
 */
package com.velvara.wbs.config.web.service.impl;

import com.velvara.wbs.config.web.bean.ConfigItem;
import com.dahuatech.wbs.exception.ValidatorException;
import com.dahuatech.wbs.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

/**
 * @ClassName:  BaseServiceImpl 
 * @Description: 校验对外接口服务类
 */
public class BaseServiceImpl {

	public final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * fts默认端口
	 */
	public final int ftsPort = 9060;
	
	/**
	 * sgs默认端口
	 */
	public final int sgsPort = 9050;
	
	public final String wbsUrlKey = "wbs.service.url";
	
	/**
	 * wbs服务地址
	 */
	private static String wbsUrl = "http://127.0.0.1:38303";
	
	/**
	 * 构建
	 * @param configItems
	 * @return
	 */
	public Map<String, String> buildWbsConfig(List<ConfigItem> configItems) {
		// A null or empty list gives an empty map. With a repeated key, the later item overwrites
		// the earlier one.
		Map<String, String> wbsConfig = new HashMap<>();
		if(configItems != null && configItems.size() > 0) {
			for(int i = 0; i < configItems.size(); i ++) {
				ConfigItem oneConfigItem = configItems.get(i);
				wbsConfig.put(oneConfigItem.getKey(), oneConfigItem.getValue());
			}
		}
		return wbsConfig;
	}
	
	/**
	 * 校验上报地址
	 * @param wbsConfig
	 * @param port
	 * @param port2
	 */
	public void validateReportAddress(Map<String, String> wbsConfig, int port, int port2) {
		// A missing key and every failed check below all raise code 1000204, so the caller cannot
		// tell which check failed.
		if(wbsConfig.containsKey("reportIp")) {
			String reportIp = wbsConfig.get("reportIp");
			
			String pattern  = "^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+$";
	        boolean isMatch = reportIp != null && Pattern.matches(pattern, reportIp);
	        if(!isMatch) {
	        	throw new ValidatorException(1000204, "映射地址参数错误");
	        }
				
			if(StringUtils.isEmpty(reportIp)) {
				throw new ValidatorException(1000204, "映射地址参数错误");
			}
			
	        
			// Each probe is a blocking connect with the socket's default timeout. The address
			// passes if either port accepts a connection, though only the first result is logged.
			boolean result = isHostPortConnectable(reportIp, port);
			boolean ftsResult = isHostPortConnectable(reportIp, port2);
			logger.info("the check reportIp result:" + result);
			
			if(!result && !ftsResult) {
				throw new ValidatorException(1000204, "映射地址参数错误");
			}
		} else {
			throw new ValidatorException(1000204, "映射地址参数错误");
		}
	}
	
	/**
	 * 校验本地保存地址
	 * @param wbsConfig
	 */
	public void validateSavePath(Map<String, String> wbsConfig) {
		// The path must be present, non-empty and name an existing directory, and all three
		// failures share code 1000206.
		if(wbsConfig.containsKey("local.root.path")) {
			String savePath = wbsConfig.get("local.root.path");
			
			if(StringUtils.isEmpty(savePath)) {
				throw new ValidatorException(1000206, "本地存储地址不存在或不是文件夹");
			}
			
			boolean result = checkPath(savePath);
			logger.info("the check validateSavePath result:" + result);
			
			if(!result) {
				throw new ValidatorException(1000206, "本地存储地址不存在或不是文件夹");
			} 
		} else {
			throw new ValidatorException(1000206, "本地存储地址不存在或不是文件夹");
		}
	}
	
	/**
	 * 判断路径是否存在
	 * @param savePath
	 * @return
	 */
	private boolean checkPath(String savePath) {
		// A regular file gives false, the same as a path that does not exist.
		File filePath = new File(savePath);
		if(filePath.exists()) {
			if(filePath.isDirectory()) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * @Description: 获取当前部署路径
	 * @return
	 */
	public String getInstallPath(){
		//如果部署后，curpath = /opt/app/
		//如果在IDE上运行， curpath 为工程的 target/classes/ 目录
		String curpath;
		String configSvr = "confsvr";
		try {
			// Example: URL path /D:/opt/app/confsvr/classes/ loses its slash before the drive
			// letter, and splitting on confsvr returns D:/opt/app/. If confsvr never occurs, the
			// whole path is returned.
			URL url = ResourceUtils.getURL("classpath:");
			if (null == url) return "";
			curpath = url.getPath().matches("/[A-Za-z]:.*") ? url.getPath().substring(1) : url.getPath();
			String[] item = curpath.split(configSvr);
			return item[0];
		} catch (FileNotFoundException e) {
			logger.error("getInstallPath have one exception", e);
			return "";
		}
	}
	
	/**
	 * 执行保存文件
	 * @param configData
	 * @param path
	 */
	public void doSaveConfig(Map<String, String> configData, String path) throws IOException {
		// The target path is built from the install directory plus path. After normalizing, it
		// must still lie under the install directory, so a path like ../x that climbs out is
		// rejected with code 10002.
		String installPath =getInstallPath();
		String confPath = installPath + path;
		if (!Paths.get(confPath).normalize().startsWith(Paths.get(installPath))) {
			throw new ValidatorException(10002, "参数非法");
		}
		
		try {
			FileUtils.updateProperties(confPath, configData, "");
		} catch (Exception e) {
			logger.error("doSaveConfig have one exception", e);
			throw e;
		}
	}
	
	public static String getWbsUrl() {
		return wbsUrl;
	}

	public static void setWbsUrl(String wbsUrl) {
		BaseServiceImpl.wbsUrl = wbsUrl;
	}
	
	/**
     * 校验ip是否ping得通
     * @param hostName
     * @return
     */
    public static boolean isHostReachable(String hostName) {
        try {
            // isReachable waits up to 5000 ms, and a lookup or I/O failure gives false.
            InetAddress address = InetAddress.getByName(hostName);
            return address.isReachable(5000); //5秒超时
        } catch (UnknownHostException e) {
            // 地址错误
            e.printStackTrace();
        }catch (IOException e) {
            // 连接失败
            e.printStackTrace();
        }
        return false;

    }
    
    /**
     * Returns true only if the TCP connection opens. The socket is closed in every case.
     */
    public static boolean isHostPortConnectable(String host, int port) {
        Socket socket = new Socket();
        boolean flag = true;
        try {
            socket.connect(new InetSocketAddress(host, port));
        }catch (IOException e) {
            e.printStackTrace();
            flag = false;
        }finally{
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }
}
