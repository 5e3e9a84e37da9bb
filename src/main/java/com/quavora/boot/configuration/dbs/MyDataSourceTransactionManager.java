/*
 * Spring transaction manager over the routing data source. On commit it also commits every extra
 * connection that MultiDataSourceTransaction recorded for the thread in TransactionHolder, and it
 * clears those records once the transaction completes.
 */
package com.quavora.boot.configuration.dbs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.lang.Nullable;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.support.DefaultTransactionStatus;

/**
 * @ClassName MyDataSourceTransactionManager
 * @Description ： 自定义事务管理器
 */
public class MyDataSourceTransactionManager extends DataSourceTransactionManager {
    private static final long serialVersionUID = 1L;

    public MyDataSourceTransactionManager() {
        super();
    }

    public MyDataSourceTransactionManager(DataSource dataSource) {
        // 调用父类的有参数的构造函数
        super(dataSource);
        this.dataSource = dataSource;
    }

    @Nullable
    private DataSource dataSource;

    @Override
    protected void doCleanupAfterCompletion(Object transaction) {
        super.doCleanupAfterCompletion(transaction);
        // Runs after the parent's cleanup, so the next transaction on this thread starts with
        // empty connection and pool maps.
        TransactionHolder.clear();
    }

    @Override
    protected void doCommit(DefaultTransactionStatus status) {
        // The parent commits its own bound connection first; the recorded per-database connections
        // follow in map order.
        super.doCommit(status);
        ConcurrentHashMap<String, Connection> connections = TransactionHolder.connections.get();
        for (Connection connection : connections.values()) {
            try {
                // A connection whose text form begins with "closed" is skipped; that text is the
                // only closed test made here.
                if (!connection.toString().startsWith("closed")) {
                    if (status.isDebug()) {
                        logger.debug("Committing JDBC transaction on Connection [" + connection + "]");
                    }
                    connection.commit();
                }
            } catch (SQLException e) {
                // The first failing commit stops the loop and is reported as a
                // TransactionSystemException.
                throw new TransactionSystemException("Could not commit JDBC transaction", e);
            }
        }
    }
}
