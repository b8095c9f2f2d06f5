/*
 * Web endpoints for data sources. They list every data source as JSON or as a page and load one by
 * id into the edit form. Saving sends a form with an id to an update and one without an id to an
 * insert, and errors come back in a RetObj.
 */
package com.garlavio.scheduler.base.task.controller;

import com.calvatro.common.utils.log.LogUtils;
import com.calvatro.exception.factory.OdyExceptionFactory;
import com.garlavio.scheduler.base.support.RetObj;
import com.garlavio.scheduler.base.task.domain.DataSource;
import com.garlavio.scheduler.base.task.service.DataSourceService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/datasource")
public class DataSourceController {

	final private static transient Logger log = LogUtils.getLogger(DataSourceController.class);

	@Autowired
	private DataSourceService dataSourceService;

	@ResponseBody
	@RequestMapping("/list")
	public List<DataSource> getDataSources(HttpServletRequest request) {
		List<DataSource> list = dataSourceService.getAll();
		return list;
	}

	@RequestMapping("/listPage")
	public String viewListPage(HttpServletRequest request) {
		List<DataSource> list = dataSourceService.getAll();
		request.setAttribute("dslist", list);
		return "base/datasource/dataSourceList";
	}

	@RequestMapping("addPage")
	public String addPage(HttpServletRequest request) {
		String id = request.getParameter("id");
		if (StringUtils.isNotEmpty(id)) {
			// A non-numeric id makes Long.valueOf throw NumberFormatException; an unknown id just
			// leaves the form empty.
			DataSource ds = dataSourceService.selectByPrimaryKey(Long.valueOf(id));
			if (ds != null) {
				request.setAttribute("dsObj", ds);
			}
		}
		return "base/datasource/addDataSource";
	}

	@ResponseBody
	@RequestMapping("add")
	public RetObj addDataSource(HttpServletRequest request, DataSource ds) {
		RetObj retObj = new RetObj();
		// The flag starts as success and is cleared only if the save throws.
		retObj.setFlag(true);
		try {
			// A present id means an update of the fields given; no id means a new row.
			if (ds.getId() != null) {
				dataSourceService.updateByPrimaryKeySelective(ds);
			} else {
				dataSourceService.insertSelective(ds);
			}
		} catch (Exception e) {
			OdyExceptionFactory.log(e);
			log.error(e.getMessage(), e);
			retObj.setFlag(false);
			// Uses the cause's message for the error text, or the exception's own when it has no cause.
			retObj.setMsg(String.format("保存失败，%s！", (e.getCause() != null ? e.getCause() : e).getMessage()));
		}
		return retObj;
	}

}
