/*
 * Loads a collection of report wrappers once, at construction, and answers lookups by numeric id
 * against that cached collection. The list comes from one of two sources: the report manager EJB,
 * called with a signed authentication object, or the Helper, given a database connection. After
 * the EJB list is fetched, the bean is removed; if that removal fails, the list already held is
 * kept and used. Both id lookups parse the string id and compare it with each wrapper's integer
 * id.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.util.EJBFactory;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

public class AdhocReportHook {
	
	private Collection m_Reports;
	
	public AdhocReportHook(final AuthenticationObject signedObject) throws NamingException, RemoteException, CreateException, Exception {
		AdhocReportManager reportManager = null;
		// The home class is resolved once and cached in the static field; if the class is absent,
		// a NoClassDefFoundError is thrown rather than a checked exception.
		AdhocReportManagerHome reportManagerHome = (AdhocReportManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome", (adhocReportManagerHomeClass == null ? (adhocReportManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome")) : adhocReportManagerHomeClass));
		reportManager = reportManagerHome.create();
		m_Reports = reportManager.getReportList(signedObject);
		try {
			reportManager.remove();
		} catch(RemoveException re) {
			// oh well, we can still use the results
		}
	}
		
	public AdhocReportHook(Connection conn) throws RemoteException, CreateException, Exception {
		m_Reports = Helper.getReportList(conn);
	}

	public Collection getReports() {
		return m_Reports;
	}
	
    public boolean isReport(String id) {
    	ReportWrapper report;
    	
    	// A non-numeric id makes parseInt throw on the first element, so "abc" returns false at
    	// once; an empty list returns false without parsing.
    	for(Iterator itr = m_Reports.iterator(); itr.hasNext(); ) {
    		report = (ReportWrapper)itr.next();
    		try {
    			if(report.getId() == Integer.parseInt(id)) 
    				return true;
    		} catch(NumberFormatException nfe) {
    			return false;
    		}
    	}
    	return false;
    	
    }

	public String getTitle(String id) {
    	Collection adhocreports = getReports();
    	
    	// Unlike isReport, a parse failure is swallowed for each element, so a non-numeric id
    	// scans the whole list and ends with null.
    	for(Iterator itr = adhocreports.iterator(); itr.hasNext(); ) {
    		ReportWrapper report = (ReportWrapper)itr.next();
    		try {
    			if(Integer.parseInt(id) == report.getId())
    			return report.getTitle();
    		} catch(NumberFormatException nfe){
    		}
    	}
		return null;
	}
	
	static Class adhocReportManagerHomeClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
