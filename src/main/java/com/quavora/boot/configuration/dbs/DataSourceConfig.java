/*
 * Sets up the multi-database wiring when spring.datasource.dbs.enable is "true". It builds a
 * primary Druid master pool and the extra Druid pools bound from configuration. A routing data
 * source maps "master" and each configured name to its pool. The transaction manager and
 * JdbcTemplate are both built over that routing bean, so statements go to whichever pool the
 * current thread's key selects. Druid's own auto-configuration and MyBatis's are excluded, and
 * this class is ordered before Spring's DataSource auto-configuration.
 */
package com.quavora.boot.configuration.dbs;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceAutoConfigure;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceBuilder;
import com.alibaba.druid.spring.boot.autoconfigure.properties.DruidStatProperties;
import com.alibaba.druid.spring.boot.autoconfigure.stat.DruidFilterConfiguration;
import com.alibaba.druid.spring.boot.autoconfigure.stat.DruidSpringAopConfiguration;
import com.alibaba.druid.spring.boot.autoconfigure.stat.DruidStatViewServletConfiguration;
import com.alibaba.druid.spring.boot.autoconfigure.stat.DruidWebStatFilterConfiguration;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * @ClassName DataSourceConfig
 * @Description ： 配置数据源
 */
@Configuration
@ConditionalOnProperty(name = "spring.datasource.dbs.enable", havingValue = "true")
@ConditionalOnClass(value = {DruidDataSource.class})
@AutoConfigureBefore(value = {DataSourceAutoConfiguration.class})
@EnableConfigurationProperties(value = {DruidStatProperties.class, DataSourceProperties.class})
@EnableAutoConfiguration(exclude = {DruidDataSourceAutoConfigure.class, MybatisAutoConfiguration.class})
@Import(value = {
        DruidSpringAopConfiguration.class,
        DruidStatViewServletConfiguration.class,
        DruidWebStatFilterConfiguration.class,
        DruidFilterConfiguration.class
})
public class DataSourceConfig {
    // Holds the named pools bound from spring.datasource.dbs; only getDbs reads it.
    @Autowired
    private DataSourcePropertiesConfig dataSourcePropertiesConfig;

    // Spring calls init after creating the pool; as @Primary it is the bean chosen for the
    // unqualified masterDs parameter below.
    @Bean(name = "masterDataSource", initMethod = "init")
    @Primary
    public DataSource getMasterDataSource() throws SQLException {
        return DruidDataSourceBuilder.create().build();
    }

    // Gives every configured pool the same sizing and then initializes it; with pools a and b,
    // both end with 20 initial connections, at most 2000 active ones, and a 60000 ms wait for a
    // free connection.
    public Map<String, DruidDataSource> getDbs() throws SQLException {
        Map<String, DruidDataSource> dbs = dataSourcePropertiesConfig.getDatasource();
        for (DataSource ds : dbs.values()) {
            DruidDataSource dds = (DruidDataSource) ds;
            // 配置初始化大小、最大
            dds.setInitialSize(20);
            dds.setMaxActive(2000);

            // 配置获取连接等待超时的时间
            dds.setMaxWait(60000);

            // Initialized only after the sizing calls above, so the pool starts with those
            // settings.
            dds.init();
        }
        return dbs;
    }

    // An unset key or one missing from the map falls back to the default target, which is the
    // master pool.
    @Bean(name = "dynamicDataSource")
    public DynamicRoutingDataSource dynamicRoutingDataSource(DataSource masterDs) throws SQLException {
        DynamicRoutingDataSource dynamicRoutingDataSource = new DynamicRoutingDataSource();
        Map<Object, Object> targetDataSources = new HashMap<>(2);
        Map<String, DruidDataSource> dbs = getDbs();
        DruidDataSource master = (DruidDataSource) masterDs;
        master.init();
        targetDataSources.put("master", masterDs);

        // Added after master, so a configured pool named "master" would replace the primary pool
        // under that key, while the default target stays the primary pool.
        targetDataSources.putAll(dbs);
        //这是默认配置
        dynamicRoutingDataSource.setDefaultTargetDataSource(masterDs);
        //这个就是多数据源的名字
        dynamicRoutingDataSource.setTargetDataSources(targetDataSources);
        // Called by hand because the bean is built here; it turns the target map into the resolved
        // lookup that determineCurrentLookupKey is matched against.
        dynamicRoutingDataSource.afterPropertiesSet();
        return dynamicRoutingDataSource;
    }

    /**
     * 配置事务管理器
     */
    @Primary
    @Bean
    public DataSourceTransactionManager userTransactionManager(@Qualifier("dynamicDataSource") DataSource dataSource) {
        // Besides the connection the standard manager binds, it commits the per-database
        // connections recorded in TransactionHolder.
        return new MyDataSourceTransactionManager(dataSource);
    }

    /**
     * 配置JdbcTemplate
     */
    @Bean
    public JdbcTemplate jdbcTemplate(@Qualifier("dynamicDataSource") DataSource dataSource) {
        // Built over the same routing data source as the transaction manager.
        return new MyJdbcTemplate(dataSource);
    }

}
