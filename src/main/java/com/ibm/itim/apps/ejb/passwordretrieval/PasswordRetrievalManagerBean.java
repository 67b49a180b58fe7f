/*
 * Stateless session bean behind the password-retrieval remote interface. getPasswordRetrievalInfo
 * reads a stored transaction through the PasswordTransactionManager singleton and joins it with
 * the account, the account's owner and its service into a PasswordRetrievalInfo.
 * completeTransaction logs the pickup through the workflow ProcessManager bean and then deletes
 * the transaction, so a read must come before completion. Every caught exception is first logged
 * at DEBUG_MIN on the shared static trace logger.
 */
package com.ibm.itim.apps.ejb.passwordretrieval;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.type.PasswordRetrievalInfo;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.passworddelivery.PasswordTransaction;
import com.ibm.itim.passworddelivery.PasswordTransactionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.NamingException;

public class PasswordRetrievalManagerBean extends StatelessSessionBeanBase
{
    /**
     * Message for the AppProcessingException raised when reading fails with a store or naming
     * error; callers get this fixed key instead of the underlying cause.
     */
    private static final String TRANSACTION_NOT_FOUND = "TRANSACTION_NOT_FOUND";
    private static final String ACCOUNT_NOT_FOUND = "ACCOUNT_NOT_FOUND";

    private static final String CLASS_NAME = PasswordRetrievalManagerBean.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * @ejb.interface-method
     */
    public PasswordRetrievalInfo getPasswordRetrievalInfo(long transId)
            throws AppProcessingException
    {
	    PasswordTransaction transaction = null;
	    try {
            PasswordTransactionManager manager =
                    PasswordTransactionManager.getInstance();

            transaction = manager.getTransactionInfo(transId);
            // A missing transaction yields null rather than an exception, so callers of the remote
            // method must check the result before use.
            if (transaction == null)
                 return null;

            DistinguishedName accountDN = transaction.getAccountDN();
            long processID = transaction.getProcessID();
            String password = transaction.getEncryptedPwd();
            
            // The account is resolved from the DN held in the transaction, and the owner and
            // service are reached through that account rather than through the transaction record.
            AccountEntity account = new AccountSearch().lookup(accountDN);
            Account accountData = (Account) account.getDirectoryObject();
            
            PersonEntity owner = account.getOwner();
            Person ownerData = (Person) owner.getDirectoryObject();
            ObjectProfile objectProfile = owner.getProfile();
            // Both the attribute name that the owner's profile maps for the shared secret and the
            // owner's own shared-secret value are passed on.
            String sharedSecretAttr = objectProfile.getMappedAttribute(Person.PERSON_ATTR_SHAREDSECRET);
            String sharedSecret = ownerData.getSharedSecret();
            
            String serviceName = account.getService().getDirectoryObject().getName();

        return new PasswordRetrievalInfo(
                transId,
                ownerData.getName(),
                accountDN,
                accountData.getName(),
                password,
                processID,
                transaction.getActivityID(), sharedSecretAttr, sharedSecret, serviceName);
        }
        catch (SQLException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", e);
            // SQLException and NamingException both map to the same TRANSACTION_NOT_FOUND key and
            // drop the cause's message; the full exception is kept only in the trace log.
            throw new AppProcessingException(TRANSACTION_NOT_FOUND);
        }
        catch (NamingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", e);
            throw new AppProcessingException(TRANSACTION_NOT_FOUND);
        }
        catch (ModelException e)
        {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", e);
		    // Model errors keep their detail: a ModelException with message "x" becomes
		    // "[com.ibm.itim.dataservices.model.ModelException] x", or carries the subclass name
		    // if a subclass was thrown.
		    throw new AppProcessingException("[" + e.getClass().getName() + "] " + e.getMessage());
	    }
	    catch (RuntimeException e)
	    {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalInfo", e);
	        // Runtime failures are rethrown unchanged after logging, so the EJB container handles
	        // them.
	        throw e;
	    }
    }

    /**
     * @ejb.interface-method
     */
    public void completeTransaction(
            long transId,
            String requesterDN,
            long processId,
            long activityId)
            throws AppProcessingException
    {
        ProcessManagerHome wManagerHome = null;
        ProcessManager wManager = null;
	    
	    try
        {
		    wManagerHome = (ProcessManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class );
        	wManager = wManagerHome.create();
        	// The pickup is logged before the transaction is removed, so if the workflow call
        	// throws, the transaction is not deleted and can still be read.
        	wManager.logPasswordPickUp(requesterDN, transId, processId, activityId);

            PasswordTransactionManager manager =
                    PasswordTransactionManager.getInstance();
            manager.removeTransaction(transId);
        }
        catch (SQLException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "completeTransaction", e);
            throw new AppProcessingException(e.getMessage());
        }
	    catch (NamingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "completeTransaction", e);
            throw new AppProcessingException(e.getMessage());
        }
	    catch (RemoteException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "completeTransaction", e);
            // Remote and create failures become EJBException, an unchecked system exception in EJB
            // terms, and not the declared AppProcessingException.
            throw new EJBException(e.getMessage());
        }
	    catch (CreateException e)
        {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "completeTransaction", e);
            throw new EJBException(e.getMessage());
        }
	    catch (RuntimeException e)
	    {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "completeTransaction", e);
	        // This clause covers only runtime failures from the try body; an EJBException thrown
	        // by the handlers above bypasses it and is not logged twice.
	        throw e;
	    }
    }
}
