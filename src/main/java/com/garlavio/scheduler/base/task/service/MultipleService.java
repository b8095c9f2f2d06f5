/*
 * Spring service that runs raw SQL strings through MultipleDataSourceMapper, logging each
 * statement at debug level before it delegates.
 */
package com.garlavio.scheduler.base.task.service;

import com.calvatro.common.utils.log.LogUtils;
import com.garlavio.scheduler.base.task.dao.MultipleDataSourceMapper;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultipleService {

    private static final transient Logger log = LogUtils.getLogger(MultipleService.class);

    @Autowired
    private MultipleDataSourceMapper multipleDataSourceMapper;

    /**
     * The SQL is appended straight after the label with no separator, so the debug line reads e.g.
     * "MultipleService  selectSqlSELECT 1".
     */
    public List<Map> selectSql(String sql) throws SQLException {
        log.debug("MultipleService  selectSql" + sql);
        return multipleDataSourceMapper.selectSql(sql);
    }

    public Integer executeSql(String sql) throws SQLException {
        log.debug("MultipleService  executeSql" + sql);
        return multipleDataSourceMapper.executeSql(sql);
    }
}
