/*
 * Chooses who receives the NewPassword notification template. It tries, in order, the process
 * requestee, then the owner of the account in the context, and finally the owner of the requesting
 * system user. getRecipentUsers drives that order. getOwnerInfo handles the account step and
 * swallows its own failures, so the last fallback can still run.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.WorkflowNewPasswordContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;

public class TemplateNewPasswordNotification 
	extends TemplateBasedNotification
{
	
	private static final String CLASS_NAME = TemplateNewPasswordNotification.class.getName();
	
	private static final PDLogger TRC = JLogUtil.getTraceLogger(TemplateNewPasswordNotification.class);
	
	public TemplateNewPasswordNotification() 
	{
		super();
		// Template key that the inherited getNotification uses for the tenant lookup.
		templateName = "NewPassword";
	}

    protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx)
    {
        // The context must be a WorkflowNewPasswordContext; any other type throws
        // ClassCastException.
        WorkflowNewPasswordContext ctx = (WorkflowNewPasswordContext)wkCtx;
        WorkflowProcess processInfo = ctx.getProcess();
        DistinguishedName accountDN = ctx.getAccountDN();
        ArrayList userInfoCol = new ArrayList();
        Person personInfo = null;            
        DistinguishedName requesteeDN = processInfo.getRequesteeDN();

        try
        {
        	// Make sure this is a valid, non-null reference.
        	if((requesteeDN != null) && (requesteeDN.getAsString() != null) && (requesteeDN.getAsString().length() > 0))
        	{
                // If this lookup throws, the catch blocks below skip both fallbacks and the list
                // stays empty.
                personInfo = (Person)ModelObjectHelper.getPerson(requesteeDN).getDirectoryObject();
        	}
        	else
        	{
        		// Retrieve the owner information
        		personInfo = getOwnerInfo(accountDN);
        	}
        		
			// If no requestee, owner, etc., then get the originator to the process.
			if((personInfo == null) && (processInfo.getRequester().getType().equals("U")))
			{
				// The requester is followed only when its type is U and neither the requestee step
				// nor the owner step found anyone; the person used is the owner of that system
				// user.
				DistinguishedName requesterDN = processInfo.getRequester().getDistinguishedName();
				if((requesterDN != null) && (requesterDN.getAsString().length() > 0))
				{
					// A requester DN with an empty string form is ignored, leaving personInfo
					// null.
					personInfo = (Person) ModelObjectHelper.getSystemUser(requesterDN).getOwner().getDirectoryObject();
				}
			}
	        
	        // Only add "real" user information
	        if(personInfo != null)
	        {
	        	// At most one person is ever added, so the result holds zero entries or one.
	        	userInfoCol.add(personInfo);
	        }
        }
        catch(ModelCommunicationException re)
        {
        	// Each of the three model errors ends the search with an empty list, and nothing is
        	// rethrown.
        	TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getRecipentUsers",re,"Failed to communicate to the directory server");
        }
        catch ( ObjectNotFoundException e )
        {
        	TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getRecipentUsers",e,"Invalid requestee or requester");
        }
        catch ( ModelIntegrityException mie)
        {
        	TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getRecipentUsers",mie,"Invalid requestee or requester");
        }

        return userInfoCol;
    }
    /*
     * Retrieves the owner information from the account.
     * @param accountDN distinguished name of the account
     * @return Person object of person who owns the account
     */
    private Person getOwnerInfo( DistinguishedName accountDN )
    {
    	try
    	{
			// Returns the account owner's person object. On any lookup failure it traces the error
			// and returns null, which lets getRecipentUsers go on to the requester.
			AccountEntity acct = ModelObjectHelper.getAccount(accountDN);
			return (Person)acct.getOwner().getDirectoryObject();
    	}
        catch(ModelCommunicationException mc)
        {
	        	TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getOwnerInfo",mc);
        }
        catch ( ObjectNotFoundException e )
        {
        	TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getOwnerInfo",e);
        }
        catch ( ModelIntegrityException mie)
        {
        	TRC.exception(Level.DEBUG_MIN,CLASS_NAME,"getOwnerInfo",mie);
        }
    	return null;
    }
    
	/**
	 * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class class$(String className) 
	{
		try 
    	{
    		return Class.forName(className);
    	} 
    	catch (ClassNotFoundException e) 
    	{
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
