/*
 * Carries the details of a failed transfer page. It is serialized as JSON into a task log and read
 * back by InstructionController.execute. That method uses dataSource and tableName to find the
 * target table, and taskId and instructionId to delete the rows it holds. It uses rowIndex and
 * pageSize to re-read the page from the instruction's source.
 */
package com.garlavio.scheduler.base.support;

public class FailedParams {
	
	private String failedDate;
	private Long relationId;
	/**
	 * Row offset of the failed page; with pageSize it becomes "limit rowIndex,pageSize", e.g. 200
	 * and 100 give "limit 200,100".
	 */
	private Integer rowIndex;
	private Integer pageSize;
	private Integer seqNo;
	private String batchId;
	/**
	 * Matched against the inst_id column when the failed rows are deleted, and used to load the
	 * instruction whose source query is re-run.
	 */
	private Long instructionId;
	private Long taskId;
	/**
	 * Name passed to JdbcTemplate.getConnection to open the connection to the target table's
	 * database.
	 */
	private String dataSource;
	private String tableName;
	
	public String getFailedDate() {
		return failedDate;
	}
	public void setFailedDate(String failedDate) {
		this.failedDate = failedDate;
	}
	public Long getRelationId() {
		return relationId;
	}
	public void setRelationId(Long relationId) {
		this.relationId = relationId;
	}
	public Integer getRowIndex() {
		return rowIndex;
	}
	public void setRowIndex(Integer rowIndex) {
		this.rowIndex = rowIndex;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public Integer getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(Integer seqNo) {
		this.seqNo = seqNo;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public Long getInstructionId() {
		return instructionId;
	}
	public void setInstructionId(Long instructionId) {
		this.instructionId = instructionId;
	}
	public Long getTaskId() {
		return taskId;
	}
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	@Override
	public String toString() {
		return "FailedParams [failedDate=" + failedDate + ", relationId=" + relationId + ", rowIndex=" + rowIndex + ", pageSize=" + pageSize + ", seqNo=" + seqNo + ", batchId="
						+ batchId + ", instructionId=" + instructionId + ", taskId=" + taskId + ", dataSource=" + dataSource + ", tableName=" + tableName + "]";
	}
	
}
