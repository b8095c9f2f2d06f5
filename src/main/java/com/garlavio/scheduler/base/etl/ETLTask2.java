/*
 * Runs one scheduled ETL task: it loads the task by id, writes a RUNNING task log under a fresh
 * batch id, then executes each available instruction linked to the task in the order the relation
 * query returns them. Single-SQL instructions run directly on their source data source. Other
 * instructions read the source query through a client cursor and turn each fetched chunk of rows
 * into one multi-row INSERT on the target data source, tagging every row with task_id and inst_id.
 * Each instruction gets a WAITING log row up front, later updated to SUCCESS or ERROR; the first
 * error stops the loop, and the task log is then closed with the overall status. The routing key
 * in DBContextHolder is shared state, switched before each database call and reset to the default
 * source before log reads and writes.
 */
package com.garlavio.scheduler.base.etl;

import com.alibaba.druid.util.HexBin;
import com.alibaba.fastjson.JSONObject;
import com.calvatro.common.utils.log.LogUtils;
import com.calvatro.exception.factory.OdyExceptionFactory;
import com.garlavio.scheduler.base.db.DBContextHolder;
import com.garlavio.scheduler.base.support.CommonUtils;
import com.garlavio.scheduler.base.support.Constants;
import com.garlavio.scheduler.base.support.FailedParams;
import com.garlavio.scheduler.base.support.JobStatus;
import com.garlavio.scheduler.base.support.JobType;
import com.garlavio.scheduler.base.support.SpecialReplaceUtils;
import com.garlavio.scheduler.base.support.spring.SpringUtils;
import com.garlavio.scheduler.base.task.dao.MultipleDataSourceMapper;
import com.garlavio.scheduler.base.task.domain.Instruction;
import com.garlavio.scheduler.base.task.domain.ScheduleJob;
import com.garlavio.scheduler.base.task.domain.TaskExecuteLog;
import com.garlavio.scheduler.base.task.domain.TaskInstructionRelation;
import com.garlavio.scheduler.base.task.service.ISelectMapHandler;
import com.garlavio.scheduler.base.task.service.InstructionService;
import com.garlavio.scheduler.base.task.service.JobTaskService;
import com.garlavio.scheduler.base.task.service.MultipleService;
import com.garlavio.scheduler.base.task.service.MybatisService;
import com.garlavio.scheduler.base.task.service.TaskExecuteLogService;
import com.garlavio.scheduler.base.task.service.TaskInstructionRelationService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * desc: 按任务配置的指令依次执行ETL，并记录执行日志
 *
 */
@Component("etlTask2")
public class ETLTask2 {
    private static final Logger log = LogUtils.getLogger(ETLTask2.class);

    /**
     * taskId must be a numeric string; otherwise Long.valueOf throws NumberFormatException before
     * any log is written.
     */
    public void execute(String taskId) {

        JobTaskService jobTaskService = SpringUtils.getBean(JobTaskService.class);
        ScheduleJob task = jobTaskService.getTaskById(Long.valueOf(taskId));
        if (task == null) {
            log.error(String.format("任务id：[%s]不存在！", taskId));
            return;
        }

        Long start_time = System.currentTimeMillis();
        // The job id is zero-padded to four digits and followed by a millisecond timestamp, e.g.
        // job 42 gives the prefix 0042-; this id ties together all log rows of one run.
        String batchId = String.format("%04d-%s", task.getJobId(), new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date()));
        startTaskLog(task, batchId);

        TaskInstructionRelation relation = new TaskInstructionRelation();
        relation.setIsAvailable(1);
        relation.setTaskId(task.getJobId());
        // Relations and logs are read from the default data source, so the routing key is set to
        // it before the query.
        DBContextHolder.setDBType(Constants.DEFAULT_DATA_SOURCE);
        List<TaskInstructionRelation> list = SpringUtils.getBean(TaskInstructionRelationService.class).selectByExample(relation);

        String errMessage = null;
        if (list != null && list.size() > 0) {

            // All instruction logs are inserted as WAITING first, so instructions skipped after a
            // failure stay WAITING.
            initTaskInstLog(task, batchId, list);
            for (TaskInstructionRelation r : list) {

                Instruction inst = null;
                // Reset for each instruction; because the loop stops at the first error, a
                // non-null value after the loop means the last instruction run failed.
                errMessage = null;
                Long t1 = System.currentTimeMillis();
                try {
                    inst = SpringUtils.getBean(InstructionService.class).selectByPrimaryKey(r.getInstructionId());

                    // A value of 1 runs the whole source text as one statement on the source data
                    // source; continue still passes through finally, so this instruction is logged
                    // too.
                    if (inst.getIsSingle().equals(1)) {//单条SQL
                        DBContextHolder.setDBType(inst.getFromDataSource());
                        SpringUtils.getBean(MultipleService.class).executeSql(inst.getFromDataSourceText());
                        continue;
                    }

                    //按游标查询源数据并拼接插入语句
                    final Long task_id = task.getJobId();
                    final Long inst_id = inst.getId();
                    final String tar_source = inst.getToDataSource();
                    final String table_name = CommonUtils.getTableNameFromSQL(inst.getToDataSourceText());
                    DBContextHolder.setDBType(inst.getFromDataSource());

                    String fromSql = inst.getFromDataSourceText();
                    MybatisService mybatisService = SpringUtils.getBean(MybatisService.class);
                    if (mybatisService != null) {
                        ISelectMapHandler action = new ISelectMapHandler() {
                            @Override
                            public void action(List<Map> list) {
                                // Called once per chunk fetched by the cursor; an empty chunk
                                // produces no insert.
                                if (CollectionUtils.isEmpty(list))
                                    return;

                                StringBuffer values = new StringBuffer();
                                StringBuffer column = new StringBuffer();

                                // The column list comes from the first row's keys only, so later
                                // rows must have the same keys in the same order for the values to
                                // line up.
                                boolean isAppendColumn = true;
                                for (Iterator rows = list.iterator(); rows.hasNext(); ) {
                                    if (isAppendColumn)
                                        column.append("(");
                                    values.append("(");

                                    appendValues(values, column, isAppendColumn, rows);
                                    if (isAppendColumn)
                                        column.append(",task_id,inst_id)");
                                    isAppendColumn = false;
                                    // Appends the two ids to match the extra columns, e.g. rows
                                    // {a=1,b=2} and {a=3,b=4} with task 7 and instruction 3 give
                                    // insert into t(a,b,task_id,inst_id)
                                    // values(1,2,7,3),(3,4,7,3).
                                    values.append(String.format(",%d,%d)", task_id, inst_id));
                                    if (rows.hasNext())
                                        values.append(",");
                                }

                                // One INSERT per chunk, so the statement length grows with the
                                // chunk size the cursor delivers.
                                batchInsert(tar_source, String.format("insert into %s%s values%s", table_name, column, values));
                            }
                        };
                        // A non-null returned message marks the instruction as failed, just as a
                        // caught exception does.
                        errMessage = mybatisService.selectMapByClientCursor(action, fromSql);
                    }
                } catch (Exception e) {
                    OdyExceptionFactory.log(e);
                    // The cause's message is preferred, with toString as the fallback when the
                    // message is null, so errMessage is non-null here and the loop stops.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    errMessage = cause.getMessage() != null ? cause.getMessage() : cause.toString();
                    log.error(e.getMessage(), e);
                } finally {
                    try {
                        // Reset because the single-SQL path or batchInsert left the key on a
                        // source or target data source.
                        DBContextHolder.setDBType(Constants.DEFAULT_DATA_SOURCE);
                        finishInstructionLog(batchId, errMessage, r, inst, t1);
                    } catch (Exception e) {
                        OdyExceptionFactory.log(e);
                        log.error("任务日期异常：" + e.getMessage(), e);
                    }

                    // Stops at the first failed instruction; the remaining instructions keep their
                    // WAITING log.
                    if (errMessage != null)
                        break;
                }
            }
        }

        try {
            // Also runs when no relations were found; errMessage is then null and the task is
            // marked SUCCESS.
            finishTaskLog(task, start_time, batchId, errMessage);
        } catch (Exception e) {
            OdyExceptionFactory.log(e);
            log.error("任务日期异常：" + e.getMessage(), e);
        }
    }

    /**
     * Switches the key to the target source and does not restore it; execute resets it in its
     * finally block. Logs the thread name and the insert time in milliseconds.
     */
    private void batchInsert(String db_source, String insert_sql) {
        long t1 = System.currentTimeMillis();
        DBContextHolder.setDBType(db_source);
        SpringUtils.getBean(MultipleDataSourceMapper.class).insertSql(insert_sql);
        log.error(String.format("thread:%s,elapsed_time:%d", Thread.currentThread().getName(), System.currentTimeMillis() - t1));
    }

    /**
     * The task-level row uses type TASK with seqNo 0 and instructionId 0, while instruction rows
     * carry the relation's values.
     */
    private void startTaskLog(ScheduleJob task, String batchId) {
        TaskExecuteLog log = new TaskExecuteLog();
        log.setTaskId(task.getJobId());
        log.setBatchId(batchId);
        log.setCompanyId(task.getCompanyId());
        log.setType(JobType.TASK.getType());
        log.setIsManual(0);
        log.setSeqNo(0);
        log.setInstructionId(0L);
        log.setDayTime(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        log.setComment(String.format("任务名称 = [%s] ---------- 开始执行！", task.getJobName()));
        log.setStatus(JobStatus.RUNNING.getStatus());
        SpringUtils.getBean(TaskExecuteLogService.class).insert(log);
    }

    /**
     * One WAITING row per relation, found again later by batch id and instruction id in
     * finishInstructionLog.
     */
    private void initTaskInstLog(ScheduleJob task, String batchId, List<TaskInstructionRelation> list) {
        for (TaskInstructionRelation r : list) {
            TaskExecuteLog log = new TaskExecuteLog();
            log.setTaskId(r.getTaskId());
            log.setCompanyId(task.getCompanyId());
            log.setInstructionId(r.getInstructionId());
            log.setBatchId(batchId);
            log.setSeqNo(r.getSeqNo());
            log.setIsManual(0);
            log.setStatus(JobStatus.WAITING.getStatus());
            log.setDayTime(new SimpleDateFormat("yyyyMMdd").format(new Date()));
            log.setType(JobType.INSTRUCTION.getType());
            SpringUtils.getBean(TaskExecuteLogService.class).insert(log);
        }
    }

    /**
     * Takes the first log matching batch id and instruction id; if none is found, nothing is
     * updated.
     */
    private void finishInstructionLog(String batchId, String errMessage, TaskInstructionRelation r, Instruction inst, Long t1) {
        List<TaskExecuteLog> logs;
        TaskExecuteLog log = new TaskExecuteLog();
        log.setBatchId(batchId);
        log.setInstructionId(r.getInstructionId());
        logs = SpringUtils.getBean(TaskExecuteLogService.class).selectByExample(log);
        if (logs != null && logs.size() > 0) {
            log = logs.get(0);
            // On success inst is non-null, because a null instruction fails at getIsSingle; the
            // failure branch guards inst because loading it may itself have thrown.
            if (errMessage == null) {
                log.setElapsedTime(System.currentTimeMillis() - t1);
                log.setStatus(JobStatus.SUCCESS.getStatus());
                log.setComment(String.format("指令名称 = [%s] ---------- 执行成功！", inst.getInstructionName()));
            } else {
                // Failure details are stored as JSON in failedParams: target table, target data
                // source, the date from CommonUtils.getBeforeDate, and a page size of 20000.
                FailedParams param = new FailedParams();
                param.setRelationId(r.getId());
                param.setFailedDate(CommonUtils.getBeforeDate());
                param.setBatchId(batchId);
                param.setPageSize(20000);
                param.setSeqNo(r.getSeqNo());
                param.setTaskId(r.getTaskId());
                param.setTableName(inst == null ? null : CommonUtils.getTableNameFromSQL(inst.getToDataSourceText()));
                param.setDataSource(inst == null ? null : inst.getToDataSource());
                param.setInstructionId(r.getInstructionId());

                log.setStatus(JobStatus.ERROR.getStatus());
                log.setElapsedTime(System.currentTimeMillis() - t1);
                log.setFailedParams(JSONObject.toJSONString(param));
                log.setComment(String.format("指令名称 = [%s] ---------- 执行失败！原因：%s.", r.getInstructionName(), errMessage));
            }
            SpringUtils.getBean(TaskExecuteLogService.class).updateLogStatus(log);
        }
    }

    /**
     * Selects only the TASK row of this batch; an empty errMessage counts as success, the same as
     * null.
     */
    private void finishTaskLog(ScheduleJob task, Long start_time, String batchId, String errMessage) {
        List<TaskExecuteLog> logs;
        TaskExecuteLog log = new TaskExecuteLog();
        log.setBatchId(batchId);
        log.setTaskId(task.getJobId());
        log.setType(JobType.TASK.getType());
        logs = SpringUtils.getBean(TaskExecuteLogService.class).selectByExample(log);
        if (logs != null && logs.size() > 0) {
            log = logs.get(0);
            log.setStatus(StringUtils.isEmpty(errMessage) ? JobStatus.SUCCESS.getStatus() : JobStatus.ERROR.getStatus());
            log.setElapsedTime(System.currentTimeMillis() - start_time);
            SpringUtils.getBean(TaskExecuteLogService.class).updateLogStatus(log);
        }
    }

    /**
     * Consumes exactly one row from the iterator per call; column names are appended only while
     * isAppendColumn is true, i.e. for the first row.
     */
    private void appendValues(StringBuffer values, StringBuffer column, boolean isAppendColumn, Iterator rows) {
        Map<String, Object> row = (Map<String, Object>) rows.next();
        for (Iterator iterator = row.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (isAppendColumn)
                column.append(entry.getKey());
            // A null from mappingValue is appended by StringBuffer as the text null, which becomes
            // SQL NULL.
            values.append(mappingValue(entry.getValue()));
            if (iterator.hasNext()) {
                if (isAppendColumn)
                    column.append(",");
                values.append(",");
            }
        }
    }

    /**
     * Chooses the literal form by the value's simple class name: strings go through
     * SpecialReplaceUtils, numbers and booleans are appended as they are, byte arrays become hex
     * literals, and Date, Time and Timestamp are quoted.
     */
    private Object mappingValue(Object value) {
        if (value == null)
            return null;
        final String type = value.getClass().getSimpleName();
        switch (type) {
            case "String":
                return SpecialReplaceUtils.specialValue(value);
            case "Long":
            case "Integer":
            case "Double":
            case "Decimal":
            case "Bit":
            case "Short":
            case "BigDecimal":
            case "BigInteger":
            case "Float":
            case "Byte":
            case "Boolean":
                return value;
            // getSimpleName of a byte array is byte[], so binary column values match here and are
            // written as X'<hex>'.
            case "byte[]":
                return String.format("X'%s'", HexBin.encode((byte[]) value));
            case "Date":
            case "Time":
            case "Timestamp":
                // Uses the value's toString text in single quotes, with any embedded single quote
                // escaped as \'.
                return String.format("'%s'", String.valueOf(value).replace("'", "\\'"));
        }
        // Any other type, e.g. LocalDateTime, maps to null and is therefore inserted as NULL.
        return null;
    }
}
