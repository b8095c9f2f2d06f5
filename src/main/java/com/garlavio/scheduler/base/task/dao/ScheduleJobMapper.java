/*
 * Declares the persistence calls for ScheduleJob records: delete by key, full and selective insert
 * and update, key lookup, full listing, and example-based list and count queries driven by a
 * ScheduleJob probe.
 */
package com.garlavio.scheduler.base.task.dao;

import com.garlavio.scheduler.base.task.domain.ScheduleJob;

import java.util.List;

/**
 * 作业调度平台任务表
 */
public interface ScheduleJobMapper {
    int deleteByPrimaryKey(Long id);

    int insert(ScheduleJob scheduleJob);

    int insertSelective(ScheduleJob scheduleJob);

    ScheduleJob selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ScheduleJob scheduleJob);

    int updateByPrimaryKey(ScheduleJob scheduleJob);

    List<ScheduleJob> getAll();

    //动态查询全部job
    List<ScheduleJob> selectByExample(ScheduleJob scheduleJob);

    //动态查询总数
    int selectCountByExample(ScheduleJob job);
}
