package com.garlavio.scheduler.base.support;

/**
 * Type of a task execution log row: the task itself or one of its instructions.
 */
public enum JobType {

	/**
	 * These numbers are what the type column of a task_execute_log row holds.
	 */
	TASK(1), INSTRUCTION(2);

	private Integer type;

	private JobType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}
}
