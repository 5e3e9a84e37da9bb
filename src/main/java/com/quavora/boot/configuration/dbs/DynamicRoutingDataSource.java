/*
 * Sends each connection request to the pool whose key the current thread holds in
 * DataSourceHolder. It records every connection it hands out, paired with its pool, in
 * TransactionHolder, so MultiDataSourceTransaction.close can release it to that pool.
 */
package com.quavora.boot.configuration.dbs;

import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicRoutingDataSource extends AbstractRoutingDataSource {

    /**
     * Static and replaced on each setTargetDataSources call, so it holds the map of the most
     * recently configured instance.
     */
    public static Map<Object, Object> dbs = Maps.newHashMap();


    @Override
    protected Object determineCurrentLookupKey() {
        return DataSourceHolder.getDbName();
    }

    @Override
    public void setTargetDataSources(Map<Object, Object> targetDataSources) {
        super.setTargetDataSources(targetDataSources);
        this.dbs = targetDataSources;
    }
    @Override
    public Connection getConnection() throws SQLException {
        DataSource ds = determineTargetDataSource();
        Connection ret = DataSourceUtils.getConnection(ds);
        // This per-thread map is emptied only by TransactionHolder.clear, which the transaction
        // manager calls after completion.
        TransactionHolder.dataSources.get().put(ret, ds);
        return ret;
    }

    public DataSource getDetermineTargetDataSource(){
        return this.determineTargetDataSource();
    }

    @Override
    public int hashCode() {
        // The hash follows the currently selected pool, so the same instance hashes differently
        // when the thread's key changes.
        return this.determineTargetDataSource().hashCode();
    }
}
