/*
 * Fills in the account password within an entitlement's provisioning parameters after the other
 * parameters have been evaluated. generate first checks, through the service profile and its
 * account profile, whether the account type has a password attribute, and only then lets
 * generatePassword act. An existing password parameter is removed when its value is null, kept
 * when it passes the service's password policy, and otherwise replaced by a password generated
 * from that policy. With no parameter, one is generated and added unless the tenant's directory
 * system allows password sync. Each password that is kept or added is encrypted before it is
 * written back.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.Response;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.IterationsExceededException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Results are written only into the collection and attribute values obtained from the
 * entitlement's provisioning parameters; no method returns the password.
 */
class ProvisioningParameterPostGenerator
{

    ProvisioningParameterPostGenerator(ServiceEntity service, PersonEntity person, Entitlement entitlement)
    {
       m_service = service;
       m_person = person;
       m_entitlement = entitlement;
    }
    
    /**
     * Profile lookup failures surface from shouldGeneratePassword, and password creation or policy
     * failures surface from generatePassword, both as the declared exceptions.
     */
    void generate() throws IterationsExceededException, PolicyAuthorityException
    {
        if (shouldGeneratePassword())
        {
            generatePassword();
        }
    }
    
    /**
     * Generate a password, encrypt it, and set it in provisioningParameters.
     * 
     * @throws IterationsExceededException
     * @throws PolicyAuthorityException
     */
    private void generatePassword() throws IterationsExceededException, PolicyAuthorityException
    {
        // The password parameter is found through the map, but removals and additions are made on
        // the collection.
        ProvisioningParameters pad = m_entitlement.getProvisioningParameters();
        Collection params = pad.getParameters();
        Map attMap = pad.getParameterMap();
        ServiceAttributeParameter saParam;
        saParam = (ServiceAttributeParameter) attMap.get(PASSWORD);
        Object objEvaluatedPassword = null;
        String evaluatedPassword = "";
        // One authority instance is shared by the policy check and both createPassword calls
        // below.
        PasswordPolicyAuthority passwordPolicyAuth = new PasswordPolicyAuthority();
        
        if (saParam != null)
        {
            AttributeValue av = saParam.getAttributeValueObject();
            objEvaluatedPassword = av.getSingleValue();
            // if the value of the evaluated password is null that means
            // the user request generated an empty password therefore
            // we should remove the password parameter from the
            // collection
            if (objEvaluatedPassword == null){
            	// Returning here also skips the password-sync check that applies only when no
            	// parameter exists.
            	params.remove(saParam);
            	return;
            }
                
            // The string form is read only after the null check; this text is what is checked and
            // encrypted.
            evaluatedPassword = av.getString();
            
            // An empty evaluated password skips the policy check and is generated below.
            if (evaluatedPassword.length() > 0)
            {
                //check the password against the policy; a new password is
                //created if it does not pass
                boolean tf = checkPassword(passwordPolicyAuth, evaluatedPassword, attMap );
                
                if (!tf)
                    evaluatedPassword = "";
            }
            // Reached for an empty value and when the policy check fails (the value was cleared
            // just above); a fresh password is then made from the service's password policy.
            if (evaluatedPassword.length() == 0)
            {
                evaluatedPassword = passwordPolicyAuth.createPassword(m_service);
            }
            
            // getBytes uses the platform default charset. Example: a policy-passing value
            // "Abc123!" is encrypted as is, while an empty or failing one has already been
            // replaced by createPassword's output.
            byte[] encryptedPwd = EncryptionManager.getInstance().encrypt(evaluatedPassword.getBytes());
            
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "generatePassword", "Encrypting evaluated password");
            }
            // The encrypted bytes overwrite the plain value inside the existing parameter, so this
            // branch adds no new parameter.
            av.setBytes(encryptedPwd);
        
        } else
        {
            
            // check whether password sync is enabled
            boolean passwordSynch = isPasswordSynchEnabled(m_person.getDirectoryObject().getTenantDN());
            // Lookup errors inside isPasswordSynchEnabled yield false, so a password is still
            // generated in that case.
            if (passwordSynch)
            {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "generatePassword",
                        "Password Sync. is enabled, Return without generating password.");
                return;
            }
            
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "generatePassword",
                        "Password is not defined as parameter, it will be auto generated");
            }
           
            evaluatedPassword = passwordPolicyAuth.createPassword(m_service);
                        
            // encrypt password and place in params
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "generatePassword",
                        "Encrypting evaluated password");
            byte[] encryptedPwd = EncryptionManager.getInstance().encrypt(evaluatedPassword.getBytes());
                
            // The new parameter carries the encrypted bytes, never the plain text, under the same
            // erpassword name used for the lookup above.
            saParam = new ServiceAttributeParameter(PASSWORD, encryptedPwd,
                            2);
            params.add(saParam);
        }

    }
    

    /**
     * Returns false only when the policy authority answers with a failing Response; a null
     * Response counts as a pass. Requires an eruid parameter in attMap, since its value is read
     * without a null check.
     */
    private boolean checkPassword(PasswordPolicyAuthority ppa, 
    							  String evaluatedPassword, 
    							  Map attMap) throws PolicyAuthorityException
    {
        boolean result = true;
        HashMap attributes = new HashMap();
        String personName = ((Person)m_person.getDirectoryObject()).getName();
        
        // set the user id and person name that the password check
        // may use
        ServiceAttributeParameter saParam = (ServiceAttributeParameter) attMap.get("eruid"); 
        AttributeValue uidAV = saParam.getAttributeValueObject();
        String evaluatedUID = uidAV.getString();
        
        // The values read from eruid and the person's name are passed under the keys uid and name.
        attributes.put(USER_ID, evaluatedUID);
        attributes.put(PERSON_NAME, personName); 
                
        Response resp = ppa.checkPassword(m_service, evaluatedPassword, attributes);
          
        if (resp != null)
        {
            if (resp.getStatus())
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX))
                {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "checkPassword",
                            "Overriding password evaluated ");            
                }
            } else 
            {
                result = false;
                // The failure reason goes only to the trace log at DEBUG_MIN; the caller sees
                // false and generates a replacement.
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "checkPassword",
                        resp.getMessage()); 
                messageLogger.logInformation(CLASS_NAME, "checkPassword", "KEY_TODO");
            }
        }

        return result;
    }
    
    /**
     * A new set holding only erpassword is built on each call, so callers may change it without
     * affecting later calls.
     */
    Set getPostGeneratedParameters()
    {
        HashSet set = new HashSet();
        set.add(PASSWORD);
        return set;
    }

    
    /**
     * Determine if account requires a password.
     * 
     * @return  true if account requires a password.
     */
    private boolean shouldGeneratePassword() throws PolicyAuthorityException
    {
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "shouldGeneratePassword",
                    new StringBuffer().append("Entitlement Type: ").append(m_entitlement.getType()).toString());
        }

        ServiceProfile sp = null;
        try
        {
            // Hosted services supply their own hosted profile; the cast on getProfile applies only
            // to other services.
            if (m_service instanceof HostedServiceEntity)
            {
                sp = ((HostedServiceEntity) m_service).getHostedServiceProfile();
            } else
            {
                sp = (ServiceProfile) m_service.getProfile();
            }
        } catch (ModelCommunicationException mce)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "shouldGeneratePassword", mce,
                    "Error looking up service profile.");
            // Both lookup failures are rethrown with the PROCESSING_ERROR key, so generate never
            // proceeds without a profile.
            throw new PolicyAuthorityException(PROCESSING_ERROR, new Object[] { mce.getMessage() }, mce);
        } catch (ObjectNotFoundException onfe)
        {
            new StringBuffer().append("Service profile couldn't be located for service: ").append(m_service).toString();

            // The English text goes to the trace log and the default-locale text into the
            // exception.
            String engMessage = I18NMessage.getMessage(Locale.ENGLISH, "Messages",
                    "serviceProfileNotFound", new Object[] { m_service });
            String locMessage = I18NMessage.getMessage(Locale.getDefault(), "Messages",
                    "serviceProfileNotFound", new Object[] { m_service });
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "shouldGeneratePassword", onfe, engMessage);
            throw new PolicyAuthorityException(PROCESSING_ERROR, new Object[] { locMessage }, onfe);
        }
        String accProfName = sp.getAccountProfileName();
        DistinguishedName tenantDN = m_service.getDirectoryObject().getTenantDN();
        // The account profile is resolved by name within the service's tenant, and its password
        // attribute alone decides the result.
        ObjectProfile op = ProfileLocator.getProfileByName(tenantDN, accProfName);
        boolean bRet = op.isPasswordAttributeExist();
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "shouldGeneratePassword",
                    new StringBuffer().append(" requires password:").append(bRet).toString());
        }
        return (bRet);
    }

    /** 
     * Check to see if the password synch is enabled on the tenant's directory system.
     * 
     * @param tenantDN - DistinguishedName of a tenant
     * @return - true if password sync is enabled
     */
    private boolean isPasswordSynchEnabled(DistinguishedName tenantDN)
    {

        // Starts false, so a lookup failure is logged and reported as sync disabled rather than
        // thrown.
        boolean synch = false;
        DirectorySystemSearch dirSearch = new DirectorySystemSearch();
        try
        {
            DirectorySystemEntity dirSystemEntity = dirSearch.lookup(tenantDN);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            synch = dirSystem.isPwdSyncAllowed();

        } catch (ModelCommunicationException mce)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isPasswordSynchEnabled", mce);
        } catch (ObjectNotFoundException onfe)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isPasswordSynchEnabled", onfe);
        }

        return synch;
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the call can sit in a
     * static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static final String PERSON_NAME = "name";
    private static final String USER_ID = "uid";
    /**
     * Attribute name used both to find the password parameter and to name a generated one, and the
     * only entry from getPostGeneratedParameters.
     */
    private static final String PASSWORD = "erpassword";
    
	private static final String PROCESSING_ERROR = "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR";
    /**
     * The Class is looked up once through classForName and cached in ppgClass; its name keys the
     * trace logger, so this field must be set before traceLogger, as the declaration order
     * ensures.
     */
    private static final String CLASS_NAME = (ProvisioningParameterPostGenerator.ppgClass == null ? (ProvisioningParameterPostGenerator.ppgClass = classForName("com.ibm.itim.policy.join.ProvisioningParameterPostGenerator"))
            : ProvisioningParameterPostGenerator.ppgClass).getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Set once by the constructor; m_person is read only for its tenant in the sync check and its
     * name in checkPassword.
     */
    private ServiceEntity m_service = null;
    private PersonEntity m_person = null;
    private Entitlement m_entitlement = null;
    static Class ppgClass;
}
