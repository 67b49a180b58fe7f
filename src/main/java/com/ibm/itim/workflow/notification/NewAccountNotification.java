/*
 * Builds the subject and the plain-text and HTML bodies of the e-mail sent when a new account is
 * provisioned, and picks its recipient. The notification framework calls getRecipentUsers,
 * getSubject, getMessage and getHTMLMessage with a WorkflowNewAccountContext. Both body methods go
 * through one private getMessage. It looks up the owner and the service and pulls the account ID
 * and password out of the account attributes. Then, depending on the
 * enrole.workflow.notifypassword property, it either writes the password into the body or
 * registers a password retrieval transaction and writes a link to it. Four generator methods lay
 * out text or HTML for those two cases, and lookup failures are logged and degrade to an empty
 * recipient list, a placeholder service name or an empty body.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.workflow.WorkflowNewAccountContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.passworddelivery.PasswordTransactionManager;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.util.ModelObjectHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class NewAccountNotification
  extends WorkflowEmailNotification
{
	/**
	 * Path joined to the trimmed mail.baseurl property to form the retrieval link; with
	 * transaction 42 the link reads <base>/enrole/getpassword?transactionid=42.
	 */
	private static final String PASSWORD_RETRIEVAL_URL = "/enrole/getpassword"; //$NON-NLS-1$

    /**
     * @see com.ibm.itim.workflow.notification.WorkflowEmailNotification#getRecipentUsers(com.ibm.itim.mail.workflow.WorkflowNotificationContext)
     */
    protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx)
    {
        // The cast assumes the framework passes a new-account context; any other context type
        // throws ClassCastException here, which this method does not catch.
        WorkflowNewAccountContext acctCtx = (WorkflowNewAccountContext) wkCtx;
        DistinguishedName userDN = acctCtx.getUserDN();
        
        // Holds at most one Person, the account owner; callers get an empty list when the owner
        // cannot be read.
        ArrayList userInfoCol = new ArrayList();
        
        Person personInfo = null;
    	
    	try
    	{
    		// Both lookup failures below are logged and leave the list empty instead of throwing.
    		personInfo = (Person) ModelObjectHelper.getPerson(userDN).getDirectoryObject();
    		userInfoCol.add(personInfo);
    	}
    	catch (ModelCommunicationException e)
    	{
    		SystemLog.getInstance().logError(this, "System error when retrieving information for user:"+userDN,e); //$NON-NLS-1$
    	}
    	catch (ObjectNotFoundException e)
    	{
    		SystemLog.getInstance().logError(this, "Invalid user:"+userDN , e); //$NON-NLS-1$
    	}
    	return userInfoCol;
    }
    
    /**
     * @see com.ibm.itim.workflow.notification.WorkflowEmailNotification#getSubject(com.ibm.itim.mail.workflow.WorkflowNotificationContext, java.util.Locale)
     */
    protected String getSubject(WorkflowNotificationContext context, Locale locale)
    {	
    	// Subject text comes only from the new_account_subject key of the Labels bundle for the
    	// given locale; no context values are inserted.
    	return I18NMessage.getMessage(locale, "Labels", "new_account_subject", null); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @see com.ibm.itim.workflow.notification.WorkflowEmailNotification#getMessage(com.ibm.itim.mail.workflow.WorkflowNotificationContext, java.util.Locale)
     */
    protected String getMessage(WorkflowNotificationContext context, Locale loc)
    {
    	// Plain-text and HTML bodies share one builder; the flag only picks which generator
    	// formats the final result.
    	return getMessage(context, loc, false);
    }
    
    protected String getHTMLMessage(WorkflowNotificationContext context, Locale loc)
    {
    	return getMessage(context, loc, true);
    }
    
    /**
     * Gathers owner, service, account ID and password, then chooses between two message shapes:
     * with enrole.workflow.notifypassword true the password itself (or a mask) is embedded,
     * otherwise a password transaction is created and the body links to it. Any exception escaping
     * the steps below is logged and turns the whole body into an empty string.
     */
    private String getMessage(WorkflowNotificationContext context, Locale loc, boolean isHTML)
    {
    	WorkflowNewAccountContext acctCtx = (WorkflowNewAccountContext) context;
        
    	WorkflowProcess processInfo = acctCtx.getProcess();
    	Activity actInfo = acctCtx.getActivity();
    	DistinguishedName userDN = acctCtx.getUserDN();
    	DistinguishedName serviceDN = acctCtx.getServiceDN();
    	DistinguishedName accountDN = acctCtx.getAccountDN();
    	
    	Collection acctData = acctCtx.getAccountData();
    	// showPassword decides whether the real password may reach the mail at all: it gates
    	// decryption in one branch and transaction creation in the other.
    	boolean showPassword = acctCtx.showPassword();
    	
    	I18NMessage labels = new I18NMessage(loc, "Labels"); //$NON-NLS-1$
    	
    	try
    	{
    		// The process ID, together with the activity ID and account DN, is handed to
    		// createTransaction further down.
    		long pId = processInfo.getId();
    		// An owner lookup failure is not caught locally, so the outer catch returns an empty
    		// body.
    		Person personInfo = (Person)ModelObjectHelper.getPerson(userDN).getDirectoryObject();
    		// Stays false when the service lookup fails, so the login URL row is then omitted.
    		boolean isEnroleService = false;
    		
    		String serviceName;
    		try
    		{			
    			// Only ModelCommunicationException is handled locally; any other failure of this
    			// lookup reaches the outer catch and empties the message.
    			Service service  = (Service)ModelObjectHelper.getService(serviceDN).getDirectoryObject();
                
    			// Example: a service named HR with profile LdapProfile yields "HR [LdapProfile]".
    			serviceName = new StringBuffer().append(service.getName()).append( " [").append(service.getProfileName()).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    			isEnroleService = service.isEnrole();
    		}
    		catch (ModelCommunicationException e)
    		{
    			SystemLog.getInstance().logError(this, "Failed to communication to the directory server",e); //$NON-NLS-1$
    			// Fallback keeps the message buildable: the name becomes the localized
    			// undefined_service label in square brackets.
    			serviceName = new StringBuffer().append("[").append(labels.getMessage("undefined_service")).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    		}
    		
    		String uid = null;
    		byte[] passwordBytes = null;
            // Attribute names are matched case-insensitively; if an attribute appears more than
            // once the last occurrence wins, and either value stays null when absent.
            Iterator it = acctData.iterator();
    		while (it.hasNext()) 
    		{
                AttributeValue av = (AttributeValue)it.next();
                if(av.getName().equalsIgnoreCase("erpassword")) //$NON-NLS-1$
    			{
                    // Kept as raw bytes: the notify-password branch decrypts them, the transaction
                    // branch passes them on.
                    passwordBytes = av.getBytes();
                   
    			}
                else if (av.getName().equalsIgnoreCase("erUid")) //$NON-NLS-1$ 
                {
                    uid = av.getValueString();
                }
    		}
    		
            String sendPasswordStr =  PropertiesManager.gInstance().getProperty("enrole", "enrole.workflow.notifypassword"); //$NON-NLS-1$ //$NON-NLS-2$
            // Boolean(String) is true only for "true" in any letter case, so a missing property
            // (null) or any other value selects the transaction branch.
            Boolean b = new Boolean(sendPasswordStr);
            boolean isSendPwd = b.booleanValue();
            if (isSendPwd)
            {
            	String password = null;	
            	// With showPassword set, the decrypted value is shown. It is null when no password
            	// attribute was present, and the generators then leave out the password row.
            	// Otherwise a fixed mask is shown.
            	if (showPassword)
            	{
            		//decrypt password
            		password = (passwordBytes ==null) ? null : decryptPassword(passwordBytes);            		
            	}
            	else
            	{
            		password = "******"; //$NON-NLS-1$
            	}
            	
            	if (!isHTML)
            	{
            		// uid may be null here; the generator skips its row in that case.
            		return generateNewAccountMessageWithPwd(serviceName, uid, password, loc, personInfo.getName()); 
            	}
            	else
            	{
            		return generateNewAccountMessageWithPwdHTML(serviceName, uid, password, loc, personInfo.getName());
            	}
            	  
            }
            else
            {
            	
	    		long actId = actInfo.getId();
	    		// Zero means no transaction was created; the generators use it to choose between
	    		// the retrieval link and the delivery-failed text.
	    		long transID = 0;
	    		int pwdExpirePeriod = 0;
	    		try		
	    		{
	    			// A transaction is attempted only when showing is allowed and password bytes
	    			// exist; an empty array counts as no password.
	    			if (showPassword && passwordBytes != null && passwordBytes.length > 0)
	                {
	                    // Built from the attribute bytes with the platform default charset.
	                    String password = new String(passwordBytes);
	                    transID = PasswordTransactionManager.getInstance().createTransaction(accountDN, password, pId, actId);
	                }
	            }
	            catch (Exception e)
	            {
	                // Any exception from creating the transaction is logged and leaves transID at
	                // zero, so the body is still built, with the delivery-failed wording.
	                SystemLog.getInstance().logError(this, "Failed to create password transaction",e ); //$NON-NLS-1$
	            }
	    		// The tenant lookup is skipped without a transaction because the period is printed
	    		// only next to a retrieval link.
	    		if (transID != 0)
                {
	    			pwdExpirePeriod = getPasswordRetrievalExpirationPeriod(processInfo.getTenantDN());
                }
	    		if (!isHTML)
	    		{	
	    			return generateNewAccountMessage(serviceName, uid, transID, loc, personInfo.getName(), pwdExpirePeriod, isEnroleService); 
	    		}
	    		else
	    		{	
	    			return generateNewAccountMessageHTML(serviceName, uid, transID, loc, personInfo.getName(), pwdExpirePeriod, isEnroleService); 
	    		}
            }
    	}
    	catch (Exception e)
    	{
    		SystemLog.getInstance().logError(this, "Failed to generate notification message",e); //$NON-NLS-1$
    		// The empty string is the only sign of failure returned; the cause goes to the log.
    		return ""; //$NON-NLS-1$
    	}
    }
    
    /**
     * Decrypts through the shared EncryptionManager instance and decodes the result as UTF-8;
     * unchecked exceptions from decrypt reach getMessage's outer catch.
     */
    private String decryptPassword(byte[] encrypted)
    {    	
    	try
    	{
			return new String(EncryptionManager.getInstance().decrypt(encrypted),"UTF-8"); //$NON-NLS-1$
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is a charset every Java runtime must support, so this fallback is not reached
			// in practice.
			return ""; //$NON-NLS-1$
		}
    }
    
    /**
     * @param serviceName
     * @param uid
     * @param password
     * @param loc
     * @return New Account Message which includes password
     */
    private String generateNewAccountMessageWithPwd(String serviceName, String uid, String password, Locale loc, String userName)
    {
    	// Rows are added only for a non-null owner, account ID and password; the provisioning time
    	// row is present in every case.
    	StringBuffer sb = new StringBuffer();
    	I18NMessage labels = new I18NMessage(loc, "Labels"); //$NON-NLS-1$
    	
        Object[] args = {serviceName};
        // account_created takes the service name as its single argument, for example "HR
        // [LdapProfile]".
        sb.append(new StringBuffer().append(labels.getMessage("account_created", args)).append("\n\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        if (userName != null)
        {
        	sb.append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountOwnerName")).append(" :").toString(), 25)); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(userName);
        }
        if (uid !=null)
        {
        	sb.append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountID")).append(":").toString(), 25)); //$NON-NLS-1$ //$NON-NLS-2$
        	sb.append(uid);
        }
        if (password !=null)
        {
	        sb.append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("password")).append(":").toString(), 25)); //$NON-NLS-1$ //$NON-NLS-2$
	        sb.append(password);
        }
        sb.append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("timeofprovision")).append(":").toString(), 25)); //$NON-NLS-1$ //$NON-NLS-2$
        // The timestamp is taken when the message is built, not from the workflow, and formatted
        // for loc.
        sb.append(new StringBuffer().append( Editor.getFormattedDate(new Date(), loc)).append("\n").toString()); //$NON-NLS-1$
    	
    	return sb.toString();    
    }
    
    
    
    /**
     * Transaction variant of the plain-text body. The IOException it declares is not caught here
     * and ends in getMessage's outer catch, which returns an empty body.
     */
    private String generateNewAccountMessage(String serviceName,
			String uid, long transId, Locale loc, String userName, int pwdExpirePeriod, boolean isEnroleService) throws IOException
    {
    	StringBuffer sb = new StringBuffer();
		I18NMessage labels = new I18NMessage(loc, "Labels"); //$NON-NLS-1$
		
    	Object[] args = {serviceName};
		sb.append(new StringBuffer().append(labels.getMessage("account_created", args)).append("\n\n").toString());	 //$NON-NLS-1$ //$NON-NLS-2$
		if (userName != null)
        {
            sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountOwnerName")).append(":</B></TD>").toString(), 25)).toString());  //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(userName);
        }
		if (uid !=null)
		{
			sb.append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountID")).append(":").toString(), 25)); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(uid);
		}
		// A nonzero transId means a retrieval transaction exists, so a link takes the place of the
		// password.
		if (transId != 0)
		{    	
            sb.append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("password")).append(":").toString(), 25)); //$NON-NLS-1$ //$NON-NLS-2$
            
            // The base URL is trimmed before the fixed path and the transaction ID are appended;
            // ID 42 gives <base>/enrole/getpassword?transactionid=42. A null property throws on
            // trim and ends in getMessage's outer catch.
            sb.append(new StringBuffer().append(PropertiesManager.gInstance().getProperty("enrole.mail", "mail.baseurl").trim()).append(PASSWORD_RETRIEVAL_URL).append("?transactionid=").append(transId).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            
            // Period from the tenant: a positive value such as 7 prints ": 7", zero prints the
            // passwordneverexpire label, and a negative value adds no row.
            if (pwdExpirePeriod > 0)
            {
            	sb.append(new StringBuffer().append(Editor.formatSpace(labels.getMessage("passwordExpireLabel"), 25)).append(": ").append(pwdExpirePeriod).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
            else if(pwdExpirePeriod == 0)
            {
            	sb.append(new StringBuffer().append(Editor.formatSpace(labels.getMessage("passwordExpireLabel"), 25)).append(": ").append(labels.getMessage("passwordneverexpire")).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
            
		} 
		else
		{
			// The delivery-failed label takes the place of the password row when no transaction
			// was created.
			sb.append(Editor.formatSpace(labels.getMessage("passworddeliveryfailed"), 25)); //$NON-NLS-1$
		}
		sb.append(new StringBuffer().append(Editor.formatSpace(labels.getMessage("timeofprovision"), 25)).append(": ").append(Editor.getFormattedDate(new Date(), loc)).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(new StringBuffer().append(Editor.getFormattedDate(new Date(), loc)).append("\n").toString()); //$NON-NLS-1$
		
		// The login URL row appears only for services whose isEnrole flag was set; $BASE_URL and
		// $TENANT_ID are written literally and are not filled in by this class.
		if(isEnroleService)
        {
        	sb.append(new StringBuffer().append(Editor.formatSpace(labels.getMessage("loginurl"), 25)).append(": ").append("$BASE_URL/enrole/logon$TENANT_ID\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
		// The retrieval instructions are appended whether or not a transaction was created.
		sb.append(labels.getMessage("additionalMsgForPwdRetrieval"));	 //$NON-NLS-1$
	
		return sb.toString();    
	}
    
    /**
     * HTML counterpart of the notify-password body: a table with one row per non-null value, each
     * value passed through TextUtility.escapeSpecialCharacters before insertion.
     */
    private String generateNewAccountMessageWithPwdHTML(String serviceName,
			String uid, String password, Locale loc,String userName)
    {
    	StringBuffer sb = new StringBuffer();
		I18NMessage labels = new I18NMessage(loc, "Labels"); //$NON-NLS-1$
		
		// The service name is escaped before it is substituted into account_created; the label
		// text itself is inserted as it comes from the bundle.
		Object[] args = {TextUtility.escapeSpecialCharacters(serviceName)};
		sb.append(new StringBuffer().append("<SPAN  class=\"content\"><B>").append(labels.getMessage("account_created", args)).append("</B></SPAN>\n<P>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<TABLE BORDER=0>\n");  //$NON-NLS-1$
    	if (userName != null)
        {
            sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountOwnerName")).append(":</B></TD>").toString(), 25)).toString());  //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(new StringBuffer().append("<TD  class=\"content\">").append(TextUtility.escapeSpecialCharacters(userName)).append("</TD></TR>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
        }
   		if (uid !=null)
   		{
   			sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountID")).append(":</B></TD>").toString(), 25)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
   			sb.append(new StringBuffer().append("<TD  class=\"content\">").append(TextUtility.escapeSpecialCharacters(uid)).append("</TD></TR>\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
   		}
		if (password != null)
		{    	
			sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("password")).append(":</B></TD>").toString(), 25)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(new StringBuffer().append("<TD  class=\"content\">").append(TextUtility.escapeSpecialCharacters(password)).append("</TD></TR>\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(labels.getMessage("timeofprovision")).append(":</B></TD>").toString());  //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(new StringBuffer().append("<TD  class=\"content\">").append(Editor.getFormattedDate(new Date(), loc)).append("</TD></TR>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
		// Closes the table opened before the rows.
		sb.append("\n</TABLE>");  //$NON-NLS-1$
		
		
		return sb.toString();
	
    }
    
	/**
	 * HTML counterpart of the transaction body. Rows are built in the order owner, account ID,
	 * transaction ID, retrieval link, expiry, provision time and login URL. A trailing table then
	 * holds either the delivery-failed text or the retrieval instructions.
	 */
	private String generateNewAccountMessageHTML(String serviceName,
			String uid, long transId, Locale loc,String userName, int pwdExpirePeriod, boolean isEnroleService)
    {
    	StringBuffer sb = new StringBuffer();
		I18NMessage labels = new I18NMessage(loc, "Labels"); //$NON-NLS-1$
		
		// Set when no transaction exists; read after the main table is closed to choose the
		// trailing message.
		boolean isShowDeliverFailMsg = false;
		
		Object[] args = {TextUtility.escapeSpecialCharacters(serviceName)};
		sb.append(new StringBuffer().append("<SPAN  class=\"content\"><B>").append(labels.getMessage("account_created", args)).append("</B></SPAN>\n<P>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<TABLE BORDER=0>\n");  //$NON-NLS-1$
    	if (userName != null)
        {
            sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountOwnerName")).append(":</B></TD>").toString(), 25)).toString());  //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(new StringBuffer().append("<TD  class=\"content\">").append(TextUtility.escapeSpecialCharacters(userName)).append("</TD></TR>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
        }
		if (uid !=null)
		{
			sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("accountID")).append(":</B></TD>").toString(), 25)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(new StringBuffer().append("<TD  class=\"content\">").append(TextUtility.escapeSpecialCharacters(uid)).append("</TD></TR>\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (transId != 0)
		{    	
			//Password Delivery URL            
            sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("TRANSACTION_ID_LABEL")).append(":</B></TD>").toString(), 25)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
            // The transaction ID is numeric, so it is inserted without escaping.
            sb.append(new StringBuffer().append("<TD  class=\"content\">").append(transId).append("</TD></TR>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
            
            // An IOException while reading the base URL skips the link and expiry rows but leaves
            // the rest of the table intact; the transaction ID row is already written.
            try {
            	//Retrieve Password
            	String url = new StringBuffer().append(PropertiesManager.gInstance().getProperty("enrole.mail", "mail.baseurl").trim()).append(PASSWORD_RETRIEVAL_URL).toString(); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("RETRIEVE_PASSWORD_TITLE")).append(":</B></TD>").toString(), 25)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
            // The same URL serves as both href and visible link text.
            sb.append(new StringBuffer().append("<TD  class=\"content\"><a href=\"").append(url).append("?transactionid=").append(transId).append("\">").append(url).append("?transactionid=").append(transId).append("</a></TD></TR>\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            
           
            // Same rule as the plain-text body: a positive period prints its number, zero prints
            // passwordneverexpire, and a negative value adds no row.
            if (pwdExpirePeriod > 0)
            {
            	//Password Expiration Message
                sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("passwordExpireLabel")).append(":</B></TD>").toString(), 25)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
                sb.append(new StringBuffer().append("<TD  class=\"content\">").append(pwdExpirePeriod).append("</TD></TR>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if(pwdExpirePeriod == 0)
            {
            	//Password Expiration Message
                sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(labels.getMessage("passwordExpireLabel")).append(":</B></TD>").toString(), 25)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
                sb.append(new StringBuffer().append("<TD  class=\"content\">").append(labels.getMessage("passwordneverexpire")).append("</TD></TR>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            } catch (IOException ie)
            {
            	// The error goes to standard output, not to SystemLog.
            	System.out.println(ie.toString());
            }
		}
		else
		{
			isShowDeliverFailMsg = true;
		}
		
		
		//Time of Provision
		sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(labels.getMessage("timeofprovision")).append(":</B></TD>").toString());  //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(new StringBuffer().append("<TD  class=\"content\">").append(Editor.getFormattedDate(new Date())).append("</TD></TR>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
		
		if(isEnroleService)
        {
        	//login Address
			sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(labels.getMessage("loginurl")).append(":</B></TD>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            // The placeholders are emitted literally in both the href and the link text.
            sb.append("<TD  class=\"content\"><a href=\"$BASE_URL/enrole/logon$TENANT_ID\">$BASE_URL/enrole/logon$TENANT_ID</a></TD></TR>\n"); //$NON-NLS-1$
        }
		
		sb.append("\n</TABLE>");  //$NON-NLS-1$
		
		// Exactly one of the two trailing notes is appended.
		if (isShowDeliverFailMsg)
		{
			sb.append(new StringBuffer().append("\n<TABLE><TR><TD class=\"content\">").append(labels.getMessage("passworddeliveryfailed")).append("</TD></TR></TABLE>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			sb.append(new StringBuffer().append("\n<TABLE><TR><TD  class=\"content\">").append(labels.getMessage("additionalMsgForPwdRetrieval")).append("</TD></TR></TABLE>\n").toString());  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return sb.toString();
    }
    
	/**
	 * Returns the tenant's retrieval expiry period, or zero when the DN is null or empty or the
	 * tenant cannot be read. Because the generators treat zero as never expiring, each of those
	 * cases shows the passwordneverexpire label.
	 */
	private int getPasswordRetrievalExpirationPeriod(DistinguishedName tenantDN)
	{
		
		// The empty-string check avoids a directory lookup for a blank DN.
		if ( tenantDN == null || tenantDN.getAsString().length() == 0)
			return 0;
		try
		{
			// retrieve tenant object as directory object, cast to the directory system 
	        DirectorySystem tenantInfo = (DirectorySystem)ModelObjectHelper.getTenant(tenantDN).getDirectoryObject();	        
	        // The cast assumes the tenant entry is a DirectorySystem.
	        return tenantInfo.getPasswordRetrievalExpirationPeriod();
		}
		catch (ModelCommunicationException e)
		{
			SystemLog.getInstance().logError(this, "Failed to retrieve tenant information", e); //$NON-NLS-1$
			return 0;
		}
		catch (ObjectNotFoundException e)
		{
			SystemLog.getInstance().logError(this,"Failed to retrieve tenant information", e); //$NON-NLS-1$
			return 0;
		}		
	}
	
	
}
