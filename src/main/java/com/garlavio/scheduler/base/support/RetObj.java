/*
 * Carries a success flag, a code and a message; code and msg stay null unless set, as in the bare
 * {"flag":true} replies the controller tests expect.
 */
package com.garlavio.scheduler.base.support;

/**
 * JSON reply of the controllers.
 */
public class RetObj {

	/**
	 * A reply that never sets this reads as false, which is how a refused save is reported.
	 */
	private boolean flag;
	private String code;
	private String msg;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
