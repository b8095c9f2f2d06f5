/*
 * Spring service that passes DataSource listing, key lookup, selective update and selective insert
 * straight to the injected DataSourceMapper, with no checks of its own.
 */
package com.garlavio.scheduler.base.task.service;

import com.calvatro.common.utils.log.LogUtils;
import com.garlavio.scheduler.base.task.dao.DataSourceMapper;
import com.garlavio.scheduler.base.task.domain.DataSource;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class DataSourceService {
	private static final transient Logger log = LogUtils.getLogger(DataSourceService.class);
	
	@Resource
	private DataSourceMapper dataSourceMapper;
	
	public List<DataSource> getAll() {
		return dataSourceMapper.getAll();
	}
	
	public DataSource selectByPrimaryKey(Long id) {
		return dataSourceMapper.selectByPrimaryKey(id);
	}
	
	/**
	 * Returns nothing: the mapper's int result is discarded here, unlike insertSelective, which
	 * passes it back.
	 */
	public void updateByPrimaryKeySelective(DataSource ds) {
		dataSourceMapper.updateByPrimaryKeySelective(ds);
	}
	
	public int insertSelective(DataSource ds) {
		return dataSourceMapper.insertSelective(ds);
	}

}
