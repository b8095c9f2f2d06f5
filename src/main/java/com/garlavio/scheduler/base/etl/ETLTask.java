/*
 * Copies data between data sources for a scheduled job, running the job's instruction list in
 * order and recording progress in execution-log rows. execute loads the job and its available
 * instructions, then writes a running task log and a waiting log for each instruction. Each
 * instruction then either runs one SQL statement on the source or pages rows out of the source
 * with limit queries and batch-inserts them into the target table. DBContextHolder is switched
 * between source, target and default data sources as each step needs, and is reset to the default
 * before logs are read or updated. The first failing instruction stops the run, and the task log
 * is then marked success or error.
 */
package com.garlavio.scheduler.base.etl;

import com.alibaba.fastjson.JSONObject;
import com.calvatro.common.utils.log.LogUtils;
import com.calvatro.exception.factory.OdyExceptionFactory;
import com.garlavio.scheduler.base.db.DBContextHolder;
import com.garlavio.scheduler.base.db.JdbcTemplate;
import com.garlavio.scheduler.base.support.CommonUtils;
import com.garlavio.scheduler.base.support.Constants;
import com.garlavio.scheduler.base.support.FailedParams;
import com.garlavio.scheduler.base.support.JobStatus;
import com.garlavio.scheduler.base.support.JobType;
import com.garlavio.scheduler.base.support.JsonUtils;
import com.garlavio.scheduler.base.support.SpecialReplaceUtils;
import com.garlavio.scheduler.base.support.spring.SpringUtils;
import com.garlavio.scheduler.base.task.constant.OschedulerConst;
import com.garlavio.scheduler.base.task.domain.Instruction;
import com.garlavio.scheduler.base.task.domain.ScheduleJob;
import com.garlavio.scheduler.base.task.domain.TaskExecuteLog;
import com.garlavio.scheduler.base.task.domain.TaskInstructionRelation;
import com.garlavio.scheduler.base.task.service.InstructionService;
import com.garlavio.scheduler.base.task.service.JobTaskService;
import com.garlavio.scheduler.base.task.service.MultipleService;
import com.garlavio.scheduler.base.task.service.TaskExecuteLogService;
import com.garlavio.scheduler.base.task.service.TaskInstructionRelationService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("etlTask")
public class ETLTask {
	private static final transient Logger log = LogUtils.getLogger(ETLTask.class); 

	/**
	 * Rows read per page; it sets the limit offset and size, and is stored as the page size in the
	 * failure record.
	 */
	private Integer pageCount = 7000;
	
	/**
	 * Supplies the target connection for paged inserts; source reads go through MultipleService
	 * instead.
	 */
	@Resource(name="jdbcTemplate")
	private JdbcTemplate jdbcTemplate;

	/**
	 * Returns null when the job id is unknown or the job has no available instructions. Otherwise
	 * it returns the job with its status set to fail if any instruction threw, or left at success.
	 * A non-null jobParams map takes the place of the job's stored JSON parameters.
	 */
	public ScheduleJob execute(String taskId, Map<String, Object> jobParams) {
		// Job and relation lookups must hit the default data source, whatever an earlier call on
		// this context left selected.
		DBContextHolder.setDBType(Constants.DEFAULT_DATA_SOURCE);
		ScheduleJob execJob = SpringUtils.getBean(JobTaskService.class).getTaskById(Long.valueOf(taskId));
		List<TaskInstructionRelation> taskList = execJob == null ? null : getInstructionList(execJob);
		if (execJob == null || CollectionUtils.isEmpty(taskList)) {
			log.error(String.format("任务id：[%s]不存在！", taskId));
			return null;
		}
		log.info("任务执行taskId----------------------------------" + taskId);
		execJob.setExcuteStatus(OschedulerConst.excuteStatus.success);
		Map<String, Object> execJobParams = null;
		Long taskStartTime = System.currentTimeMillis();
		// The batch id ties all log rows of this run together; job id 42 gives the prefix 0042,
		// followed by the timestamp down to milliseconds.
		String execBatchId = String.format("%04d-%s", execJob.getJobId(), 
				new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date()));
		Integer execLogLevel = execJob.getLogLevel();
		Long companyId = execJob.getCompanyId();
		Long jobId = execJob.getJobId();
		String errMsg = null;
		if (jobParams != null) {
			execJobParams = jobParams;
		} else {
			if (!StringUtils.isEmpty(execJob.getJobParam())) {
				execJobParams = JsonUtils.JsonStringToObject(execJob.getJobParam(), Map.class);
			}
		}
		TaskExecuteLog taskLog = new TaskExecuteLog();
		List<TaskExecuteLog> errorLogList = new ArrayList<TaskExecuteLog>();
		taskLog.setTaskId(jobId);
		taskLog.setBatchId(execBatchId);
		taskLog.setCompanyId(companyId);
		taskLog.setType(JobType.TASK.getType());
		taskLog.setIsManual(0);
		taskLog.setSeqNo(0);
		taskLog.setInstructionId(0L);
		taskLog.setDayTime(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		taskLog.setComment(String.format("任务名称 = [%s] ---------- 开始执行！", execJob.getJobName()));
		taskLog.setStatus(JobStatus.RUNNING.getStatus());
		// At the error log level, logs are held in memory and inserted only if an instruction
		// fails; at any other level each log is inserted right away.
		if (execLogLevel != null && execLogLevel == Constants.JobLogLevel.error_level) {
			errorLogList.add(taskLog);
		} else {
			SpringUtils.getBean(TaskExecuteLogService.class).insert(taskLog);
		}
		TaskExecuteLog instructionLog;
		for (TaskInstructionRelation rel : taskList) {
			instructionLog = new TaskExecuteLog();
			instructionLog.setTaskId(rel.getTaskId());
			instructionLog.setCompanyId(execJob.getCompanyId());
			instructionLog.setInstructionId(rel.getInstructionId());
			instructionLog.setBatchId(execBatchId);
			instructionLog.setSeqNo(rel.getSeqNo());
			instructionLog.setIsManual(0);
			instructionLog.setStatus(JobStatus.WAITING.getStatus());
			instructionLog.setDayTime(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			instructionLog.setType(JobType.INSTRUCTION.getType());
			if (execLogLevel != null && execLogLevel == Constants.JobLogLevel.error_level) {
				errorLogList.add(instructionLog);
			} else {
				SpringUtils.getBean(TaskExecuteLogService.class).insert(instructionLog);
			}
		}
		// Instructions run one after another; errMsg is reset for each one, and because the loop
		// stops at the first error it ends up holding that error's message.
		for (TaskInstructionRelation rel : taskList) {
			boolean isError = false;
			Integer affectedRows = 0; // 执行成功的记录数
			Instruction instruction = null;
			errMsg = null;
			Long startTime = System.currentTimeMillis();
			Long instructionId = rel.getInstructionId();
			String instructionName = rel.getInstructionName();
			Long instructSelectTime = 0l;
			Long instructInsertTime = 0l;
			Long instructSelectStartTime = 0l;
			Long instructInsertStartTime = 0l;
			// The statement and connection are kept across the pages of one instruction and are
			// released only in finally.
			PreparedStatement stmt = null;
			Connection conn = null;
			try {
				instruction = SpringUtils.getBean(InstructionService.class).selectByPrimaryKey(rel.getInstructionId());
				// 替换掉执行变量
				if (!CollectionUtils.isEmpty(execJobParams)) {
					// Each #{key} in both SQL texts is replaced by the value's string form; for
					// example, key day with value 20 turns #{day} into 20.
					for (String key : execJobParams.keySet()) {
						Object value = execJobParams.get(key);
						instruction.setFromDataSourceText(instruction.getFromDataSourceText()
								.replace("#{" + key + "}", value.toString()));
						instruction.setToDataSourceText(instruction.getToDataSourceText()
								.replace("#{" + key + "}", value.toString()));
					}
				}
				// 单表传输
				if (instruction.getIsSingle().equals(1)) {
					DBContextHolder.setDBType(instruction.getFromDataSource()); // 切换源库
					SpringUtils.getBean(MultipleService.class).executeSql(instruction.getFromDataSourceText());
					// continue still runs the finally block, so a single-statement instruction is
					// logged as a success with zero affected rows.
					continue;
				}
				// 分页传输：循环获取数据
				Integer pageIndex = 1;
				boolean isAppendColumn = true;
				// The loop ends only when a page comes back empty or an exception is thrown.
				while (true) {
					instructSelectStartTime = System.currentTimeMillis();
					DBContextHolder.setDBType(instruction.getFromDataSource());
					// The offset is (pageIndex - 1) * pageCount, so with 7000 rows per page the
					// third page reads limit 14000,7000.
					String selectSql = String.format("%s limit %d,%d", instruction.getFromDataSourceText(), (pageIndex - 1) * pageCount, pageCount);
					List<Map> result = SpringUtils.getBean(MultipleService.class).selectSql(selectSql);
					if (result == null || result.size() == 0) {
						break;
					}
					instructSelectTime = System.currentTimeMillis() - instructSelectStartTime;

					// On the paged path the target SQL text only supplies this table name; it is
					// not executed itself.
					String tableName = CommonUtils.getTableNameFromSQL(instruction.getToDataSourceText());
					if (StringUtils.isBlank(tableName)) {
						throw new Exception("tabelname is null" + instruction.getToDataSourceText());
					}

					StringBuffer values = new StringBuffer();
					StringBuffer columns = new StringBuffer();
					List<List<Object>> rowsValues = new ArrayList<List<Object>>();
					// The column and placeholder lists are built from the first row of each page
					// only.
					isAppendColumn = true;

					for (Iterator<Map> iterator = result.iterator(); iterator.hasNext(); ) {
						Map map = iterator.next();
						if(isAppendColumn){
							columns.append("(");
							values.append("(");
						}
						List<Object> rowValues = new ArrayList<Object>();

						// Every row must give its entries in the same order and count as the first
						// row, since values are bound by position against that row's column list.
						for (Iterator<Map.Entry<Object, Object>> iter = map.entrySet().iterator(); iter.hasNext(); ) {
							Map.Entry<Object, Object> entry = iter.next();
							if(isAppendColumn){
								columns.append(entry.getKey());
								values.append("?");
							}
							// Values whose type is not in buildParamValue's list go into the batch
							// as null.
							rowValues.add(buildParamValue(entry.getValue()));
							if (iter.hasNext()) {
								if(isAppendColumn){
									columns.append(",");
									values.append(",");
								}
							}
						}
						if(isAppendColumn){
							columns.append(")");
							values.append(")");
						}
						isAppendColumn = false;
						rowsValues.add(rowValues);
						// Each row is counted as it is read, before the insert runs, so after a
						// failure the total includes the rows of the page that was not written.
						affectedRows++;
					}
					DBContextHolder.setDBType(instruction.getToDataSource());
					// For columns a and b on table t this gives insert into t(a,b) values(?,?),
					// which the batch runs once per row.
					String insertSql = String.format("insert into %s%s values%s", tableName,columns,values);
					instructInsertStartTime = System.currentTimeMillis();

					// The target connection is opened on the first page and reused for later
					// pages.
					conn = conn == null ? jdbcTemplate.getConnection(instruction.getToDataSource()) : conn;
					JdbcTemplate.beginTx(conn);
					// The previous page's statement is closed before a new one is prepared on the
					// same connection.
					if (stmt != null) {
						stmt.close();
					}
					stmt = conn.prepareStatement(insertSql);
					for (List<Object> rowValues : rowsValues) {
						for (int i = 0; i < rowValues.size(); i++) {
							stmt.setObject(i + 1, rowValues.get(i));
						}
						stmt.addBatch();
					}
					stmt.executeBatch();
					// Each page is committed on its own, so the rollback in the catch block can
					// only undo work done since the last commit.
					JdbcTemplate.commit(conn);

					instructInsertTime = System.currentTimeMillis() - instructInsertStartTime;

					pageIndex++;
				}
			} catch (Exception e) {
				OdyExceptionFactory.log(e);
				// This fail status is what the caller sees in the returned job.
				execJob.setExcuteStatus(OschedulerConst.excuteStatus.fail);
				try {
					if (conn != null) {
						conn.rollback();
					}
				} catch (SQLException e1) {
					OdyExceptionFactory.log(e1);
					log.error("任务执行异常：指令Id" + instructionId + "指令名称：" + instructionName + e1.getMessage(), e1);
				}
				isError = true;
				log.error("任务执行异常：指令Id" + instructionId + "指令名称：" + instructionName + e.getMessage(), e);
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				// The cause's message, or its toString when it has no message, becomes the error
				// text written to the instruction and task logs.
				errMsg = cause.getMessage() != null ? cause.getMessage() : cause.toString();
				try {
					if (execLogLevel != null && execLogLevel == Constants.JobLogLevel.error_level) {
						// Buffered logs are inserted only here, before finally looks up the
						// instruction's log row; on a run at this level where nothing fails, they
						// are never inserted.
						SpringUtils.getBean(TaskExecuteLogService.class).insert(errorLogList);
					}
				} catch (Exception e1) {
					OdyExceptionFactory.log(e1);
					log.error("任务执行记录日志异常" + e1.getMessage(), e1);
				}
			} finally {
				try {
					// This runs for every instruction, including the single-statement path and
					// failures.
					JdbcTemplate.releaseDb(stmt, conn);
					DBContextHolder.setDBType(Constants.DEFAULT_DATA_SOURCE);
					TaskExecuteLog logObj = new TaskExecuteLog();
					logObj.setBatchId(execBatchId);
					logObj.setInstructionId(instructionId);
					// The waiting log row is found by batch id and instruction id so its status
					// can be updated.
					List<TaskExecuteLog> taskExecuteLogs = SpringUtils.getBean(TaskExecuteLogService.class).selectByExample(logObj);
					if (taskExecuteLogs != null && taskExecuteLogs.size() > 0) {
						instructionLog = taskExecuteLogs.get(0);
						if (!isError) {
							instructionLog.setElapsedTime(System.currentTimeMillis() - startTime);
							instructionLog.setStatus(JobStatus.SUCCESS.getStatus());
							instructionLog.setAffectedRows(affectedRows);
							instructionLog.setComment(String.format("指令名称 = [%s] ---------- 执行成功！", instruction.getInstructionName()) +
									"  指令查询耗时(ms)" + instructSelectTime + "指令写入耗时(ms)" + instructInsertTime + JSONObject.toJSONString(execJobParams));
						} else {
							FailedParams failedParams = new FailedParams();
							failedParams.setRelationId(rel.getId());
							failedParams.setFailedDate(CommonUtils.getBeforeDate());
							failedParams.setBatchId(execBatchId);
							failedParams.setPageSize(pageCount);
							// The row index is the count of rows read before the failure, stored
							// alongside the page size in the failure record.
							failedParams.setRowIndex(affectedRows);
							failedParams.setSeqNo(rel.getSeqNo());
							failedParams.setTaskId(rel.getTaskId());
							failedParams.setTableName(instruction == null ? null : CommonUtils.getTableNameFromSQL(instruction.getToDataSourceText()));
							failedParams.setDataSource(instruction == null ? null : instruction.getToDataSource());
							failedParams.setInstructionId(rel.getInstructionId());
							instructionLog.setStatus(JobStatus.ERROR.getStatus());
							instructionLog.setAffectedRows(affectedRows);
							instructionLog.setElapsedTime(System.currentTimeMillis() - startTime);
							instructionLog.setFailedParams(JSONObject.toJSONString(failedParams));
							instructionLog.setUpdateTime(new Date());
							instructionLog.setComment(String.format("指令名称 = [%s] ---------- 执行失败！原因：%s.", instructionName, errMsg) + JSONObject.toJSONString(execJobParams));
						}
						SpringUtils.getBean(TaskExecuteLogService.class).updateLogStatus(instructionLog);
					}
				} catch (Exception e) {
					OdyExceptionFactory.log(e);
					log.error("任务执行记录日志异常：" + instructionId + instructionName + e.getMessage(), e);
				}
			}
			// Later instructions are skipped and keep their waiting status.
			if (isError) {
				break;
			}

		}
		try {
			// The task log is marked error if an instruction left an error message and success
			// otherwise, and is given the elapsed time of the whole run.
			DBContextHolder.setDBType(Constants.DEFAULT_DATA_SOURCE);
			TaskExecuteLog logObj = new TaskExecuteLog();
			logObj.setBatchId(execBatchId);
			logObj.setTaskId(execJob.getJobId());
			logObj.setType(JobType.TASK.getType());
			List<TaskExecuteLog> taskExecuteLogs = SpringUtils.getBean(TaskExecuteLogService.class).selectByExample(logObj);
			if (!CollectionUtils.isEmpty(taskExecuteLogs)) {
				logObj = taskExecuteLogs.get(0);
				logObj.setStatus(StringUtils.isEmpty(errMsg) ? JobStatus.SUCCESS.getStatus() : JobStatus.ERROR.getStatus());
				logObj.setElapsedTime(System.currentTimeMillis() - taskStartTime);
				logObj.setUpdateTime(new Date());
				SpringUtils.getBean(TaskExecuteLogService.class).updateLogStatus(logObj);
			}
		} catch (Exception e) {
			OdyExceptionFactory.log(e);
			log.error("任务执行记录日志异常：" + e.getMessage(), e);
		}
		return execJob;
	}

	/**
	 * Looks up the job's relations flagged available, matched by job id.
	 */
	private List<TaskInstructionRelation> getInstructionList(ScheduleJob execJob) {
		TaskInstructionRelation rel = new TaskInstructionRelation();
		rel.setIsAvailable(1);
		rel.setTaskId(execJob.getJobId());
		return SpringUtils.getBean(TaskInstructionRelationService.class).selectByExample(rel);
	}

	/**
	 * Passes through any value whose class simple name is one of the listed types, and returns
	 * null for null input or any other type. For example, a Timestamp is returned as is, while a
	 * type not listed reaches the insert as SQL null.
	 */
	private Object buildParamValue(Object value) {
		if (value == null) {
			return null;
		}
		String type = value.getClass().getSimpleName();
		switch (type) {
			case("String"):
				return value;
			case("Date"):
			case("Time"):
			case("Timestamp"):
			case("LocalDate"):
			case("LocalTime"):
			case("LocalDateTime"):
				return value;
			case("BigInteger"):
			case("Integer"):
			case("Double"):
			case("BigDecimal"):
			case("Decimal"):
			case("Bit"):
			case("Short"):
			case("Long"):
			case("Float"):
			case("Byte"):
			case("Boolean"):
			case("byte[]"):
				return value;
			default:
				break;
		}
		return null;
	}

}
