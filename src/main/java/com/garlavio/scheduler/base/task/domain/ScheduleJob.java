/*
 * Plain bean for one schedule_job row, which JobTaskService loads and registers with Quartz and
 * which the ETL tasks run by its jobId.
 */
package com.garlavio.scheduler.base.task.domain;

/**
 * 作业调度平台任务 (schedule_job); excuteStatus is the result of a run and is not stored.
 */
public class ScheduleJob {

    private Long jobId;
    private String jobName;
    /**
     * A JSON object whose values fill #{...} placeholders in the source SQL, for example
     * {"minId":0} for #{minId}; params passed to a run take its place.
     */
    private String jobParam;
    /**
     * With log level 2, a run that does not fail writes no task_execute_log rows, as the ETL test
     * checks.
     */
    private Integer logLevel;
    private Long companyId;
    /**
     * A blank expression keeps the job out of the Quartz schedule at startup.
     */
    private String cronExpression;
    /**
     * ETLTask.execute returns the job with this set to OschedulerConst.excuteStatus.success or
     * fail.
     */
    private Integer excuteStatus;

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobParam() {
        return jobParam;
    }

    public void setJobParam(String jobParam) {
        this.jobParam = jobParam;
    }

    public Integer getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(Integer logLevel) {
        this.logLevel = logLevel;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public Integer getExcuteStatus() {
        return excuteStatus;
    }

    public void setExcuteStatus(Integer excuteStatus) {
        this.excuteStatus = excuteStatus;
    }
}
