/*
 * Local EJB view of XMLDataRepositoryBean: load stores a jar's XML entries for a service, getXML
 * fetches one entry by data object id, and unload deletes the service's row.
 */
package com.ibm.itim.sdo.store.xml.ejb;

import com.ibm.itim.sdo.SDOException;

import java.util.jar.JarInputStream;

import javax.ejb.EJBLocalObject;

/**
 * A local interface for the XMLDataRepositoryBean.
 */
public interface XMLDataRepositoryLocal extends EJBLocalObject {
	void unload(long pServiceId) throws SDOException;
	void load(long serviceId, JarInputStream pJarInputStream) throws SDOException;
	/**
	 * Throws IllegalArgumentException when no indexed row matches the id.
	 */
	RawXMLBuffer getXML(long pServiceId, String id) throws SDOException;

}
