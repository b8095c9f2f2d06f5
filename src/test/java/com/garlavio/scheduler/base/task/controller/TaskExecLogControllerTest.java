/*
 * Checks the execution-log pages. The list page forwards to its JSP and carries the task and
 * instruction ids as request attributes. The list endpoint returns a total count and one page of
 * rows, newest first, with each stored status code shown as its JobStatus message.
 */
package com.garlavio.scheduler.base.task.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garlavio.scheduler.base.DbTestBase;
import com.garlavio.scheduler.base.support.JobStatus;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

public class TaskExecLogControllerTest extends DbTestBase {

    @Test
    public void listPageAndItsRowsNewestFirst() throws Exception {
        // Three rows match task 81 with instruction 9; the row with instruction 8 must be left out
        // of the count and the page.
        sql("financeDataSource",
                "insert into task_execute_log (task_id, instruction_id, batch_id, status) values (81, 9, 'b1', '200')",
                "insert into task_execute_log (task_id, instruction_id, batch_id, status) values (81, 8, 'b1', '200')",
                "insert into task_execute_log (task_id, instruction_id, batch_id, status) values (81, 9, 'b2', '-100')",
                "insert into task_execute_log (task_id, instruction_id, batch_id, status) values (81, 9, 'b3', '0')");
        mvc.perform(get("/execLog/listPage").param("taskid", "81").param("instid", "9"))
                .andExpect(forwardedUrl("/WEB-INF/views/base/task/taskExecLogList.jsp"))
                .andExpect(request().attribute("taskid", "81"))
                .andExpect(request().attribute("instid", "9"));

        // pageIndex 1 with limitEnd 2 asks for the first two of the three matching rows, while
        // count still reports all three.
        JSONObject page = JSON.parseObject(call("/execLog/list", "taskId", "81", "instructionId", "9", "pageIndex", "1", "limitEnd", "2"));
        assertEquals(0, page.getIntValue("code"));
        assertEquals(3, page.getIntValue("count"));
        JSONArray rows = page.getJSONArray("list");
        assertEquals(2, rows.size());
        // Newest first puts b3, stored with status '0' and shown as WAITING, ahead of b2, stored
        // with '-100' and shown as ERROR.
        assertEquals("b3", rows.getJSONObject(0).getString("batchId"));
        assertEquals(JobStatus.WAITING.getMsg(), rows.getJSONObject(0).getString("status"));
        assertEquals(JobStatus.ERROR.getMsg(), rows.getJSONObject(1).getString("status"));
    }
}
