/*
 * Declares storage for TaskInstructionRelation records: key lookup, full and selective updates,
 * full listing, selective insert, and listing by an example relation;
 * TaskInstructionRelationService calls it.
 */
package com.garlavio.scheduler.base.task.dao;

import com.garlavio.scheduler.base.task.domain.TaskInstructionRelation;

import java.util.List;

public interface TaskInstructionRelationMapper {
    TaskInstructionRelation selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(TaskInstructionRelation relation);

    int updateByPrimaryKey(TaskInstructionRelation relation);

    List<TaskInstructionRelation> getAll();

    int insertSelective(TaskInstructionRelation relation);

    List<TaskInstructionRelation> selectByExample(TaskInstructionRelation relation);
}
