/*
 * MyBatis transaction that opens one connection per database key on first use, turns auto-commit
 * off on it and caches it for the rest of the transaction. getConnection reads the thread's key,
 * asks the routing data source for a connection, and also records it in TransactionHolder so the
 * transaction manager can commit it. commit and rollback act on every cached connection. close
 * releases each open connection through the pool that DynamicRoutingDataSource.getConnection
 * recorded for it.
 */
package com.quavora.boot.configuration.dbs;

import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.transaction.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class MultiDataSourceTransaction implements Transaction {

    private static final Logger logger = LoggerFactory.getLogger(MultiDataSourceTransaction.class);

    private final DataSource dataSource;
    private boolean autoCommit;
    /**
     * Keyed by database name; each key keeps the first connection opened for it, so repeated
     * statements on one database share that connection.
     */
    Map<String, Connection> _connections = Maps.newConcurrentMap();

    public MultiDataSourceTransaction(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Connection getConnection() throws SQLException {
        String databaseIdentification = DataSourceHolder.getDbName();
        if (StringUtils.isEmpty(databaseIdentification)) {
            databaseIdentification = DataSourceHolder.MASTER;
        }
        if (!_connections.containsKey(databaseIdentification)) {
            try {
                Connection conn = dataSource.getConnection();
                // One flag serves all cached connections; once any connection has been opened, it
                // lets commit act on every one of them.
                autoCommit = false;
                conn.setAutoCommit(false);
                TransactionHolder.connections.get().put(databaseIdentification, conn);
                // 缓存Connection实例对象
                _connections.put(databaseIdentification, conn);
            } catch (SQLException ex) {
                throw new CannotGetJdbcConnectionException("Could bot get JDBC otherConnection", ex);
            }
        }
        // 返回实例对象
        return _connections.get(databaseIdentification);
    }

    @Override
    public void commit() throws SQLException {
        for (Connection connection : _connections.values()) {
            if (!autoCommit) {
                if (connection != null) {
                    connection.commit();
                }
            }
        }
    }

    @Override
    public void rollback() throws SQLException {
        // Unlike commit, rollback does not check the autoCommit flag.
        for (Connection connection : _connections.values()) {
            connection.rollback();
        }
    }

    @Override
    public void close() throws SQLException {
        for (Connection connection : _connections.values()) {
            if (!connection.isClosed()) {
                // DataSourceUtils.releaseConnection leaves a connection that is bound to the
                // current Spring transaction open and closes any other.
                DataSource ds = TransactionHolder.dataSources.get().get(connection);
                if (logger.isDebugEnabled()) {
                    logger.debug("Releasing JDBC Connection [" + connection + "] after transaction");
                }
                DataSourceUtils.releaseConnection(connection, ds);
            }

        }
    }

    @Override
    public Integer getTimeout() throws SQLException {
        // Null tells MyBatis this transaction sets no timeout of its own.
        return null;
    }
}
