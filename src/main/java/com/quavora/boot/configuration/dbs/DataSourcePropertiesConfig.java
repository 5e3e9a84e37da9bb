/*
 * Binds a map of named Druid pools under spring.datasource.dbs, so DataSourceConfig can tune each
 * pool, initialize it and register it as a routing target.
 */
package com.quavora.boot.configuration.dbs;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @ClassName DataSourcePropertiesConfig
 * @Description ： 多数据源配置属性
 */
@ConfigurationProperties(prefix = "spring.datasource.dbs")
@Component
@Data
@ToString
@EqualsAndHashCode
public class DataSourcePropertiesConfig {


    public Map<String, DruidDataSource> getDatasource() {
        return datasource;
    }

    public void setDatasource(final Map<String, DruidDataSource> datasource) {
        this.datasource = datasource;
    }

    /**
     * Each map key becomes a routing key that DataSourceHolder.setDbName can select; the pool
     * settings for a value come from the properties under that name.
     */
    Map<String, DruidDataSource> datasource;
}
