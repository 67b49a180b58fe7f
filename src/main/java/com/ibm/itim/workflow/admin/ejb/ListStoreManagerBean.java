/*
 * Session bean that binds a ListStore to a data id when it is created and forwards batch removals
 * to that store, returning the store's count.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.itim.workflow.model.type.ListStore;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class ListStoreManagerBean implements SessionBean {
	
	/**
	 * Set by ejbCreate and cleared by ejbRemove. removeFromListStore dereferences it, so a call
	 * made outside that window throws NullPointerException.
	 */
	ListStore lStore = null;

	private SessionContext ctx;

	/**
	 * Creates a new instance of ListStoreManagerBean
	 */
	public ListStoreManagerBean() {
	}

	public void ejbCreate(long dataId) throws CreateException {		
		lStore = new ListStore(dataId);		
	}

	public void ejbActivate() {
	
	}

	public void ejbRemove() {		
		lStore = null;
	}

	public void ejbPassivate() {
	
	}

	/**
	 * 
	 * @param ctx -
	 *            the session context
	 */
	public void setSessionContext(SessionContext ctx) {
		this.ctx = ctx;
	}
	
	public int removeFromListStore(int indexId) {		
		int  numDeleted = lStore.removeBatch(indexId);  
		return numDeleted;
	}
}
