/*
 * Exercises the report re-run endpoint against the finance data source. Before each test, four
 * report tasks are seeded whose SQL writes one report_run row per run. The endpoint is then called
 * with a start date, and the test checks either the rows left behind or the code and message
 * returned. Dates are worked out relative to today by day, so the expectations move with the
 * clock.
 */
package com.garlavio.scheduler.base.task.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlavio.scheduler.base.DbTestBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JobApiControllerTest extends DbTestBase {

    /**
     * Column-value fragment for a seeded task: %d becomes the task id and %s the report date
     * expression, so String.format(REPORT, 10186, "null") stores a null report_date while
     * "#{reportDate}" stores the date of each run.
     */
    private static final String REPORT = "'report', 1, 'finance', 'insert into report_run (task_id, time_start, time_end, report_date)"
            + " values (%d, #{createTimeStart}, #{createTimeEnd}, %s)', 'finance', ''";

    @Before
    public void reportTasks() throws Exception {
        // The table is truncated before every test so ids and counts start fresh, and it is
        // created when absent because the refusal test drops it.
        sql("financeDataSource", "create table if not exists report_run (id int auto_increment primary key, task_id bigint,"
                + " time_start varchar(20), time_end varchar(20), report_date varchar(10))", "truncate table report_run");
        // Tasks are seeded only once, with job 10186 serving as the marker that all four already
        // exist.
        if (value("financeDataSource", "select job_id from schedule_job where job_id = 10186") == null) {
            task(10186, null, null, String.format(REPORT, 10186, "null"));
            for (long id : new long[] {10188, 10190, 10192}) {
                task(id, null, null, String.format(REPORT, id, "#{reportDate}"));
            }
        }
    }

    private String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private JSONObject reExec(String... params) throws Exception {
        return JSON.parseObject(call("/api/reExecInvoicingReport", params));
    }

    @Test
    public void reRunsTheReportTasksForEveryDayUpToYesterday() throws Exception {
        assertEquals(true, reExec("startDate", day(-2)).getBooleanValue("flag"));

        // For a start two days back, each of the four tasks runs for two days, grouped by task in
        // the order 10186, 10190, 10192, 10188; only 10186 keeps a null report date.
        String[] expected = {"10186 " + day(-2) + " null", "10186 " + day(-1) + " null",
                "10190 " + day(-2) + " " + day(-2), "10190 " + day(-1) + " " + day(-1),
                "10192 " + day(-2) + " " + day(-2), "10192 " + day(-1) + " " + day(-1),
                "10188 " + day(-2) + " " + day(-2), "10188 " + day(-1) + " " + day(-1)};
        for (int i = 0; i < expected.length; i++) {
            // Row i is read as min(id) + i, which relies on the auto-increment ids of one call
            // being consecutive.
            assertEquals(expected[i], value("financeDataSource", "select concat_ws(' ', task_id, left(time_start, 10), ifnull(report_date, 'null'))"
                    + " from report_run where id = (select min(id) from report_run) + " + i));
        }
        // The last run's window ends at the final second of yesterday.
        assertEquals(day(-1) + " 23:59:59", value("financeDataSource", "select max(time_end) from report_run"));
    }

    @Test
    public void refusalsReplyMinusOne() throws Exception {
        assertEquals("日期参数异常", reExec().getString("msg"));
        JSONObject bad = reExec("startDate", "2024-13-45");
        assertEquals("-1", bad.getString("code"));
        assertEquals("日期参数异常", bad.getString("msg"));
        assertEquals("无可运行日期", reExec("startDate", day(1)).getString("msg"));

        // A status '1' log row for a task makes the endpoint refuse, and the row is removed
        // afterwards so that the failure case below is reached.
        sql("financeDataSource", "insert into task_execute_log (task_id, status) values (10186, '1')");
        assertEquals("已有任务正在执行", reExec("startDate", day(-1)).getString("msg"));
        sql("financeDataSource", "delete from task_execute_log where task_id = 10186 and status = '1'");

        sql("financeDataSource", "drop table report_run");
        JSONObject failed = reExec("startDate", day(-1));
        assertEquals("-1", failed.getString("code"));
        assertEquals("执行失败", failed.getString("msg"));
    }
}
