/*
 * Runs lifecycle operations through an Orchestrator for an authenticated caller, against either a
 * category or named object profile (executeStaticOperation) or a single directory object
 * (executeObjectOperation). Both entry points follow one path: verify the caller's token with
 * PlatformSigner, require a non-empty DN that belongs to a system administrator, resolve the
 * target, encrypt erpassword values in the passed objects and operands, then submit the named
 * operation with a UserOrchestrationContext and return its numeric handle. Profile and category
 * lookups are scoped to the tenant derived from the caller's DN. Lookup and orchestration failures
 * are logged and rethrown as ApplicationException.
 */
package com.ibm.itim.apps.ejb.lifecycle;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ManagableProfile;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.util.EncryptionManager;

import java.util.Collection;
import java.util.Iterator;

/**
 * LifecycleManager is stateless session bean, used for executing lifecycle operations on dynamic profile
 */
public class LifecycleManagerBean extends StatelessSessionBeanBase 
{
    /**
     * Execute operations on dynamic profile type
     *
     * @param user The user on who's behalf the client is requesting the operation
     * @param objectCategory The category of object on which the operation is to be executed.
     * @param objectProfile The name of the profile on which the operation is to be executed, if any.
     * @param opName The name of the operation to be executed.
     * @param operands Any operands, or parameters, needed to execute the operation.
     * @return a handle assigned to this operation
     * @throws ApplicationException
     * @throws AuthorizationException
     */
    public long executeStaticOperation( AuthenticationObject user, String objectCategory,
	    String objectProfile, String opName,
	    Object[] operands )
	    throws ApplicationException, AuthorizationException
    {
        try {
	    PlatformSigner signer = new PlatformSigner();
	    DistinguishedName userDN = signer.verify(user);
	    // The caller must pass three checks in order: the token verifies to a DN, the DN string is
	    // non-empty, and the system user found for it is a system admin. If that user lookup
	    // fails, it surfaces as an AppProcessingException caught below, not as an
	    // AuthorizationException.
	    if (userDN == null || userDN.getAsString().length() == 0
		|| !isSystemAdmin(userDN))
		throw new AuthorizationException(
			"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
	    // The category is checked only after authorization, so an unauthorized caller gets the
	    // authorization error even when the category is empty.
	    if (null == objectCategory || objectCategory.length() == 0)
		throw new ApplicationException(
			"com.ibm.itim.apps.ejb.lifecycle.MISSING_OBJECTTYPE");

	    ManagableProfile obj = null;
	    // A non-empty profile name takes precedence. The profile is found by name within the
	    // caller's tenant and must belong to the given category, compared case-insensitively; for
	    // example, category "person" accepts a profile whose category is "Person". Otherwise the
	    // category itself is the target.
	    if (null != objectProfile && objectProfile.length() > 0) {
		ObjectProfile p = this.getObjectProfile(userDN, objectProfile);
		if(!objectCategory.equalsIgnoreCase(p.getCategory()))
		    throw new ApplicationException(
			    "com.ibm.itim.apps.ejb.lifecycle.INVALID_CATEGIRTTYPE");
		obj = p;
	    } else {
		obj = this.getCategory(userDN, objectCategory);
	    }
	    Orchestrator orc = new Orchestrator(obj);
	    UserOrchestrationContext ocContext = new UserOrchestrationContext(
		    userDN);
	    
	    // This returns a new array, so the caller's operands array keeps its slots, though
	    // DirectoryObject elements in it are encrypted in place.
	    operands = encryptPassword(operands);
	    
	    OperationHandle opHandle = orc.executeOperation(opName,
		    operands,  ocContext);
	    // Only the numeric handle leaves the bean; the OperationHandle itself is not returned.
	    return opHandle.getHandle();
	} catch (AppProcessingException appEx) {
	    SystemLog.getInstance().logError(
		    this,
		    new StringBuffer("executeStaticOperation() -->").append(
			    appEx.getMessage()).toString(), appEx);
	    // The lookup's message, such as the INVALID_USER or INVALID_CATEGIRTTYPE key, is reused as
	    // the ApplicationException message.
	    throw new ApplicationException(appEx.getMessage(), appEx);
	} catch (OrchestrationException e) {
	    SystemLog.getInstance().logError(
		    this,
		    new StringBuffer("executeStaticOperation() -->").append(
			    e.getMessage()).toString(), e);
	    // All orchestration errors are reported under one fixed message key, with the cause
	    // attached.
	    throw new ApplicationException(
		    "com.ibm.itim.apps.ejb.lifecycle.ORCHESTRATION_FAILURE", e);
	}
    }
    
    public long executeObjectOperation(AuthenticationObject user, DirectoryObject objectProfile,
	    String opName, Object[] operands)
	    throws ApplicationException, AuthorizationException
    {
        try {
	    PlatformSigner signer = new PlatformSigner();
	    DistinguishedName userDN = signer.verify(user);
	    if (userDN == null || userDN.getAsString().length() == 0
		|| !isSystemAdmin(userDN))
		throw new AuthorizationException(
			"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
	    // The target must carry a DN whose string form is non-empty; no tenant or category check
	    // is made on it here.
	    if (null == objectProfile || objectProfile.getDistinguishedName() == null 
		    || objectProfile.getDistinguishedName().getAsString().length() == 0)
		throw new ApplicationException(
			"com.ibm.itim.apps.ejb.lifecycle.OBJECT_ISNULL");
	    
	    // The object's own pending changes are encrypted in place before it is wrapped in a
	    // DirectoryObjectEntity, so the orchestrator only sees encrypted erpassword values.
	    DirectoryObject obj = encryptPassword(objectProfile);
	    
	    DirectoryObjectEntity entity = new DirectoryObjectEntity(obj);		    
	    
	    Orchestrator orc = new Orchestrator(entity);
	    UserOrchestrationContext ocContext = new UserOrchestrationContext(
		    userDN);
	    
	    operands = encryptPassword(operands);
	    
	    OperationHandle opHandle = orc.executeOperation(opName,
		    operands,  ocContext);
	    return opHandle.getHandle();
	} catch (AppProcessingException appEx) {
	    SystemLog.getInstance().logError(
		    this,
		    new StringBuffer("executeObjectOperation() -->").append(
			    appEx.getMessage()).toString(), appEx);
	    throw new ApplicationException(appEx.getMessage(), appEx);
	} catch (OrchestrationException e) {
	    SystemLog.getInstance().logError(
		    this,
		    new StringBuffer("executeObjectOperation() -->").append(
			    e.getMessage()).toString(), e);
	    throw new ApplicationException(
		    "com.ibm.itim.apps.ejb.lifecycle.ORCHESTRATION_FAILURE", e);
	}
    }
    
    private ObjectProfile getObjectProfile(DistinguishedName tenantDN, String profileName){
	// Profile names are resolved within the tenant of the calling user, not across the whole
	// directory.
	return ProfileLocator.getProfileByName(getTenant(tenantDN), profileName);
    }
    
    private ObjectProfileCategory getCategory(DistinguishedName tenantDN, String catName) throws AppProcessingException{
	try {
	    // A missing category maps to the same INVALID_CATEGIRTTYPE key used for a profile/category
	    // mismatch, so the two cases share one message.
	    return CategoryTable.getInstance(getTenant(tenantDN)).getCategory(catName);
	} catch (ModelIntegrityException e) {
		throw new AppProcessingException(e.getMessage());
	} catch (ObjectNotFoundException e) {
	    throw new AppProcessingException("com.ibm.itim.apps.ejb.lifecycle.INVALID_CATEGIRTTYPE");
	}
    }
    
    /**
     * Gets the appropriate tenant portion of the specified user.
     * 
     * @param userDN
     * @return The appropriate tenant portion of the specified user
     */
    private DistinguishedName getTenant(DistinguishedName userDN)
    {
	// The tenant is derived from the user DN by the naming authority of the current DIT layout.
	return DITLayoutManager.getInstance().getLayout()
		.getNamingAuthority().getTenantDN(userDN);
    }
    
    private boolean isSystemAdmin(DistinguishedName userDN) throws AppProcessingException{
	try {
	    SystemUserSearch sSearch = new SystemUserSearch();
	    // Each call builds a fresh search and reads the admin flag from the found system user; an
	    // unknown DN becomes INVALID_USER.
	    return sSearch.lookup(userDN).isSystemAdmin();
	} catch (ModelCommunicationException e) {
	    throw new AppProcessingException(e.getMessage());
	} catch (ModelIntegrityException e) {
	    throw new AppProcessingException(e.getMessage());
	} catch (ObjectNotFoundException e) {
	    throw new AppProcessingException("com.ibm.itim.apps.ejb.lifecycle.INVALID_USER");
	}
    }
    
    private DirectoryObject encryptPassword(DirectoryObject dirObj){
	// Walks every AttributeChangeOperation in the object's pending changes and every
	// AttributeValue within it. Values named erpassword, matched case-insensitively (for example
	// ErPassword), get their bytes replaced with EncryptionManager output; other values are left
	// as they are, and the same object is returned.
	AttributeChanges changes = dirObj.getChanges();
	Collection values = changes.values();
	for(Iterator changeIterator = values.iterator();changeIterator.hasNext();){
	    AttributeChangeOperation change = (AttributeChangeOperation)changeIterator.next();
	    Collection changeData = change.getChangeData();
	    for(Iterator dataIterator=changeData.iterator();dataIterator.hasNext();){
		AttributeValue data = (AttributeValue)dataIterator.next();
		if(data.getName().equalsIgnoreCase("erpassword")){
		    data.setBytes(EncryptionManager.getInstance().encrypt(data.getBytes()));
		}
	    }
	}
	return dirObj;
    }
    
    private Object[] encryptPassword(Object[] args){
	// args must not be null, since its length is read. Positions are kept: for operands [String,
	// DirectoryObject, null] the result has three slots, with the string and null copied as is and
	// the middle object encrypted in place, then stored.
	Object[] returnArgs = new Object[args.length];
	for(int i=0;i<args.length;i++){
	    Object obj = args[i];
	    if(obj instanceof DirectoryObject){
		obj = encryptPassword((DirectoryObject)obj);
	    }
	    returnArgs[i]=obj;
	}
	return returnArgs;
    }

}
