package com.garlavio.scheduler.base.support;

import java.util.List;

/**
 * One page of rows with the total count, as the list pages read it.
 */
public class PageResult<T> {

	private Integer code;
	/**
	 * count is every matching row, not just this page. Page 2 of size 2 over 3 rows has count 3
	 * and a list of 1.
	 */
	private int count;
	private List<T> list;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
