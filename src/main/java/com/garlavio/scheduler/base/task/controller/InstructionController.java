/*
 * Web endpoints for instructions: list pages, a paged JSON list, the available instructions, and
 * saving. The execute endpoint acts on a failed task log. It reads the FailedParams JSON stored on
 * the log. It then either deletes that task's rows from the target table or re-reads the failed
 * page from the instruction's source and inserts it in one batch. The source is picked through
 * DBContextHolder, which execute always resets to the default data source when it ends.
 */
package com.garlavio.scheduler.base.task.controller;

import com.calvatro.common.utils.log.LogUtils;
import com.calvatro.exception.factory.OdyExceptionFactory;
import com.garlavio.scheduler.base.db.DBContextHolder;
import com.garlavio.scheduler.base.db.JdbcTemplate;
import com.garlavio.scheduler.base.support.Constants;
import com.garlavio.scheduler.base.support.FailedParams;
import com.garlavio.scheduler.base.support.JsonUtils;
import com.garlavio.scheduler.base.support.PageResult;
import com.garlavio.scheduler.base.support.RetObj;
import com.garlavio.scheduler.base.task.domain.Instruction;
import com.garlavio.scheduler.base.task.domain.TaskExecuteLog;
import com.garlavio.scheduler.base.task.service.InstructionService;
import com.garlavio.scheduler.base.task.service.MultipleService;
import com.garlavio.scheduler.base.task.service.TaskExecuteLogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/instruction")
public class InstructionController {

	private final static transient Logger logger = LogUtils.getLogger(InstructionController.class);

	@Autowired
	private InstructionService instService;

	@Autowired
	private TaskExecuteLogService logService;

	@Autowired
	private MultipleService multipleService;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@RequestMapping("instructionList")
	public String instructionList(HttpServletRequest request) {
		List<Instruction> instList = instService.getAllTask();
		request.setAttribute("instructionList", instList);
		return "base/instruction/instructionList";
	}

	@RequestMapping("addPage")
	public String addPage(HttpServletRequest request) {
		String id = request.getParameter("id");
		if (StringUtils.isNotEmpty(id)) {
			Instruction inst = instService.selectByPrimaryKey(Long.valueOf(id));
			if (inst != null) {
				request.setAttribute("instObj", inst);
			}
		}
		return "base/instruction/addInstruction";
	}

	@ResponseBody
	@RequestMapping("/list")
	public PageResult<Instruction> getInstructions(Instruction inst) {
		PageResult<Instruction> pageResult = new PageResult<Instruction>();
		// With a count of zero the query is skipped and no list is set, but code 0 and the count
		// are still returned.
		int count = instService.selectCountByExample(inst);
		pageResult.setCode(0);
		pageResult.setCount(count);
		if (count > 0) {
			// The offset is page size times pages skipped: limitEnd 10 and pageIndex 3 give a
			// limitStart of 20.
			inst.setLimitStart(inst.getLimitEnd() * (inst.getPageIndex() - 1));
			List<Instruction> list = instService.selectByExample(inst);
			pageResult.setList(list);
		}
		return pageResult;
	}

	@ResponseBody
	@RequestMapping("/jasonlist")
	public List<Instruction> getJsonList(HttpServletRequest request) throws SchedulerException {
		String companyId = request.getParameter("companyid");
		Instruction inst = new Instruction();
		if (StringUtils.isNotEmpty(companyId)) {
			inst.setCompanyId(Long.valueOf(companyId));
		}
		// Only instructions marked available ("1") are returned, filtered by company when a
		// company id is given.
		inst.setIsAvailable("1");
		List<Instruction> list = instService.selectByExample(inst);
		return list;
	}

	@RequestMapping("add")
	@ResponseBody
	public RetObj addInstruction(HttpServletRequest request, Instruction inst) {
		RetObj retObj = new RetObj();
		retObj.setFlag(true);
		try {
			if (inst.getId() != null) {
				instService.updateInstruction(inst);
			} else {
				instService.addInstruction(inst);
			}
		} catch (Exception e) {
			OdyExceptionFactory.log(e);
			e.printStackTrace();
			retObj.setFlag(false);
			// The same message is given for any failure, whatever its cause.
			retObj.setMsg("保存失败，检查指令编号是否有重复！");
		}
		return retObj;
	}
	
	@ResponseBody
    @RequestMapping("execute")
	public void execute(HttpServletRequest request) {
		String logid = request.getParameter("logid");
		String ctype = request.getParameter("type");
		
		// Without both a log id and a type, nothing happens.
		if (StringUtils.isNotEmpty(logid) && StringUtils.isNotEmpty(ctype)) {
			FailedParams objParams = null;
			TaskExecuteLog log = logService.selectLogById(Long.valueOf(logid));
			String sql = "";
			
			if (log != null) {
				String params = log.getFailedParams();
				logger.error("get failed params string: " + params);
				
				// A log with no stored failed params ends the request with no work done.
				if (StringUtils.isNotEmpty(params)) {
					objParams = JsonUtils.JsonStringToObject(params, FailedParams.class);
					logger.error(params);
				} else {
					return;
				}
			} else {
				return;
			}
			
			// Type "0" deletes the rows of the failed task and instruction from the failed table; "1"
			// re-reads the failed page ("limit offset,count") and inserts it there; other types do
			// nothing.
			Connection conn = null;
			PreparedStatement stmt = null;
			try {
				if ("0".equals(ctype)) {
					sql = "delete from %s where ";
					conn = jdbcTemplate.getConnection(objParams.getDataSource());
					// The table name is formatted into the SQL; the task and instruction ids are
					// bound as parameters.
					stmt = conn.prepareStatement(String.format(sql, objParams.getTableName()) + "task_id=? and inst_id=?");
					stmt.setLong(1, objParams.getTaskId());
					stmt.setLong(2, objParams.getInstructionId());
					stmt.executeUpdate();
				} else if ("1".equals(ctype)) {
					sql = "limit %d,%d";
					Instruction inst = instService.selectByPrimaryKey(objParams.getInstructionId());
					// The routing must be set before selectSql, since that call reads the source
					// from DBContextHolder; the finally block resets it.
					DBContextHolder.setDBType(inst.getFromDataSource());
					// The page is taken by appending the limit to the instruction's source query.
					List<Map> rows = multipleService.selectSql(inst.getFromDataSourceText() + " "
							+ String.format(sql, objParams.getRowIndex(), objParams.getPageSize()));
					if (!rows.isEmpty()) {
						// The keys of the first row set the column order for the insert and for
						// each row's values, so every row is read by those keys.
						List<Object> columns = new ArrayList<Object>(rows.get(0).keySet());
						conn = jdbcTemplate.getConnection(objParams.getDataSource());
						JdbcTemplate.beginTx(conn);
						// One placeholder per column, e.g. three columns give "values(?,?,?)".
						stmt = conn.prepareStatement(String.format("insert into %s(%s) values(%s)", objParams.getTableName(),
								StringUtils.join(columns, ","), StringUtils.repeat("?", ",", columns.size())));
						for (Map row : rows) {
							for (int i = 0; i < columns.size(); i++) {
								stmt.setObject(i + 1, row.get(columns.get(i)));
							}
							stmt.addBatch();
						}
						// All rows go in one batch, which is committed only after it runs.
						stmt.executeBatch();
						JdbcTemplate.commit(conn);
					}
				}
			} catch (Exception e) {
				OdyExceptionFactory.log(e);
				logger.error(e.getMessage(), e);
			} finally {
				DBContextHolder.setDBType(Constants.DEFAULT_DATA_SOURCE);
				// The statement and connection are released here on success and on failure.
				JdbcTemplate.releaseDb(stmt, conn);
			}
		}
	}
}
