/*
 * Runs ETL tasks end to end against the order and finance test databases. Before each test it
 * rebuilds src_orders with three rows in the order database and empties dst_orders and dst_orders2
 * in finance. Each test then adds a task with DbTestBase.task, runs it with ETLTask or ETLTask2,
 * and checks both the copied rows and the task_execute_log rows. One test also checks that
 * JdbcTemplate.releaseDb closes a connection when it is given no statement.
 */
package com.garlavio.scheduler.base.etl;

import com.alibaba.fastjson.JSON;
import com.garlavio.scheduler.base.DbTestBase;
import com.garlavio.scheduler.base.db.JdbcTemplate;
import com.garlavio.scheduler.base.support.FailedParams;
import com.garlavio.scheduler.base.support.JobStatus;
import com.garlavio.scheduler.base.task.constant.OschedulerConst;

import java.sql.Connection;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ETLTaskTest extends DbTestBase {

    /**
     * Value list for one instruction: name copy, isSingle 0, a select on order_dataSource with a
     * #{minId} placeholder, and a finance insert with %s for the table name; the quotes are
     * doubled because the insert sits inside a SQL string. The assertions expect the selected
     * values to land in that table, not the literal (1, 'x').
     */
    private static final String COPY = "'copy', 0, 'order_dataSource', 'select id, name, amount, created, flag, rate, data from src_orders where id > #{minId} order by id', "
            + "'finance', 'insert into %s (id, name) values (1, ''x'')'";

    /**
     * Boolean, Float and byte[] columns shared by the source and both target tables.
     */
    private static final String MORE = ", flag tinyint(1), rate float, data varbinary(4)";

    /** Boolean, Float and byte[] values of the source rows, as copied into the given table. */
    private static final String TYPED = "select count(*) from %s where (id = 1 and flag = 1 and rate = 2.5 and data = x'00ff')"
            + " or (id = 3 and flag = 0 and rate = 0.25 and data = x'41')";

    @Autowired
    private ETLTask etlTask;

    /**
     * The streaming copy whose targets also get task_id and inst_id columns.
     */
    @Autowired
    private ETLTask2 etlTask2;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Before
    public void tables() throws Exception {
        // Truncating each time is needed because create if not exists keeps the table between
        // tests; 'it''s' stores it's to check that a quote survives the copy, and row 2 is null in
        // every column but id.
        sql("orderDataSource", "create table if not exists src_orders (id int, name varchar(20), amount decimal(10,2), created datetime" + MORE + ")",
                "truncate table src_orders",
                "insert into src_orders values (1, 'it''s', 1.50, '2024-01-02 03:04:05', 1, 2.5, x'00ff'), (2, null, null, null, null, null, null), (3, 'c', 3.00, '2024-01-03 00:00:00', 0, 0.25, x'41')");
        // dst_orders2 has task_id and inst_id columns beyond the source's, which the ETLTask2 test
        // checks are filled.
        sql("financeDataSource", "create table if not exists dst_orders (id int, name varchar(20), amount decimal(10,2), created datetime" + MORE + ")",
                "create table if not exists dst_orders2 (id int, name varchar(20), amount decimal(10,2), created datetime" + MORE + ", task_id bigint, inst_id bigint)",
                "truncate table dst_orders", "truncate table dst_orders2");
    }

    private String status(long taskId, String where) throws Exception {
        // where is pasted into the query as raw SQL, for example type = 1; the result is null when
        // no log row matches.
        return (String) value("financeDataSource", "select status from task_execute_log where task_id = " + taskId + " and " + where);
    }

    @Test
    public void copiesRowsAcrossDataSourcesAndLogsTheRun() throws Exception {
        // minId 0 makes the source select id > 0, so all three rows are copied.
        long taskId = task(9101, "{\"minId\":0}", null, String.format(COPY, "dst_orders"));
        assertEquals(OschedulerConst.excuteStatus.success, etlTask.execute(String.valueOf(taskId), null).getExcuteStatus());

        // count(*) comes back as Long, hence 3L, while affected_rows is an int column read as
        // Integer, hence the plain 3 below.
        assertEquals(3L, value("financeDataSource", "select count(*) from dst_orders"));
        assertEquals("it's", value("financeDataSource", "select name from dst_orders where id = 1"));
        assertEquals(1L, value("financeDataSource", "select count(*) from dst_orders where id = 2 and name is null and amount is null and created is null"));
        assertEquals(2L, value("financeDataSource", String.format(TYPED, "dst_orders")));
        // The type 1 row is the task's own log row, and its elapsed time must be filled.
        assertEquals(JobStatus.SUCCESS.getStatus(), status(taskId, "type = 1 and elapsed_time is not null"));
        assertEquals(3, value("financeDataSource", "select affected_rows from task_execute_log where type = 2 and task_id = " + taskId));

        // params given to the run take the place of the job's jobParam
        sql("financeDataSource", "truncate table dst_orders");
        // With minId 2, only the row with id 3 passes id > 2, so one row is copied.
        etlTask.execute(String.valueOf(taskId), Collections.<String, Object>singletonMap("minId", 2));
        assertEquals(1L, value("financeDataSource", "select count(*) from dst_orders"));
    }

    @Test
    public void failingInstructionLogsErrorAndStopsTheTask() throws Exception {
        // The first instruction writes to missing_table, which does not exist in finance, and the
        // second would write to dst_orders.
        long taskId = task(9102, "{\"minId\":0}", null, String.format(COPY, "missing_table"), String.format(COPY, "dst_orders"));
        assertEquals(OschedulerConst.excuteStatus.fail, etlTask.execute(String.valueOf(taskId), null).getExcuteStatus());

        // The failure marks both the task row and the first instruction's row as ERROR.
        assertEquals(JobStatus.ERROR.getStatus(), status(taskId, "type = 1"));
        assertEquals(JobStatus.ERROR.getStatus(), status(taskId, "type = 2 and seq_no = 1"));
        assertTrue(status(taskId, "seq_no = 1 and comment like '%missing_table%'") != null);
        // failed_params is parsed back into FailedParams: the table comes from the insert
        // statement and the data source from the instruction's target key.
        FailedParams failed = JSON.parseObject((String) value("financeDataSource",
                "select failed_params from task_execute_log where seq_no = 1 and task_id = " + taskId), FailedParams.class);
        assertEquals("missing_table", failed.getTableName());
        assertEquals("finance", failed.getDataSource());
        // The second instruction never ran, so its row stays WAITING and dst_orders stays empty.
        assertEquals(JobStatus.WAITING.getStatus(), status(taskId, "type = 2 and seq_no = 2"));
        assertEquals(0L, value("financeDataSource", "select count(*) from dst_orders"));

        // with log level 2 a run that does not fail writes no log rows
        long quiet = task(9103, "{\"minId\":0}", 2, String.format(COPY, "dst_orders"));
        // dst_orders is still empty from the failed run above, so the three rows counted next come
        // from this run.
        etlTask.execute(String.valueOf(quiet), null);
        assertEquals(3L, value("financeDataSource", "select count(*) from dst_orders"));
        // 1 = 1 matches any log row of the task, so null means none was written.
        assertNull(status(quiet, "1 = 1"));

        // a task id that does not exist runs nothing
        assertNull(etlTask.execute("9199", null));
    }

    @Test
    public void releaseClosesTheConnectionWhenNoStatementWasMade() throws Exception {
        // Opens a connection through JdbcTemplate by the finance key.
        Connection conn = jdbcTemplate.getConnection("finance");
        // A null statement must not keep the connection from being closed.
        JdbcTemplate.releaseDb(null, conn);
        assertTrue(conn.isClosed());
    }

    @Test
    public void streamingCopyAddsTaskAndInstructionIds() throws Exception {
        // Removing the where clause leaves no #{minId}, so the task runs with a null jobParam and
        // copies all three rows.
        long taskId = task(9104, null, null, String.format(COPY.replace(" where id > #{minId}", ""), "dst_orders2"));
        // This task takes only the id, with no params map.
        etlTask2.execute(String.valueOf(taskId));

        // All three rows must carry both the task id and the instruction id of the task's single
        // relation row.
        assertEquals(3L, value("financeDataSource", "select count(*) from dst_orders2 where task_id = " + taskId
                + " and inst_id = (select instruction_id from task_instruction_relation where task_id = " + taskId + ")"));
        assertEquals("it's", value("financeDataSource", "select name from dst_orders2 where id = 1"));
        assertEquals(1L, value("financeDataSource", "select count(*) from dst_orders2 where id = 2 and name is null and created is null"));
        assertEquals(2L, value("financeDataSource", String.format(TYPED, "dst_orders2")));
        // Both the task row and the instruction row end as SUCCESS.
        assertEquals(JobStatus.SUCCESS.getStatus(), status(taskId, "type = 1"));
        assertEquals(JobStatus.SUCCESS.getStatus(), status(taskId, "type = 2"));
    }
}
