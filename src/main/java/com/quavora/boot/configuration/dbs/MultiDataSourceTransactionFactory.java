/*
 * Lets MyBatis create a MultiDataSourceTransaction for each session in place of the standard
 * Spring-managed one.
 */
package com.quavora.boot.configuration.dbs;

import javax.sql.DataSource;

import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.transaction.Transaction;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;

public class MultiDataSourceTransactionFactory extends SpringManagedTransactionFactory {

    @Override
    public Transaction newTransaction(DataSource dataSource, TransactionIsolationLevel level, boolean autoCommit) {
        // The isolation level and autoCommit arguments are not passed on; each connection opened
        // later is set to manual commit.
        return new MultiDataSourceTransaction(dataSource);
    }
}
