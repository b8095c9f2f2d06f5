/*
 * Keeps one data source key per thread: setDBType stores it for the calling thread and getDBType
 * reads it back.
 */
package com.garlavio.scheduler.base.db;

/**
 * desc: 当前线程使用的数据源key，由DynamicDataSource读取
 *
 */
public class DBContextHolder {

    /**
     * Each thread sees only its own value, and a thread that never called setDBType reads null.
     */
    private static final ThreadLocal<String> contextHolder = new ThreadLocal<String>();

    public static void setDBType(String dbType) {
        contextHolder.set(dbType);
    }

    public static String getDBType() {
        return contextHolder.get();
    }
}
