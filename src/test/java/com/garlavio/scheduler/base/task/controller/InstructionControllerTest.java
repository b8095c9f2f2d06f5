/*
 * Drives InstructionController through MockMvc on the test database. It covers add, edit and the
 * duplicate-code refusal, the paged JSON list with its total count, and the list of available
 * instructions. It also covers /instruction/execute, which reads FailedParams from a failed log
 * row and then either deletes the rows that run had written (type 0) or copies the failed page
 * again (type 1).
 */
package com.garlavio.scheduler.base.task.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garlavio.scheduler.base.DbTestBase;
import com.garlavio.scheduler.base.support.FailedParams;
import com.garlavio.scheduler.base.task.domain.Instruction;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

public class InstructionControllerTest extends DbTestBase {

    /**
     * Every instruction added here has isSingle 0 and is named by its code, for example 指令E1.
     */
    private String add(String code, String companyId, String available) throws Exception {
        return call("/instruction/add", "instructionCode", code, "instructionName", "指令" + code,
                "companyId", companyId, "isAvailable", available, "isSingle", "0");
    }

    @Test
    public void addEditAndDuplicateCode() throws Exception {
        // A new code saves with the bare {"flag":true} reply.
        assertEquals("{\"flag\":true}", add("E1", "71", "1"));
        // The same code under the same company is refused with the duplicate-code message checked
        // next.
        JSONObject dup = JSON.parseObject(add("E1", "71", "1"));
        assertFalse(dup.getBooleanValue("flag"));
        assertEquals("保存失败，检查指令编号是否有重复！", dup.getString("msg"));

        // The list page forwards to its JSP with the instructions in instructionList; the last one
        // is taken as E1.
        List<?> shown = (List<?>) mvc.perform(get("/instruction/instructionList"))
                .andExpect(forwardedUrl("/WEB-INF/views/base/instruction/instructionList.jsp"))
                .andReturn().getRequest().getAttribute("instructionList");
        Instruction added = (Instruction) shown.get(shown.size() - 1);
        assertEquals("E1", added.getInstructionCode());

        // Only the name is sent, and the code must stay E1, as checked below.
        assertEquals("{\"flag\":true}", call("/instruction/add", "id", added.getId().toString(), "instructionName", "改名"));
        // Without an id the add page leaves instObj unset, and with one it fills instObj with that
        // instruction.
        assertNull(mvc.perform(get("/instruction/addPage")).andReturn().getRequest().getAttribute("instObj"));
        Instruction filled = (Instruction) mvc.perform(get("/instruction/addPage").param("id", added.getId().toString()))
                .andExpect(forwardedUrl("/WEB-INF/views/base/instruction/addInstruction.jsp"))
                .andReturn().getRequest().getAttribute("instObj");
        assertEquals("改名", filled.getInstructionName());
        assertEquals("E1", filled.getInstructionCode());
    }

    @Test
    public void pagedListAndAvailableList() throws Exception {
        // Company 72 gets three instructions, and P2 is the only one not available.
        add("P1", "72", "1");
        add("P2", "72", "0");
        add("P3", "72", "1");
        // pageIndex 2 with limitEnd 2 asks for the second page of two, which over three rows holds
        // only P3; count is the total of 3, P2 included.
        JSONObject page = JSON.parseObject(call("/instruction/list", "companyId", "72", "pageIndex", "2", "limitEnd", "2"));
        assertEquals(0, page.getIntValue("code"));
        assertEquals(3, page.getIntValue("count"));
        assertEquals("P3", page.getJSONArray("list").getJSONObject(0).getString("instructionCode"));
        assertEquals(1, page.getJSONArray("list").size());

        // The parameter is spelled companyid here; only the available P1 and P3 come back, in that
        // order.
        JSONArray available = JSON.parseArray(call("/instruction/jasonlist", "companyid", "72"));
        assertEquals(2, available.size());
        assertEquals("P1", available.getJSONObject(0).getString("instructionCode"));
        assertEquals("P3", available.getJSONObject(1).getString("instructionCode"));
    }

    /** A failed instruction log whose FailedParams name retry_dst on finance; returns the log id. */
    private String failedLog(long taskId) throws Exception {
        // Five source rows, where row 4 has a null name.
        sql("orderDataSource", "create table if not exists retry_src (id int, name varchar(10))", "truncate table retry_src",
                "insert into retry_src values (1, 'a'), (2, 'b'), (3, 'c'), (4, null), (5, 'e')");
        sql("financeDataSource", "create table if not exists retry_dst (id int, name varchar(10), task_id bigint, inst_id bigint)",
                "truncate table retry_dst");
        // The instruction reads retry_src on order_dataSource, and its insert names retry_dst as
        // the target.
        task(taskId, null, null, "'retry', 0, 'order_dataSource', 'select id, name from retry_src order by id', 'finance', 'insert into retry_dst (id) values (1)'");
        FailedParams params = new FailedParams();
        params.setTaskId(taskId);
        params.setInstructionId((Long) value("financeDataSource", "select instruction_id from task_instruction_relation where task_id = " + taskId));
        params.setTableName("retry_dst");
        params.setDataSource("finance");
        // rowIndex 2 with pageSize 2 marks the page at offset 2, which over the ordered source is
        // the rows with ids 3 and 4.
        params.setRowIndex(2);
        params.setPageSize(2);
        // The FailedParams JSON is pasted into the SQL inside single quotes; it contains none of
        // its own, so the literal stays intact.
        sql("financeDataSource", "insert into task_execute_log (task_id, status, failed_params) values (" + taskId + ", '-100', '"
                + JSON.toJSONString(params) + "')");
        // Takes the highest log id as the row just inserted.
        return value("financeDataSource", "select max(id) from task_execute_log").toString();
    }

    @Test
    public void executeType0DeletesTheRowsOfTheFailedTaskAndInstruction() throws Exception {
        String logId = failedLog(9401);
        Object instId = value("financeDataSource", "select instruction_id from task_instruction_relation where task_id = 9401");
        // Rows 1 and 2 carry this task and instruction, row 3 has another instruction id and row 4
        // another task id.
        sql("financeDataSource", "insert into retry_dst values (1, 'a', 9401, " + instId + "), (2, 'b', 9401, " + instId + "),"
                + " (3, 'c', 9401, 0), (4, 'd', 1, " + instId + ")");
        // Without a type nothing is deleted, and all four rows remain.
        call("/instruction/execute", "logid", logId);
        assertEquals(4L, value("financeDataSource", "select count(*) from retry_dst"));

        // Type 0 deletes only the rows matching both the task id and the instruction id, that is
        // rows 1 and 2, leaving 3,4.
        call("/instruction/execute", "logid", logId, "type", "0");
        assertEquals("3,4", value("financeDataSource", "select group_concat(id order by id) from retry_dst"));
    }

    @Test
    public void executeType1CopiesTheFailedPageAgain() throws Exception {
        String logId = failedLog(9402);
        // Type 1 copies the page at rowIndex 2 of size 2 again, which is rows 3 and 4 of
        // retry_src.
        call("/instruction/execute", "logid", logId, "type", "1");
        // ifnull turns row 4's null name into an empty string, which gives 3:c,4:.
        assertEquals("3:c,4:", value("financeDataSource", "select group_concat(id, ':', ifnull(name, '') order by id) from retry_dst"));
    }
}
