/*
 * Deferred database write for synchronization point records, run against SynchPointStore. It
 * carries either one DeferredWriteVOWrapper keyed by process, design ID and index, or a process ID
 * for removing all of that process's points. checkMerge and merge let the write queue fold
 * operations together, batching inserts. After a successful store call execute marks each wrapper
 * written, and any EntityFailure is rethrown as RemoteServiceFailure with no execution context.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.SynchPointInfo;
import com.ibm.itim.workflow.model.type.SynchPointStore;

import java.util.ArrayList;
import java.util.List;

public class SynchPointWriteOperation extends WriteOperation{

	public static final int PRIORITY = 8; 
	
	public String _id;
	
	/**
	 * Inserts or updates depending on whether the wrapper is new. The ID joins the three key parts
	 * with dots, so process 42, design act1 and index 0 give "42.act1.0".
	 */
	public SynchPointWriteOperation(long processId, String designId, int index, DeferredWriteVOWrapper data) {
		super (data.isCreate()? INSERT: UPDATE, data);
		
		setPriority(SynchPointWriteOperation.PRIORITY);
		
		StringBuffer buf = new StringBuffer();
		buf.append("");
		buf.append(processId);
		buf.append(".");
		buf.append(designId);
		buf.append(".");
		buf.append(index);
		_id = buf.toString();	
	}
	
	/**
	 * Used for whole-process operations. The data is the process ID as a Long, which the DELETE
	 * branch needs, and the ID "MULTI" makes checkMerge refuse any merge.
	 */
	public SynchPointWriteOperation(int operation, long processId) {
		super (operation, new Long(processId));
		setPriority(SynchPointWriteOperation.PRIORITY);
		
		_id = "MULTI";
	}
	
	public void execute() {
		
		SynchPointInfo updated_spInfo;
		SynchPointStore store;
		DeferredWriteVOWrapper dobj;
		
		switch (getOperation()) {
		
		//CREATE
		case INSERT:
			try {				
				// Once the ID is "BATCH" the data object is a List of wrappers. All their values
				// are created in one store call and only then marked written.
				if (! "BATCH".equals(_id)) {
					dobj = (DeferredWriteVOWrapper)getDataObj();
					store = SynchPointStore.getInstance(); 
		        
				    updated_spInfo = (SynchPointInfo) dobj.getValue();		    
					store.create(updated_spInfo);
					dobj.setWritten();
				}
				else {
					List wrappers = (List)getDataObj();
					List infos = new ArrayList(wrappers.size());
					for (int i = 0; i < wrappers.size(); i++)
						infos.add(((DeferredWriteVOWrapper)wrappers.get(i)).getValue());  
					
					store = SynchPointStore.getInstance();
					store.create(infos);
					for (int i = 0; i < wrappers.size(); i++)
						((DeferredWriteVOWrapper)wrappers.get(i)).setWritten();			
				}
				
			} catch ( EntityFailure e ) {
				throw RemoteServiceFailure.wrapException((ExecutionContext)null, e);
			}
			break;
			
		//UPDATE
		case UPDATE:
			try {
			    dobj = (DeferredWriteVOWrapper)getDataObj();
			    store = SynchPointStore.getInstance();
			        
			    updated_spInfo = (SynchPointInfo) dobj.getValue();
			    updated_spInfo = store.update(updated_spInfo);
			    // A null result from update marks the wrapper written with its current value;
			    // otherwise the returned record replaces it.
			    if ( updated_spInfo == null ) {
			    	
			    	dobj.setWritten();
			    } 
			    else {
			    	
			    	dobj.setWritten(updated_spInfo);
			    }		    
			} catch ( EntityFailure e ) {
				throw RemoteServiceFailure.wrapException((ExecutionContext)null, e);
			}
			break;
			
		//DELETE
		case DELETE:
			try {
				store = SynchPointStore.getInstance();
				store.removeAllByProcess((Long)getDataObj());
			} catch ( EntityFailure e ) {
				throw RemoteServiceFailure.wrapException((ExecutionContext)null, e);
			}
			break;
			
		default:
			throw new IllegalArgumentException("Unknown Operation specified in WriteOperation");
		}
	}


	
	public String getId() {
		return _id;
	}
	
	
	/**
	 * A merge needs equal priority, a non-MULTI ID on this side and the same class. Past that, two
	 * inserts merge whatever their IDs, and any other pair merges only on equal IDs, such as an
	 * update and an insert both for "42.act1.0".
	 */
	public boolean checkMerge(WriteOperation wo) {
		
		if (_priority != wo.getPriority())
			return false;
		if (getId().equals("MULTI"))
			return false;
		if (! getClass().getName().equals(wo.getClass().getName()))
			return false;
		
		if ( (_operation == INSERT) && (wo.getOperation() == INSERT))
			return true;
		
		if (getId().equals(wo.getId()))
			return true;
		
		return false;
	}
	
	
	public boolean merge(WriteOperation wo) {
	
		// Inserts are combined into a batch, and this operation's ID is replaced by what
		// mergeForBatch returns. Every other case uses the base class merge.
		if ( (_operation == INSERT) && (wo.getOperation() == INSERT)) {
			
			_id = mergeForBatch(wo);
			return true;
		}

		return super.merge(wo);
	}

}
