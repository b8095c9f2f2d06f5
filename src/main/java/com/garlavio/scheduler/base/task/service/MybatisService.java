/*
 * Runs SQL against the database behind MySqlSessionTemplate in two ways: executeSql returns all
 * rows as one list, while selectMapByClientCursor streams rows through the MySQL driver and hands
 * them to an ISelectMapHandler in batches of up to 5000 maps. The streaming path opens its own
 * SqlSession. It reports a failure by returning the exception message instead of throwing. It
 * closes the result set, the statement and the session itself.
 */
package com.garlavio.scheduler.base.task.service;

import com.mysql.jdbc.PreparedStatement;
import com.calvatro.common.utils.log.LogUtils;
import com.calvatro.exception.factory.OdyExceptionFactory;
import com.garlavio.scheduler.base.db.JdbcTemplate;
import com.garlavio.scheduler.base.db.MySqlSessionTemplate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MybatisService {

    @Autowired
    private MySqlSessionTemplate sqlSessionTemplate;

    private static final transient Logger log = LogUtils.getLogger(MybatisService.class);

	/**
	 * Unlike selectMapByClientCursor, this returns the whole result as one list, not in batches.
	 */
	public List<Map<String,Object>> executeSql(String sql){
        return sqlSessionTemplate.selectList(sql);
    }

    /**
     * Returns null on success and the exception message on failure. The handler is called once per
     * full batch of 5000 rows and once more at the end with the rest: 12000 rows give calls of
     * 5000, 5000 and 2000, while 10000 rows give 5000, 5000 and then an empty list.
     */
    public String selectMapByClientCursor(ISelectMapHandler handler, String sql) throws SQLException {
        // Opened straight from the factory rather than through the template, so this method owns
        // the session and must close it in finally.
        SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        String errorMsg = null;
        try {
            Connection conn = session.getConnection();
            // A forward-only, read-only statement unwrapped to the MySQL driver's
            // PreparedStatement is what the streaming calls below need.
            psmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).unwrap(PreparedStatement.class);
            // With MySQL Connector/J, a fetch size of Integer.MIN_VALUE makes the driver stream
            // rows one by one instead of loading the whole result; enableStreamingResults sets the
            // same mode.
            psmt.setFetchSize(Integer.MIN_VALUE);
            psmt.enableStreamingResults();
            int row = 0;
            List<Map> list = new ArrayList<>();
            rs = psmt.executeQuery();
            while (rs.next()) {
                // Column names from getColumnName become the map keys, so two columns with the
                // same name collide in the HashMap and the later one's value wins.
                ResultSetMetaData rsMetaData = rs.getMetaData();
                // 获取字段数量
                int size = rsMetaData.getColumnCount();
                Map map = new HashMap(size);
                for (int i = 1; i <= size; i++) {
                    // 获取字段名称
                    map.put(rsMetaData.getColumnName(i), rs.getObject(i));
                }
                row++;
                list.add(map);
                // After every 5000th row the batch goes to the handler, and the same list is then
                // cleared and reused, so a handler must copy the rows if it needs them after
                // action returns.
                if (row % 5000 == 0) {
                    handler.action(list);
                    list.clear();
                    row = 0;
                }
            }
            // Delivers the remainder; when the row count is a multiple of 5000, zero included,
            // this call gets an empty list.
            handler.action(list);
        } catch (Exception e) {
            // Any exception, including one thrown by the handler, is logged and its message
            // returned instead of rethrown; batches already handed over stay processed.
            OdyExceptionFactory.log(e);
            log.error(e.getMessage(), e);
            errorMsg = e.getMessage();
        } finally {
            // Closed here on its own because JdbcTemplate.releaseDb is given only the statement
            // and null.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    log.error(e.getMessage(), e);
                }
            }
            JdbcTemplate.releaseDb(psmt, null);
            session.close();
        }
        return errorMsg;
    }
}
