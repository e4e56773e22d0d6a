/*
 * Holds the gateway reply's fields as strings. SMSHttp.readStringXmlCommon first uses
 * returnstatus, message and successCounts as tag names, then replaces them with the values it
 * reads.
 */
package com.alroria.sms;

/** 短信网关 XML 回复的字段 */
public class XmlEntity {
	private String returnstatus, message, remainpoint, taskID, successCounts;

	public String getReturnstatus() { return returnstatus; }
	public void setReturnstatus(String returnstatus) { this.returnstatus = returnstatus; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public void setRemainpoint(String remainpoint) { this.remainpoint = remainpoint; }
	public void setTaskID(String taskID) { this.taskID = taskID; }
	public String getSuccessCounts() { return successCounts; }
	public void setSuccessCounts(String successCounts) { this.successCounts = successCounts; }
}
