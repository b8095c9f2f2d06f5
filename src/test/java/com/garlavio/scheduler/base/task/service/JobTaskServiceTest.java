/*
 * Checks that publishing a context refresh schedules only the jobs that have a cron expression and
 * leaves jobs without one alone.
 */
package com.garlavio.scheduler.base.task.service;

import com.garlavio.scheduler.base.DbTestBase;
import com.garlavio.scheduler.base.support.JobStatus;

import org.junit.Test;
import org.quartz.Scheduler;
import org.springframework.context.event.ContextRefreshedEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JobTaskServiceTest extends DbTestBase {

    @Test
    public void jobWithCronRunsByItselfOnceTheContextStarts() throws Exception {
        sql("financeDataSource", "create table if not exists tick (id int auto_increment primary key)");
        task(9301, null, null, "'tick', 1, 'finance', 'insert into tick values ()', 'finance', ''");
        task(9302, null, null, "'tick', 1, 'finance', 'insert into tick values ()', 'finance', ''");
        // Only 9301 gets a cron that fires every second; 9302 has the same SQL but no cron, and
        // serves as the control.
        sql("financeDataSource", "update schedule_job set cron_expression = '* * * * * ?' where job_id = 9301");

        context.publishEvent(new ContextRefreshedEvent(context));
        try {
            // Polls up to 50 times at 100 ms, about five seconds in all, for a successful type 1
            // log row of 9301.
            for (int i = 0; i < 50 && value("financeDataSource", "select id from task_execute_log where task_id = 9301 and type = 1 and status = '200'") == null; i++) {
                Thread.sleep(100);
            }
            assertEquals(JobStatus.SUCCESS.getStatus(), value("financeDataSource", "select max(status) from task_execute_log where task_id = 9301 and type = 1"));
            assertTrue((Long) value("financeDataSource", "select count(*) from tick") > 0);
            assertEquals(0L, value("financeDataSource", "select count(*) from task_execute_log where task_id = 9302"));
        } finally {
            // Clearing the Quartz scheduler stops the every-second job from firing on into later
            // tests.
            context.getBean(Scheduler.class).clear();
        }
    }
}
