/*
 * Declares the persistence calls for DataSource records: listing all, fetching or selectively
 * updating one by primary key, and selective insert.
 */
package com.garlavio.scheduler.base.task.dao;

import com.garlavio.scheduler.base.task.domain.DataSource;

import java.util.List;

public interface DataSourceMapper {
    List<DataSource> getAll();

    DataSource selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DataSource ds);

    int insertSelective(DataSource ds);
}
