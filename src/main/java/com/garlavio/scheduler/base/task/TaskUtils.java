/*
 * Runs a scheduled job by passing its jobId, as a string, to the ETL task. Any exception is logged
 * and kept from reaching the caller.
 */
package com.garlavio.scheduler.base.task;

import com.calvatro.common.utils.log.LogUtils;
import com.garlavio.scheduler.base.etl.ETLTask;
import com.garlavio.scheduler.base.task.domain.ScheduleJob;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 执行定时任务
 */

@Component("taskUtils")
public class TaskUtils {
    final private static transient Logger log = LogUtils.getLogger(TaskUtils.class);

    @Resource(name = "etlTask")
    private ETLTask etlTask;

    /**
     * 按scheduleJob的jobId调用ETL任务执行
     *
     * @param scheduleJob
     */
    public void invokMethod(ScheduleJob scheduleJob) {
        try {

            // The second argument to execute is always null here.
            etlTask.execute(String.valueOf(scheduleJob.getJobId()), null);
        } catch (Exception e) {
            log.error("任务执行失败" + e.getMessage(), e);
        }
    }
}
