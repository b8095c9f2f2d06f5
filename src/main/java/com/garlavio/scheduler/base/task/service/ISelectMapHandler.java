/*
 * Callback that MybatisService.selectMapByClientCursor feeds with each batch of streamed rows,
 * each row a map keyed by column name.
 */
package com.garlavio.scheduler.base.task.service;

import java.util.List;
import java.util.Map;

public interface ISelectMapHandler {
    void action(List<Map> sqlDataList);
}
