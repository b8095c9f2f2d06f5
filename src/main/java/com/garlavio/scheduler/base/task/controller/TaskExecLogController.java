/*
 * Serves the task execution log screen. One handler forwards the task and instance ids into the
 * page view, and the other returns a JSON page of matching logs with a total count and readable
 * status labels.
 */
package com.garlavio.scheduler.base.task.controller;

import com.calvatro.common.utils.log.LogUtils;
import com.garlavio.scheduler.base.support.JobStatus;
import com.garlavio.scheduler.base.support.PageResult;
import com.garlavio.scheduler.base.task.domain.TaskExecuteLog;
import com.garlavio.scheduler.base.task.service.TaskExecuteLogService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/execLog")
public class TaskExecLogController {

    private static final transient Logger log = LogUtils.getLogger(TaskExecLogController.class);

    @Autowired
    private TaskExecuteLogService logService;

    @RequestMapping("listPage")
    public String viewExecLog(HttpServletRequest request){
        // The ids are copied as given, null when absent, for the view to use.
        String taskid=request.getParameter("taskid");
        String instid=request.getParameter("instid");
        request.setAttribute("taskid",taskid);
        request.setAttribute("instid",instid);
        return "base/task/taskExecLogList";

    }
    @ResponseBody
    @RequestMapping(value="/list")
    public PageResult<TaskExecuteLog> getTaskLogs(TaskExecuteLog log){
        PageResult<TaskExecuteLog>pageResult=new PageResult<>();
        // Counting happens before paging, so count covers all matches while list holds one page.
        // With no matches the list is left unset.
        int count= logService.selectCountByExample(log);
        pageResult.setCode(0);
        pageResult.setCount(count);
        if (count>0){
            // limitEnd acts as the page size: with limitEnd 10 and pageIndex 3, rows start at
            // offset 20.
            log.setLimitStart(log.getLimitEnd()*(log.getPageIndex()-1));
            List<TaskExecuteLog>logList= logService.selectByExample(log);

            for (TaskExecuteLog l:logList){
                // Replaces each stored status code with its JobStatus description before
                // returning.
                l.setStatus(JobStatus.getDescription(l.getStatus()));
            }
            pageResult.setList(logList);
        }
        return pageResult;
    }
}
