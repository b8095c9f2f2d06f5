/*
 * Declares storage for task execution log entries: insert, full listing, lookup by log id,
 * example-based list and count, and a status update.
 */
package com.garlavio.scheduler.base.task.dao;

import com.garlavio.scheduler.base.task.domain.TaskExecuteLog;

import java.util.List;

public interface TaskExecuteLogMapper {
    int insert(TaskExecuteLog log);

    List<TaskExecuteLog> getAll();

    TaskExecuteLog selectLogById(Long logid);

    List<TaskExecuteLog> selectByExample(TaskExecuteLog log);

    int selectCountByExample(TaskExecuteLog log);

    /**
     * TaskExecuteLogService.updateLogStatus cuts the comment to 4000 characters before it calls
     * this.
     */
    int updateLogStatus(TaskExecuteLog log);
}
