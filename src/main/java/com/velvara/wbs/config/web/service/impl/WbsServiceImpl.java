/*
 * Validates a submitted configuration map by connecting to a local MariaDB instance as the
 * configured administrative user and setting up a "mysql" account with a newly generated random
 * password, which is written back into the map in encrypted form. validate calls validateDB.
 * validateDB calls checkDB to open the connection and statement held in instance fields, then
 * calls createAccount, which runs addMysqlUser on that statement and closes both fields in its
 * finally block. If the user query hits a checksum error, createAccount runs a repair script and
 * retries once. Helpers for file service addresses store them in Constant, rewrite them into URLs
 * and probe host:port reachability.
 */
package com.velvara.wbs.config.web.service.impl;

import com.velvara.wbs.config.web.constant.Constant;
import com.velvara.wbs.config.web.service.SaveConfigService;
import com.dahuatech.wbs.exception.ValidatorException;
import com.dahuatech.wbs.utils.EncryptionUtil;
import com.dahuatech.wbs.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("wbsService")
public class WbsServiceImpl extends BaseServiceImpl implements SaveConfigService {

    /**
     * Service names passed to checkService, where they select the error code.
     */
    private final String FTS = "fts";
    private final String SGS = "sgs";
    /**
     * Encrypted administrator password; it is decrypted with EncryptionUtil both for the JDBC
     * login and for the repair script argument.
     */
    @Value("${mariadb.password}")
    private String accessDBPassword;

    @Value("${mariadb.username}")
    private String userName;

    /**
     * Shared state: checkDB assigns the connection and statement, addMysqlUser uses them, and the
     * finally block in createAccount closes them.
     */
    private Connection connection = null;

    private Statement statement = null;


    /**
     * Only the database is checked; the map is modified in place by adding the generated
     * credentials.
     */
    @Override
    public void validate(Map<String, String> wbsConfig) {
        validateDB(wbsConfig);
    }


    private void validateFTSService(Map<String, String> wbsConfig) {
        try {
            if (!wbsConfig.containsKey("file.server.path")) {
                throw new ValidatorException(1000201, "服务参数错误");
            }
            String ftsUrl = wbsConfig.get("file.server.path");
            Constant.ftsIPAndPort = ftsUrl;
            if (ftsUrl.contains("127.0.0.1")) {
                throw new ValidatorException(1000201, "服务参数错误");
            }
            wbsConfig.put("file.server.path", "http://" + ftsUrl + "/sysupload/stream");
            checkService(ftsUrl, FTS);
        } catch (Exception e) {
            logger.error("check ftsUrl have one exception", e);
            throw new ValidatorException(1000201, "服务参数错误");
        }
    }

    /**
     * 测试服务地址
     *
     * @param serviceAddress 形如 ip:port 的服务地址
     * @param serviceName    服务名，决定错误码
     * @return 服务可连接时返回 true
     */
    private boolean checkService(String serviceAddress, String serviceName) {
        // 10002 stays the code for any name other than FTS or SGS.
        int errorCode = 10002;
        if (FTS.equals(serviceName)) {
            errorCode = 1000201;
        }
        if (SGS.equals(serviceName)) {
            errorCode = 1000202;
        }
        // An address with no colon or with more than one, such as "host" or "a:b:c", is rejected.
        String[] ipAndPort = serviceAddress.split(":");
        if (ipAndPort == null || ipAndPort.length != 2) {
            throw new ValidatorException(errorCode, "参数错误");
        }
        String ip = ipAndPort[0];
        // Only the first four characters of the port part are parsed, so "8080" and "8080x" both
        // give 8080.
        int port = Integer.valueOf(ipAndPort[1].substring(0, 4));
        boolean result = isHostPortConnectable(ip, port);
        logger.info("the check ftsURL'result:" + result);
        // An unreachable address throws instead of returning false, so the method returns true on
        // every path that does not throw.
        if (!result) {
            throw new ValidatorException(errorCode, "参数错误");
        }
        return true;
    }


    private void validateSGSService(Map<String, String> wbsConfig) {
        try {
            if (!wbsConfig.containsKey("file.access.url")) {
                throw new ValidatorException(1000202, "服务参数错误");
            }
            String sgsUrl = wbsConfig.get("file.access.url");
            Constant.sgsIPAndPort = sgsUrl;
            if (sgsUrl.contains("127.0.0.1")) {
                throw new ValidatorException(1000202, "服务参数错误");
            }
            wbsConfig.put("file.access.url", "http://" + sgsUrl);
            checkService(sgsUrl, SGS);
        } catch (Exception e) {
            logger.error("check sgsUrl have one exception", e);
            throw new ValidatorException(1000202, "文件下载服务参数错误");
        }
    }

    private void validateDB(Map<String, String> wbsConfig) {
        // The target is fixed to local port 3310 and the mysql schema; no map value affects the
        // connection.
        String accessDBUrl = "jdbc:mysql://127.0.0.1:3310/mysql?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false";
        String accessDBUsername = this.userName;
        try {
            // checkDB must run first because createAccount works through the statement it opens.
            checkDB(accessDBUrl, accessDBUsername, EncryptionUtil.decrypt(accessDBPassword));
            String pwd = createAccount();
            // The stored username is always "mysql", and the password is stored encrypted rather
            // than in plain text.
            wbsConfig.put("jdbc.wbsdb.username", "mysql");
            wbsConfig.put("jdbc.wbsdb.password", EncryptionUtil.encrypt(pwd));
        } catch (Exception e) {
            logger.error("validateDB have one exception", e);
            throw new ValidatorException(1000203, "数据库连接参数错误");
        }
    }

    /**
     * Returns the plaintext password. The finally block closes the statement and connection on
     * every path, including after a retry.
     */
    private String createAccount() {
        try {
            return addMysqlUser();
        } catch (SQLException e) {
           // Repair runs only for error code 176 or a checksum message. The batch file under the
           // install path receives the decrypted admin password as its argument, and addMysqlUser
           // is then retried once on the same statement.
           if(e.getErrorCode() == 176 || e.getMessage().contains("Read page with wrong checksum")){
                // 数据表损坏时先执行 mysqlcheck 修复，再重试创建账号
                Process process = null;
                StringBuilder sb=  new StringBuilder();
                try{
                    logger.info("error code is 176,repair:mysqlcheck");
                    String installPath = getInstallPath() + "/checkMysql.bat";
                    logger.info("installPath:[{}]", installPath);
                    String command = "cmd /c " + installPath + " " +  EncryptionUtil.decrypt(accessDBPassword);
                    process = Runtime.getRuntime().exec(command);
                    InputStream inputStream = process.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader( inputStream));
                    String line;
                    // Reading stdout to the end before waitFor keeps the child process from
                    // blocking on a full output pipe.
                    while((line = bufferedReader.readLine())!=null){
                        sb.append(line + "\n");
                    }
                    process.waitFor();
                    inputStream .close();
                    logger.info("sb:" +sb.toString());
                    return addMysqlUser();
                }catch (Exception ex){
                    logger.error("mysqlcheck have one exception", e);
                    ex.printStackTrace();
                    throw new ValidatorException(1000203, "数据库连接参数错误");
                }
            }else{
               logger.error("createAccount have one exception", e);
               throw new ValidatorException(1000203, "数据库连接参数错误");
            }
        }finally {
            // Each close is guarded separately, so a failure closing the statement still lets the
            // connection close.
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException closeException) {
                logger.error("statement close have one exception", closeException);
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception closeException) {
                Log.stacktraceLog.error("close connection failed", closeException);
            }
        }
    }

    private String addMysqlUser() throws SQLException {
        ResultSet rs = null;
        // Generates ten alphanumeric characters from a SecureRandom source.
        String pwd = RandomStringUtils.random(10, 0, 0, true, true, null, new SecureRandom());
        logger.info("修改密码开始*********************************************");
        logger.info("密码：******");
        logger.info("修改密码结束*********************************************");
        try{
            // Reads the user table of the connected mysql schema. If this query throws, the code
            // falls back to altering the existing account's password.
            rs = statement.executeQuery("select * from user where User='mysql'");
        }catch (Exception e){
            e.printStackTrace();
            statement.executeUpdate(" ALTER USER 'mysql'@'%' identified by '" + pwd + "';");
            statement.executeUpdate("flush privileges");
            return pwd;
        }
        // With no matching row, the account is created, granted all privileges with grant option,
        // and the root rows are then deleted. Otherwise only the password is changed. Each change
        // is followed by flush privileges so it takes effect.
        if (rs == null || !rs.next()) {
            statement.executeUpdate("CREATE USER 'mysql'@'%' IDENTIFIED BY  '" + pwd + "'");
            statement.executeUpdate("GRANT ALL PRIVILEGES ON *.* TO 'mysql'@'%' IDENTIFIED BY '" + pwd + "' WITH GRANT OPTION");
            statement.executeUpdate("flush privileges");
            statement.executeUpdate("Delete FROM user Where User='root'");
            statement.executeUpdate("flush privileges");
        } else {
            statement.executeUpdate(" ALTER USER 'mysql'@'%' identified by '" + pwd + "';");
            statement.executeUpdate("flush privileges");
        }
        return pwd;
    }

    private void checkDB(String accessDBUrl, String accessDBUsername, String accessDBPassword) {
        String accessDBDriver = "org.mariadb.jdbc.Driver";
        try {
            Class.forName(accessDBDriver);
            String jdbcUrl = accessDBUrl.substring(0, accessDBUrl.indexOf("?"));
            logger.info("****************************链接数据库信息*********************************");
            logger.info("url:" + jdbcUrl);
            logger.info("username:" + accessDBUsername);
            logger.info("password:******");
            logger.info("****************************end*********************************");
            // Replaces the shared fields, so a later call works on this new connection.
            this.connection = DriverManager.getConnection(jdbcUrl, accessDBUsername, accessDBPassword);
            this.statement = this.connection.createStatement();
        } catch (Exception e) {
            Log.stacktraceLog.error("check db have one exception", e);
            throw new ValidatorException(1000203, "数据库连接参数错误");
        }
    }

}
