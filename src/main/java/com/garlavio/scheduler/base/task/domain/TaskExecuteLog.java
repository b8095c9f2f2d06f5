/*
 * Plain bean for one task_execute_log row: a run writes a row of type 1 for the task and a row of
 * type 2 for each of its instructions, and the controller tests read failedParams back from a
 * failed row in order to retry a copy.
 */
package com.garlavio.scheduler.base.task.domain;

import java.util.Date;

/**
 * 任务执行日志 (task_execute_log); limitStart, limitEnd and pageIndex are for paging only.
 */
public class TaskExecuteLog {

    private Long id;
    /**
     * Id of the schedule_job the row belongs to; the tests find every row of a run with it.
     */
    private Long taskId;
    private String batchId;
    private Long companyId;
    /**
     * The values of JobType: 1 for the task row, 2 for an instruction row.
     */
    private Integer type;
    private Integer isManual;
    /**
     * The seqNo of the instruction in the task's relation list; the ETL test finds the first
     * instruction's row by seq_no 1.
     */
    private Integer seqNo;
    private Long instructionId;
    private String dayTime;
    /**
     * On a failed instruction this holds the error text, which in the ETL test names the missing
     * target table.
     */
    private String comment;
    /**
     * One of the JobStatus values; after a failure the task row and the failing instruction read
     * ERROR and the instructions after it stay WAITING.
     */
    private String status;
    /**
     * The ETL test expects this to be filled on the task row after a successful run.
     */
    private Long elapsedTime;
    /**
     * Rows written by an instruction, for example 3 after copying the three rows of src_orders.
     */
    private Integer affectedRows;
    /**
     * The JSON of a FailedParams holding taskId, instructionId, tableName, dataSource, rowIndex
     * and pageSize; /instruction/execute reads it from the row given by logid to retry.
     */
    private String failedParams;
    private Date updateTime;
    /**
     * Paging fields of the list queries, not columns the tests write.
     */
    private Integer limitStart;
    private Integer limitEnd;
    private Integer pageIndex;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getIsManual() {
        return isManual;
    }

    public void setIsManual(Integer isManual) {
        this.isManual = isManual;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }

    public Long getInstructionId() {
        return instructionId;
    }

    public void setInstructionId(Long instructionId) {
        this.instructionId = instructionId;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(Long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public Integer getAffectedRows() {
        return affectedRows;
    }

    public void setAffectedRows(Integer affectedRows) {
        this.affectedRows = affectedRows;
    }

    public String getFailedParams() {
        return failedParams;
    }

    public void setFailedParams(String failedParams) {
        this.failedParams = failedParams;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getLimitStart() {
        return limitStart;
    }

    public void setLimitStart(Integer limitStart) {
        this.limitStart = limitStart;
    }

    public Integer getLimitEnd() {
        return limitEnd;
    }

    public void setLimitEnd(Integer limitEnd) {
        this.limitEnd = limitEnd;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }
}
