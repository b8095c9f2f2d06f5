/*
 * Drives DataSourceController through MockMvc on the test database: it adds a data source, finds
 * it as the last entry of the JSON list, updates only its remark, and checks the list and edit
 * pages by the model attributes they forward to their JSPs. A save without a name must come back
 * with flag false and a message naming the field.
 */
package com.garlavio.scheduler.base.task.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garlavio.scheduler.base.DbTestBase;
import com.garlavio.scheduler.base.task.domain.DataSource;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

public class DataSourceControllerTest extends DbTestBase {

    @Test
    public void addListAndEdit() throws Exception {
        // A save without an id adds a new row, and the reply must be exactly {"flag":true}.
        assertEquals("{\"flag\":true}", call("/datasource/add", "name", "ds_edit", "remark", "初始"));
        JSONArray list = JSON.parseArray(call("/datasource/list"));
        // The test takes the last entry as the one just added, so it relies on the list keeping
        // insertion order.
        JSONObject ds = list.getJSONObject(list.size() - 1);
        assertEquals("ds_edit", ds.getString("name"));
        Long id = ds.getLong("id");

        // only the fields given are updated
        assertEquals("{\"flag\":true}", call("/datasource/add", "id", id.toString(), "remark", "改过"));
        // The list page forwards to its JSP with the data sources in the dslist attribute; the
        // name must survive an update that sent only the remark.
        List<?> shown = (List<?>) mvc.perform(get("/datasource/listPage"))
                .andExpect(forwardedUrl("/WEB-INF/views/base/datasource/dataSourceList.jsp"))
                .andReturn().getRequest().getAttribute("dslist");
        DataSource edited = (DataSource) shown.get(shown.size() - 1);
        assertEquals("ds_edit", edited.getName());
        assertEquals("改过", edited.getRemark());

        // Without an id the add page leaves dsObj unset, and with one it fills dsObj with that
        // data source.
        assertNull(mvc.perform(get("/datasource/addPage")).andReturn().getRequest().getAttribute("dsObj"));
        DataSource filled = (DataSource) mvc.perform(get("/datasource/addPage").param("id", id.toString()))
                .andExpect(forwardedUrl("/WEB-INF/views/base/datasource/addDataSource.jsp"))
                .andReturn().getRequest().getAttribute("dsObj");
        assertEquals("ds_edit", filled.getName());
    }

    @Test
    public void refusedSaveRepliesTheReason() throws Exception {
        // No name is sent, so the save is refused.
        JSONObject ret = JSON.parseObject(call("/datasource/add", "remark", "no name"));
        assertFalse(ret.getBooleanValue("flag"));
        // The first argument is the message JUnit shows when the check fails, so the actual reply
        // appears in the report.
        assertTrue(ret.getString("msg"), ret.getString("msg").contains("'name'"));
    }
}
