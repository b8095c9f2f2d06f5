/*
 * Maps a string key to one of nine injected DriverManagerDataSource beans and opens a raw JDBC
 * connection from it, and offers static helpers for manual transaction control and cleanup.
 * Callers get a connection with getConnection, call beginTx to switch off auto-commit, then commit
 * or rollback, and finally call releaseDb to close the statement and connection. An unknown key
 * fails with a plain Exception rather than returning a null connection.
 */
package com.garlavio.scheduler.base.db;

import com.calvatro.common.utils.log.LogUtils;
import com.calvatro.exception.factory.OdyExceptionFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

@Component("jdbcTemplate")
public class JdbcTemplate {

    private static final Logger log = LogUtils.getLogger(JdbcTemplate.class);

    /**
     * Every field has the same type, so Spring matches each one to the bean that has the field's
     * name when several candidates exist.
     */
    @Autowired
    private DriverManagerDataSource financeDataSource;

    @Autowired
    private DriverManagerDataSource financePumpDataSource;

    @Autowired
    private DriverManagerDataSource orderDataSource;

    @Autowired
    private DriverManagerDataSource ouserDataSource;

    @Autowired
    private DriverManagerDataSource opmsDataSource;

    @Autowired
    private DriverManagerDataSource productDataSource;

    @Autowired
    private DriverManagerDataSource merchantDataSource;

    @Autowired
    private DriverManagerDataSource opmsPumpDataSource;

    @Autowired
    private DriverManagerDataSource agentDataSource;
    /**
     * 通过key获取数据源
     *
     * @param key
     * @return
     */

    public Connection getConnection(String key) throws Exception {
        DriverManagerDataSource keyDataSource = null;
        // Both quartz_dataSource and finance resolve to financeDataSource; key must not be null,
        // since key.equals would throw NullPointerException.
        if (key.equals("quartz_dataSource")) {
            keyDataSource = financeDataSource;
        } else if (key.equals("finance")) {
            keyDataSource = financeDataSource;
        } else if (key.equals("pump_dataSource")) {
            keyDataSource = financePumpDataSource;
        } else if (key.equals("order_dataSource")) {
            keyDataSource = orderDataSource;
        } else if (key.equals("ouser_dataSource")) {
            keyDataSource = ouserDataSource;
        } else if (key.equals("opms_dataSource")) {
            keyDataSource = opmsDataSource;
        } else if (key.equals("product_dataSource")) {
            keyDataSource = productDataSource;
        } else if (key.equals("merchant_dataSource")) {
            keyDataSource = merchantDataSource;
        } else if (key.equals("opms_pump_dataSource")) {
            keyDataSource = opmsPumpDataSource;
        } else if (key.equals("agent_dataSource")) {
            keyDataSource = agentDataSource;
        }

        if (keyDataSource == null) {
            throw new Exception("根据key无法找到数据源" + key);
        }

        // DriverManagerDataSource opens a new physical connection on each call, so the caller owns
        // it and must close it, for example through releaseDb.
        return keyDataSource.getConnection();
    }

    /**
     * Only meaningful after beginTx; JDBC throws SQLException on commit while auto-commit is on.
     */
    public static void commit(Connection connection) throws SQLException {
        connection.commit();
    }

    /**
     * 开始新的事务
     *
     * @param connection
     */
    public static void beginTx(Connection connection) throws SQLException {
        // With auto-commit off, the following statements form one transaction until commit or
        // rollback is called.
        connection.setAutoCommit(false);
    }

    /**
     * 回滚事务
     *
     * @param connection
     */
    public static void rollback(Connection connection) throws SQLException {
        connection.rollback();
    }

    /**
     * 释放数据库资源
     *
     * @param statement
     * @param connection
     */
    public static void releaseDb(Statement statement, Connection connection) {
        // Statement and connection are closed in separate try blocks, so a failure closing the
        // statement still lets the connection close; errors are logged, never rethrown.
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            OdyExceptionFactory.log(e);
            log.error(e.getMessage(), e);
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            OdyExceptionFactory.log(e);
            log.error(e.getMessage(), e);
        }
    }

}
