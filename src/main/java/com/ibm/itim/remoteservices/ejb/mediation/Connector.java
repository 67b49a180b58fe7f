/*
 * Mediates account requests (add, change password, delete, modify, restore, suspend) for a single
 * service. When the resource is not local, the request goes to the service's remote provider, and
 * the outcome is then mirrored into the local directory store. The public request methods wrap
 * their arguments in a RequestTypeProcess subclass. Its execute method runs the shared sequence:
 * check the service lock, failed state and request count limit; call executeRemote; classify the
 * reply; defer or store a request record when the resource did not respond; and run executeLocal
 * only after a succeeded status. The flags set through the setters are read during execute, so
 * they must be set before the request method is called. Add, change password and restore decrypt
 * passwords only for the provider call, and local resources store a hash.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountFactory;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.Delegate;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserFactory;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.remoteservices.provider.ServiceProviderLocator;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itimagent.logging.Logger;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordHistoryItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * One Connector is bound at construction to one service entity, its ServiceLock and its provider
 * information, and these never change. The boolean flags and the count limit apply to every
 * request mediated through the same instance.
 */
public class Connector
{
    //
    // constants
    //
    private static final String CANT_PASSWD_SUSPENDED_ACCOUNT =
        "com.ibm.itim.remoteservices.ejb.mediation.ServiceProviderBean.CANT_PASSWD_SUSPENDED_ACCOUNT";
    
    /**
     * Property set and key read through PropertiesManager by suppressPasswordChangeOnRestore. The
     * value is parsed as a boolean, and it decides suppression only when the resource and
     * password-required checks leave the choice open.
     */
    private static final String PROPERTY_SET = "enrole";
    private static final String SUPPRESS_PASSWORD_ON_RESTORE_PROP =
        "account.restore.password.suppress";
    /**
     * Provider property key holding the per-service maximum request time. getMaxRequestTime parses
     * it and returns 0 when it is absent, blank, unparsable or below the minimum.
     */
    private static final String SVC_ATTR_MAX_REQUEST_TIME =
        "com.ibm.itim.remoteservices.ResourceProperties.MAX_REQUEST_TIME";
    
    /**
     * Sentinel for no request count limit. When maxRequestCount equals it, getServiceAccess skips
     * ServiceLockDAO counting, releaseServiceAccess does nothing and submitNextPendingRequest
     * sends nothing. getMaxRequestTime also accepts it as a time despite the minimum.
     */
    private static final int    REQUEST_COUNT_UNLIMITED
        = -1;
    
    //
    // debug and trace
    //
    private static final PDLogger     traceLogger        = JLogUtil.getTraceLogger( Connector.class );
    /**
     * Class name passed as the source of every trace entry.
     */
    private static final String       CLASS_NAME         = Connector.class.getName();
    
    //
    // instance variables
    //
    private final ServiceEntity               serviceEntity;
    /**
     * Lock record for the service. Its ID keys request records and pending-request messages, and
     * its locked, failed and reconciling states steer execute.
     */
    private final ServiceLock                 serviceLock;
    /**
     * Used to locate the ServiceProvider and to read resource properties such as the local flag,
     * the current mode, the maximum request time and the restore password settings.
     */
    private final ServiceProviderInformation  serviceProviderInfo;
    /**
     * Directory object of serviceEntity, cast once in the constructor. getAccountProfile and
     * isEnrole test it for HostedService.
     */
    private final Service                     service;
    /**
     * Taken from PendingMessage at construction and forced off for ERMA agents. Only when it is
     * true does isServiceFailed report failure, does setServiceStateToFailed mark the lock, and
     * does submitNextPendingRequest send messages. It also makes execute defer requests that got
     * no answer.
     */
    private boolean bDeferIfFailed                    = false;
    /**
     * True when a request record already exists for this request. execute then retypes that record
     * instead of creating a second one, and sets the flag itself after creating a deferred record.
     */
    private boolean requestIsStored                   = false;
    /**
     * Stored inverted so that the default false means the fail check is on. setFailedCheck and
     * getFailedCheck flip it back.
     */
    private boolean skipFailCheck                     = false;
    /**
     * Passed by execute to getServiceAccess to ask for count-limited access. releaseServiceAccess
     * checks it again, so only limited access is released.
     */
    private boolean checkLimit                        = true;
    /**
     * Copied from the ServiceLock in the constructor; -1 means no limit. Later changes to the
     * lock's count are not seen by this instance.
     */
    private int maxRequestCount                       = REQUEST_COUNT_UNLIMITED;    	
        
    //
    // methods
    //
    
    /* ****************************************************************
     *  Constructor
     */
    Connector ( ServiceEntity serviceEntity,
                ServiceLock serviceLock,
                ServiceProviderInformation serviceProviderInfo
        )
    {   
        this.serviceEntity        = serviceEntity;
        this.serviceLock          = serviceLock;
        this.serviceProviderInfo  = serviceProviderInfo;
        // The service entity's directory object must be a Service; any other type fails here with
        // a ClassCastException.
        this.service              = (Service)serviceEntity.getDirectoryObject();
        
        //
        // check defer-if-failed setting
        //
        bDeferIfFailed            = PendingMessage.isDeferIfFailed();
        
        if(bDeferIfFailed)
        {
            //
            // defer if failed is not supported for ERMA agents
            //
    	    String contextFactory = (String) 
                serviceProviderInfo.getProperties().get("java.naming.factory.initial");
        
            // The context factory name comes from the provider properties. Any name containing
            // ERMA, matched as a case-sensitive substring, turns deferral off for this instance. A
            // missing property leaves deferral as PendingMessage set it.
            if ( contextFactory != null && 
                 contextFactory.indexOf("ERMA") != -1)
            {
            
                traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "Connector",
	                            "ignoring defer failed agent requests option for this service: not supported for ERMA Protocol agents");
                bDeferIfFailed = false;
            }
        }
        
        // The limit is read once here, after the deferral setting is settled, and is used for
        // every request this instance mediates.
        setRequestCountLimit(serviceLock.getMaxRequestCount());        
    }
    
    
    /**
    * @param isStored -- true if the requestRecord for this request already exists in the db.
    */
    public void setIsStored(boolean isStored)
    {
        // Set when a record for this requestID already exists. execute then updates that record's
        // type rather than calling createRequestRecord again.
        requestIsStored=isStored;
    }
    
    
    /**
    * @param checkFailed -- set to true if fail status will be checked
    */
    public void setFailedCheck(boolean checkFailed)
    {
        // Passing false makes getServiceAccess skip the lock and failed-state test unless a count
        // limit is also asked for.
        skipFailCheck=!checkFailed;
    }
    
    /**
    * @return true if connector will cause resource fail status to be checked
    */
    public boolean getFailedCheck()
    {
        return !skipFailCheck;
    }	

    /**
    * @param checkLimit -- set to true if max request count will be checked
    */
    public void setCheckLimit(boolean checkLimit)
    {
        // execute passes this value to getServiceAccess, and releaseServiceAccess reads it again.
        // It must not change between the two calls, or a limited slot could be taken without
        // release or released without being taken.
        this.checkLimit=checkLimit;
    }
    
    /**
    * @return true if max request count will be checked
    */
    public boolean getCheckLimit()
    {
        return checkLimit;
    }	
    
    /**
    * @param maxCount -- max requested count for this request
    */
    private void setRequestCountLimit(int maxCount)
    {
        maxRequestCount = maxCount;
    }	
    
    /**
    * @return requested max count
    */
    private int getRequestCountLimit()
    {
        return (maxRequestCount);
    }
        
    /* ****************************************************************
     * check if service is marked failed
     */
    private boolean isServiceFailed()
    {
            // Returns false whenever defer-if-failed is off, even if the lock is marked failed. In
            // that mode a failed lock alone neither blocks access nor marks an unsent request as
            // resource-failed.
            return (bDeferIfFailed && serviceLock.isFailed());
    }
        


    /* ****************************************************************
     * return true if the service profile indicates this is an
     * Asynchronous request
     */
    public boolean isAsynchronousRequest()
    {
        // Exact, case-sensitive comparison with the asynchronous mode name. Only a match makes
        // execute store or retype an ASYNCHRONOUS_REQUEST record for a pending reply.
        return serviceProviderInfo.getCurrentMode().equals("com.ibm.itim.remoteservices.ResourceProperties.ASYNCHRONOUS_MODE");
    }

    /* ****************************************************************
     * get service provider's maximum wait time for asynchronous requests
     */
    public int getMaxRequestTime()
    {
        // The result stays 0 unless the property holds a usable integer. Examples with a minimum
        // of 60 seconds from PendingMessage: "300" gives 300 and "-1" gives -1. "30" gives 0 after
        // a trace. "abc" gives 0 through the NumberFormatException handler. A missing or blank
        // property gives 0 without a trace.
        int maxRequestTime = 0;
        
        // retrieve the resource property for the service
        String sMaxRequestTime = serviceProviderInfo.getProperties().getProperty(SVC_ATTR_MAX_REQUEST_TIME);
        
        if (sMaxRequestTime != null && sMaxRequestTime.trim().length()>0)
        {
            try
            {
                maxRequestTime = Integer.valueOf(sMaxRequestTime).intValue();

                if(maxRequestTime != REQUEST_COUNT_UNLIMITED && maxRequestTime < PendingMessage.getMinimumValidMaxTime())
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getMaxRequestTime",
                                "Value "+maxRequestTime+" is too low for setting "+
                                 SVC_ATTR_MAX_REQUEST_TIME+" (using global value of "+
                                    PendingMessage.getMinimumValidMaxTime()+" seconds)");
                    maxRequestTime = 0;
                }
            }
            catch(NumberFormatException e)
            {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getMaxRequestTime",
                    "invalid value \""+sMaxRequestTime+"\" for service attribute "+
                        SVC_ATTR_MAX_REQUEST_TIME+" (using global value of "+
                        PendingMessage.getMinimumValidMaxTime()+" seconds)");
            }
        }
        return maxRequestTime;
    }


    /**
     * get permission to access this service
     */
    private boolean getServiceAccess(boolean mRequestLimit) 
        throws  RemoteServicesException
    {
        //
        // if the failed flag is ignored, and the checkLimit setting is false, then no attempt is made to obtain
        // a lock.  the method simply returns true, indicating access is allowed.
        //
        if( getFailedCheck() || mRequestLimit)
        {
            // Count-limited path, taken only when the caller asks for the limit and a finite limit
            // is set. ServiceLockDAO.getServiceAccess decides access for that count. A true result
            // here is matched by releaseServiceAccess, which execute calls after the remote call
            // or its exception.
            if (mRequestLimit && getRequestCountLimit() != REQUEST_COUNT_UNLIMITED)
            {
                ServiceLockDAO serviceLockDAO = new ServiceLockDAO();
                if ( getRequestCountLimit() != REQUEST_COUNT_UNLIMITED )
                {
                    return (serviceLockDAO.getServiceAccess(serviceLock, getRequestCountLimit())); 
                }
                else
                {   
                    return (serviceLockDAO.getServiceAccess(serviceLock, Integer.MAX_VALUE));
                }
                        
             }	
             else
             {
                // Without a count limit, access needs both an unlocked service and no failed
                // state, and the failed part counts only with deferral on. Example: fail check on,
                // limit off, lock held gives false and a DEBUG_MID trace.
                boolean bSuccess = !serviceLock.isLocked() && !isServiceFailed();
                if (!bSuccess)
                {
                    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getServiceAccess",
                                "access denied due to service "+
                                (serviceLock.isFailed()?"failed":"locked")+
                                " (FailedCheck="+getFailedCheck()+
                                ", checkLimit="+mRequestLimit+')');
                }
                
                return bSuccess;
             }
	}
		
        // Reached only when the fail check is skipped and no count limit is asked for, so no lock
        // state is consulted at all.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getServiceAccess",
                        "FailedCheck not set, allowing access");
					
        return true;
    }
    
    /* ****************************************************************
     * Release service handler's access to profile if we are using
     * max request limit.
     */
    private void releaseServiceAccess () 
        throws RemoteServicesException
    {	
        // Same condition as the count-limited branch of getServiceAccess when execute passes
        // getCheckLimit(). A release therefore happens exactly when limited access was requested
        // and granted.
        if(getCheckLimit() && getRequestCountLimit() != REQUEST_COUNT_UNLIMITED)
        {
		ServiceLockDAO serviceLockDAO = new ServiceLockDAO();
                serviceLockDAO.releaseServiceAccess(serviceLock,getRequestCountLimit());
        }
    }
    
    
    /* ****************************************************************
     * start next pending request
     */
    private void submitNextPendingRequest()
    {      
        // Sends a message only with deferral on and a finite limit. PendingMessage gets the lock
        // ID, which identifies the service whose next deferred request should be processed.
        if( bDeferIfFailed && getRequestCountLimit() != REQUEST_COUNT_UNLIMITED)
        {
            //
            // set flag to process next deferred request, if any
            //
	    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "submitNextPendingRequest",
                            "sending message to process next deferred request for providerID = "+serviceLock.getID());
            PendingMessage.submitNextRequest(serviceLock.getID());
        }
    }

    /* ****************************************************************
     * set service lock status to failed
     */
    private void setServiceStateToFailed(ServiceLock serviceLock) 
        throws RemoteServicesException 
    {
        // With deferral off the lock state is left unchanged and only a trace is written, so a
        // communication failure never marks the service failed in that mode. From execute, the
        // parameter is the same lock held in the field.
        if(!bDeferIfFailed)
        {
    		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceStateToFailed",
                            "deferring requests for failed services not enabled");
        }
        else
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateToFailed",
                                                        "changing service state to Failed:"+
                                                        " providerID = "+serviceLock.getID());
            ServiceLockDAO serviceLockDAO = new ServiceLockDAO();
            serviceLockDAO.setServiceState(serviceLock, ServiceLock.SERVICE_FAILED);	
        }
    }

    public ServiceProviderInformation getServiceProviderInfo()
    {
    	return serviceProviderInfo;
    }
    
    /* ****************************************************************
     * mediate add request to remote resource
     */
    public AddRequestStatus add( PersonEntity personEntity,
                                 AttributeValues attributes,
                                 String requestID,
                                 Date expiration,
                                 ConnectionPoint connectionPoint )
    {
        // The attribute dump is built only when DEBUG_MAX tracing is on. Otherwise the DEBUG_MID
        // trace line gets an empty suffix and the values are never formatted.
        String attrs = "";
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        {
            attrs = getAttributeValues(attributes, "; attributes:");
        }
        
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "add",
                        "requestID = "+requestID+
                        "; personEntity "+personEntity.getDistinguishedName()+attrs);
        
        RequestTypeProcess process = new RequestTypeAdd( personEntity, attributes, requestID, expiration, connectionPoint);

        // The cast holds on every path of execute for an add. RequestTypeAdd.createRequestStatus
        // returns AddRequestStatus for pending, agentless and exception cases, execute wraps a
        // failed ADD in AddRequestStatus, and addLocal returns one on success.
        return (AddRequestStatus)process.execute();
    }
    
    /**
     * Builds a multi-line trace text: the prefix on its own line, then one line per attribute in
     * the form name [v1,v2]. Null values are written as null and other non-byte values through
     * toString.
     */
    private String getAttributeValues(AttributeValues attributes, String prefixText)
    {
        // Initial capacity only; the writer grows as needed for long attribute lists.
        StringWriter strWrt = new StringWriter(1000);
        PrintWriter prtWrt = new PrintWriter(strWrt);
        String strObj = "";
        prtWrt.println(prefixText);
       
        // The attribute values are formatted for the trace. For a byte array decoded as UTF-8, the
        // first two characters are written as "&#hex;" when they are control characters. For
        // example, bytes 0x01 'A' 'B' give "&#1;AB".
        Iterator it = attributes.getMap().values().iterator();
        while (it.hasNext())
        {
                AttributeValue attributeValue = (AttributeValue)it.next();
                Collection values = attributeValue.getValues();
                Iterator iter = values.iterator();
                Object value;
                prtWrt.print( attributeValue.getName()+" [");
                boolean bFirstValue = true;
                while (iter.hasNext())
                { 
                    value = iter.next(); 
                    strObj = null;
                    if (value != null)
                    {
                        if (value instanceof byte[])
                                {
                                    Charset cs = Charset.forName("UTF-8");
                                    ByteBuffer bb = ByteBuffer.wrap((byte[])value);
                                    // Decoded as UTF-8 for display only; the attribute's bytes are
                                    // not changed.
                                    String strObj1 =  cs.decode(bb).toString();
                                    // Handling the first character
                                    if (Character.isISOControl(strObj1.charAt(0)))
                                    {
                                    	strObj = ("&#"+Integer.toString((int) strObj1.charAt(0),16)+";");
                                    }
                                    else
                                    {
                                    	strObj = Character.toString(strObj1.charAt(0));
                                    }
                                    // Handling the second character
                                    if (Character.isISOControl(strObj1.charAt(1)))
                                    {
                                    	strObj += ("&#"+Integer.toString((int) strObj1.charAt(1),16)+";");
                                    }
                                    else
                                    {
                                    	strObj += strObj1.charAt(1);
                                    }
                                    // The rest of the string (if any)
                                    strObj += strObj1.substring(2);
                                }
                        else  
                            strObj =  value.toString();
                    }
                    else
                        strObj = "null";
                    // Commas go between values, not before the first. Values a, b and c print as
                    // [a,b,c], and an attribute with no values prints as [].
                    if (bFirstValue)
                    {
                    	bFirstValue = false;
                    }
                    else
                    {
                    	prtWrt.print( ",");
                    }
                    prtWrt.print( strObj);
                }
                prtWrt.println("]");
        }
        
        // Flushes so that everything written through the PrintWriter is in the StringWriter before
        // its text is taken.
        prtWrt.flush();
        return strWrt.toString();
    }
              
         
    /* ****************************************************************
     * mediate change password request
     */
    public RequestStatus changePassword ( AccountEntity accountEntity,
                                          byte[] encryptedPassword,
                                          String requestID, 
                                          Date expiration,
                                          ConnectionPoint connectionPoint )
    {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "changePassword",
                            "requestID = "+requestID);
        // A null password is treated as nothing to change. Success is returned and neither the
        // resource nor the local store is touched.
        if (encryptedPassword == null)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "changePassword",
                            "new password parameter is null -- noop");
            return new RequestStatus(RequestStatus.SUCCESSFUL);
        }
        Account account = (Account)accountEntity.getDirectoryObject(); 
        // Suspended accounts are refused before any remote or local work. The reason is the
        // localized text for CANT_PASSWD_SUSPENDED_ACCOUNT.
        if (account.isSuspended())
        {
            I18NMessage i18n = new I18NMessage();
            String msg = i18n.getMessage(CANT_PASSWD_SUSPENDED_ACCOUNT);
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, msg );
        }    
                   
        
        // The password stays encrypted here. RequestTypeChangePassword decrypts it only for the
        // provider call and keeps the encrypted form for request records and local storage.
        RequestTypeProcess process = new RequestTypeChangePassword( accountEntity, encryptedPassword, requestID, expiration, connectionPoint);

        return process.execute();
    }         

    
    /* ****************************************************************
     * mediate delete request to remote resource
     */
    public RequestStatus delete ( AccountEntity accountEntity,
                                  String requestID,
                                  Date expiration,
                                  ConnectionPoint connectionPoint )
    {
        // Remote delete goes by the account DN. The local entity is removed only after the remote
        // or agentless status has succeeded.
        RequestTypeProcess process = new RequestTypeDelete( accountEntity, requestID, expiration, connectionPoint);

        return process.execute();
    }        

    
    /* ****************************************************************
    * mediate modify request to remote resource
    */
    public RequestStatus modify ( AccountEntity accountEntity, 
                                  String requestID, 
                                  Date expiration,
                                  ConnectionPoint connectionPoint )
    {   
        // RequestTypeModify reads the pending changes from the account's directory object, so the
        // changes must already be on accountEntity's object when this is called.
        RequestTypeProcess process = new RequestTypeModify( accountEntity, requestID, expiration, connectionPoint);

        return process.execute();
    }


    /* ****************************************************************
     * mediate restore request to remote resource
     */
    public RequestStatus restore ( AccountEntity accountEntity,
                                   byte[] newEncryptedPassword,
                                   String requestID, Date expiration,
                                   ConnectionPoint connectionPoint )
    {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "restore",
                                        "entry, password param "+
                                    (newEncryptedPassword==null || newEncryptedPassword.length == 0 ? "is null/empty" : "specified"));
        
        
        //
        // get password from call or from account entity
        //
        if (newEncryptedPassword == null || newEncryptedPassword.length == 0)
        {
            // A null or empty password argument falls back to the password on the account object,
            // which may itself be null or empty.
            Account account = (Account)accountEntity.getDirectoryObject();
            newEncryptedPassword = account.getPassword();
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "restore",
                                            "Account obj "+
                                (newEncryptedPassword!=null && newEncryptedPassword.length > 0 ?
                                                                        "specifies" : "does not include")+
                                " password");
        }
        else
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "restore",
                                                                "password param specified");
        }
        
        //
        // check for restore password change suppression (changes account handle
        // to the updated version if required (uses same handle if OK)
        //
        if (suppressPasswordChangeOnRestore())
        {
            // When suppression applies, the entity is read again from the directory by DN and the
            // password is dropped. A failed lookup is only traced, and the entity passed in is
            // used instead.
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "restore",
                                                "suppress password change: removing password attr from change list");
            DistinguishedName dn = accountEntity.getDistinguishedName();
            AccountSearch accountSearch = new AccountSearch();
            try
            {
                accountEntity = accountSearch.lookup(dn);
            }
            catch( ObjectNotFoundException e )
            {
                traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "restore", e,
                                                            "account lookup failed, dn \""+
                                                             dn.getAsString()+'"');
            }
            catch( ModelCommunicationException e )
            {
                traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "restore", e,
                                                            "account lookup failed, dn \""+
                                                             dn.getAsString()+'"');
            }
            // Null makes restoreRemote send no password and restoreLocal skip
            // changePasswordOnAccount.
            newEncryptedPassword = null;
        }
                    
        // restoreRemote and restoreLocal check suppression again, so a password that reaches them
        // is still dropped if suppression applies at that time.
        RequestTypeProcess process = 
            new RequestTypeRestore( accountEntity, newEncryptedPassword, requestID, expiration, connectionPoint );

        return process.execute();
    }
    
    /**
     * Entry point without a password argument. It takes the password from the account object and
     * calls the full restore, which repeats that fallback when the value is null or empty.
     */
    public RequestStatus restore ( AccountEntity accountEntity, String requestID, Date expiration, ConnectionPoint connectionPoint )
    {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "restore", "(deprecated) entry");
        Account account = (Account)accountEntity.getDirectoryObject();
        byte[] password = account.getPassword();
        return restore( accountEntity, password, requestID, expiration, connectionPoint ); 
    }
   
    
    /* ****************************************************************
     * mediate suspend request to remote resource
     */
    public RequestStatus suspend ( AccountEntity accountEntity, 
                                   String requestID,
                                   Date expiration,
                                   ConnectionPoint connectionPoint )
    {
        RequestTypeProcess process = new RequestTypeSuspend( accountEntity, requestID, expiration, connectionPoint );

        return process.execute();
    }

    
    //------------------------------------------------------------------------------------
    // private methods
    //
    
    /* ****************************************************************
     * store new account and put information in local database
     */
    private DirectoryObjectEntity addAccount( PersonEntity personEntity,
                                        AttributeValues attributes)
        throws RemoteServicesException
    { 
        // Keeps only attributes meant for local storage. erpassword is dropped unless the resource
        // is local, in which case convertLocalAttribute replaces it with a hash; other attributes
        // pass through unchanged.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addAccount", "entry");
        AttributeValues processedAttributes = new AttributeValues();
        AttributeValueIterator it = attributes.iterator();
        while (it.hasNext())
        {
            AttributeValue av = it.next();
            if (shouldWriteLocalAttribute(av))
            {
                av = convertLocalAttribute(av);
                processedAttributes.put(av);
            }
        }
        
        return addAccountLocalAttributes( personEntity, processedAttributes );       
    }
    
    /**
     * Creates the local entry for a new account. When isEnrole is true it is a SystemUser under
     * the service's tenant; otherwise it is an Account of the concrete profile's account profile
     * type, owned by the person and service entity. Checked model exceptions are rethrown as
     * RemoteServicesException with the same message.
     */
    private DirectoryObjectEntity addAccountLocalAttributes( PersonEntity personEntity,
                                                AttributeValues attributes )
        throws RemoteServicesException
    {

        try
        {
            Person person = (Person) personEntity.getDirectoryObject();            
            
            // Used only on the SystemUser path, where SystemUserFactory.create takes the tenant
            // explicitly.
            DistinguishedName tenantDN = service.getTenantDN();
            
            DirectoryObjectEntity accountEntity  = null ;
        
            // Enrole services store a system user, other services an account
            if ( isEnrole())
            {
                traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "addAccountLocalAttributes",
                                      "Adding a system user to the data store" );  
                SystemUserFactory systemUserFactory = new SystemUserFactory();
                SystemUser systemUser = new SystemUser(attributes);
                // The password-changed time is set on the object before create, so the new entry
                // is stored with it; the Account path does the same below.
                systemUser.updatePasswordLastChanged();
                accountEntity = systemUserFactory.create( tenantDN, person, service, systemUser );                 
            }
            else
            {
                // Create an Account and store it in the database
                ServiceProfile serviceProfile = serviceEntity.getConcreteServiceProfile();            
                // The account profile name comes from the concrete service profile, so a hosted
                // service creates accounts of its concrete service's profile type.
                String profileName = serviceProfile.getAccountProfileName();
                traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "addAccountLocalAttributes",
                                      "Adding an account to the data store, "+
                                      (serviceEntity instanceof HostedServiceEntity ?
                                                                "Hosted Service" : "Service")+
                                      " profile "+profileName);
                Account account = new Account( profileName );
                account.setAttributes( attributes );    
                account.updatePasswordLastChanged();
                AccountFactory accountFactory = new AccountFactory();         
                accountEntity = accountFactory.create( personEntity, serviceEntity, account );
            }
            
            traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "addAccountLocalAttributes",
                             "accountEntity = "+accountEntity );
            return accountEntity;
        }
        catch (ObjectNotFoundException onfe)
        {
            throw new RemoteServicesException( onfe.getMessage(), onfe );
        }
        catch (ModelCreationException mce)
        {
            throw new RemoteServicesException( mce.getMessage(), mce );
        }
        catch (ModelCommunicationException mce)
        {
            throw new RemoteServicesException( mce.getMessage(), mce);
        }
    }         
    
    /* ****************************************************************
     * mediate add request to local credential vault or possibly an additional remote
     */
    private AddRequestStatus addLocal ( PersonEntity personEntity,
                                        AttributeValues attributes,
                                        String requestID, 
                                        Date expiration,
                                        RequestStatus remoteStatus,
                                        ConnectionPoint connectionPoint )
        throws RemoteServicesException
    {
        RequestStatus requestStatus=null;
        DirectoryObjectEntity accountEntity = null;
        
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "addLocal",
                                    "requestID = "+requestID);
        AttributeValues attributesToAdd = attributes;
        
        // With a remote status, the attributes are first reconciled with what the resource
        // reported. Values it did not set are dropped, or its returned list replaces them, and the
        // result is what gets stored.
        if(remoteStatus != null)
            attributesToAdd = checkRemoteAttributes(attributes, remoteStatus);
        
        accountEntity = addAccount(personEntity, attributesToAdd);

        AddRequestStatus addRequestStatus = null;
        requestStatus = new RequestStatus(RequestStatus.SUCCESSFUL);
        
        // The returned status starts from the remote status and has the local success combined
        // into it, so the remote outcome is part of what the caller receives.
        if(remoteStatus==null)
        {
            addRequestStatus = new AddRequestStatus(requestStatus);
        }
        else
        {
            addRequestStatus = new AddRequestStatus(remoteStatus);
            addRequestStatus.combine(requestStatus);
        }
        
        // The caller gets the DN of the newly created local entry, as a string.
        addRequestStatus.setAccountDN(accountEntity.getDistinguishedName().toString());

        return addRequestStatus;
    }      
    

    /* ****************************************************************
     * mediate add request to remote resource
     */
    private RequestStatus addRemote( AttributeValues attributes, String requestID )
    {
        // Sends attributes already filtered and decrypted by filterAndUpdateRemoteAttributes. Each
        // of the three checked failures becomes an UNSUCCESSFUL status with the exception message.
        // execute therefore sees a failed reply rather than an exception, and releases access on
        // its normal path.
        RequestStatus returnStatus;
        try
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "addRemote", 
                                        "requestID = "+requestID);
            ServiceProvider serviceProvider = ServiceProviderLocator.getInstance()
                                                .getServiceProvider(serviceProviderInfo);
            ServiceProfile serviceProfile = serviceEntity.getConcreteServiceProfile();           
            // The concrete profile's account class is passed to the provider as the class of the
            // new account.
            String accountClass = serviceProfile.getAccountClass();
            
            returnStatus = serviceProvider.add( accountClass, attributes, requestID );
        }
        catch(RemoteServicesException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "addRemote", e );
            returnStatus = new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch(ModelCommunicationException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "addRemote", e );
            returnStatus = new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch(ObjectNotFoundException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "addRemote", e );
            returnStatus = new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );        
        }

        return returnStatus;
    }

    
    /* ****************************************************************
     * change password on account entity for local for local and remote
     * accounts.
     */
    private void changePasswordOnAccount( AccountEntity accountEntity,
                                          byte[] encryptedPassword )
        throws RemoteServicesException
    {
        try
        {            
            // The password is wrapped as an erpassword attribute so it goes through the same
            // local-storage rules and conversion as attributes on an add.
            AttributeValue av = new AttributeValue();
            av.setName("erpassword");
            av.setBytes(encryptedPassword);
            
            if ( shouldWriteLocalAttribute(av) )
            {               
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "changePasswordOnAccount",
                        "changing local password attribute");
                
                Account account = null;

                // Enrole services hold SystemUser entries, so the entity is read again as a
                // SystemUser and its change-password-required flag cleared before the new password
                // is set.
                if ( isEnrole() )
                {
                    SystemUserSearch search = new SystemUserSearch();  
                    accountEntity = search.lookup( accountEntity.getDistinguishedName() );
                    account = (SystemUser)accountEntity.getDirectoryObject();
                    ((SystemUser)account).setIsChangePasswordRequired(false);                                        
                }
                else
                {
                    account = (Account)accountEntity.getDirectoryObject();                  
                }

                // For a local resource convertLocalAttribute decrypts and hashes the password;
                // null or empty bytes are stored as given.
                byte[] password = convertLocalAttribute(av).getBytes();
                account.setPassword(password);
                accountEntity.update();
            }
            
            // Runs for every resource type, after any local update. Non-local resources therefore
            // still get history and a password-changed time, and accountEntity may now be the
            // re-read SystemUser entity.
            updateHistoricalPasswords( accountEntity, encryptedPassword );
        }
        catch ( ModelCommunicationException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "changePasswordOnAccount", e );
            throw new RemoteServicesException( e );
        }
        catch ( ObjectNotFoundException onfe )
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "changePasswordOnAccount", onfe );
            throw new RemoteServicesException( onfe );
        }          
    }
    
    /* ****************************************************************
     * compare the actual attributes that were set on the remote system
     * with those that were submitted
     */
    
    private AttributeValues checkRemoteAttributes(
                                                AttributeValues attributesSubmitted, 
                                                RequestStatus requestStatus)
    {
        // Chooses the attribute list to store after a remote add. A SUCCESSFUL_WARNING reply with
        // a not-changed list strips those values from the submitted list in place and copies it.
        // Any other non-UNSUCCESSFUL reply with returned attributes replaces the list with a copy
        // of those. Otherwise the submitted list is returned as is.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "checkRemoteAttributes", "entry");
        
        AttributeValues actualRemoteAttributes = null;
        //if sucess, the returned list will be new attributes, so it 
        //should be used...
        AttributeValues returnedAttributes = requestStatus.getReturnAttributes();
        boolean bListUpdated = false;
        
        // Example: submitted mail=[a,b] with not-changed mail=[b] leaves mail=[a]; not-changed
        // mail=[a,b] removes mail. The caller's list object is modified. A warning without a
        // not-changed list ends with the submitted list, even if the reply carries returned
        // attributes.
        if (requestStatus.getStatus() == RequestStatus.SUCCESSFUL_WARNING)
        {
           AttributeValues unsetAttributes = requestStatus.getNotChangedAttributes();
        
            if (unsetAttributes!=null)
            {
                AttributeValueIterator unsetIterator = unsetAttributes.iterator();
                
                while (unsetIterator.hasNext())
                {
                    AttributeValue unsetAV = unsetIterator.next();
                    AttributeValue submittedAV = attributesSubmitted.get(unsetAV.getName());
                    
                    if(submittedAV != null)
                    {
                        Iterator unsetValueIt = unsetAV.getValues().iterator();
                
                        while (unsetValueIt.hasNext())
                        {
                            submittedAV.removeValue(unsetValueIt.next());
                        }
                    
                        if(submittedAV.isValueEmpty())
                        {
                            attributesSubmitted.remove(submittedAV.getName());
                        }
                    }
                }
                
                actualRemoteAttributes = new AttributeValues(attributesSubmitted);
                bListUpdated = true;
            }
        }
        else if( requestStatus.getStatus() != RequestStatus.UNSUCCESSFUL &&
                 returnedAttributes != null)
        {
            //
            // build returned list
            //
            AttributeValues remoteAttributes = new AttributeValues();
            AttributeValueIterator nameEnum = returnedAttributes.iterator();
            while (nameEnum.hasNext())
            {
                AttributeValue attr = nameEnum.next();
                // Each returned attribute is copied into a new AttributeValue with the same name
                // and values.
                AttributeValue av = new AttributeValue(attr.getName(), attr.getValues());
                remoteAttributes.put(av);
            }
            actualRemoteAttributes = remoteAttributes;
            bListUpdated = true;
        }
        
        // eraccountcompliance from the submitted list is put into the chosen list, so the stored
        // account keeps it even when the resource's returned list lacks it.
        if (bListUpdated)
        {
            // retain erAccountCompliance attribute from original list
            AttributeValue compliance = attributesSubmitted.get("eraccountcompliance");
            if (compliance != null)
                actualRemoteAttributes.put(compliance);
                
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "checkRemoteAttributes",
                                      "attribute list was updated by remote resource"+
                                      ": submitted size="+attributesSubmitted.size()+
                                      ", updated size="+actualRemoteAttributes.size());
        }
                    
        return (bListUpdated ? actualRemoteAttributes : attributesSubmitted);
    }
    
    /* ****************************************************************
     * mediate remote modify request to local account store
     */
    private void filterAndUpdateLocalAccount(AccountEntity accountEntity, RequestStatus requestStatus)
        throws RemoteServicesException, ModelException
    {
        //if we are successfull, retrieve the failed attribute list,
        //if any, from the warning message, to reverse the change before
        //saving the modification locally
        AttributeValues failedAttributes = ( requestStatus.getStatus() == 
                                                        RequestStatus.SUCCESSFUL_WARNING ?
                                             requestStatus.getNotChangedAttributes() : 
                                             null );
        
        // Only a SUCCESSFUL_WARNING reply supplies failed attributes. Their values are removed
        // from the change data below, so the local store records only changes the resource did not
        // reject.
        if(failedAttributes != null && failedAttributes.size() > 0)
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "filterAndUpdateLocalAccount",
                "failed remote attributes to remove from changeData: "+failedAttributes.toString());
        }
        
        //if the modification of the remote resource was a succesful
        //and the returned attribute list retrieved from the status 
        //message is not null, we need to update the local attribute
        //list to insure consisteny between the two. 
        //  NOT IMPLEMENTED:
        AttributeValues returnedAttributes = requestStatus.getReturnAttributes();
        if (returnedAttributes != null)
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "filterAndUpdateLocalAccount",
                                "NOT_IMPLEMENTED - ignoring return attribute list, size="+
                                returnedAttributes.size());
        }
        
        // These local variables shadow the fields and come from the account's own service rather
        // than the service this Connector was built for.
        ServiceEntity serviceEntity = accountEntity.getService();
        Service service = (Service)serviceEntity.getDirectoryObject();
        AccountEntity currentAccountEntity = null;
        boolean bIsSystemUserAccount;
        
        //checks to see if this is a local SystemUser accounts belonging to a local Enrole service.
        //it checks as well if this is a Hosted SystemUser account belongin to an Hosted Enrole service and
        //uses the concrete service isEnrole() method
        if ( serviceEntity instanceof HostedServiceEntity ) 
        {
            // For a hosted service, the concrete service decides whether the account is a
            // SystemUser.
            HostedServiceEntity hstEntity = (HostedServiceEntity)serviceEntity;      
            serviceEntity = hstEntity.getConcreteService();
            Service HstService = (Service)serviceEntity.getDirectoryObject();  
            bIsSystemUserAccount = HstService.isEnrole();
        } 
        else
            bIsSystemUserAccount = service.isEnrole();
        if (bIsSystemUserAccount)
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "filterAndUpdateLocalAccount",
                "lookup SystemUser account");
            SystemUserSearch search = new SystemUserSearch();
            // The account is read again from the directory, so the changes land on a current
            // object of the right entity type. A SystemUserEntity is required for the update
            // further down.
            currentAccountEntity = search.lookup( accountEntity.getDistinguishedName() );
        }
        else
        {
            AccountSearch search = new AccountSearch();
            currentAccountEntity = search.lookup( accountEntity.getDistinguishedName() );                            
        }
        
        // changedAccount receives the filtered changes, while the pending changes themselves are
        // still read from the caller's accountEntity object.
        Account changedAccount = (Account)currentAccountEntity.getDirectoryObject();                
        
        // if we find that a change password attribute is being set,
        // it it does not require any special handling, except that 
        // we do not need to set the password attribute because it
        // will be set by changePasswordOnAccount.
        byte[] encryptedPassword    = null;
        // The change listing is buffered only at DEBUG_MAX and logged once after the loop.
        boolean isLogDebugEnabled   = traceLogger.isLoggable(Level.DEBUG_MAX);
        StringWriter strWrt         = null;
        PrintWriter prtWrt          = null;
        if (isLogDebugEnabled)
        {
            strWrt = new StringWriter(1000);
            prtWrt = new PrintWriter(strWrt);
            prtWrt.println("Local change data:");
        }
        
        // Walks every change operation and every attribute in its change data. Failed values are
        // removed from those attribute objects directly, so the caller's change data is altered as
        // well.
        AttributeChangeIterator iter= accountEntity.getDirectoryObject().getChanges().iterator();
        while(iter.hasNext())
        {
            AttributeChangeOperation aco = iter.next();
            Iterator aIter = aco.getChangeData().iterator();
            
            while(aIter.hasNext())
            {
                AttributeValue attribute = (AttributeValue)aIter.next();
                boolean isFailedAttribute = false;
                
                if(failedAttributes != null && failedAttributes.get(attribute.getName()) != null)
                {
                    String attrName = attribute.getName();
                    Vector failedAV = (Vector)failedAttributes.get(attrName).getValues();
                    Iterator failedAVIterator = failedAV.iterator();
                    while(failedAVIterator.hasNext())
                    {
                        Object failedValue = failedAVIterator.next();

                        if(attribute.isValueExist(failedValue))
                        {
                            attribute.removeValue(failedValue);
                        }
                    }
                    
                    // An attribute is skipped only when every value failed. Example: change
                    // mail=[a,b] with failed mail=[b] applies mail=[a]; failed mail=[a,b] skips
                    // mail entirely.
                    if(attribute.isValueEmpty())
                    {
                        isFailedAttribute = true;
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "filterAndUpdateLocalAccount",
                                        "removing failed remote attribute from changeData: "+
                                        attribute.getName());
                    }
                    else
                    {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "filterAndUpdateLocalAccount",
                                        "removing failed values of remote attribute from changeData: "+
                                        attribute.getName());
                    }
                }
                
                // erpassword is kept aside instead of being applied through the switch. If several
                // changes carry it, the bytes of the last one win.
                if (!isFailedAttribute && 
                    attribute.getName().toLowerCase().equals( "erpassword" ))
                {
                    traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "filterAndUpdateLocalAccount",
                                                        "separating erpassword from modify attribute list");
                    encryptedPassword = attribute.getBytes();
                }
                else if ((!isFailedAttribute && (shouldWriteLocalAttribute(attribute))))
                {
                    // 1 = add, 2 = modify (replace), 3 = remove
                    switch(aco.getModificationAction())
                    {
                        // Actions other than these three match no case, so they leave the local
                        // account unchanged.
                        case AttributeChangeOperation.ADD_ACTION:
                            changedAccount.addAttribute(attribute);
                            break;
                            
                        case AttributeChangeOperation.REPLACE_ACTION:
                            changedAccount.setAttribute(attribute);
                            break;
                        
                        case AttributeChangeOperation.REMOVE_ACTION:
                            changedAccount.removeAttribute(attribute);
                            break;                            
                    }

                    if (isLogDebugEnabled)
                    {
                        prtWrt.println( "  "+aco.getAction()+" "+
                                        attribute.getName()+" "+
                                        attribute.getValues());
                    }
                }
            }
        }
        if (isLogDebugEnabled)
        {
            prtWrt.flush();
            // Logged through the agent Logger rather than traceLogger, once, with the whole
            // buffered change list.
            Logger.getInstance().logText( Level.DEBUG_MAX, CLASS_NAME, "filterAndUpdateLocalAccount",
                                                                strWrt.toString());
        }
        // Updating of the account here is done in a different way to account for the 
        // possibility that the entity is a System USer. See the previous fetch of currentAccountEntity.
        // Updating the System User can only be done in SystemUserEntity.update( SystemUser ) method
        if (bIsSystemUserAccount)
            ((SystemUserEntity)currentAccountEntity).update((SystemUser)changedAccount);
        else
            accountEntity.update(changedAccount);
            
        // The password change runs after the attribute update as a separate write through
        // changePasswordOnAccount, using the caller's entity. Hashing and history come from there.
        if (encryptedPassword != null)
        {
            traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "filterAndUpdateLocalAccount",
                                    "Processing password attribute modification as separate change password operation");
            changePasswordOnAccount( accountEntity, encryptedPassword );
        }
    }


    /* ****************************************************************
     * returns modified AttributeValue object for local storage
     */
    private AttributeValue convertLocalAttribute(AttributeValue av)
        throws RemoteServicesException
    {

        // Only erpassword is converted; every other attribute is returned as the same object. For
        // a local resource with non-empty bytes, the password is decrypted and then hashed.
        // Otherwise the bytes, null or empty included, are copied into a new erpassword value.
        if(av.getName().toLowerCase().equals("erpassword"))
        {
            byte[] encrypted = av.getBytes();
            AttributeValue passwordAV = new AttributeValue();
            passwordAV.setName("erpassword");

            if(isLocal() && encrypted != null && encrypted.length != 0)
            {

                byte[] unencrypted = EncryptionManager.getInstance().decrypt(encrypted);
                byte[] hashed = EncryptionManager.getInstance().hash(unencrypted);
                passwordAV.setBytes(hashed);
            }
            else
            {
                passwordAV.setBytes(encrypted);
            }

            return passwordAV;
        }
        else
        {
            return av;
        }
    }         
    
    /* ****************************************************************
     * Convert suspend/restore request to modification request
     */
    private Collection convertSuspendRestoreToModification(int newStatus)
    {
        // Builds a one-operation change list, an ADD of eraccountstatus with the given status. It
        // has the same shape as a modify request's changes and is used as the payload of a suspend
        // request record.
        Vector mods = new Vector();

        AttributeChangeOperation aco = new AttributeChangeOperation();
        aco.setModificationAction(AttributeChangeOperation.ADD_ACTION);

        Collection changeData = new Vector();
        changeData.add(new AttributeValue("eraccountstatus", newStatus));
        aco.setChangeData(changeData);
        mods.addElement(aco);

        return mods;
    }        
        
        
    /* ****************************************************************
     * Create request record for defered requests
     */
    private void createRequestRecord ( String requestID, 
                                       RequestRecord.Type type,
                                       RequestRecord.Operation operation,
                                       Date requestDate,
                                       Date expirationDate,
                                       DistinguishedName target,
                                       Object data,
                                       ConnectionPoint connectionPoint )
        throws RemoteServicesException
    {
        // Records the request against the lock ID and the service DN, with target, operation and
        // payload from the request type. The record is persisted through the DAO obtained from
        // RequestRecordDAOFactory.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createRequestRecord",
                                    "Storing requestID = "+requestID+", type = "+
                                    type+" ("+type.getValueString()+"), operation = "+operation);
               
        RequestRecord requestRecord = 
            new RequestRecord( requestID,
                               serviceLock.getID(),
                               target,
                               type,
                               operation,
                               data,
                               serviceEntity.getDistinguishedName(),
                               requestDate,
                               expirationDate,
                               connectionPoint );  

        RequestRecordDAO requestRecordDAO = RequestRecordDAOFactory.getRequestRecordDAO();
        
        requestRecordDAO.create( requestRecord );
    }


    /* ****************************************************************
     * mediate delete request to local credential vault or possibly an additional remote
     */
    private RequestStatus deleteLocal ( AccountEntity accountEntity,
                                        String requestID,
                                        Date expiration,
                                        ConnectionPoint connectionPoint )
    {
        // The status starts as SUCCESSFUL and is replaced by an UNSUCCESSFUL one carrying the
        // message if any step throws. For Enrole services, delegate references to the account are
        // cleared before the entity itself is removed.
        RequestStatus status;

        try
        {
            status = new RequestStatus(RequestStatus.SUCCESSFUL);
            if ( isEnrole() )
            {
                removeDelegateReferences(accountEntity);
            }
            accountEntity.remove();
        }
        catch(RemoteServicesException e)
        {
            status = new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch(ModelRemoveException e)
        {
            status = new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch(ObjectNotFoundException e)
        {
            status = new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch(ModelCommunicationException e)
        {
            status = new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }

        return status;
    } 
    
    // remove references to the deleted user from the delegate lists of other users

    private void removeDelegateReferences( AccountEntity accountEntity )
    {
        
        // Finds SystemUsers in the account's tenant that list the account's DN as a delegate, and
        // removes those delegate entries. Search failures are traced and swallowed, so deleteLocal
        // still removes the account. The search results are closed in every case.
        SystemUserSearch search = new SystemUserSearch() ;
        SearchResults searchResults = null ;
        try
        { 
            DistinguishedName timDN = accountEntity.getDistinguishedName() ;


            searchResults = search.searchByDelegate(
                                 accountEntity.getDirectoryObject().getTenantDN(), 
                                 timDN,
                                 new SearchParameters() );
            SearchResultsIterator it = searchResults.iterator() ;
            while (it.hasNext())
            {
                 SystemUserEntity delegator = (SystemUserEntity )it.next() ;
                 
                 //Find the delegates that refer to the deleted user
                 Collection delegates = delegator.getDelegates() ;
                 Iterator delIt = delegates.iterator() ;
                 // Matches are gathered first and removed in a second pass, so removeDelegate is
                 // not called while the delegates collection is being iterated.
                 Collection delegatesToRemove = new ArrayList() ;
                 while ( delIt.hasNext() )
                 {
                     Delegate delegate = (Delegate)delIt.next() ;
                     // Matching uses DistinguishedName.equals against each delegate's DN; one
                     // delegator may hold several matching entries, and all are removed.
                     if ( timDN.equals ( delegate.getDelegateDN() ) )
                     {
                        delegatesToRemove.add( delegate ) ;
                     }
                 }
                 
                 Iterator removeIt = delegatesToRemove.iterator() ;
                 while( removeIt.hasNext() )
                 {
                     Delegate delegate = (Delegate)removeIt.next() ;
                     delegator.removeDelegate( delegate ) ;
                 }
            }
            
        }
        catch( PartialResultsException pre )
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "removeDelegateReferences", pre) ;
            return ;
        }        
        catch( ModelCommunicationException mce )
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "removeDelegateReferences", mce) ;
            return ;
        } 
        catch( ObjectNotFoundException onfe )
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "removeDelegateReferences", onfe) ;
            return ;
        } 
        finally
        {
            if ( searchResults != null )
            {
                searchResults.close() ;
            }
        }
        
    }
    
    
    
    
    
    /* ****************************************************************
     * mediate delete request to remote resource
     */
    private RequestStatus deleteRemote ( AccountEntity accountEntity,
                                         String requestID )
    {
        try
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "deleteRemote", 
                            "deleting remote account");
            ServiceProvider serviceProvider = ServiceProviderLocator.getInstance()
                                                .getServiceProvider(serviceProviderInfo);

            // The provider receives the account DN as a string. A RemoteServicesException from
            // locating or calling it becomes an UNSUCCESSFUL status with its message.
            return serviceProvider.delete
                ( accountEntity.getDistinguishedName().toString(), requestID );
        }
        catch(RemoteServicesException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "deleteRemote", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
    }    
        
        
    /* ****************************************************************
     * return ObjectProfile for account
     */
    private ObjectProfile getAccountProfile()
        throws ObjectNotFoundException, ModelCommunicationException
    {
        // For a hosted service, the service is looked up again by DN to reach the concrete service
        // profile; otherwise the entity's own profile is used. The account profile name from it is
        // then resolved within the service's tenant.
        ServiceProfile serviceProfile = null;
        
        if (service instanceof HostedService)
        {
            ServiceSearch serviceSearch = new ServiceSearch();
            ServiceEntity hostedServiceEntity =
                serviceSearch.lookup(service.getDistinguishedName() );
            serviceProfile = hostedServiceEntity.getConcreteServiceProfile();
        }
        else
        {
            serviceProfile = (ServiceProfile) serviceEntity.getProfile();
        }
        
        String targetProfileName = serviceProfile.getAccountProfileName();
        
        ObjectProfile profile = 
                    ProfileLocator.getProfileByName( service.getTenantDN(),
                                                     targetProfileName );   

        return profile;
    }         
    
    
    /* ****************************************************************
     * get attributes of account schema class
     */
    private Set getSchemaAttributes( ObjectProfile targetProfile )
        throws SchemaException
    {

        // The schema attribute names of the profile's custom class are lower-cased, so membership
        // tests elsewhere are case-insensitive: CN and cn match.
        LDAPSchema lDAPSchema = new LDAPSchema();
        Collection schemaAttrs =
            lDAPSchema.getClassSchemaAttributes( targetProfile.getCustomClass() );
        
        return getLowerCaseSet(schemaAttrs);
    }            
    
    
    /* ****************************************************************
     * mediate attribute list for remote resource
     */
    private AttributeValues filterAndUpdateRemoteAttributes
                                    ( AttributeValues attributes )
        throws RemoteServicesException
    {
        // Builds the attributes sent to the provider. The attribute named like the profile's
        // mapping of erpassword, ignoring case, is decrypted. Other attributes pass only when
        // their lower-cased name is in the account class schema. Example: with schema {cn, sn},
        // input {cn, mail, erpassword} yields cn plus the decrypted password. If no mapping
        // exists, equalsIgnoreCase(null) is false and the password is treated like any other
        // attribute.
        try
        {
            ObjectProfile serviceProfile = getAccountProfile();            
            
            Set schemaAttrSet = getSchemaAttributes( serviceProfile );
            
            String passwordAttrName = 
                serviceProfile.getMappedAttribute("erpassword");
                
            AttributeValues returnAttributes = new AttributeValues();
            AttributeValueIterator it = attributes.iterator();
            
            while(it.hasNext())
            {
                AttributeValue av = it.next();
                
                if(av.getName().equalsIgnoreCase(passwordAttrName))
                {
                    byte[] encrypted = av.getBytes();
                    byte[] unencrypted = null;

                    // Null or empty password bytes are passed on unchanged instead of being
                    // decrypted.
                    if(encrypted != null && encrypted.length > 0)
                    {
                        unencrypted = EncryptionManager.getInstance().decrypt(encrypted);
                    }
                    else
                    {
                        unencrypted = encrypted;
                    }
                    returnAttributes.put( new AttributeValue(av.getName(), unencrypted) );
                }
                else if ( schemaAttrSet.contains(av.getName().toLowerCase()) )
                {
                    returnAttributes.put( new AttributeValue(av.getName(), av.getValues()) );
                }
            }
               
            return returnAttributes;
        }
        catch (ModelCommunicationException mce)
        {
            throw new RemoteServicesException(mce.getMessage(), mce);
        }
        catch (ObjectNotFoundException onfe)
        {
            throw new RemoteServicesException(onfe.getMessage(), onfe);  
        }
        catch (SchemaException se)
        {
            throw new RemoteServicesException(se.getMessage(), se);
        }           
    }           
    
    
    // for debugging...
    private void dumpBytes( byte[] encrypted, String module, String prefix )
    {
        // Traces the bytes in hex after the prefix, one space-separated number per byte.
        // Integer.toHexString sees the sign-extended int, so byte 0x0a prints as a and byte 0xff
        // prints as ffffffff.
        if ( encrypted == null )
        {
            traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, module,
                                                prefix+": null password" );
        }
        else
        {
            StringBuffer buf = new StringBuffer( prefix.length() + encrypted.length * 3 );
            buf.append( prefix ).append( ":" );

            for ( int i = 0; i < encrypted.length; i++ )
            {
                buf.append(' ').append( Integer.toHexString( encrypted[ i ] ) );
            }

            traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, module, buf.toString() );
        }      
    }
    
    /* ****************************************************************
     * Returns a Collection of AttributeValue objects representing the
     * modifications that should be written to the database
     */
    private Collection getLocalAVs(AttributeValues attributes)
        throws RemoteServicesException
    {
        // Same filtering and conversion as addAccount, returned as a Vector of AttributeValue for
        // RequestTypeAdd.getLocalData.
        Vector processedAttributes = new Vector();
        AttributeValueIterator attrItor = attributes.iterator();
        while (attrItor.hasNext())
        {
            AttributeValue av = attrItor.next();
            if (shouldWriteLocalAttribute(av))
            {
                av = convertLocalAttribute(av);
                processedAttributes.addElement(av);
            }
        }
        
        return processedAttributes;
    }

    /* ****************************************************************
     * return set with each string in collection converted to lower 
     * case
     */
    private Set getLowerCaseSet( Collection collection )
    {
         // Every element must be a String. Names that differ only in case collapse to one entry.
         Set          set = new HashSet( collection.size() );
         Iterator     it = collection.iterator();  
         String       string;
            
        while ( it.hasNext() )
        {
            string = (String)it.next();
            
            set.add( string.toLowerCase() );
        }
        return set;
    }         
    
    /* ****************************************************************
     * return true if resouce is local
     */
    private boolean isLocal()
        throws RemoteServicesException
    {
        // Presence alone decides: any value at all makes the resource local, and only a missing
        // property makes it remote.
        String local = 
            serviceProviderInfo.getProperties().getProperty
                    ("com.ibm.itim.remoteservices.ResourceProperties.IS_LOCAL");
        if (local != null)
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "isLocal",
                        "local: "+local);
        }
        
        return local != null;
    }         
    
    /* ****************************************************************
     * return true if service is an Enrole Agent
     */
    private boolean isEnrole()
        throws RemoteServicesException
    {
        // A hosted service defers to its concrete service, reached by creating the hosted entity
        // from the directory object. Lookup failures are traced and rethrown as
        // RemoteServicesException. The lookup is repeated on each call, so callers that test
        // several attributes repeat it.
        boolean bIsEnrole = false;
        if (service instanceof HostedService)
        {
            try
            {
                HostedServiceEntity hostedServiceEntity = (HostedServiceEntity)
                                ((HostedService)service).createEntity();
                ServiceEntity concreteEntity = hostedServiceEntity.getConcreteService();
                Service concreteService = (Service)concreteEntity.getDirectoryObject();
                if (traceLogger.isLoggable(Level.DEBUG_MAX))
                {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "isEnrole",
                                "Hosted Service: "+service+
                                ", concreteService: "+concreteService);
                }
                bIsEnrole = concreteService.isEnrole();
            }
            catch (ObjectNotFoundException ex)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isEnrole", ex );
                throw new RemoteServicesException( ex.getMessage(), ex );
            }
            catch (ModelCommunicationException ex)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isEnrole", ex );
                throw new RemoteServicesException( ex.getMessage(), ex );
            }
        }
        else
        {
            bIsEnrole = service.isEnrole();
        }
        
        traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "isEnrole",
            "isEnrole(): " + bIsEnrole + " service: " + service);
        return ( bIsEnrole );
    }         
        
        
    /* ****************************************************************
     * mediate modify request to local credential vault or possibly an additional remote
     */
    private RequestStatus modifyLocal( AccountEntity accountEntity, 
                                       String requestID, 
                                       Date expiration,
                                       RequestStatus remoteStatus,
                                       ConnectionPoint connectionPoint )
    {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyLocal",
                                    "requestID "+requestID);
        // Returns SUCCESSFUL unless filterAndUpdateLocalAccount throws. Model and remote-services
        // failures become UNSUCCESSFUL with the exception message, and RequestTypeModify then
        // combines this with the remote status.
        RequestStatus status = new RequestStatus(RequestStatus.SUCCESSFUL);
        
        try
        {
            filterAndUpdateLocalAccount(accountEntity, remoteStatus);
        }
        catch(ModelException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "modifyLocal", e,
                                                    "ModelException modifying local account data");
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch(RemoteServicesException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "modifyLocal", e,
                                                "RemoteServicesException modifying local account data");
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "modifyLocal",
                        "successful = "+(status.getStatus()==RequestStatus.SUCCESSFUL));

        return status;
    } 
    
    
    /* ****************************************************************
     * mediate modify request to remote resource
     */
    private RequestStatus modifyRemote( DistinguishedName accountDN, 
                                        AttributeChanges modifications,
                                        String requestID )
    {
        // Only changes to attributes in the account class schema are sent; the others are counted
        // and, at DEBUG_MAX, listed with a leading minus. Kept changes are regrouped by
        // addModification. When none remain, the provider is not called and SUCCESSFUL is
        // returned. Checked failures become an UNSUCCESSFUL status with the message.
        try
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "modifyRemote",
                                    "modifying remote account.  DN: "+accountDN);
            ServiceProvider serviceProvider = ServiceProviderLocator.getInstance()
                                                .getServiceProvider(serviceProviderInfo);

            // from the local profile, extract the remote attributes
            // that are to be modified
            ObjectProfile serviceProfile = getAccountProfile();
            
            Set schemaAttrSet = getSchemaAttributes( serviceProfile );
            
            AttributeChangeOperation  op;
            AttributeChanges remoteModifications = new AttributeChanges();
            AttributeChangeIterator   it = modifications.iterator();
            
            boolean isLogDebugEnabled = traceLogger.isLoggable(Level.DEBUG_MAX);
            StringWriter          strWrt = null;
            PrintWriter           prtWrt = null;
            int                   nNonRemoteAttrs = 0;
            if (isLogDebugEnabled)
            {
                strWrt = new StringWriter(1000);
                prtWrt = new PrintWriter(strWrt);
                prtWrt.println("Change data:");
            }

            while (it.hasNext())
            {
                op = it.next();
                Collection changeData = op.getChangeData();
                Iterator changeDataIterator = changeData.iterator();
                
                while(changeDataIterator.hasNext())
                {
                    AttributeValue attribute= (AttributeValue)changeDataIterator.next();
                    // The test uses the lower-cased name against the lower-cased schema set, so
                    // the letter case of the change data does not matter.
                    boolean            bIsRemoteAttr = schemaAttrSet.contains(attribute.getName().toLowerCase());
                    
                    if ( bIsRemoteAttr )
                    {
                        addModification(remoteModifications,
                                        op.getModificationAction(), 
                                        attribute);
                    }
                    else
                    {
                        nNonRemoteAttrs++;
                    }
                    
                    if (isLogDebugEnabled)
                    {
                        prtWrt.println( (bIsRemoteAttr ? "  " : " -") +
                                        op.getAction()+
                                        " "+
                                        attribute.getName()+
                                        " "+
                                        attribute.getValues() );
                    }
                }    
            }
            
            if (isLogDebugEnabled)
            {
                if (nNonRemoteAttrs > 0)
                    prtWrt.println( nNonRemoteAttrs +
                                    " non-remote attribute change(s) removed from modifications to send to agent");

                prtWrt.flush();
                Logger.getInstance().logText( Level.DEBUG_MAX, CLASS_NAME, "modifyRemote", strWrt.toString());
            }

            RequestStatus status = null;
            // An empty result means every change was local-only, so skipping the provider still
            // counts as success.
            if (remoteModifications.size() > 0)
            {
                status = serviceProvider.modify(accountDN.toString(), remoteModifications, requestID);
            }
            else
            {
                Logger.getInstance().logText( Level.DEBUG_MID, CLASS_NAME, "modifyRemote", 
                                        "No remote attributes contained in modification list - returning success");
                status = new RequestStatus(RequestStatus.SUCCESSFUL);
            }
            
            return( status );
        }
        catch(ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modifyRemote", e);
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch(ObjectNotFoundException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modifyRemote", e);
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch(SchemaException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "modifyRemote", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }      
        catch(RemoteServicesException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "modifyRemote", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }      
    }
    
    
    /* ****************************************************************
     * build list of remote attribute modification
     */      
	private void addModification( final AttributeChanges modifications,
								 final int modAction, 
								 final AttributeValue attribute)
    {
        // Only the last operation already in the list is examined. A matching action gets the
        // attribute appended, and anything else starts a new operation at the end. Example: ADD a,
        // ADD b, REPLACE c, ADD d yields ADD[a,b], REPLACE[c], ADD[d], keeping the order of
        // actions.
        AttributeChangeIterator it = modifications.iterator(); 
        AttributeChangeOperation aco = null;

        while(it.hasNext())
        {
            aco = it.next();
        }
        
        // An empty list has no last operation, so the first attribute always starts a new one.
        if(aco != null)
        {
            if (aco.getModificationAction() == modAction)
            {
                Collection changeData = aco.getChangeData();
                changeData.add(attribute);
            }
            else
            {
                // Add a new operation of request to remote modification list
                aco = new AttributeChangeOperation();
                aco.setModificationAction(modAction);

                Collection changeData = new Vector();
                changeData.add(attribute);
                aco.setChangeData(changeData);
                modifications.add(aco);
            }
        }
        else
        {
            // Add a new operation of request to remote modification list
            aco = new AttributeChangeOperation();
            aco.setModificationAction(modAction);

            Collection changeData = new Vector();
            changeData.add(attribute);
            aco.setChangeData(changeData);
            modifications.add(aco);
        }
    }        
        
    /* ****************************************************************
     * restore the account in the local store and, unless suppressed,
     * change its password
     */
    private RequestStatus restoreLocal( AccountEntity accountEntity, 
                                        byte[] newEncryptedPassword,
                                        String requestID, 
                                        Date expiration,
                                        ConnectionPoint connectionPoint )
    {       
        try
        {            
            // Suppression is checked here too, so on the agentless path, where restoreRemote is
            // not called, a suppressed password is still dropped before the local change.
            if (newEncryptedPassword != null)
            {               
                if (suppressPasswordChangeOnRestore())
                    newEncryptedPassword = null;
            }
        
            Account account = (Account)accountEntity.getDirectoryObject();

            // The account is restored and saved before any password change.
            // changePasswordOnAccount then hashes the password for local resources and records
            // history.
            account.restore();
            accountEntity.update();

            if (newEncryptedPassword != null)
                changePasswordOnAccount( accountEntity, newEncryptedPassword );
        }
        catch ( RemoteServicesException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "restoreLocal", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch ( ModelCommunicationException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "restoreLocal", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch ( ObjectNotFoundException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "restoreLocal", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
             
        return new RequestStatus( RequestStatus.SUCCESSFUL);
    }
    
    
    /**
     * Check summary of suppression reasons to see if a password attribute
     * (if present) in a restore must be suppressed.  Decision is based on:
     * <ul>
     * <li>Resource:  if the resource is not configured to support passwords
     *                in a restore, then the password attribute must be supressed.</li>
     * <li>Password required: if the resource requires a password on restore
     *                and is not an Enrole service, the password is not suppressed.</li>
     * <li>Property:  otherwise the value of an ITIM property is used to determine
     *                if the password is suppressed (or not).</li>
     * </ul>
     * @return true if the password attribute must be suppressed
     */
    private boolean suppressPasswordChangeOnRestore( )
    {
        boolean bSuppress;
        
        if (!serviceProviderInfo.isPasswordAllowedOnRestore())
        {
            traceLogger.text( Level.DEBUG_MID, CLASS_NAME, "suppressPasswordChangeOnRestore", 
                                        "suppressing password attribute (not supported by resource)");
            bSuppress = true;
        }
        else
        {
            try
            {
                // An isEnrole failure lands in the outer catch and means no suppression.
                if ( serviceProviderInfo.isPasswordRequiredOnRestore() &&
                     !isEnrole() )
                {
                    bSuppress = false;
                }
                else
                {
                    // suppress according to property value
                    try
                    {
                        String sSuppress = PropertiesManager.gInstance().getProperty( 
                                                                                    PROPERTY_SET,
                                                                                    SUPPRESS_PASSWORD_ON_RESTORE_PROP );
                        // Only the text true, in any letter case, suppresses; a missing property
                        // gives false.
                        boolean bSuppressPassword = new Boolean( sSuppress ).booleanValue();
                        if ( bSuppressPassword )
                        {
                            bSuppress = true;
                            
                            traceLogger.text( Level.DEBUG_MID, CLASS_NAME, "suppressPasswordChangeOnRestore", 
                                                                            "suppressing password attribute");
                        } 
                        else
                            bSuppress = false;
                    }
                    catch( IOException e ) 
                    {
                        // An IOException while reading the property means no suppression.
                        bSuppress = false;
                    }            
                }                
            }
            catch ( RemoteServicesException e) 
            {
                traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "suppressPasswordChangeOnRestore", 
                                                    "isEnrole threw exception: assuming no suppress");
                bSuppress = false;
            }
        }
        
        if (!bSuppress)
        {
            String profName = serviceProviderInfo.getServiceProfileName();
            traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "suppressPasswordChangeOnRestore", 
                                                "no suppress, profile="+profName);
        }
            
        return bSuppress;
    }
    
    /* ****************************************************************
     * mediate restore request to remote resource, sending the decrypted
     * password unless it is suppressed
     */
    private RequestStatus restoreRemote ( AccountEntity accountEntity, 
                                          byte[] newPassword,
                                          String requestID )
        throws RemoteServicesException
    {
        try
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "restoreRemote", "modifying remote account");

            ServiceProvider serviceProvider = ServiceProviderLocator.getInstance()
                                                .getServiceProvider(serviceProviderInfo);

            //
            // if agent has property to suppress password, do so here
            //
            if (newPassword != null)
            {               
                // The suppression check happens before decryption, so a suppressed password is
                // never decrypted and the provider receives null.
                if (suppressPasswordChangeOnRestore())
                    newPassword = null;
            }
            
            if (newPassword != null)
            {
                // Decrypted only for the provider call. A RemoteServicesException from lookup,
                // decryption or the provider becomes an UNSUCCESSFUL status.
                newPassword = EncryptionManager.getInstance().decrypt(newPassword);
            }

            return serviceProvider.restore
                ( accountEntity.getDistinguishedName().toString(), newPassword, requestID );
        }

        catch(RemoteServicesException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "restoreRemote", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
    }            
    
    
    
    /* ****************************************************************
     * Returns true if the local attribute list should contain the attribute
     */
    private boolean shouldWriteLocalAttribute(AttributeValue av)
        throws RemoteServicesException
    {
        // Only erpassword, in any letter case, depends on isLocal; every other attribute is always
        // written locally.
        boolean saveFlag = true;

        if ( av.getName().toLowerCase().equals( "erpassword" ) )
        {
            // the password is only stored locally for local resources
            saveFlag = isLocal();
        }
        else
        {
            saveFlag = true;
        }

        return saveFlag;
    }         
        
        
    /* ****************************************************************
     * mediate suspend request to local credential vault or possibly an additional remote
     */
    private RequestStatus suspendLocal( AccountEntity accountEntity, 
                                        String requestID, 
                                        Date expiration,
                                        ConnectionPoint connectionPoint )
        throws RemoteServicesException
    {
        traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "suspendLocal", "suspending account");
        // Returns SUCCESSFUL unless suspending or saving the account throws a model exception,
        // which becomes UNSUCCESSFUL with its message.
        RequestStatus status = new RequestStatus(RequestStatus.SUCCESSFUL);

        try
        {
            Account account = (Account)accountEntity.getDirectoryObject();

            account.suspend();
            accountEntity.update();
        }
        catch(ModelCommunicationException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "suspendLocal", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
        catch(ObjectNotFoundException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "suspendLocal", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }

        return status;
    }
    
    
    /* ****************************************************************
     * mediate suspend request to remote resource
     */
    private RequestStatus suspendRemote( AccountEntity accountEntity, 
                                         String requestID )
        throws RemoteServicesException
    {
        try
        {
            ServiceProvider serviceProvider = ServiceProviderLocator.getInstance()
                                                .getServiceProvider(serviceProviderInfo);

            // The provider receives the account DN as a string. Locating or calling it may throw
            // RemoteServicesException, which becomes an UNSUCCESSFUL status.
            return serviceProvider.suspend(accountEntity.getDistinguishedName().toString(), requestID);
        }
        catch(RemoteServicesException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "suspendRemote", e );
            return new RequestStatus( RequestStatus.UNSUCCESSFUL, e.getMessage() );
        }
    }        
    
    /* ****************************************************************
     * update account historical passwords with most recent changes
     */
    private void updateHistoricalPasswords( AccountEntity accountEntity, byte[] encryptedPassword )
        throws RemoteServicesException
    {
        // History keeps two hashes of the plain password: one of its bytes and one of the same
        // bytes reversed. Example: plain bytes abc give hash(abc) and hash(cba). The account's
        // password-changed time is then updated and the entry persisted.
        try
        {
            byte[] unencryptedPassword = EncryptionManager.getInstance().decrypt( encryptedPassword );
            byte[] reversedPassword = new byte[unencryptedPassword.length];
            for (int i=0; i<unencryptedPassword.length; i++)
                reversedPassword[i] = unencryptedPassword[unencryptedPassword.length- i-1];
            byte[] hashedPassword = EncryptionManager.getInstance().hash(unencryptedPassword);
            byte[] reversedHashedPassword = EncryptionManager.getInstance().hash(reversedPassword);

            Account account = (Account)accountEntity.getDirectoryObject();
            traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "updateHistoricalPasswords",
                                                "account: "+account );

            account.addHistoricalPassword(new PasswordHistoryItem(hashedPassword, reversedHashedPassword));
            account.updatePasswordLastChanged();
            accountEntity.update();
        }
        catch ( ObjectNotFoundException onfe )
        {
            throw new RemoteServicesException( onfe.getMessage(), onfe );
        }
        catch ( ModelCommunicationException mce )
        {
            throw new RemoteServicesException( mce.getMessage(), mce );
        }
    }

    
    /* ****************************************************************
     * inner classes
     */
    
    // request type process defines local and remote processing for requests
    abstract class RequestTypeProcess
    {        
        /**
         * requestID, expiration and connectionPoint are read directly by the subclasses and copied
         * into any request record execute creates.
         */
        protected String  requestID;
        protected Date    expiration;
        protected ConnectionPoint connectionPoint;
        /**
         * Operation written into request records; execute compares it with ADD to pick the status
         * type for a failed reply.
         */
        private RequestRecord.Operation op        = null;
        /**
         * Reply from executeRemote, a pending or failed status set during deferral, or the
         * agentless status. It is read by executeLocal through getRemoteStatus and by
         * RequestTypeAdd.createRequestStatus.
         */
        private RequestStatus remoteStatus = null;

        protected RequestTypeProcess( RequestRecord.Operation op, String requestID, Date expiration, ConnectionPoint connectionPoint )
        {
            this.op           = op;
            this.requestID    = requestID;
            this.expiration   = expiration; 
            this.connectionPoint = connectionPoint;
        }
        
        // contains boilerplate code that calls abstract methods
        public RequestStatus execute()
        {
            // Returns the status to the caller and does not let RemoteServicesException escape:
            // such exceptions are caught below and turned into a status through
            // createRequestStatus.
            RequestStatus status;
            
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "execute",
                         "request type="+op.getName()+
                         ", requestID "+requestID+
                         ( getCheckLimit() ?
                            ", MaxRequestCount="+getRequestCountLimit() : "" ));

            // Stays false when the request was never sent, because the lock was held or access was
            // denied, or when the reply was a communication error. False leads into the deferral
            // branch.
            boolean bResourceResponded = false;
            
            try
            {
                if(!isLocal())
                {
    
                    boolean bResourceFailed;
                    
                    // Starts from the service's failed state, which matters only if the request is
                    // not sent.
                    bResourceFailed = isServiceFailed();
                    
                    // The lock test here and getServiceAccess must both pass before the provider
                    // is called.
                    if(!serviceLock.isLocked() && getServiceAccess(getCheckLimit()))
                    {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute",
                                                    "passing request to ServiceProvider");

                        try
                        {
                            remoteStatus = executeRemote();
                        }
                        catch (RemoteServicesException e)
                        {
                            // Released before rethrowing, so a limited access slot is not kept
                            // after an exception. The outer catch then turns the exception into a
                            // status.
                            releaseServiceAccess();
                            throw e;
                        }

                        if (remoteStatus.getStatus() != RequestStatus.SUCCESSFUL)
                        {
                            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "execute",
                                                    "request returned from ServiceProvider, remote status="+
                                                        remoteStatus.getStatus()+" ("+
                                                        remoteStatus.getStatusAsString()+
                                                    "), reason="+
                                                        remoteStatus.getReason()+" ("+
                                                        remoteStatus.getReasonAsString()+')');
                        }
                        else
                        {
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute", 
                                            "request returned from ServiceProvider, remote status="+
                                            remoteStatus.getStatus()+" ("+
                                            remoteStatus.getStatusAsString()+')');
                        }
    
                        // reason 101: connection failure
                        bResourceFailed  = remoteStatus.failed() && 
                                            remoteStatus.getReason() == 
                                                RequestStatus.COMMUNICATION_ERROR;

                        bResourceResponded = !bResourceFailed;
    
                        // mark the service failed if the resource could not be reached
                        if (bResourceFailed && ! isServiceFailed() )
                        {
                            // Marked only on the transition, when isServiceFailed is not already
                            // true. With deferral off, setServiceStateToFailed only traces.
                            setServiceStateToFailed( serviceLock );
                            
                        }
                        
                        // Released after every completed remote call, whatever its status.
                        releaseServiceAccess();
                        
                        //  process next pending request for service & release limit count
                        if (bResourceResponded)
                            submitNextPendingRequest();
                    }
                    
                    // defer request if
                    // - resource has responded with failure
                    // - service is reconciling
                    // - defer rule is enabled
                    if (!bResourceResponded)
                    {
                        // Requests that got no response are kept only while the service is
                        // reconciling or when defer-if-failed is on. Otherwise remoteStatus stays
                        // as it was. It is null when the lock blocked the request, and in that
                        // case a failed status is set below.
                        if(serviceLock.isReconciling() || bDeferIfFailed)
                        {
                            // The record type reflects the lock at this moment: a held lock gives
                            // INTRA_RECON_REQUEST and a free one gives SERVICE_DEFERRED_REQUEST.
                            // Setting requestIsStored keeps a later pass through this connector
                            // from creating a duplicate.
                            if (!requestIsStored)
                            {
                                // defer request until current reconciliation completes
                                createRequestRecord
                                ( requestID,
                                  serviceLock.isLocked() ?
                                  RequestRecord.Type.INTRA_RECON_REQUEST :  // has been retrieved & processed
                                    RequestRecord.Type.SERVICE_DEFERRED_REQUEST,
                                  getOp(),
                                  new Date(),
                                  expiration,
                                  getRequestTargetDN(),
                                  getRequestData(),
                                  connectionPoint);
                                
                                requestIsStored=true;
                            }
                            else if (!bResourceResponded && !serviceLock.isLocked() )
                            {
                                // An existing record for a request that again got no answer is
                                // retyped to SERVICE_DEFERRED_REQUEST, but only when the lock is
                                // free.
                                RequestRecordDAO requestRecordDAO = RequestRecordDAOFactory.getRequestRecordDAO();
                                requestRecordDAO.updateRequestRecordType(requestID, 
                                                RequestRecord.Type.SERVICE_DEFERRED_REQUEST);
                            }

                            if (!serviceLock.isReconciling() && 
                                getRequestCountLimit() == 0 &&
                                !bResourceFailed)
                            {
                                //
                                // this request is seen by DI as a pending request
                                // for the failed resource -> look for next rqst
                                // that can be retrieved if the limit is now 0.
                                //
                                submitNextPendingRequest();
                            }
                            // The pending reason is PENDING_RESOURCE_FAILED after a communication
                            // error or for an unsent request on a failed service. Otherwise it is
                            // PENDING_RECON_IN_PROGRESS, which also covers a request blocked while
                            // deferral is on and no reconciliation runs.
                            if ( bResourceFailed )
                            {
                                remoteStatus = new RequestStatus( RequestStatus.PENDING, 
                                                                    RequestStatus.PENDING_RESOURCE_FAILED, 
                                                                    "Resource Failed");
                            }
                            else
                            {
                                remoteStatus = new RequestStatus( RequestStatus.PENDING, 
                                                                    RequestStatus.PENDING_RECON_IN_PROGRESS, 
                                                                    "Recon in progress");
                            }
                        }
                        else if (remoteStatus == null)
                        {
                            // This UNSUCCESSFUL status has no reason message, so the caller learns
                            // only that the request was not sent.
                            remoteStatus = new RequestStatus(RequestStatus.UNSUCCESSFUL);
                        }
                    }

                    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "execute", 
                                            "remoteStatus = "+
                                            ( remoteStatus.pending() ? "pending" :
                                                (!remoteStatus.succeeded() ? "failed" : 
                                                    (remoteStatus.getStatus() != RequestStatus.SUCCESSFUL ?
                                                                "warning" :
                                                                "succeeded") )));
                }
                else    // agentless processing
                {
                    // Agentless resources skip the provider. The status built here goes through
                    // the same three-way test below, and executeLocal runs only if that status
                    // counts as succeeded.
                    remoteStatus = createRequestStatus(1, null);
                }
    
                // A pending status, whether from the resource or from deferral, is reported
                // through createRequestStatus. For RequestTypeAdd that new status is combined with
                // the pending remote status.
                if (remoteStatus.pending())
                {
                    // reflect returned pending status to the caller 
                    status = createRequestStatus(0, "");
                    
                    // store request if there is not already a record, change request type to
                    // signal request milestone if a request record exists
                    if(isAsynchronousRequest())
                    {
                        // A first pending reply creates an ASYNCHRONOUS_REQUEST record. If a
                        // record exists and the resource answered, its type changes to
                        // ASYNCHRONOUS_REQUEST. A request deferred above already has a record and
                        // did not respond, so it is left as is.
                        if (!requestIsStored)
                            createRequestRecord
                                ( requestID,
                                  RequestRecord.Type.ASYNCHRONOUS_REQUEST,
                                  getOp(),
                                  new Date(),
                                  expiration,
                                  getRequestTargetDN(),
                                  getRequestData(),
                                  connectionPoint);
                        else if (bResourceResponded)
                        {
                            RequestRecordDAO requestRecordDAO = RequestRecordDAOFactory.getRequestRecordDAO();
                            requestRecordDAO.updateRequestRecordType
                                                ( requestID, RequestRecord.Type.ASYNCHRONOUS_REQUEST );
                        }
                    }
                }
                else if (!remoteStatus.succeeded())
                {
                    // A failed ADD is wrapped in AddRequestStatus so the cast in add holds; other
                    // operations copy the status into a plain RequestStatus. executeLocal is not
                    // run, so the local store is untouched.
                    if(getOp() != null && getOp().equals(RequestRecord.Operation.ADD))
                    {
                        status = new AddRequestStatus(remoteStatus);    
                    }
                    else
                    {
                        status = new RequestStatus(remoteStatus);   
                    }
                }
                else
                {
                    // Only here is the local store changed, and the result of executeLocal becomes
                    // the caller's status.
                    status = executeLocal();
                }
            }
            catch(RemoteServicesException e)
            {
                traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "execute", e );
                // Failures from isLocal, lock access, record creation or executeLocal all end
                // here, as a status from createRequestStatus carrying the exception message.
                status = createRequestStatus(2, e.getMessage());
            }

            // Builds the trace suffix. For reason message X with arguments a and b the text is ",
            // reasonMsg=X,{0}=a,{1}=b"; an empty or null message gives no suffix.
            if (traceLogger.isLoggable(Level.DEBUG_MID))
            {
                String reasonMsg = status.getReasonMessage();
                
                if (reasonMsg != null && reasonMsg.length() > 0)
                {
                    StringBuffer msg = new StringBuffer(", reasonMsg=");
                    
                    msg.append(reasonMsg);
                    
                    Collection  args = status.getReasonMessageArgs();
                    int         nArg = 0;
                    Iterator    it = args.iterator();
                    while (it.hasNext())
                    {
                        msg.append(",{").append(nArg++).append("}=");
                        msg.append(it.next().toString());
                    }

                    reasonMsg = msg.toString();
                }
                else
                    reasonMsg = "";

                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "execute",
                                        "returning status="+
                                        status.getStatus()+
                                        " ("+status.getStatusAsString()+
                                        "), reason="+
                                        status.getReason()+
                                        " ("+status.getReasonAsString()+")"+
                                        reasonMsg);
            }
            
            return( status );
        }
        
        /**
         * Sends the request to the provider. It is called at most once per execute, only after the
         * lock and access checks passed.
         */
        protected abstract RequestStatus executeRemote()
            throws RemoteServicesException;
        
        /**
         * Writes the outcome to the local store. It is called only when the remote or agentless
         * status succeeded, and its result is what execute returns.
         */
        protected abstract RequestStatus executeLocal()
            throws RemoteServicesException;
        
        /**
         * DN stored as the target of any request record.
         */
        protected abstract DistinguishedName getRequestTargetDN();
        
        /**
         * Payload stored with any request record.
         */
        protected abstract Object getRequestData();
        
        // allows for data manipulation based on whether request is for a
        // local or a remote resource.
        protected Object getLocalData() throws RemoteServicesException
        {
            // By default the local data is the request data. Subclasses override this to give the
            // form meant for local storage.
            return getRequestData();
        }
        
        // allows for response manipulation (such as the success returned when
        // adding to an agentless service).
        protected RequestStatus createRequestStatus(int status, String reasonMessage)
        {
            // RequestTypeAdd overrides this so that every status built through it is an
            // AddRequestStatus combined with any remote status.
            return new RequestStatus(status, reasonMessage);
        }       

        protected RequestStatus getRemoteStatus()
        {
            return remoteStatus;
        }

        /**
         * Returns the operation of this request type.  This value is
         * <code>null</code> for unknown or unsupported request types.
         */
        public RequestRecord.Operation getOp()
        {
            return op;
        }
        
        /**
         * Returns the name of the requested operation for this request,
         * or "unknown" if there is no operation.
         */
        public String getRequestOperationName()
        {
            return op == null ? "unknown" : op.getName();
        }   
    }
    
    // add request mediation process
    class RequestTypeAdd extends RequestTypeProcess
    {            
        private PersonEntity   personEntity  = null;
        private AttributeValues          attributes     = null;
        
        public RequestTypeAdd ( PersonEntity personEntity,
                                AttributeValues attributes,
                                String requestID, 
                                Date expiration,
                                ConnectionPoint connectionPoint )
        {
            super(RequestRecord.Operation.ADD, requestID, expiration, connectionPoint);

            this.personEntity = personEntity;
            this.attributes   = attributes;
        }
        
        public RequestStatus executeRemote()
            throws RemoteServicesException
        {
            // The provider gets a filtered set holding only schema attributes, with the password
            // decrypted. executeLocal works from the attributes field instead.
            AttributeValues remoteAttributes  = filterAndUpdateRemoteAttributes(attributes);
            return addRemote(remoteAttributes, requestID);
        }
        
        public RequestStatus executeLocal()
            throws RemoteServicesException
        {
            // Local storage starts from the submitted attributes plus the remote status, so
            // checkRemoteAttributes can reconcile them with the resource's reply.
            return addLocal( personEntity, 
                             attributes, 
                             requestID, 
                             expiration,
                             getRemoteStatus(),
                             connectionPoint );
        }
        
        public DistinguishedName getRequestTargetDN()
        {
            return personEntity.getDistinguishedName();
        }
              
        public Object getRequestData()
        {
            // Request records keep the unfiltered attributes, including the password exactly as
            // passed to add.
            return attributes;
        }   
        
        public Object getLocalData() throws RemoteServicesException
        {
            // The local form drops or hashes erpassword according to shouldWriteLocalAttribute and
            // convertLocalAttribute.
            return getLocalAVs( attributes );
        }
        
        /**
         * At the agentless call in execute no remote status exists yet, so the new status stands
         * alone. After a remote reply, that reply is the base and the new status is combined into
         * it.
         */
        public RequestStatus createRequestStatus(int status, String reasonMessage)
        {
            AddRequestStatus addRequestStatus = null;
            
            RequestStatus          requestStatus = new RequestStatus(status, reasonMessage);
            RequestStatus remoteStatus        = getRemoteStatus();
            
            if(remoteStatus == null)
            {
                addRequestStatus = new AddRequestStatus(requestStatus);
            }
            else
            {
                addRequestStatus = new AddRequestStatus(remoteStatus);
                addRequestStatus.combine(requestStatus);
            }
            
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createRequestStatus",
                                                    "remoteStatus = " + (remoteStatus == null ?
                                                    "null" : (remoteStatus.pending() ?
                                                            "pending" :
                                                                (remoteStatus.succeeded() ?
                                                                    "succeeded" : "failed"))) +
                                                    ", additionalStatus = " +
                                                    (requestStatus.pending() ?
                                                        "pending" :
                                                        (requestStatus.succeeded() ?
                                                            "succeeded" : "failed")) +
                                                    "; combinedStatus = " +
                                                    (addRequestStatus.pending() ?
                                                        "pending" :
                                                        (addRequestStatus.succeeded() ?
                                                            "succeeded" : "failed")));
            return addRequestStatus;
        }
    }   
    
    // change password request mediation process
    class RequestTypeChangePassword extends RequestTypeProcess
    {            
        private AccountEntity  accountEntity  = null;
        private byte[]         encryptedPassword     = null;

        public RequestTypeChangePassword ( AccountEntity accountEntity,
                                           byte[] encryptedPassword,
                                           String requestID, 
                                           Date expiration,
                                           ConnectionPoint connectionPoint )
        {
            super(RequestRecord.Operation.CHANGE_PASSWORD, requestID, expiration, connectionPoint);

            this.accountEntity  = accountEntity;
            this.encryptedPassword      = encryptedPassword;
        }
        
        public RequestStatus executeRemote()
            throws RemoteServicesException
        {
            // Only the provider gets the plain password; the field keeps the encrypted bytes for
            // records and local storage.
            byte[] decryptedPassword = 
                EncryptionManager.getInstance().decrypt(encryptedPassword);
                
            ServiceProvider serviceProvider =
                 ServiceProviderLocator.getInstance().getServiceProvider(serviceProviderInfo);
            RequestStatus status = serviceProvider.changePassword(
                                                accountEntity.getDistinguishedName().toString(),
                                                decryptedPassword, requestID );
            return ( status );
        }
        
        public RequestStatus executeLocal()
            throws RemoteServicesException
        {   
            // The local update and history run, but the returned status is the remote one,
            // unchanged. A failure here throws and becomes an error status in execute.
            changePasswordOnAccount( accountEntity, encryptedPassword ); 
            
            return getRemoteStatus();
        }
        
        public DistinguishedName getRequestTargetDN()
        {
            return accountEntity.getDistinguishedName();
        }
              
        public Object getRequestData()
        {
            // Request records keep the encrypted password.
            return encryptedPassword;
        }              
    }
    
    // delete request mediation process
    class RequestTypeDelete extends RequestTypeProcess
    {            
        private AccountEntity accountEntity = null;
        
        public RequestTypeDelete ( AccountEntity accountEntity,
                                   String requestID,
                                   Date expiration,
                                   ConnectionPoint connectionPoint )
        {
            super(RequestRecord.Operation.DELETE, requestID, expiration, connectionPoint);

            this.accountEntity = accountEntity;
        }
        
        public RequestStatus executeRemote()
        {
            // No RemoteServicesException can reach execute from here; deleteRemote converts it
            // into a status.
            return deleteRemote( accountEntity, requestID );
        }
        
        public RequestStatus executeLocal()
        {
            return deleteLocal( accountEntity, requestID, expiration, connectionPoint );
        }
        
        public DistinguishedName getRequestTargetDN()
        {
            return accountEntity.getDistinguishedName();
        }
              
        public Object getRequestData()
        {
            // The stored payload is the account DN itself.
            return accountEntity.getDistinguishedName();
        } 
        
        public Object getLocalData()
        {
            // Delete writes no attribute data locally, so the local data is empty.
            return "";
        }
    }
        
    // modify request mediation process
    class RequestTypeModify extends RequestTypeProcess
    {            
        private AccountEntity  accountEntity  = null;
        private Account        account        = null;

        public RequestTypeModify ( AccountEntity accountEntity,
                                   String requestID,
                                   Date expiration,
                                   ConnectionPoint connectionPoint )
        {
            super(RequestRecord.Operation.MODIFY, requestID, expiration, connectionPoint);

            this.accountEntity  = accountEntity;
            // The account object is taken at construction, and its pending changes drive both the
            // remote modification and the local update.
            this.account        = (Account)accountEntity.getDirectoryObject();
        }
        
        public RequestStatus executeRemote()
            throws RemoteServicesException
        {
            return modifyRemote( account.getDistinguishedName(), 
                                 account.getChanges(),
                                 requestID);
        }
        
        public RequestStatus executeLocal()
            throws RemoteServicesException
        {
            // The local and remote outcomes are merged through CombinedRequestStatus, with the
            // remote status as the base.
            RequestStatus localStatus = modifyLocal( accountEntity, 
                                    requestID, 
                                    expiration,
                                    getRemoteStatus(),
                                    connectionPoint );

            // combine the remote status with the local status
            CombinedRequestStatus status = new CombinedRequestStatus(getRemoteStatus());
            status.combine(localStatus);

            return status;
        }
        
        public DistinguishedName getRequestTargetDN()
        {
            return account.getDistinguishedName();
        }
              
        public Object getRequestData()
        {
            // The stored payload is the account's change list.
            return account.getChanges();
        } 
    }
        
        
    // restore request mediation process
    class RequestTypeRestore extends RequestTypeProcess
    {            
        private AccountEntity  accountEntity  = null;
        private byte[]         newEncryptedPassword  = null;
        
        public RequestTypeRestore(    AccountEntity accountEntity,
                                        byte[] newEncryptedPassword,
                                        String requestID,
                                        Date expiration,
                                        ConnectionPoint connectionPoint )
        {
            super(RequestRecord.Operation.RESTORE, requestID, expiration, connectionPoint);

            this.accountEntity  = accountEntity;
            this.newEncryptedPassword = newEncryptedPassword;
        }
        
        public RequestStatus executeRemote()
            throws RemoteServicesException
        {
            // The field is cleared after the remote call. On this path executeLocal then passes
            // null, restoreLocal makes no local password change, and getRequestData returns null
            // from then on. Agentless requests never call this, so they keep the password for the
            // local change.
            RequestStatus status = restoreRemote( accountEntity, newEncryptedPassword, requestID ); 
            
            // clear pw value after sending it
            newEncryptedPassword = null;
            
            return ( status );
        }
        
        public RequestStatus executeLocal()
            throws RemoteServicesException
        {
            return restoreLocal( accountEntity, newEncryptedPassword, requestID, expiration, connectionPoint );
        }
        
        public DistinguishedName getRequestTargetDN()
        {
            return accountEntity.getDistinguishedName();
        }
              
        public Object getRequestData()
        {
            // Holds the encrypted password until executeRemote clears it.
            return newEncryptedPassword;
        }              
    }
        
    // suspend request mediation process
    class RequestTypeSuspend extends RequestTypeProcess
    {            
        private AccountEntity accountEntity = null;
        
        public RequestTypeSuspend ( AccountEntity accountEntity,
                                    String requestID,
                                    Date expiration,
                                    ConnectionPoint connectionPoint )
        {
            super(RequestRecord.Operation.SUSPEND, requestID, expiration, connectionPoint);

            this.accountEntity = accountEntity;
        }
        
        public RequestStatus executeRemote()
            throws RemoteServicesException
        {
            // Locating or calling the provider may throw RemoteServicesException, and
            // suspendRemote turns it into an UNSUCCESSFUL status.
            return suspendRemote( accountEntity, requestID );
        }
        
        public RequestStatus executeLocal()
            throws RemoteServicesException
        {
            // Marks the local account suspended only after the remote or agentless status
            // succeeded.
            return suspendLocal( accountEntity, requestID, expiration, connectionPoint );
        }
        
        public DistinguishedName getRequestTargetDN()
        {
            return accountEntity.getDistinguishedName();
        }
              
        /**
         * The payload is the change list from convertSuspendRestoreToModification: one ADD of
         * eraccountstatus.
         */
        public Object getRequestData()
        {
            // suspend request data is expressed with a modify request
            return convertSuspendRestoreToModification( 1 );
        }
             
        /**
         * The local suspend is done by suspendLocal through the account object, so no change data
         * is needed on the local side.
         */
        public Object getLocalData()
        {
            // there is no change data to write to database
            return "";
        }         
    }        
}
