/*
 * Loads schedule_job rows through ScheduleJobMapper and, once the Spring context is refreshed,
 * registers each row that has a cron expression with the Quartz scheduler. Each registered job
 * gets a JobDetail for QuartzJob that carries the ScheduleJob itself, and a cron trigger, both
 * named by the job id. A job that cannot be scheduled is logged and skipped, so the other jobs are
 * still registered.
 */
package com.garlavio.scheduler.base.task.service;

import com.calvatro.common.utils.log.LogUtils;
import com.calvatro.exception.factory.OdyExceptionFactory;
import com.garlavio.scheduler.base.task.QuartzJob;
import com.garlavio.scheduler.base.task.dao.ScheduleJobMapper;
import com.garlavio.scheduler.base.task.domain.ScheduleJob;

import org.apache.commons.lang.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class JobTaskService {
    private static final transient Logger log = LogUtils.getLogger(JobTaskService.class);

    @Autowired
    private ScheduleJobMapper scheduleJobMapper;

    @Autowired
    private Scheduler scheduler;

    /**
     * A plain primary-key lookup through the mapper.
     */
    public ScheduleJob getTaskById(Long jobId) {
        return scheduleJobMapper.selectByPrimaryKey(jobId);
    }

    /**
     * 启动时把有cron表达式的任务加入调度
     */
    @EventListener(ContextRefreshedEvent.class)
    public void scheduleJobs() {
        // Runs on every ContextRefreshedEvent the listener receives, reading all jobs again each
        // time.
        for (ScheduleJob job : scheduleJobMapper.getAll()) {
            // Jobs with no cron expression get no JobDetail or trigger at all.
            if (StringUtils.isBlank(job.getCronExpression())) {
                continue;
            }
            try {
                // The job and its trigger share the job id as name in the default group; if an id
                // is already in the scheduler, scheduleJob throws and the catch below logs it.
                JobDetail detail = JobBuilder.newJob(QuartzJob.class).withIdentity(String.valueOf(job.getJobId())).build();
                // QuartzJob reads the ScheduleJob from this entry, so each run uses the fields
                // loaded here.
                detail.getJobDataMap().put(QuartzJob.SCHEDULE_JOB, job);
                // An invalid cron expression makes cronSchedule throw here, before anything is
                // handed to the scheduler.
                Trigger trigger = TriggerBuilder.newTrigger().withIdentity(String.valueOf(job.getJobId()))
                        .withSchedule(CronScheduleBuilder.cronSchedule(job.getCronExpression())).build();
                // Stores the job and its trigger together, so the job is never in the scheduler
                // without a trigger.
                scheduler.scheduleJob(detail, trigger);
                log.info("任务加入调度：" + job.getJobId() + " " + job.getCronExpression());
            } catch (Exception e) {
                OdyExceptionFactory.log(e);
                log.error("任务加入调度失败：" + job.getJobId() + e.getMessage(), e);
            }
        }
    }
}
