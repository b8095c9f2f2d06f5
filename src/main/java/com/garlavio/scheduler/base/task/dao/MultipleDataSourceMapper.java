/*
 * Runs SQL text supplied by the caller, returning query rows as maps or an Integer for statements.
 */
package com.garlavio.scheduler.base.task.dao;

import java.util.List;
import java.util.Map;

public interface MultipleDataSourceMapper {

    List<Map> selectSql(String sql);

    Integer executeSql(String sql);

    Integer insertSql(String sql);
}
