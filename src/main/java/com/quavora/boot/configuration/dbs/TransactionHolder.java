/*
 * Per-thread maps shared by the transaction classes. One maps database keys to connections;
 * MultiDataSourceTransaction fills it and MyDataSourceTransactionManager commits from it. The
 * other maps each connection to its source pool; DynamicRoutingDataSource fills it and close reads
 * it. clear drops both.
 */
package com.quavora.boot.configuration.dbs;

import java.sql.Connection;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

public class TransactionHolder {
    public static ThreadLocal<ConcurrentHashMap<String, Connection>> connections =
            ThreadLocal.withInitial(ConcurrentHashMap::new);
    public static ThreadLocal<ConcurrentHashMap<Connection, DataSource>> dataSources =
            ThreadLocal.withInitial(ConcurrentHashMap::new);

    public static void clear(){
        connections.remove();
        dataSources.remove();
    }
}
