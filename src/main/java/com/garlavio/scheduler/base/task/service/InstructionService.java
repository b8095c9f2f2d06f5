/*
 * Spring service wrapping InstructionMapper for Instruction records; each method makes one mapper
 * call, and addInstruction and updateInstruction use the selective mapper variants and drop their
 * int results.
 */
package com.garlavio.scheduler.base.task.service;

import com.calvatro.common.utils.log.LogUtils;
import com.garlavio.scheduler.base.task.dao.InstructionMapper;
import com.garlavio.scheduler.base.task.domain.Instruction;

import java.util.List;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InstructionService {
    private static final transient Logger log = LogUtils.getLogger(InstructionService.class);

    @Autowired
    private InstructionMapper instructionMapper;

    public List<Instruction> getAllTask(){
        return instructionMapper.getAll();
    }

    /**
     * The insert count from the mapper is dropped, so a caller only learns of a failure if the
     * mapper throws.
     */
    public void addInstruction(Instruction inst) {
        instructionMapper.insertSelective(inst);
    }

    public Instruction selectByPrimaryKey(Long id) {
        return instructionMapper.selectByPrimaryKey(id);
    }

    /**
     * Passing the same Instruction here and to selectCountByExample filters both the row list and
     * the total in the same way.
     */
    public List<Instruction> selectByExample(Instruction inst) {
        return instructionMapper.selectByExample(inst);
    }

    public int selectCountByExample(Instruction inst) {
        return instructionMapper.selectCountByExample(inst);
    }

    /**
     * Uses the selective update, not updateByPrimaryKey, and returns nothing to the caller.
     */
    public void updateInstruction(Instruction inst) {
        instructionMapper.updateByPrimaryKeySelective(inst);
    }
}
