/*
 * Builds the email for a workflow new-password notification: who receives it, its subject, and a
 * plain-text or HTML body. getRecipentUsers picks one recipient: the process requestee, else the
 * account owner, else the owner of the requesting system user when the requester type is "U". Both
 * body methods go through the private getMessage, which finds the person the same way but without
 * the requester fallback. It then reads enrole.workflow.notifypassword. When that is true, it
 * decrypts the password and puts it in the mail. Otherwise it creates a password transaction and
 * builds a pickup message with a retrieval link, the tenant's expiration period and, for enrole
 * services, a login URL. Lookup failures are logged and give an empty collection or an empty body.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.workflow.WorkflowNewPasswordContext;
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
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * This class extends WorkflowEmailNotification and handles sending messages.
 *
 * Whether the new password itself is sent, or only a link to pick it up,
 * depends on the property enrole.workflow.notifypassword.
 */
public class NewPasswordNotification extends WorkflowEmailNotification
{
	/**
	 * Path appended to the trimmed mail.baseurl property to build the pickup link. For example,
	 * base B and transaction 42 give B/enrole/getpassword?transactionid=42.
	 */
	private final static String PASSWORD_RETRIEVAL_URL = "/enrole/getpassword";
	
	/**
	 * Returns a list of at most one Person. It is empty when no person can be resolved or a
	 * directory lookup throws one of the caught exceptions, because the add is the last step of
	 * the try. The context must be a WorkflowNewPasswordContext or the cast fails.
	 */
	protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx)
	{
		WorkflowNewPasswordContext ctx =(WorkflowNewPasswordContext) wkCtx;
		WorkflowProcess processInfo = ctx.getProcess();
		DistinguishedName accountDN = ctx.getAccountDN();
		ArrayList userInfoCol = new ArrayList();
		Person personInfo = null;		
		DistinguishedName requesteeDN = processInfo.getRequesteeDN();
		
		try
		{
			// A requestee counts only if its DN string is non-null and non-empty; otherwise the
			// account owner is used instead.
			if (requesteeDN!=null && 
				requesteeDN.getAsString()!=null &&
				requesteeDN.getAsString().length()>0)
			{
				personInfo = (Person) ModelObjectHelper.getPerson(requesteeDN).getDirectoryObject();
			}
			else
			{
				// getOwnerInfo logs and returns null on lookup failure, so the requester fallback
				// below still gets a chance.
				personInfo = getOwnerInfo(accountDN);
			}
			
			if (personInfo==null)
			{
				// Only a requester of type "U" is resolved further, through its system user to
				// that user's owning person; any other type leaves the list empty.
				if (processInfo.getRequester().getType().equals("U"))
				{
					DistinguishedName requesterDN = processInfo.getRequester().getDistinguishedName();
					if (requesterDN!=null && requesterDN.getAsString().length()>0)
					{
						personInfo = (Person) ModelObjectHelper.getSystemUser(requesterDN).getOwner().getDirectoryObject();
					}
				}			
			}
			
			if (personInfo!=null)
			{
				userInfoCol.add(personInfo);
			}
		}
		catch (ModelCommunicationException ex)
		{
			// Each catch only logs; nothing has been added yet, so the caller receives an empty
			// collection.
			SystemLog.getInstance().logError(this, "[getRecipientUser]Failed to communicate to the directory server", ex);
		}		
		catch (ObjectNotFoundException ex)
		{
			SystemLog.getInstance().logError(this, "[getRecipientUser]Invalid requestee or requester", ex);
		}
		catch (ModelIntegrityException ex)
		{
			SystemLog.getInstance().logError(this, "[getRecipientUser]Invalid requestee or requester", ex);
		}
		return userInfoCol;

	}
    /**
     * The subject does not depend on the context or on the send-password mode; it is the localized
     * "password_change_subject" label from the Labels bundle.
     */
    protected String getSubject(WorkflowNotificationContext context, Locale locale)
    {
        return I18NMessage.getMessage(locale, "Labels", "password_change_subject", null);
    }

    /**
     * The plain-text and HTML variants differ only in the flag passed to the shared builder.
     */
    protected String getMessage(WorkflowNotificationContext context, Locale loc)
    {
        return getMessage(context, loc, false);
    }

    protected String getHTMLMessage(WorkflowNotificationContext context, Locale loc)
    {
        return getMessage(context, loc, true);
    }

    /**
     * Returns "" when no person resolves. Any exception thrown inside, including RemoteException
     * from the generators or a failure in decryption, is caught at the end and also yields "".
     */
    private String getMessage(WorkflowNotificationContext context, Locale locale, boolean isHTML)
    {
        WorkflowNewPasswordContext acctCtx =(WorkflowNewPasswordContext) context;
        WorkflowProcess processInfo = acctCtx.getProcess();
        Activity actInfo = acctCtx.getActivity();
        DistinguishedName accountDN = acctCtx.getAccountDN();
        // The password bytes arrive encrypted; only the send-password branch decrypts them.
        byte[] newPasswordBytes = acctCtx.getNewPassword();
		
      	SystemLog.getInstance().logDebug(this, "[getMessage]encrypted password received");               
        
        Person personInfo = null;

        try
        {

            long pId = processInfo.getId();
            DistinguishedName requesteeDN = processInfo.getRequesteeDN();

            if (requesteeDN!=null && 
                requesteeDN.getAsString()!=null && 
                requesteeDN.getAsString().length()>0)
            {
                personInfo = (Person) ModelObjectHelper.getPerson(requesteeDN).getDirectoryObject();
            }
            else
            {
                   personInfo = getOwnerInfo(accountDN);
            }

            // Unlike getRecipentUsers, there is no requester fallback here, so the body is empty
            // even when a recipient was found through the requester.
            if (personInfo==null)
            {
            	return "";
            }


	        // new Boolean(String) is true only for "true" in any letter case; a missing property
	        // gives null and therefore pickup mode.
	        String sendPasswordStr = PropertiesManager.gInstance().getProperty("enrole", "enrole.workflow.notifypassword");
    	    Boolean sendPasswordFlag = new Boolean(sendPasswordStr);
        	boolean isSendPwd = sendPasswordFlag.booleanValue();
        	if (isSendPwd)       
        	{
	            String plainPwd = decryptPassword(newPasswordBytes);
    	        if (!isHTML)
        	    {
	                return generateNewPasswordMessageWithPwd(processInfo, plainPwd, locale, (personInfo==null)?null:personInfo.getName());
        	    }
           	 	else
	            {
    	            return generateNewPasswordMessageWithPwdHTML(processInfo, plainPwd, locale, (personInfo==null)?null:personInfo.getName());
        	    }            	
        	}
        	else
        	{
	            // The defaults shape the message: transID 0 means no transaction and produces the
	            // delivery-failed text, a period of 0 is shown as never expiring, and false omits
	            // the login URL.
	            long transID =0;
    	        int pwdExpirePeriod = 0;
        	    boolean isEnroleService = false;
	
    	        long actId = actInfo.getId();
        	    // The still-encrypted bytes are turned into a String with the platform default
        	    // charset and handed to the transaction manager.
        	    String newPassword = new String(newPasswordBytes);
	
        	    try
            	{
                	// Any failure here is logged and swallowed, leaving transID at 0, so the
                	// message still goes out with the delivery-failed text.
                	transID = PasswordTransactionManager.getInstance().createTransaction(accountDN, newPassword, pId, actId);
            	}
        	    catch (Exception e)
            	{
	                SystemLog.getInstance().logError(this, "Workflow.NotificationManager():Failed to create password transaction", e); 
            	}
	
        	    // Tenant expiration and service type are looked up only when a transaction exists.
        	    // A failed account lookup leaves isEnroleService false, so the login URL is
        	    // dropped.
        	    if (transID != 0)
            	{
	                pwdExpirePeriod = getPasswordRetrievalExpirationPeriod(processInfo.getTenantDN());
        	        try
	                {
    	                AccountEntity acct = ModelObjectHelper.getAccount(accountDN);
        	            Service service = (Service)acct.getService().getDirectoryObject();
            	        isEnroleService = service.isEnrole();
                	}
	                catch (ModelCommunicationException ex)
    	            {
        	            SystemLog.getInstance().logError(this, new StringBuffer().append("Failed to get account information:").append(ex.getMessage()).toString(), ex);
	                }
	                catch (ObjectNotFoundException ex)
                	{
	                    SystemLog.getInstance().logError(this, new StringBuffer().append("Failed to get account information:").append(ex.getMessage()).toString(), ex);
	                }
	            }
	
				// The body is generated even when transID is 0; the generators switch to failure
				// wording in that case.
				if (!isHTML)
				{
					return generateNewPasswordMessage(processInfo, transID, locale, personInfo.getName(), 
				                                          pwdExpirePeriod, isEnroleService);
				}
				else
				{
					return generateNewPasswordMessageHTML(processInfo, transID, locale, personInfo.getName(), 
				                                          pwdExpirePeriod, isEnroleService);
				}
        	}
        }
        catch (Exception ex)
        {
                    SystemLog.getInstance().logError(this, "Failed to get notification message", ex);
            return "";
        }
    }

    /**
     * Decrypts and then decodes as UTF-8. UTF-8 is a charset every Java runtime must support, so
     * the "" fallback is not expected to be reached. Exceptions from decrypt itself propagate to
     * getMessage's catch.
     */
    private String decryptPassword(byte[] encryptedPassword)
    {
       	try
       	{
            return new String(EncryptionManager.getInstance().decrypt(encryptedPassword), "UTF-8");
    	}
		catch (UnsupportedEncodingException e)
		{
			return "";			
		}
    }

    /**
     * Plain-text body carrying the password itself: a header from "newAccountPassword" with the
     * process subject as its argument, an optional owner line, then the password line. Labels go
     * through Editor.formatSpace with width 20.
     */
    private String generateNewPasswordMessageWithPwd(
        WorkflowProcess processInfo, 
        String newPassword,
        Locale loc, 
        String userName)
        throws RemoteException
    {

        StringBuffer message = new StringBuffer();

        I18NMessage msg = new I18NMessage(loc, "Labels");

        //header
        Object[] args = {processInfo.getSubject()};
        message.append(new StringBuffer().append(msg.getMessage("newAccountPassword", args)).append("\n\n").toString());  		

		//ownerName
        if (userName!=null)
        {
            message.append(new StringBuffer().append(Editor.formatSpace(msg.getMessage("accountOwnerName"), 20)).append(": ")
                                             .append(userName).append("\n").toString());
        }
        //new password
       	message.append(new StringBuffer().append(Editor.formatSpace(msg.getMessage("newPassword"), 20)).append(": ")
						.append(newPassword).append("\n").toString());
        message.append ("\n\n");
        return message.toString();
    }

    /**
     * Plain-text pickup body. With a non-zero transId it gives a header, an optional owner line,
     * the retrieval URL and an expiration line. With transId 0 only the "passworddeliveryfailed"
     * text is written. In both cases the provision time, an optional login line and the additional
     * retrieval text follow.
     */
    private String generateNewPasswordMessage(
        WorkflowProcess processInfo, 
        long transId,
        Locale loc, 
        String userName,
        int  pwdExpirePeriod,
        boolean isEnroleService)
        throws RemoteException
    {

        StringBuffer message = new StringBuffer();

        I18NMessage msg = new I18NMessage(loc, "Labels");

        if (transId!=0)
        {
            //header
        	Object[] args = {processInfo.getSubject()};
            message.append(new StringBuffer().append(msg.getMessage("newAccountPasswordPickUp", args)).append("\n\n").toString());  		

            //ownerName
            if (userName!=null)
            {
                message.append(new StringBuffer().append(Editor.formatSpace(msg.getMessage("accountOwnerName"), 25)).append(": ")
                                                 .append(userName).append("\n").toString());
            }		
            //get the password retrieval URL.
            try
            {
                // If reading the property throws IOException, only the URL line is lost; the
                // expiration line and the rest are still appended.
                String baseUrl = PropertiesManager.gInstance().getProperty("enrole.mail", "mail.baseurl").trim();
                String url = new StringBuffer().append(baseUrl).append(PASSWORD_RETRIEVAL_URL).toString();
                message.append(new StringBuffer().append(Editor.formatSpace(msg.getMessage("RETRIEVE_PASSWORD_TITLE"), 25)).append(": ")
                                                 .append(url)
                                                 .append("?transactionid=")
                                                 .append(transId)
                                                 .append("\n")
                                                 .toString());                                  
            }
            catch (IOException ex)     
            {
                SystemLog.getInstance().logError(this, "Uncaught IO exception while posting new password message.", ex);
            }
            //EXPIRE PERIOD
            if (pwdExpirePeriod > 0)
            {
                message.append(new StringBuffer().append(Editor.formatSpace(msg.getMessage("passwordExpireLabel"), 25)).append(": ")
                                                 .append(pwdExpirePeriod).append("\n").toString());	        	
            }
            else if (pwdExpirePeriod ==0)
            {
                message.append(new StringBuffer().append(Editor.formatSpace(msg.getMessage("passwordExpireLabel"), 25)).append(": ")
                                                 .append(msg.getMessage("passwordneverexpire")).append("\n").toString());				
            }
        }
        else
        { 
            message.append(msg.getMessage("passworddeliveryfailed"));
		}

        //time of password provision
		message.append(new StringBuffer().append(Editor.formatSpace(msg.getMessage("timeofprovision"), 25)).append(": ")
						.append(Editor.getFormattedDate(new Date(), loc)).append("\n").toString());
		  		
		//time of password provision
		message.append(new StringBuffer().append(Editor.getFormattedDate(new Date(), loc)).append("\n").toString());
		
		//login URL, the URL is obtained from URL/enrole/logon$TENANT_ID
		if (isEnroleService)
        {
            // $BASE_URL and $TENANT_ID are written literally; this method does not substitute
            // them.
            message.append(new StringBuffer().append(Editor.formatSpace(msg.getMessage("loginurl"), 25)).append(": ")
                                               .append("$BASE_URL/enrole/logon$TENANT_ID\n").toString());
        }
        // Appended unconditionally, so it also follows the delivery-failed text.
        message.append(msg.getMessage ("additionalMsgForPwdRetrieval"));
        message.append ("\n\n");
        return message.toString();
    }

    /**
     * HTML counterpart of the password body. userName and the password pass through
     * TextUtility.escapeSpecialCharacters before going into table cells, while the localized
     * labels are inserted as they are. The result ends with the table, with no trailing text.
     */
    private String generateNewPasswordMessageWithPwdHTML(WorkflowProcess processInfo,
                                                         String newPassword,
                                                         Locale loc, 
                                                         String userName)
        throws RemoteException
    {

        StringBuffer sb = new StringBuffer();
        I18NMessage msg = new I18NMessage(loc, "Labels");

        //header
        Object[] args = {processInfo.getSubject()};
        sb.append(new StringBuffer().append("<SPAN class=\"content\"><B>").append(msg.getMessage("newAccountPassword", args)).append("</B></SPAN>\n<P>").append("\n").toString());  		

        sb.append("<TABLE BORDER=0>").append("\n");
        //ownerName
        if (userName!=null)
        {
            // The label and its closing ":</B></TD>" markup are passed to formatSpace together
            // with width 25, so the width applies to the combined string.
            sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(msg.getMessage("accountOwnerName")).append(":</B></TD>").toString(), 25)).toString());
            sb.append(new StringBuffer().append("<TD  class=\"content\">").append(TextUtility.escapeSpecialCharacters(userName)).append("</TD></TR>").append("\n").toString());
        }
        //new password
		sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(msg.getMessage("newPassword")).append(":</B></TD>").toString(), 25)).toString());
		sb.append("<TD  class=\"content\">").append(TextUtility.escapeSpecialCharacters(newPassword)).append("</TD></TR>").append("\n");
            
        sb.append("</TABLE>");
        
        return sb.toString();
    }

    /**
     * HTML pickup body. Unlike the text variant, it takes the owner label from "ownerNameLabel"
     * and adds a transaction-id row before the retrieval link.
     */
    private String generateNewPasswordMessageHTML(WorkflowProcess processInfo, 
                                                  long transId,
                                                  Locale loc, 
                                                  String userName, 
                                                  int  pwdExpirePeriod,
                                                  boolean isEnroleService)
        throws RemoteException
    {

        StringBuffer sb = new StringBuffer();
        I18NMessage msg = new I18NMessage(loc, "Labels");

        //header
        Object[] args = {processInfo.getSubject()};
        sb.append(new StringBuffer().append("<SPAN class=\"content\"><B>").append(msg.getMessage("newAccountPasswordPickUp", args)).append("</B></SPAN>\n<P>").append("\n").toString());  		

        sb.append("<TABLE BORDER=0>").append("\n");
        //ownerName
        if (userName!=null)
        {
            sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(msg.getMessage("ownerNameLabel")).append(":</B></TD>").toString(), 25)).toString());
            sb.append(new StringBuffer().append("<TD  class=\"content\">").append(TextUtility.escapeSpecialCharacters(userName)).append("</TD></TR>").append("\n").toString());
        }
        //transaction Id
        if (transId!=0)
        {
          	sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(msg.getMessage("TRANSACTION_ID_LABEL")).append(":</B></TD>").toString(), 25)).toString());
          	sb.append(new StringBuffer().append("<TD  class=\"content\">").append(transId).append("</TD></TR>").append("\n").toString());
          	//get the password retrieval URL.
          	try
          	{
	          	// The expiration rows sit inside this try, so an IOException from reading
	          	// mail.baseurl here also drops them; the text variant keeps them in that case.
	          	String url = new StringBuffer().append(PropertiesManager.gInstance().getProperty("enrole.mail", "mail.baseurl").trim()).append(PASSWORD_RETRIEVAL_URL).toString();
				sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(msg.getMessage("RETRIEVE_PASSWORD_TITLE")).append(":</B></TD>").toString(), 25)).toString());
	            // The anchor's visible text repeats the full href, so the link is readable even if
	            // the client does not render it as a link.
	            sb.append(new StringBuffer().append("<TD  class=\"content\"><a href=\"").append(url).append("?transactionid=").append(transId).append("\">").append(url)			
				.append("?transactionid=").append(transId).append("</a></TD></TR>").append("\n").toString());					

                if (pwdExpirePeriod > 0)
	            {
        		    sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(msg.getMessage("passwordExpireLabel")).append(":</B></TD>").toString(), 25)).toString());
              	    sb.append(new StringBuffer().append("<TD  class=\"content\">").append(pwdExpirePeriod).append("</TD></TR>").append("\n").toString());	        	
	            }
	            else if (pwdExpirePeriod ==0)
    	        {
        		    sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(msg.getMessage("passwordExpireLabel")).append(":</B></TD>").toString(), 25)).toString());
              	    sb.append(new StringBuffer().append("<TD  class=\"content\">").append(msg.getMessage("passwordneverexpire")).append("</TD></TR>").append("\n").toString());				
	            }
          	}
          	catch (IOException ex)
          	{
                SystemLog.getInstance().logError(this, "Uncaught exception while posting new password HTML message.", ex);
            }
        }
        else
        { 
            // On a failed transaction, a single row with the delivery-failed text replaces the
            // transaction, link and expiration rows.
            sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(Editor.formatSpace(new StringBuffer().append(msg.getMessage("passworddeliveryfailed")).append("</B></TD>").toString(), 25)).toString());
		}

		sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(msg.getMessage("timeofprovision")).append(":</B></TD>").toString());
        sb.append(new StringBuffer().append("<TD  class=\"content\">").append(Editor.getFormattedDate(new Date(), loc)).append("</TD></TR>").append("\n").toString());

        // Same literal $BASE_URL/$TENANT_ID placeholders as the text body, used both as href and
        // as visible text.
        if (isEnroleService)
        {
            sb.append(new StringBuffer().append("<TR><TD  class=\"content\"><B>").append(msg.getMessage("loginurl")).append(":</B></TD>").toString());
            sb.append("<TD  class=\"content\"><a href=\"$BASE_URL/enrole/logon$TENANT_ID\">$BASE_URL/enrole/logon$TENANT_ID</a></TD></TR>").append("\n");
        }
        sb.append("</TABLE>");
        // The additional retrieval text goes in its own one-cell table after the main table is
        // closed, and it is always present.
        sb.append(new StringBuffer().append("\n<TABLE><TR><TD  class=\"content\">").append(msg.getMessage ("additionalMsgForPwdRetrieval")).append("</TD></TR></TABLE>").append("\n").toString());
        return sb.toString();
    }

    /**
     * Returns 0 for a missing or empty tenant DN and for any lookup exception. Both generators
     * render 0 as "never expire", so a failed tenant lookup reads the same as an unlimited period.
     */
    private int getPasswordRetrievalExpirationPeriod(DistinguishedName tenantDN)
    {
        if (tenantDN ==null || tenantDN.getAsString()==null || tenantDN.getAsString().length()==0)
        {
            return 0;
        }
        try
        {
            DirectorySystem tenantInfo = (DirectorySystem) ModelObjectHelper.getTenant(tenantDN).getDirectoryObject();
            return tenantInfo.getPasswordRetrievalExpirationPeriod();
        }
        catch (Exception e)
        {
                    SystemLog.getInstance().logError(this, "Failed to retrieve tenant information", e);
        }
        return 0;
    }    

    /**
     * Resolves the account, then its owner. Returns null after logging if the directory is
     * unreachable, the account or owner is not found, or integrity fails; other runtime exceptions
     * propagate to the caller.
     */
    private Person getOwnerInfo(DistinguishedName accountDN)
    {
        try
        {
           AccountEntity acct = ModelObjectHelper.getAccount(accountDN);	   			
		   return (Person) acct.getOwner().getDirectoryObject();
        }
        catch (ModelCommunicationException ex)
        {
            SystemLog.getInstance().logError(this, "[getOwnerInfo()]Failed to get account information", ex);
        }
        catch (ObjectNotFoundException ex)
        {
            SystemLog.getInstance().logError(this, "[getOwnerInfo()]Failed to get account information", ex);
        }
        catch (ModelIntegrityException ex)
        {
            SystemLog.getInstance().logError(this, "[getOwnerInfo()]Failed to get account owner information", ex);
        }
        return null;
    }

}
