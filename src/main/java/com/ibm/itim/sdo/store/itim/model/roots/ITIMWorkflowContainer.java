/*
 * Wraps an organizational container to expose the workflow definitions (custom processes) stored
 * directly beneath it, along with its child containers. getWorkflowDefinition runs a one-level
 * directory search whenever no list is cached and wraps each result as an ITIMWorkflowDefinition.
 * Only when loadLists is true is that list kept and the setter's argument stored. Child containers
 * are wrapped as further ITIMWorkflowContainer instances.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMWorkflowDefinition;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.List;

public class ITIMWorkflowContainer extends ITIMOrganizationContainer {
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMWorkflowContainer.class);
	private static final String CLASS_NAME = ITIMWorkflowContainer.class.getName();

	private List processes;
	private List children;



    public ITIMWorkflowContainer(OrganizationalContainer container) {
        super(container);
    }


    public ITIMWorkflowContainer(OrganizationalContainer container, boolean loadLists) {
        super(container);
        this.loadLists = loadLists;
    }


	/**
	 * Child containers are cached after the first non-null result, whatever loadLists is.
	 */
	public List getChildren() throws SDOException {
		if (children==null)
			children = super.getChildren();
		return children;
	}

	public List getWorkflowDefinition() throws SDOException {

		List processes = null;
		if (this.processes==null) {
			SearchResults results = null;
			try {
				processes = new ArrayList();
		        CustomProcessSearch search = new CustomProcessSearch();
		        SearchParameters params = new SearchParameters();
		        // One-level scope only returns entries directly under this container's logical
		        // name context, not processes held by nested containers.
		        params.setScope(SearchParameters.ONELEVEL_SCOPE);
		        OrganizationalContainerEntity entity = new OrganizationalContainerEntity(container);
		        // The filter matches every entry there, and each result is cast to
		        // CustomProcessEntity, so the code assumes every entry at that level is a custom
		        // process.
		        results = search.searchByFilter(entity.getLogicalNameContext(), "(objectclass=*)", params);
		        //returns custom process entity
		        SearchResultsIterator it = results.iterator();
		        while(it.hasNext()) {
		        	CustomProcessEntity processEntity = (CustomProcessEntity)it.next();
		        	processes.add(new ITIMWorkflowDefinition((CustomProcess)processEntity.getDirectoryObject()));
		        }
			} catch (ObjectNotFoundException e) {
				// Object-not-found and partial-results failures are only logged, so the
				// definitions collected before the failure are returned. Communication failures
				// are instead rethrown as SDOException.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkflowDefinition",e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkflowDefinition",e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkflowDefinition",e);
				throw new SDOException(e.getMessage(), e);
			}finally {
		        // The results are closed whether the search finished normally or threw.
		        if(results!=null){
		            results.close();
		        }
			}
		}

		// With loadLists true the fresh list is stored, and later calls return it or a list set
		// through setWorkflowDefinition. With it false nothing is stored here.
		if (loadLists) {
			if (processes!=null)
				this.processes = processes;
			else
				processes = this.processes;
		}
		return processes;
	}

	public void setWorkflowDefinition(List process) throws SDOException {
 		if (loadLists)
 			this.processes = process;
 	}

	public ITIMWorkflowDefinition createWorkflowDefinition() throws SDOException {
		return new ITIMWorkflowDefinition();
	}


	protected Object createContainer(OrganizationalContainer child) {
		// Children are built with the one-argument constructor, so this container's loadLists
		// value is not passed to them.
		return new ITIMWorkflowContainer(child);
	}
}
