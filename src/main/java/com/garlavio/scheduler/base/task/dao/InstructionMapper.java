/*
 * Declares the persistence calls for Instruction records: key lookup, full and selective updates,
 * full listing, selective insert, and example-based list and count queries.
 */
package com.garlavio.scheduler.base.task.dao;

import com.garlavio.scheduler.base.task.domain.Instruction;

import java.util.List;

/**
 * 任务调度保存到本地的任务表
 */
public interface InstructionMapper {

    Instruction selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(Instruction instruction);

    int updateByPrimaryKey(Instruction instruction);

    List<Instruction> getAll();

    int insertSelective(Instruction instruction);

    /**
     * Takes an Instruction as the filter, and selectCountByExample takes the same type, so one
     * object can drive both the list and its total.
     */
    List<Instruction> selectByExample(Instruction inst);

    int selectCountByExample(Instruction inst);
}
