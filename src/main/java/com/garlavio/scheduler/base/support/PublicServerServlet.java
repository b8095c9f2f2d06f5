/*
 * Answers a request with the server's current time as JSON. The request URL picks the action from
 * its text after "/public/server/". Only "getTime" is served, with a body of code 0 and the
 * current date; any other action gets a 404. Headers are set to stop caching.
 */
package com.garlavio.scheduler.base.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PublicServerServlet extends HttpServlet {
    private static final String METHOD_GET_TIME = "getTime";

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String method = resolverMethod(req);
        if (METHOD_GET_TIME.equals(method)) {
            render(resp, getTime());
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * The action is the text after the last "/public/server/", e.g.
     * ".../app/public/server/getTime" gives "getTime". The query string is not part of
     * getRequestURL. If the path is absent, lastIndexOf gives -1 and the substring starts at index
     * 14. Only an exception, such as a URL shorter than 14 characters, gives null.
     */
    private String resolverMethod(HttpServletRequest req) {
        try {
            String path = "/public/server/";
            String url = req.getRequestURL().toString();
            Integer lastIndex = url.lastIndexOf(path) + path.length();
            return url.substring(lastIndex);
        } catch (Exception e) {
            return null;
        }
    }

    private void render(HttpServletResponse resp, JSON json) {
        try {
            resp.setContentType("application/json;charset=UTF-8");
            resp.setHeader("Pragma", "No-cache");
            resp.setHeader("Cache-Control", "no-cache");
            // An Expires date of 0 marks the response as already expired.
            resp.setDateHeader("Expires", 0);
            PrintWriter writer = resp.getWriter();
            writer.write(json.toJSONString());
            writer.flush();
        } catch (IOException e) {
        }

    }

    private JSONObject getTime() {
        JSONObject jsonResult = new JSONObject();
        jsonResult.put("code", 0);
        jsonResult.put("data", new Date());
        return jsonResult;
    }
}
