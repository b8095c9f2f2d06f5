/*
 * Calls PublicServerServlet's service method directly with mock request and response objects, with
 * no Spring context, and checks that getTime replies with code 0 and the current time in
 * milliseconds while another name under the same path answers 404.
 */
package com.garlavio.scheduler.base.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PublicServerServletTest {

    private MockHttpServletResponse call(String uri) throws Exception {
        MockHttpServletResponse resp = new MockHttpServletResponse();
        // A new servlet is used for each call, with no container and no init call.
        new PublicServerServlet().service(new MockHttpServletRequest("GET", uri), resp);
        return resp;
    }

    @Test
    public void getTimeAnswersAndOtherNamesAreNotFound() throws Exception {
        // Read before the call, so a correct reply can only be equal or later.
        long before = System.currentTimeMillis();
        MockHttpServletResponse resp = call("/public/server/getTime");
        JSONObject json = JSON.parseObject(resp.getContentAsString());
        assertEquals(0, json.getIntValue("code"));
        assertTrue(json.getLongValue("data") >= before);

        // getDate is a name the servlet does not answer, so the reply is a 404.
        assertEquals(404, call("/public/server/getDate").getStatus());
    }
}
