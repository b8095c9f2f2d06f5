package com.garlavio.scheduler.base;

import java.sql.Connection;
import java.sql.DriverManager;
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
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/?useSSL=false", "root", "");
             Statement st = c.createStatement()) {
            st.execute("drop database if exists " + System.getProperty("db.finance"));
            st.execute("drop database if exists " + System.getProperty("db.order"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected WebApplicationContext context;

    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /** The JSON body of a request, e.g. call("/datasource/add", "name", "x"). */
    protected String call(String url, String... params) throws Exception {
        MockHttpServletRequestBuilder req = post(url);
        for (int i = 0; i < params.length; i += 2) {
            req.param(params[i], params[i + 1]);
        }
        return mvc.perform(req).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** Runs statements on the named data source bean, e.g. financeDataSource. */
    protected void sql(String dataSource, String... statements) throws Exception {
        try (Connection c = context.getBean(dataSource, DataSource.class).getConnection();
             Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }
}
