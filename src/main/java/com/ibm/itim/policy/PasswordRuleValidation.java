/*
 * Collects the data that password rules check a password against: the account's user ID, the
 * owner's name, past passwords, and attribute maps for the account, owner and service, stored
 * under fixed context keys. One constructor reads all of this from an account entity, its owner
 * and its service. The other takes only uid and name from a map. The getters then return the
 * stored fields as they are. The static block prepares the tracing aspect's logger before this
 * class's own trace logger is fetched.
 */
package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.provisioning.ProvisioningValidationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds information used to input to password rules.
 */
public class PasswordRuleValidation implements ProvisioningValidationInfo
{
    private static final String CLASS_NAME = PasswordRuleValidation.class.getName();

    // Initialize the tracing logger for the entry and exit tracing aspect
    static
    {
        // Static initialisers run in textual order, so the aspect's logger is set before
        // traceLogger below and before any method of this class can run.
        PasswordRuleValidationEntryExit.initTraceLogger();
    }

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( PasswordRuleValidation.class );

    List m_passwordlist = null;

    private String m_userName = null;

    private String m_uid = null;

    private Map m_contextData = null;

    private static final String ERROR_UPDATING_ORPHANED_ACCOUNT = "com.ibm.itim.remoteservices.ejb.mediation.AccountRequestHandler.ERROR_UPDATING_ORPHANED_ACCOUNT";

    public PasswordRuleValidation( AccountEntity accountEntity ) throws ModelCommunicationException, ModelIntegrityException
    {
        Account account = (Account) accountEntity.getDirectoryObject();
        m_uid = account.getUserId();
        Collection passwdList = account.getHistoricalPasswords();
        // Copies the account's history into a new ArrayList, so the list held here is separate
        // from the collection the account returned.
        m_passwordlist = new ArrayList( passwdList );
        PersonEntity person = accountEntity.getOwner();
        // An account with no owner is treated as orphaned: construction fails with a localized
        // message that carries the account's uid.
        if ( person == null )
        {
            Object[] values =
            { m_uid };
            I18NMessage i18n = new I18NMessage( "tmsMessages" );
            String i18nMessage = i18n.getMessage( ERROR_UPDATING_ORPHANED_ACCOUNT, values );
            throw new ModelIntegrityException( i18nMessage );
        }
        Person thePerson = (Person) person.getDirectoryObject();

        Service serv = null;
        try
        {
            ServiceEntity serviceEntity = accountEntity.getService();
            serv = (Service) serviceEntity.getDirectoryObject();
        }
        catch ( ObjectNotFoundException onfe )
        {
            // A missing service is only traced at DEBUG_MIN and not rethrown, so construction goes
            // on with serv left null.
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "PasswordRuleValidation", onfe );
        }

        m_userName = thePerson.getName();

        // Capacity 3 matches the most keys stored below: account, owner and, when found, service
        // attributes.
        m_contextData = new HashMap( 3 );
        m_contextData.put( "ACCOUNT_ATTRIBUTES", account.getAttributes() );
        m_contextData.put( "OWNER_ATTRIBUTES", thePerson.getAttributes() );
        // the service may not have been found
        if ( serv != null )
        {
            m_contextData.put( "SERVICE_ATTRIBUTES", serv.getAttributes() );
        }
    }

    /**
     * used to support modify password
     */
    public PasswordRuleValidation( HashMap validationAttributes )
    {
        // Only uid and name are read here. Password history stays null, so getPasswordHistory
        // returns null, and context data is empty, so getContext returns null.
        m_uid = (String) validationAttributes.get( "uid" );
        m_userName = (String) validationAttributes.get( "name" );
        m_contextData = new HashMap();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.passwordrules.provisioning.ProvisioningValidationInfo#getContext(java.lang.String)
     */
    public Object getContext( String key )
    {
        // Returns null for any key that was never stored, for example SERVICE_ATTRIBUTES when the
        // account's service was not found.
        return m_contextData.get( key );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.passwordrules.provisioning.ProvisioningValidationInfo#getPasswordHistory()
     */
    public List getPasswordHistory()
    {
        // Returns the held list itself, so changes a caller makes to it show up in this object.
        return m_passwordlist;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.passwordrules.provisioning.ProvisioningValidationInfo#getUserID()
     */
    public String getUserID()
    {
        return m_uid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.passwordrules.provisioning.ProvisioningValidationInfo#getUserName()
     */
    public String getUserName()
    {
        return m_userName;
    }
}
