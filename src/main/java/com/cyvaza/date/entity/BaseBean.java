/*
 * Plain holder of four public fields (a command number, a function name, a status code and its
 * detail text), each readable and writable directly or through its getter and setter.
 */
package com.cyvaza.date.entity;

public class BaseBean {

	public int cmd;
	public String function;
	public int status;
	public String statusDetail;

	public int getCmd() {
		return cmd;
	}

	public String getFunction() {
		return function;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusDetail() {
		return statusDetail;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusDetail(String statusDetail) {
		this.statusDetail = statusDetail;
	}

}
