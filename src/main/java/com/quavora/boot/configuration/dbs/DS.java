package com.quavora.boot.configuration.dbs;

/**
 * @ClassName DS
 * @Description ： DS数据源
 */
public @interface DS {
    /**
     * Names the data source to route to; defaults to the same key as DataSourceHolder.MASTER.
     */
    String value() default "master";
}
