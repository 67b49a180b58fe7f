/*
 * Wraps an account directory object or entity by handing it straight to DirectoryObjectWrapper,
 * and at class load asks AccountWrapperEntryExit to fill the static trace logger field below.
 */
package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.log.PDLogger;

public class AccountWrapper extends DirectoryObjectWrapper {
    
	static {
		// This must run before any tracing reads the logger field, which is null until this call
		// sets it.
		AccountWrapperEntryExit.ajc$interFieldInit$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC();
	}
	
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$__TRC;
	

    public AccountWrapper() {
        super();
    }

    public AccountWrapper(DirectoryObject directoryObject) {
        super(directoryObject);

    }

    public AccountWrapper(DirectoryObjectEntity directoryObjectEntity) {
        super(directoryObjectEntity);

    }

}
