package com.garlavio.scheduler.base.task.service;

import com.calvatro.common.utils.log.LogUtils;
import com.garlavio.scheduler.base.task.dao.ScheduleJobMapper;
import com.garlavio.scheduler.base.task.domain.ScheduleJob;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JobTaskService {
    private static final transient Logger log = LogUtils.getLogger(JobTaskService.class);

    @Autowired
    private ScheduleJobMapper scheduleJobMapper;

    public ScheduleJob getTaskById(Long jobId) {
        return scheduleJobMapper.selectByPrimaryKey(jobId);
    }
}
