/*
 * Exposes the PasswordManager interface to remote callers by forwarding each call to a
 * PasswordManagerBean instance obtained from the EJB container. Every business method follows the
 * same sequence: borrow an EJSDeployedSupport, call container.preInvoke with a fixed method index
 * to get the bean, invoke the matching bean method, and record any exception on the support
 * object. It then runs postInvoke and returns the support object to the container. The support
 * object is the only per-call state and is held in a local variable, never a field, so concurrent
 * calls each carry their own. Indices 0 through 15 identify the sixteen business methods and must
 * stay paired with the same index in postInvoke.
 */
package com.ibm.itim.apps.ejb.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.Response;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class EJSRemoteStatelessenroleejb_PasswordManagerHome_0020c63d extends com.ibm.ejs.container.EJSWrapper implements PasswordManager {


    /**
     * The constructor does no setup; nothing in this class assigns the container field, so every
     * method relies on the field inherited from EJSWrapper being set before it is called.
     */
    public EJSRemoteStatelessenroleejb_PasswordManagerHome_0020c63d()
            throws java.rmi.RemoteException {
    }

    // getDeployedSupport obtains the EJSDeployedSupport for a call from the container;
    // putDeployedSupport() should be called once the method call is done
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
        // Passes this wrapper to the container, which supplies the per-call support object used by
        // preInvoke and postInvoke.
        return container.getEJSDeployedSupport(this);
    }

    // putDeployedSupport hands the EJSDeployedSupport instance back to the container
    public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport s) {
        // Each business method calls this from its innermost finally block, so the support object
        // is handed back even when postInvoke throws.
        container.putEJSDeployedSupport(s);
    }

    // The wrapper for remote method getAccountListData
    public Response getAccountListData(AuthenticationObject authenticationObject, DistinguishedName organizationContainerDN, Collection dataServicesObjects)
            throws java.rmi.RemoteException, ApplicationException {
        // The support object is taken before the try so that it is definitely assigned in the
        // catch and finally blocks; acquiring it inside the try would leave it unusable there.
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        Response _return = null;

        try {
            // preInvoke receives index 0, which stands for getAccountListData, and returns the
            // bean to call; the cast lets the bean method be called directly on
            // PasswordManagerBean.
            _return = ((PasswordManagerBean) container.preInvoke(this, 0, s)).getAccountListData(authenticationObject, organizationContainerDN, dataServicesObjects);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            // The exception is marked as checked on the support object, so the container can tell
            // a declared business failure from a system failure; it is then rethrown unchanged, so
            // the caller sees the declared type.
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            // Any other throwable, including runtime exceptions and errors, is marked unchecked
            // and wrapped in a RemoteException, because the method may throw only its declared
            // exceptions; the original remains available as the cause.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // postInvoke runs whether the bean call succeeded or failed and must receive the
                // same index as preInvoke (0 here); any exception has already been recorded on s,
                // because catch blocks complete before finally runs.
                container.postInvoke(this, 0, s);

            } finally {
                // The nested finally makes returning s independent of postInvoke: if postInvoke
                // throws, s is still handed back, and postInvoke's exception then propagates in
                // place of any exception thrown earlier.
                putDeployedSupport(s);
            }
        }
        // Reached only when neither a catch block nor postInvoke threw.
        return _return;
    }

    // The wrapper for remote method submitPasswordChange
    public Response submitPasswordChange(AuthenticationObject authenticationObject, Collection accountsToChange, Date accountEndDate, String password, Boolean includeAttributesInRequest)
            throws java.rmi.RemoteException, PasswordRuleException, InvalidPasswordException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        Response _return = null;

        try {
            // Index 1 stands for submitPasswordChange; no argument is checked or converted here,
            // so a null Date or Boolean reaches the bean as null.
            _return = ((PasswordManagerBean) container.preInvoke(this, 1, s)).submitPasswordChange(authenticationObject, accountsToChange, accountEndDate, password, includeAttributesInRequest);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (PasswordRuleException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (InvalidPasswordException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // This index must match the 1 passed to preInvoke above; a copied method that
                // changed only one of the two would report the call under two different method
                // indices.
                container.postInvoke(this, 1, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method getCombinedPasswordRules
    public PasswordRulesInfo getCombinedPasswordRules(AuthenticationObject authenticationObject, Collection dataServicesObjectCollection, boolean isChangePwordForEntry)
            throws java.rmi.RemoteException, ApplicationException, PasswordRuleException, AuthorizationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        PasswordRulesInfo _return = null;

        try {
            // Index 2 stands for getCombinedPasswordRules; the primitive flag is passed as is, so
            // it can never be null.
            _return = ((PasswordManagerBean) container.preInvoke(this, 2, s)).getCombinedPasswordRules(authenticationObject, dataServicesObjectCollection, isChangePwordForEntry);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (PasswordRuleException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method getPasswordRules
    public PasswordRulesInfo getPasswordRules(String contextId, String ruleId)
            throws java.rmi.RemoteException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        PasswordRulesInfo _return = null;

        try {
            // Index 3; unlike most methods here, this one takes no AuthenticationObject, only two
            // strings, which are forwarded unchanged.
            _return = ((PasswordManagerBean) container.preInvoke(this, 3, s)).getPasswordRules(contextId, ruleId);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method getPasswordRulesInfo
    public PasswordRulesInfo getPasswordRulesInfo(AuthenticationObject authenticationObject, DistinguishedName organizationContainerDN)
            throws java.rmi.RemoteException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        PasswordRulesInfo _return = null;

        try {
            // Index 4 stands for getPasswordRulesInfo; the organization container DN is passed
            // through without any check here.
            _return = ((PasswordManagerBean) container.preInvoke(this, 4, s)).getPasswordRulesInfo(authenticationObject, organizationContainerDN);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method validatePassword
    public Boolean validatePassword(AuthenticationObject authenticationObject, Collection accountDSObjects, String password, boolean changePassword)
            throws java.rmi.RemoteException, ApplicationException, InvalidPasswordException, PasswordRuleException, AuthorizationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        Boolean _return = null;

        try {
            // Index 5; the bean's Boolean result is returned as the same object, so a null from
            // the bean reaches the caller as null rather than false.
            _return = ((PasswordManagerBean) container.preInvoke(this, 5, s)).validatePassword(authenticationObject, accountDSObjects, password, changePassword);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (InvalidPasswordException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (PasswordRuleException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 5, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method changeExpiredPassword
    public Long changeExpiredPassword(String adminAgentDN, String newPassword, String userId, String oldPassword)
            throws java.rmi.RemoteException, ITIMFailedLoginException, InvalidPasswordException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        Long _return = null;

        try {
            // Index 6 belongs to the four-argument overload of changeExpiredPassword; the
            // five-argument overload uses 7, so the two share a name but are told apart by index.
            _return = ((PasswordManagerBean) container.preInvoke(this, 6, s)).changeExpiredPassword(adminAgentDN, newPassword, userId, oldPassword);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ITIMFailedLoginException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (InvalidPasswordException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 6, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method changeExpiredPassword
    public Long changeExpiredPassword(String adminAgentDN, String newPassword, String userId, String oldPassword, Boolean includeAttributesInRequest)
            throws java.rmi.RemoteException, ITIMFailedLoginException, InvalidPasswordException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        Long _return = null;

        try {
            // Index 7 stands for the overload that also takes includeAttributesInRequest; swapping
            // 6 and 7 would make each call report itself as the other overload.
            _return = ((PasswordManagerBean) container.preInvoke(this, 7, s)).changeExpiredPassword(adminAgentDN, newPassword, userId, oldPassword, includeAttributesInRequest);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ITIMFailedLoginException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (InvalidPasswordException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 7, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method resetPassword
    public Long resetPassword(AuthenticationObject authenticationObject)
            throws java.rmi.RemoteException, AuthorizationException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        Long _return = null;

        try {
            // Index 8 stands for resetPassword; only the AuthenticationObject is forwarded.
            _return = ((PasswordManagerBean) container.preInvoke(this, 8, s)).resetPassword(authenticationObject);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 8, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method submitPasswordSynchronize
    public Long submitPasswordSynchronize(AuthenticationObject authenticationObject, DistinguishedName organizationalContainerDN, Date enableDate, String synchronizePasswordValue, Boolean includePolicyAccountAttributes)
            throws java.rmi.RemoteException, AuthorizationException, PasswordRuleException, InvalidPasswordException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        Long _return = null;

        try {
            // Index 9; the Date and Boolean arguments are forwarded without checks, so nulls reach
            // the bean as they are.
            _return = ((PasswordManagerBean) container.preInvoke(this, 9, s)).submitPasswordSynchronize(authenticationObject, organizationalContainerDN, enableDate, synchronizePasswordValue, includePolicyAccountAttributes);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (PasswordRuleException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (InvalidPasswordException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 9, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method generatePassword
    public String generatePassword(AuthenticationObject authenticationObject, DistinguishedName accountDN)
            throws java.rmi.RemoteException, ApplicationException, PasswordRuleException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        String _return = null;

        try {
            // Index 10 stands for the generatePassword overload that takes one DistinguishedName;
            // the Collection overload below uses 11.
            _return = ((PasswordManagerBean) container.preInvoke(this, 10, s)).generatePassword(authenticationObject, accountDN);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (PasswordRuleException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 10, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method generatePassword
    public String generatePassword(AuthenticationObject aObj, Collection accountDSObject)
            throws java.rmi.RemoteException, PasswordRuleException, ApplicationException, AuthorizationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        String _return = null;

        try {
            // Index 11. Java picks between the two generatePassword overloads by the static type
            // of the second argument, so a caller passing a bare null must cast it to
            // DistinguishedName or Collection.
            _return = ((PasswordManagerBean) container.preInvoke(this, 11, s)).generatePassword(aObj, accountDSObject);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (PasswordRuleException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 11, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method generatePasswordForRestore
    public String generatePasswordForRestore(AuthenticationObject aObj, Collection accountDSObject)
            throws java.rmi.RemoteException, PasswordRuleException, ApplicationException, AuthorizationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        String _return = null;

        try {
            // Index 12; the argument types match the Collection overload of generatePassword, but
            // the call reaches a different bean method.
            _return = ((PasswordManagerBean) container.preInvoke(this, 12, s)).generatePasswordForRestore(aObj, accountDSObject);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (PasswordRuleException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 12, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method getChangePasswordAccounts
    public String getChangePasswordAccounts(String adminAgentDN, String newPassword, String oldPassword)
            throws java.rmi.RemoteException, ITIMFailedLoginException, InvalidPasswordException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        String _return = null;

        try {
            // Index 13; the three strings are forwarded in the order they arrive, with newPassword
            // before oldPassword.
            _return = ((PasswordManagerBean) container.preInvoke(this, 13, s)).getChangePasswordAccounts(adminAgentDN, newPassword, oldPassword);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ITIMFailedLoginException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (InvalidPasswordException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 13, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

// The wrapper for remote method getAccounts
    public Collection getAccounts(AuthenticationObject aObj, DistinguishedName userDN)
            throws java.rmi.RemoteException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        Collection _return = null;

        try {
            // Index 14 stands for getAccounts; the bean's Collection is returned as is, and this
            // wrapper makes no copy of it.
            _return = ((PasswordManagerBean) container.preInvoke(this, 14, s)).getAccounts(aObj, userDN);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 14, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }

    // The wrapper for remote method getResetPasswordEmailConfiguration
    public List getResetPasswordEmailConfiguration(AuthenticationObject aObj)
            throws java.rmi.RemoteException, ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        List _return = null;

        try {
            // Index 15 is the highest index used in this class.
            _return = ((PasswordManagerBean) container.preInvoke(this, 15, s)).getResetPasswordEmailConfiguration(aObj);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 15, s);

            } finally {
                putDeployedSupport(s);
            }
        }
        return _return;
    }
}
