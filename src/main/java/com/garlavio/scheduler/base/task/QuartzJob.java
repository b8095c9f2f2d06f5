/*
 * Each time a trigger fires, Quartz runs execute, which takes the ScheduleJob stored in the merged
 * job data and passes it to the TaskUtils bean to run.
 */
package com.garlavio.scheduler.base.task;

import com.garlavio.scheduler.base.support.spring.SpringUtils;
import com.garlavio.scheduler.base.task.domain.ScheduleJob;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Quartz job of one schedule_job: runs it through TaskUtils.invokMethod.
 */
public class QuartzJob implements Job {

    /**
     * Key under which JobTaskService puts the ScheduleJob into the JobDetail's data map.
     */
    public static final String SCHEDULE_JOB = "scheduleJob";

    @Override
    public void execute(JobExecutionContext context) {
        ScheduleJob scheduleJob = (ScheduleJob) context.getMergedJobDataMap().get(SCHEDULE_JOB);
        // TaskUtils is looked up from the Spring context on each run, since this job has no
        // injected fields.
        SpringUtils.getBean(TaskUtils.class).invokMethod(scheduleJob);
    }
}
