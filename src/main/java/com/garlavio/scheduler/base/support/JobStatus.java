/*
 * Job states, each pairing a status code string with an HTML-coloured label for display;
 * getDescription maps a code straight to its label.
 */
package com.garlavio.scheduler.base.support;

public enum JobStatus {

	WAITING("0", "<font color='gray'>WAITING</font>"), RUNNING("1", "<font color='blue'>RUNNING</font>"), SUCCESS("200", "<font color='green'>SUCCESS</font>"), ERROR("-100",
					"<font color='red'>ERROR</font>");

	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	/**
	 * The setters change the constant itself, so every later use of this state sees the new value.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	private JobStatus(String status, String msg) {
		this.status = status;
		this.msg = msg;
	}

	/**
	 * Unknown codes give "Unkown"; a null code throws NullPointerException, because a switch on a
	 * String cannot take null.
	 */
	public static String getDescription(String type) {
		switch (type) {
			case "0":
				return WAITING.getMsg();

			case "1":
				return RUNNING.getMsg();

			case "-100":
				return ERROR.getMsg();

			case "200":
				return SUCCESS.getMsg();
			default:
				return "Unkown";
		}
	}

}
