/*
 * Spring service for task execution log entries that delegates to TaskExecuteLogMapper, adding a
 * batch insert that sums the per-entry results and a status update that caps the comment length
 * first.
 */
package com.garlavio.scheduler.base.task.service;

import com.calvatro.common.utils.log.LogUtils;
import com.garlavio.scheduler.base.task.dao.TaskExecuteLogMapper;
import com.garlavio.scheduler.base.task.domain.TaskExecuteLog;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskExecuteLogService {
    private static final transient Logger log = LogUtils.getLogger(TaskExecuteLogService.class);

    @Autowired
    private TaskExecuteLogMapper taskExecuteLogMapper;

    public int insert(TaskExecuteLog log) {
        return taskExecuteLogMapper.insert(log);
    }

    /**
     * Null or empty input returns 0. Otherwise each entry gets its own mapper insert and the
     * results are added up, e.g. three entries each returning 1 give 3. This method opens no
     * transaction of its own, so a failure partway leaves the earlier rows written unless a
     * caller's transaction rolls them back.
     */
    public int insert(List<TaskExecuteLog> logs) {
        if(CollectionUtils.isEmpty(logs)) return 0;
        int count = 0;
        // Inside the loop, the variable log hides the static logger field.
        for (TaskExecuteLog log : logs) {
            count += taskExecuteLogMapper.insert(log);
        }
        return count;
    }

    public List<TaskExecuteLog> getAll() {
        return taskExecuteLogMapper.getAll();
    }

    public TaskExecuteLog selectLogById(Long logid) {
        return taskExecuteLogMapper.selectLogById(logid);
    }

    public List<TaskExecuteLog> selectByExample(TaskExecuteLog log) {
        return taskExecuteLogMapper.selectByExample(log);
    }

    public int selectCountByExample(TaskExecuteLog log) {
        return taskExecuteLogMapper.selectCountByExample(log);
    }

    /**
     * A comment longer than 4000 characters is cut to its first 4000 on the passed object itself,
     * so a 4500-character comment keeps characters 0 to 3999. A null log, a blank comment or a
     * short one reaches the mapper unchanged.
     */
    public int updateLogStatus(TaskExecuteLog log) {
        if (log != null && StringUtils.isNotBlank(log.getComment()) && log.getComment().length() > 4000) {
            log.setComment(log.getComment().substring(0, 4000));
        }
        return taskExecuteLogMapper.updateLogStatus(log);
    }
}
