/*
 * Plain bean for one row linking a task to an instruction, with seqNo giving the order in which
 * the task runs its instructions.
 */
package com.garlavio.scheduler.base.task.domain;

/**
 * 任务与指令的关系 (task_instruction_relation); instructionName is read from the instruction.
 */
public class TaskInstructionRelation {

    private Long id;
    private Long taskId;
    /**
     * Id of the instruction row; the streaming copy writes it into the inst_id column of the
     * target rows.
     */
    private Long instructionId;
    private String instructionName;
    /**
     * The test helper numbers a task's instructions from 1; in the ETL test seq_no 1 runs first
     * and, when it fails, seq_no 2 stays WAITING.
     */
    private Integer seqNo;
    /**
     * 1 in every relation the test helper inserts.
     */
    private Integer isAvailable;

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

    public Long getInstructionId() {
        return instructionId;
    }

    public void setInstructionId(Long instructionId) {
        this.instructionId = instructionId;
    }

    public String getInstructionName() {
        return instructionName;
    }

    public void setInstructionName(String instructionName) {
        this.instructionName = instructionName;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }

    public Integer getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Integer isAvailable) {
        this.isAvailable = isAvailable;
    }
}
