/*
 * Routes each connection request to the data source whose key DBContextHolder currently holds.
 */
package com.garlavio.scheduler.base.db;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * desc: 动态数据源
 *
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        return DBContextHolder.getDBType();
    }
}
