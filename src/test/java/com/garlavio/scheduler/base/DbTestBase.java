/*
 * Gives subclasses a MockMvc over the loaded web application context, plus helpers that post form
 * requests, run SQL or read one value through the app's data source beans by bean name, and insert
 * a task with its instructions. The static block runs when the class is initialised, before the
 * Spring runner builds the context, and drops the two databases named by the system properties
 * db.finance and db.order on a local MySQL server.
 */
package com.garlavio.scheduler.base;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The app's own Spring configuration, on test databases that are emptied once per run.
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring-context.xml")
public abstract class DbTestBase {

    static {
        // Class initialisation comes before the runner builds the Spring context, so the databases
        // are dropped before the app's configuration opens any connection to them.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/?useSSL=false", "root", "");
             Statement st = c.createStatement()) {
            st.execute("drop database if exists " + System.getProperty("db.finance"));
            st.execute("drop database if exists " + System.getProperty("db.order"));
        } catch (Exception e) {
            // Any failure turns into an unchecked exception, so the test class fails to load
            // instead of running on old data.
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected WebApplicationContext context;

    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        // Rebuilt before each test over the same shared context, so requests reach the real
        // controllers.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /** The JSON body of a request, e.g. call("/datasource/add", "name", "x"). */
    protected String call(String url, String... params) throws Exception {
        MockHttpServletRequestBuilder req = post(url);
        // params are name/value pairs: ("name", "x") sets name=x, and an odd count makes params[i
        // + 1] throw ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            req.param(params[i], params[i + 1]);
        }
        // Any status other than 200 fails the test here, before a body is returned.
        return mvc.perform(req).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** One value of a query on the named data source bean, or null when no row. */
    protected Object value(String dataSource, String query) throws Exception {
        try (Connection c = context.getBean(dataSource, DataSource.class).getConnection();
             ResultSet rs = c.createStatement().executeQuery(query)) {
            // Only the first column of the first row is returned; any further rows are ignored.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** Adds an instruction and a task (schedule_job) that runs the given instructions in order; returns the task id. */
    protected long task(long taskId, String jobParam, Integer logLevel, String... instructions) throws Exception {
        // jobParam is quoted as it stands, or written as SQL null when it is null, and a null
        // logLevel prints as null; task(9101, "{\"minId\":0}", null, ...) inserts job_param
        // '{"minId":0}' with log_level null.
        sql("financeDataSource", String.format("insert into schedule_job (job_id, job_name, job_param, log_level) values (%d, 'job%d', %s, %s)",
                taskId, taskId, jobParam == null ? "null" : "'" + jobParam + "'", logLevel));
        // Each instruction string is the value list for the six instruction columns; both inserts
        // go through one sql call, so last_insert_id() on that connection links the new
        // instruction with seq_no i + 1, starting at 1.
        for (int i = 0; i < instructions.length; i++) {
            sql("financeDataSource", "insert into instruction (instruction_name, is_single, from_data_source, from_data_source_text,"
                    + " to_data_source, to_data_source_text) values (" + instructions[i] + ")", String.format("insert into task_instruction_relation (task_id, instruction_id, seq_no, is_available)"
                    + " values (%d, last_insert_id(), %d, 1)", taskId, i + 1));
        }
        // Returns the given id unchanged so that callers can use it directly.
        return taskId;
    }

    /** Runs statements on the named data source bean, e.g. financeDataSource. */
    protected void sql(String dataSource, String... statements) throws Exception {
        // Statements run in order on one connection, which lets a later statement use an earlier
        // one's last_insert_id(); the first failing statement throws and the rest are not run.
        try (Connection c = context.getBean(dataSource, DataSource.class).getConnection();
             Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }
}
