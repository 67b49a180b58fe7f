/*
 * Holds one record of a synchronization run: its start, completion and scheduled times, status,
 * request type, status detail, schedule id and server name. All of these are set once in the
 * constructor and read only through getters, since the class has no setters. The status constants
 * are the values a run's status takes, and the receiver passes SUCCESS or FAILURE to releaseLock.
 */
package com.ibm.itim.adhocreport.synchronization;

import java.io.Serializable;

/**
 * The class to keep various status of data synchronization
 */

public class AdhocSynchronizationInfo
implements Serializable{
	public final static String SYNCHRONIZATION_STARTED = "Started";
	public final static String SYNCHRONIZATION_SUCCESS = "Success";
	public final static String SYNCHRONIZATION_FAILURE = "Failure";
	public final static String SYNCHRONIZATION_ABORTED = "Aborted";

	private long m_startedTime;
	private long m_completedTime;
	private long m_scheduledTime;
	private String m_status;
	private String m_statusDetail;
	private long m_scheduledId;
	private String m_serverName;
	private String m_reqType;

	/**
	 * The argument order differs from the field order: the request type comes fifth, before the
	 * status detail. A call that swaps these two strings still compiles but stores each in the
	 * other's field.
	 */
	public AdhocSynchronizationInfo(
			long aStartedTime,
			long aCompletedTime,
			long aScheduledTime,
			String aStatus,
			String aReqType,
			String aStatusDetail,
			long aScheduledId,
			String aServerName){
		m_startedTime = aStartedTime;
		m_completedTime = aCompletedTime;
		m_scheduledTime = aScheduledTime;
		m_status = aStatus;
		m_statusDetail = aStatusDetail;
		m_scheduledId = aScheduledId;
		m_serverName = aServerName;
		m_reqType = aReqType;
	}

	public long getStartedTime(){
		return m_startedTime;
	}
	public long getCompletedTime(){
		return m_completedTime;
	}
	public long getScheduledTime(){
		return m_scheduledTime;
	}
	public long getScheduleId() {
		return m_scheduledId;
	}
	public String getStatus(){
		return m_status;
	}
	public String getStatusDetail(){
		return m_statusDetail;
	}
	public String getServerName(){
		return m_serverName;
	}
	public String getReqType(){
		return m_reqType;
	}
	/**
	 * Produces one comma-separated line such as "Start Time: 100, Completed Time: 250, Scheduled
	 * Time: 90, Req Type: DS, Status: Success, ...". Times print as raw longs, and a null string
	 * field prints as "null".
	 */
	public String toString() {

		StringBuffer buf = new StringBuffer();
		buf.append("Start Time: "+m_startedTime);
		buf.append(", Completed Time: "+m_completedTime);
		buf.append(", Scheduled Time: "+m_scheduledTime );
		buf.append(", Req Type: "+m_reqType);
		buf.append(", Status: "+m_status);
		buf.append(", Status Detail: "+m_statusDetail);
		buf.append(", ID: "+m_scheduledId);
		buf.append(", Server: "+m_serverName);
		return buf.toString();
	}
}
