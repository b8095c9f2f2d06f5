/*
 * Static helpers for the scheduler: squeezing line breaks and tabs out of SQL text, formatting
 * yesterday's date, reading the table, columns, values and statement kind out of SQL with
 * JSqlParser, and checking whether a string parses as a JSON object or array. Every method is
 * static and keeps no state between calls, so they can be called in any order.
 */
package com.garlavio.scheduler.base.support;

import com.alibaba.druid.util.StringUtils;
import com.calvatro.common.utils.log.LogUtils;
import com.calvatro.exception.factory.OdyExceptionFactory;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.insert.Insert;

import org.slf4j.Logger;

public class CommonUtils {

	final private static transient Logger log = LogUtils.getLogger(CommonUtils.class);


	/**
	 * Each map entry pairs a plain character with regex patterns for that character next to a
	 * newline, a tab or a newline followed by a tab, and every match is replaced by the bare
	 * character. Keys run in the HashMap's iteration order, but a key's patterns run in array
	 * order. So for '(' followed by a newline and a tab, the first pattern removes the newline and
	 * the second removes the tab. Each replaceAll makes one pass, so '(' followed by two newlines
	 * keeps one of them.
	 */
	public static String replaceAll(String fromTxt) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("(", new String[] {"\\(\\\n", "\\(\\\t", "\\(\\\n\\\t" });
		map.put(")", new String[] {"\\\n\\)", "\\\t\\)", "\\\n\\\t\\)" });
		map.put(",", new String[] { ",\\\n", ",\\\t", ",\\\n\\\t",
				"\\\n,", "\\\t,", "\\\n\\\t," });
		map.put("#", new String[] { "\\\n\\#", "\\\t\\#" });

		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey().toString();
			String[] values = (String[]) entry.getValue();
			for (String str : values) {
				fromTxt = fromTxt.replaceAll(str, key);
			}
		}
		return fromTxt;
	}

	/**
	 * Subtracts one calendar day from now in the default time zone, and the month and year roll
	 * back as needed: on the first of March it returns the last day of February, as yyyy-MM-dd.
	 */
	public static String getBeforeDate() {

		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.add(Calendar.DATE, -1);
		Date beforeDate = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(beforeDate);

	}

	public static String getTableNameFromSQL(String sql) {

		String tableName = "";
		// Returns null after logging when the SQL does not parse. A statement that parses but is
		// not an INSERT fails the cast, and that ClassCastException is not caught here.
		try {
			Statement statement = CCJSqlParserUtil.parse(sql);
			Insert insertStatement = (Insert) statement;
			tableName = insertStatement.getTable().getName();

		} catch (JSQLParserException e) {
			OdyExceptionFactory.log(e);
			log.error(e.getMessage(), e);
			return null;
		}
		return tableName;
	}

	/*
	 * using JsqlParser to get column name from insert sql
	 *
	 * @Param insert sql
	 *
	 * @Return insert column list
	 *
	 * @Exp JSQLParserException
	 */
	public static List<String> getInsertColumnsFromSQL(String sql) throws JSQLParserException {

		Statement statement = CCJSqlParserUtil.parse(sql);
		Insert insertStatement = (Insert) statement;
		List<Column> table_column = insertStatement.getColumns();
		List<String> str_column = new ArrayList<String>();
		for (int i = 0; i < table_column.size(); i++) {
			// Each column's toString text is taken as it stands, in the order the INSERT lists the
			// columns.
			str_column.add(table_column.get(i).toString());
		}
		return str_column;

	}

	/*
	 * using JsqlParser to to get value from insert sql
	 *
	 * @Param insert sql
	 *
	 * @Return insert value list
	 *
	 * @Exp JSQLParserException
	 */

	public static List<String> getInsertValuesFromSQL(String sql) throws JSQLParserException {

		Statement statement = CCJSqlParserUtil.parse(sql);
		Insert insertStatement = (Insert) statement;

		// Only a single value list (an ExpressionList) is handled; any other kind of items list
		// fails this cast.
		ExpressionList insert_values = (ExpressionList) insertStatement.getItemsList();
		List<Expression> insert_values_expression = insert_values.getExpressions();
		List<String> str_values = new ArrayList<String>();
		for (int i = 0; i < insert_values_expression.size(); i++) {
			str_values.add(insert_values_expression.get(i).toString());
		}
		return str_values;
	}

	public static String getStatementType(String sql) throws JSQLParserException {
		CCJSqlParserManager parserManager = new CCJSqlParserManager();
		Statement stmt = parserManager.parse(new StringReader(sql));
		// The result is the simple class name of the parsed statement, so an INSERT gives
		// "Insert".
		return stmt.getClass().getSimpleName();
	}
	
	public static boolean isJsonFormat(String jsonStr) {
		boolean flag = true;
		try {
			// A null or empty string is never parsed and counts as valid; any exception while
			// parsing into a Map gives false.
			if (!StringUtils.isEmpty(jsonStr)) {
				JsonUtils.JsonStringToObject(jsonStr, Map.class);
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	public static boolean isJsonArrayFormat(String jsonArray) {
		boolean flag = true;
		try {
			// Same rule as isJsonFormat, except the text must parse into a List.
			if (!StringUtils.isEmpty(jsonArray)) {
				JsonUtils.JsonStringToObject(jsonArray, List.class);
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

}
