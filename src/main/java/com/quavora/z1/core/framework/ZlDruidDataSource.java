/*
 * Druid connection pool whose restart first returns active connections to the pool and marks it
 * uninitialized. It then reloads the driver, URL, user, validation query and decrypted password
 * from the application Context configuration, and finally runs Druid's own restart with those
 * settings.
 */
package com.quavora.z1.core.framework;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.quavora.z1.core.context.Context;

import java.sql.SQLException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Druid数据源，重启时从系统配置重新读取连接参数
 *
 */
public class ZlDruidDataSource extends DruidDataSource {

    private static Logger log = LoggerFactory.getLogger(ZlDruidDataSource.class);

    private static final long serialVersionUID = 1L;

    @Override
    public void close() {
        super.close();
    }
    
    @Override
    public void restart() throws SQLException{
        //首先将活动的链接回收到连接池中
        recycleActiveConnection();
        //设置第一次未初始化
        inited = false;
        // 设置参数
        Context cxt = Context.getInstance();
        // Context.getInstance().config must already hold these keys; they match the Spring
        // datasource property names used at first startup.
        String driver = cxt.config.getConfigInfo("spring.datasource.driver");
        String url = cxt.config.getConfigInfo("spring.datasource.url");
        String username = cxt.config.getConfigInfo("spring.datasource.username");
        String validationQuery = cxt.config.getConfigInfo("spring.datasource.druid.validationQuery");
        String password = null;
        try {
            // The stored password is ciphertext; if decryption throws, the error is logged and
            // null is passed to setPassword.
            password = DecryptPropertyPlaceholderConfigurer.decncryptString(cxt.config.getConfigInfo("spring.datasource.password"));
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            e.printStackTrace();
        }
        setDriverClassName(driver);
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setValidationQuery(validationQuery);
        // The base restart runs with the settings just applied, after inited was cleared above.
        super.restart();
    }
    
    /**
     * 回收活动的链接回到连接池中
     *
     */
    public void recycleActiveConnection(){
        // Each active connection is recycled in turn; a SQLException on one is printed and the
        // loop moves on to the rest.
        Set<DruidPooledConnection> activeConnections = this.getActiveConnections();
        for (DruidPooledConnection connection : activeConnections) {
            try {
                this.recycle(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
