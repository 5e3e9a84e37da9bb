/*
 * Keeps the current thread's database key, which the routing data source and the multi-source
 * transaction read to pick a pool. An unset or blank key reads back as "master". clearDb removes
 * the value, so a reused thread starts again from master.
 */
package com.quavora.boot.configuration.dbs;

import org.apache.commons.lang3.StringUtils;

public class DataSourceHolder {
    public static final String MASTER = "master";

    private static final ThreadLocal<String> THREAD_LOCAL_DB_NAME = new ThreadLocal<>();

    public static void setDbName(String dbName) {
        THREAD_LOCAL_DB_NAME.set(dbName);
    }


    public static String getDbName() {
        String dbName = THREAD_LOCAL_DB_NAME.get();
        if (StringUtils.isBlank(dbName)) {
            dbName = MASTER;
        }
        return dbName;
    }

    public static void clearDb() {
        THREAD_LOCAL_DB_NAME.remove();
    }
}
