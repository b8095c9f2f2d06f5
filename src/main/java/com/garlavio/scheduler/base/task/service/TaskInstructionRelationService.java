/*
 * Spring service wrapping TaskInstructionRelationMapper; each method makes one mapper call and
 * returns its result, except addInstruction, which drops the insert count.
 */
package com.garlavio.scheduler.base.task.service;

import com.calvatro.common.utils.log.LogUtils;
import com.garlavio.scheduler.base.task.dao.TaskInstructionRelationMapper;
import com.garlavio.scheduler.base.task.domain.TaskInstructionRelation;

import java.util.List;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskInstructionRelationService {
    private static final transient Logger log = LogUtils.getLogger(TaskInstructionRelationService.class);

    @Autowired
    private TaskInstructionRelationMapper relationMapper;

    /**
     * Returns every relation from the mapper's getAll, with no filter applied.
     */
    public List<TaskInstructionRelation> getAllTask(){
        return relationMapper.getAll();
    }

    /**
     * Stores a TaskInstructionRelation through the mapper's selective insert and returns nothing.
     */
    public void addInstruction(TaskInstructionRelation relation) {
        relationMapper.insertSelective(relation);
    }

    public TaskInstructionRelation getRelationById(Long id) {
        return relationMapper.selectByPrimaryKey(id);
    }

    public List<TaskInstructionRelation> selectByExample(TaskInstructionRelation relation) {
        return relationMapper.selectByExample(relation);
    }

    /**
     * Returns the mapper's int result, unlike InstructionService.updateInstruction, which discards
     * it.
     */
    public int updateRelation(TaskInstructionRelation relation) {
        return relationMapper.updateByPrimaryKeySelective(relation);
    }
}
