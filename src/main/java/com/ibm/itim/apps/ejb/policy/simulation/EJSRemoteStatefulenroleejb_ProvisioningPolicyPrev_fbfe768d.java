/*
 * Exposes a stateful provisioning-policy preview manager to remote callers by passing each call
 * through the EJB container to the bean instance. Each public method borrows an EJSDeployedSupport
 * from the container and calls preInvoke with a fixed method index from 0 to 15 to get the bean.
 * It then forwards its arguments unchanged and calls postInvoke with the same index. Last, it
 * returns the support object, using nested finally blocks. EnroleAuthorizationException and
 * ApplicationException are recorded as checked and rethrown as they are. Any other Throwable
 * except RemoteException is recorded as unchecked and wrapped in a new RemoteException. The
 * container field is inherited from EJSWrapper and is the only shared state.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;

/**
 * Implements ProvisioningPolicyPreviewMgr purely by delegation and declares no fields of its own.
 * All per-call state therefore lives in the EJSDeployedSupport object that passes through
 * preInvoke, the bean call and postInvoke.
 */
public class EJSRemoteStatefulenroleejb_ProvisioningPolicyPrev_fbfe768d extends EJSWrapper implements ProvisioningPolicyPreviewMgr {
    public EJSRemoteStatefulenroleejb_ProvisioningPolicyPrev_fbfe768d() throws RemoteException {}

    /**
     * Takes a per-call support object from the container. Every object handed out here is later
     * given back through putDeployedSupport in each method's innermost finally block.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Gives the support object back to the container once a call is over. It is called from the
     * innermost finally block, so it still runs when postInvoke throws.
     */
    public void putDeployedSupport(EJSDeployedSupport d) {
        container.putEJSDeployedSupport(d);
    }

    public boolean getStatus(AuthenticationObject auth)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        // The support object is obtained before the try block, so the finally block always has one
        // to pass to postInvoke and to return.
        EJSDeployedSupport s = this.getDeployedSupport();
        // Stays false unless the bean call completes and assigns its answer.
        boolean result = false;
        try {
            // Index 0 tells the container which method is running, and postInvoke below must
            // receive the same index. The cast expects the container to return a
            // ProvisioningPolicyPreviewMgrBean; if it returns another type, the ClassCastException
            // reaches the Throwable catch and becomes a RemoteException.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 0, s);
            result = beanRef.getStatus(auth);
        } catch (EnroleAuthorizationException ex0) {
            // Marks the failure on s as checked, so postInvoke sees the call's outcome before the
            // exception goes to the caller unchanged.
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            // Covers runtime exceptions and errors from preInvoke, from the cast or from the bean.
            // The cause is kept inside the RemoteException so remote callers can still inspect it.
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            // postInvoke runs on every path, whether the call returned or threw. The inner finally
            // block still returns s to the container even if postInvoke itself throws.
            try {
                this.container.postInvoke(this, 0, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public PPPreviewSummary getSummary(AuthenticationObject auth)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        PPPreviewSummary result = null;
        try {
            // Index 1, which is paired with the postInvoke call below, identifies getSummary to
            // the container.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 1, s);
            // The summary object is returned to the remote caller exactly as the bean produced it,
            // including null.
            result = beanRef.getSummary(auth);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 1, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public Integer getAccountPageCount(AuthenticationObject auth)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        Integer result = null;
        try {
            // Index 2 identifies getAccountPageCount. The boxed Integer result starts as null, so
            // a null from the bean passes through unchanged.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 2, s);
            result = beanRef.getAccountPageCount(auth);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 2, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public String generateAddPreview(AuthenticationObject auth, ProvisioningPolicy pp, CompoundDN collectionDN)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        String result = null;
        try {
            // Index 3 identifies generateAddPreview to the container.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 3, s);
            // The policy and collection DN are handed to the bean without any check here;
            // validation, if any, happens in the bean.
            result = beanRef.generateAddPreview(auth, pp, collectionDN);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 3, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public String generateChangePreview(AuthenticationObject auth, ProvisioningPolicy pp, CompoundDN collectionDN)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        String result = null;
        try {
            // Index 4 identifies generateChangePreview. Apart from the index and the bean method
            // it calls, this method matches generateAddPreview.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 4, s);
            result = beanRef.generateChangePreview(auth, pp, collectionDN);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 4, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public String generateDeletePreview(AuthenticationObject auth, ProvisioningPolicy pp, CompoundDN collectionDN)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        String result = null;
        try {
            // Index 5 identifies generateDeletePreview. It takes the same three arguments as the
            // add and change variants.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 5, s);
            result = beanRef.generateDeletePreview(auth, pp, collectionDN);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 5, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public String generateEnforcePolicyPreview(AuthenticationObject auth, ProvisioningPolicy pp,
            CompoundDN collectionDN)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        String result = null;
        try {
            // Index 6 identifies generateEnforcePolicyPreview. It also forwards the policy and
            // collection DN unchanged.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 6, s);
            result = beanRef.generateEnforcePolicyPreview(auth, pp, collectionDN);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 6, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public String getPreviewID(AuthenticationObject auth)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        String result = null;
        try {
            // Index 7 identifies getPreviewID. The returned string is passed back exactly as the
            // bean produced it.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 7, s);
            result = beanRef.getPreviewID(auth);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 7, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public Collection getAccountPage(AuthenticationObject auth, int accountListPageNumber)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        Collection result = null;
        try {
            // Index 8 identifies getAccountPage.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 8, s);
            // accountListPageNumber is forwarded without a range check. Any limit, such as one set
            // by getAccountPageCount, can only be enforced by the bean.
            result = beanRef.getAccountPage(auth, accountListPageNumber);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 8, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public Collection getAccountResults(AuthenticationObject auth, Locale loc, int pageNumber, boolean isFirst)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        Collection result = null;
        try {
            // Index 9 identifies getAccountResults.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 9, s);
            // The locale, page number and isFirst flag all go straight to the bean, so how they
            // shape the returned collection is decided there.
            result = beanRef.getAccountResults(auth, loc, pageNumber, isFirst);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 9, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public Collection getAttributes(AuthenticationObject auth, String returnAttributeNames)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        Collection result = null;
        try {
            // Index 10 identifies getAttributes. returnAttributeNames is passed through as a
            // single string, without splitting or checking here.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 10, s);
            result = beanRef.getAttributes(auth, returnAttributeNames);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 10, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public Collection getErrors(AuthenticationObject auth)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        Collection result = null;
        try {
            // Index 11 identifies getErrors. The bean's collection is returned directly, including
            // when it is empty or null.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 11, s);
            result = beanRef.getErrors(auth);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 11, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public void reSortAccountResults(AuthenticationObject auth, String strSortBy, int pageSize)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        // Void methods like this one keep no result variable. After the finally block they simply
        // return, and only exceptions reach the caller.
        EJSDeployedSupport s = this.getDeployedSupport();
        try {
            // Index 12 identifies reSortAccountResults.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 12, s);
            // strSortBy and pageSize are forwarded as they are, and nothing is returned. Callers
            // must fetch pages again through getAccountPage or getAccountResults to see the new
            // order.
            beanRef.reSortAccountResults(auth, strSortBy, pageSize);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 12, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void removePreview(AuthenticationObject auth)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        try {
            // Index 13 identifies removePreview to the container.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 13, s);
            beanRef.removePreview(auth);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 13, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void reverseAccountSearchResults(AuthenticationObject auth)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        try {
            // Index 14 identifies reverseAccountSearchResults. It takes only the authentication
            // object and returns nothing.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 14, s);
            beanRef.reverseAccountSearchResults(auth);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                this.container.postInvoke(this, 14, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void stopGeneratePreview(AuthenticationObject auth)
            throws EnroleAuthorizationException, ApplicationException, RemoteException {
        EJSDeployedSupport s = this.getDeployedSupport();
        try {
            // Index 15 is the highest index this wrapper uses; it identifies stopGeneratePreview.
            ProvisioningPolicyPreviewMgrBean beanRef = (ProvisioningPolicyPreviewMgrBean) this.container.preInvoke(this, 15, s);
            beanRef.stopGeneratePreview(auth);
        } catch (EnroleAuthorizationException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (ApplicationException ex1) {
            s.setCheckedException(ex1);
            throw ex1;
        } catch (RemoteException ex2) {
            s.setUncheckedException(ex2);
        } catch (Throwable ex3) {
            s.setUncheckedException(ex3);
            throw new RemoteException("bean method raised unchecked exception", ex3);
        } finally {
            try {
                // As in every method, postInvoke gets the same index as preInvoke above, so the
                // container matches the two halves of the call.
                this.container.postInvoke(this, 15, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }
}
