/*
 * Exposes an HTTP endpoint that re-runs a fixed chain of ETL tasks for each day from a requested
 * start date, plus a static helper that turns a job-parameter string into a Map or a List. The
 * endpoint rejects an unparsable date and refuses to start while the first returned execution log
 * of task 10186 has status "1". It then builds the day list and runs tasks 10186, 10190, 10192 and
 * 10188 in that order, finishing every day of one task before the next task begins. Results go
 * back as a RetObj whose flag is set true only when no run failed and no exception was thrown.
 */
package com.garlavio.scheduler.base.task.controller;

import com.alibaba.fastjson.JSONObject;
import com.calvatro.common.utils.log.LogUtils;
import com.calvatro.exception.factory.OdyExceptionFactory;
import com.garlavio.scheduler.base.etl.ETLTask;
import com.garlavio.scheduler.base.etl.ETLTask2;
import com.garlavio.scheduler.base.support.CommonUtils;
import com.garlavio.scheduler.base.support.DateUtils;
import com.garlavio.scheduler.base.support.JsonUtils;
import com.garlavio.scheduler.base.support.RetObj;
import com.garlavio.scheduler.base.support.spring.SpringUtils;
import com.garlavio.scheduler.base.task.constant.OschedulerConst;
import com.garlavio.scheduler.base.task.domain.ScheduleJob;
import com.garlavio.scheduler.base.task.domain.TaskExecuteLog;
import com.garlavio.scheduler.base.task.service.JobTaskService;
import com.garlavio.scheduler.base.task.service.TaskExecuteLogService;
import com.garlavio.scheduler.base.task.service.TaskInstructionRelationService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api")
public class JobApiController {

    private static final transient Logger logger = LogUtils.getLogger(JobApiController.class);

    @Autowired
    private JobTaskService taskService;
    @Autowired
    private TaskInstructionRelationService relationService;
    @Autowired
    private ETLTask etlTask;
    @Autowired
    private ETLTask2 etlTask2;


    @ResponseBody
    @RequestMapping(value = "/reExecInvoicingReport")
    public RetObj execute(HttpServletRequest request) {
        RetObj retObj = new RetObj();
        String startDateStr = request.getParameter("startDate");
        try {
            Date startDate = DateUtils.getDateByStrAndFormat(startDateStr, "yyyy-MM-dd");
            if (startDate == null) {
                retObj.setCode("-1");
                retObj.setMsg("日期参数异常");
                return retObj;
            }
            TaskExecuteLog queryLog = new TaskExecuteLog();
            // The lookup asks for one row (start 0, end 1) for task 10186, so only the first
            // returned log decides whether a run is still in progress.
            queryLog.setTaskId(10186L);
            queryLog.setLimitStart(0);
            queryLog.setLimitEnd(1);
            List<TaskExecuteLog> resultLogs = SpringUtils.getBean(TaskExecuteLogService.class).selectByExample(queryLog);
            if (!CollectionUtils.isEmpty(resultLogs) && "1".equals(resultLogs.get(0).getStatus())) {
                retObj.setCode("-1");
                retObj.setMsg("已有任务正在执行");
                return retObj;
            }
            List<Date> dateList = DateUtils.getDatesBetweenTwoDate(startDate, new Date());
            if (CollectionUtils.isEmpty(dateList)) {
                retObj.setCode("-1");
                retObj.setMsg("无可运行日期");
                return retObj;
            }
            // Drops the list's last entry so only the dates before it are re-run. If the list held
            // a single entry, all four loops are skipped and the flag is still set true.
            dateList.remove(dateList.size() - 1);
            // Re-run each job day by day, in order, stopping at the first failure
            for (Date date : dateList) {
                Map<String, Object> execJobParams = new HashMap<>();
                // Values are wrapped in single quotes, so a day D becomes 'D 00:00:00' to 'D
                // 23:59:59', covering the whole calendar day as literal text for the job.
                execJobParams.put("createTimeStart", "'" + DateUtils.transferDateStr(date) + " 00:00:00'");
                execJobParams.put("createTimeEnd", "'" + DateUtils.transferDateStr(date) + " 23:59:59'");
                ScheduleJob scheduleJob = etlTask.execute("10186", execJobParams);
                if (scheduleJob.getExcuteStatus() != OschedulerConst.excuteStatus.success) {
                    retObj.setCode("-1");
                    retObj.setMsg("执行失败");
                    return retObj;
                }
            }
            // This second phase starts only after task 10186 has succeeded for every date. It and
            // the two phases after it also pass reportDate as the quoted day.
            for (Date date : dateList) {
                Map<String, Object> execJobParams = new HashMap<>();
                execJobParams.put("createTimeStart", "'" + DateUtils.transferDateStr(date) + " 00:00:00'");
                execJobParams.put("createTimeEnd", "'" + DateUtils.transferDateStr(date) + " 23:59:59'");
                execJobParams.put("reportDate", "'" + DateUtils.transferDateStr(date) + "'");
                ScheduleJob scheduleJob = etlTask.execute("10190", execJobParams);
                if (scheduleJob.getExcuteStatus() != OschedulerConst.excuteStatus.success) {
                    retObj.setCode("-1");
                    retObj.setMsg("执行失败");
                    return retObj;
                }
            }

            for (Date date : dateList) {
                Map<String, Object> execJobParams = new HashMap<>();
                execJobParams.put("createTimeStart", "'" + DateUtils.transferDateStr(date) + " 00:00:00'");
                execJobParams.put("createTimeEnd", "'" + DateUtils.transferDateStr(date) + " 23:59:59'");
                execJobParams.put("reportDate", "'" + DateUtils.transferDateStr(date) + "'");
                ScheduleJob scheduleJob = etlTask.execute("10192", execJobParams);
                if (scheduleJob.getExcuteStatus() != OschedulerConst.excuteStatus.success) {
                    retObj.setCode("-1");
                    retObj.setMsg("执行失败");
                    return retObj;
                }
            }
            for (Date date : dateList) {
                Map<String, Object> execJobParams = new HashMap<>();
                execJobParams.put("createTimeStart", "'" + DateUtils.transferDateStr(date) + " 00:00:00'");
                execJobParams.put("createTimeEnd", "'" + DateUtils.transferDateStr(date) + " 23:59:59'");
                execJobParams.put("reportDate", "'" + DateUtils.transferDateStr(date) + "'");
                ScheduleJob scheduleJob = etlTask.execute("10188", execJobParams);
                if (scheduleJob.getExcuteStatus() != OschedulerConst.excuteStatus.success) {
                    retObj.setCode("-1");
                    retObj.setMsg("执行失败");
                    return retObj;
                }
            }
            // Reached only when all four phases finished without a non-success status.
            retObj.setFlag(true);
        } catch (Exception e) {
            // Failures from any phase end up here. This method does nothing to undo days and
            // phases that have already run.
            OdyExceptionFactory.log(e);
            logger.error(e.getMessage(), e);
            retObj.setMsg("执行失败！" + e.getMessage());
        }
        return retObj;
    }

    /**
     * Returns a Map when the text passes the JSON-object check and a List of strings when it
     * passes the JSON-array check. The object check is tried first, and text matching neither
     * gives null.
     */
    public static Object parseExecJobParams(String param) {
        boolean isJsonStr = CommonUtils.isJsonFormat(param);
        boolean isJsonArray = CommonUtils.isJsonArrayFormat(param);
        if (isJsonStr) {
            return JsonUtils.JsonStringToObject(param, Map.class);
        }
        if (isJsonArray) {
            return JSONObject.parseArray(param, String.class);
        }
        return null;
    }
}
