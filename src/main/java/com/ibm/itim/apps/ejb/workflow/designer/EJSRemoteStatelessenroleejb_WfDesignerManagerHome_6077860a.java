/*
 * Exposes workflow designer operations as a remote EJB wrapper. Each business method gets a
 * per-call support object from the container and asks the container, through preInvoke, for the
 * bean instance. It then forwards its arguments unchanged to the same-named method on
 * WfDesignerManagerBean and returns any result. Each method passes its own fixed index, 0 through
 * 20, to both preInvoke and postInvoke. Declared checked exceptions are recorded on the support
 * object and rethrown as they are, while other Throwables are recorded as unchecked and rethrown
 * inside a RemoteException. Once the support object is obtained, postInvoke runs and the object is
 * handed back even if the bean or postInvoke fails.
 */
package com.ibm.itim.apps.ejb.workflow.designer;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

/**
 * Implements WfDesignerManager purely by delegation and declares no fields of its own. Every
 * business method dereferences the container field inherited from EJSWrapper, so that field must
 * be set before any call arrives.
 */
public class EJSRemoteStatelessenroleejb_WfDesignerManagerHome_6077860a extends EJSWrapper implements WfDesignerManager {
    /**
     * Adds no setup of its own beyond the superclass constructor.
     */
    public EJSRemoteStatelessenroleejb_WfDesignerManagerHome_6077860a() throws java.rmi.RemoteException {
        super();
    }

    /**
     * Obtains the support object for one call from the container, keyed to this wrapper. Each
     * business method calls this once, before its try block, so a failure here reaches the caller
     * directly, without preInvoke or postInvoke being run.
     */
    public EJSDeployedSupport getDeployedSupport() { return container.getEJSDeployedSupport(this); }

    /**
     * Hands a support object back to the container. Each business method calls this from the
     * innermost finally block, so it runs exactly once per call that got past getDeployedSupport.
     */
    public void putDeployedSupport(EJSDeployedSupport s) { container.putEJSDeployedSupport(s); }

    //----------------------------------------------------------------------
    // Begin Business Methods
    //----------------------------------------------------------------------

    public boolean isAttributeOpAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName subjectDN, java.lang.String attrName, java.lang.String operation) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Starts as false so the variable is definitely assigned at the final return; only the bean
      // call inside the try replaces it.
      boolean r=false;

      // Begin try block...
      try {
        // Index 0 identifies this method to the container. preInvoke returns the bean instance for
        // this call, which is cast to WfDesignerManagerBean, and the four arguments are passed on
        // unchanged.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 0, s)).isAttributeOpAllowed(aco, subjectDN, attrName, operation);
      } catch (java.rmi.RemoteException ex) {
        // A RemoteException is recorded on s as unchecked, unlike the declared application
        // exceptions below, which are recorded as checked.
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        // Recording the exception as checked before rethrowing lets postInvoke, which runs next in
        // the finally block, see how the call ended.
        s.setCheckedException(ex);
        // Rethrown unchanged, so the caller receives the ApplicationException itself rather than a
        // wrapper.
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        // The ApplicationException and EnroleAuthorizationException catches appear in both orders
        // across this class, and Java rejects a catch already covered by an earlier one. So
        // neither type extends the other, and their order here has no effect.
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        // Catches everything not matched above, including Errors. For example, a
        // NullPointerException or an OutOfMemoryError raised inside the bean ends up here.
        s.setUncheckedException(ex);
        // The original throwable becomes the cause, so for a NullPointerException in the bean the
        // caller gets a RemoteException whose getCause() returns that NullPointerException.
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        // The nested try lets putDeployedSupport run even when postInvoke throws. Under Java
        // finally rules, an exception from postInvoke replaces any exception already being thrown
        // from a catch block above.
        try {
          // Must use the same index, 0, that was given to preInvoke, so the container closes the
          // call it opened.
          container.postInvoke(this, 0, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      // Reached only when no exception escaped the try or the finally blocks.
      return r;
    }

    public boolean isAttributeOpAllowedAtContainer(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName subjectDN, java.lang.String attrName, java.lang.String operation) throws com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Default false, replaced only by the bean's answer.
      boolean r=false;

      // Begin try block...
      try {
        // Index 1 pairs this preInvoke with the postInvoke below. The arguments are the same four
        // as for index 0, but they go to a different bean method.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 1, s)).isAttributeOpAllowedAtContainer(aco, subjectDN, attrName, operation);
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 1 again; a mismatch with preInvoke would report the end of the call against a
          // different method.
          container.postInvoke(this, 1, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public boolean isClassOpAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName subjectDN, java.lang.String operation) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Holds the bean's answer; stays false until the call returns.
      boolean r=false;

      // Begin try block...
      try {
        // Index 2; takes no attribute name, only the subject DN and the operation, all three
        // passed on as given.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 2, s)).isClassOpAllowed(aco, subjectDN, operation);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        // Declared checked exception, recorded on s and then rethrown without change.
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        // Same wrapping as in the other methods: a RuntimeException or Error from the bean reaches
        // the caller only as the cause of a RemoteException.
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Runs whether the bean returned, threw a declared exception, or threw something that
          // was wrapped.
          container.postInvoke(this, 2, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    /**
     * Forwards five arguments under index 3 and is one of the methods that also declares
     * AppProcessingException.
     */
    public boolean isNewOperation(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, java.lang.String key, java.lang.String profile, java.lang.String operation) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.exception.AppProcessingException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      boolean r=false;

      // Begin try block...
      try {
        // Each of key, profile and operation is passed through unchanged; no argument is checked
        // in this wrapper.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 3, s)).isNewOperation(aco, dn, key, profile, operation);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        // The ApplicationException catch comes before AppProcessingException here but after it in
        // addWfDef. Both orders appearing means neither type extends the other.
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        // AppProcessingException is the fourth declared type; it is recorded as checked and
        // rethrown like the others.
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 3 matches the preInvoke above.
          container.postInvoke(this, 3, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    /**
     * Index 4; the target is given as a CompoundDN rather than a DistinguishedName.
     */
    public boolean isOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, java.lang.String operation) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      boolean r=false;

      // Begin try block...
      try {
        // The CompoundDN is handed to the bean as received.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 4, s)).isOperationAllowed(aco, dn, operation);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        // Only declared exceptions keep their type; everything else turns into a RemoteException
        // here.
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Closes the container call for index 4 before the support object is returned.
          container.postInvoke(this, 4, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    /**
     * Declares only ApplicationException besides RemoteException, so this method has fewer catch
     * branches than most.
     */
    public boolean isProcessRunning(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName workflowDN) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      boolean r=false;

      // Begin try block...
      try {
        // Index 5; passes the workflow DN and credentials to the bean.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 5, s)).isProcessRunning(aco, workflowDN);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        // ApplicationException is the only exception here besides RemoteException that keeps its
        // own type.
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        // Any exception type not declared by this method, such as an unchecked one from the bean,
        // falls into this branch and is wrapped.
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 5 matches the preInvoke above.
          container.postInvoke(this, 5, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public boolean isWfDefExist(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, java.lang.String processId) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // False until the bean reports its result.
      boolean r=false;

      // Begin try block...
      try {
        // Index 6; the process id and CompoundDN are forwarded unchanged.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 6, s)).isWfDefExist(aco, dn, processId);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        // For example, a ClassCastException from the bean is turned into a RemoteException with
        // that ClassCastException as its cause.
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 6 matches the preInvoke above.
          container.postInvoke(this, 6, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public com.ibm.itim.dataservices.model.DistinguishedName getWfOrganizationDN(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.exception.AppProcessingException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Object results start as null rather than false. The variable is replaced only if the bean
      // call returns.
      com.ibm.itim.dataservices.model.DistinguishedName r=null;

      // Begin try block...
      try {
        // Index 7; the DN the bean returns is passed back to the caller as is.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 7, s)).getWfOrganizationDN(aco, dn);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        // Recorded as checked so postInvoke sees a declared exception, then rethrown to the
        // caller.
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 7 matches the preInvoke above.
          container.postInvoke(this, 7, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public com.ibm.itim.dataservices.model.DistinguishedName saveOperation(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, java.lang.String key, java.lang.String profile, java.lang.String operation, java.lang.String value) throws java.rmi.RemoteException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Stays null until the bean returns a DN.
      com.ibm.itim.dataservices.model.DistinguishedName r=null;

      // Begin try block...
      try {
        // Index 8, with six arguments, the most of any method here; value is the only argument
        // this method has beyond those of isNewOperation.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 8, s)).saveOperation(aco, dn, key, profile, operation, value);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        // This method lists its checked exception types in a different order from its neighbours;
        // since none of them extends another, the order has no effect.
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 8 matches the preInvoke above.
          container.postInvoke(this, 8, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public com.ibm.itim.dataservices.model.ObjectProfileOperation getOperation(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, java.lang.String key, java.lang.String type, java.lang.String profile) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.exception.AppProcessingException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Null until the bean returns an ObjectProfileOperation.
      com.ibm.itim.dataservices.model.ObjectProfileOperation r=null;

      // Begin try block...
      try {
        // Index 9; note that the argument order is key, type, profile, which differs from
        // isNewOperation's key, profile, operation.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 9, s)).getOperation(aco, dn, key, type, profile);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 9 matches the preInvoke above.
          container.postInvoke(this, 9, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public com.ibm.itim.dataservices.model.workflow.CustomProcess addWfDef(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, com.ibm.itim.dataservices.model.workflow.CustomProcess customProcess) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Null until the bean returns a CustomProcess.
      com.ibm.itim.dataservices.model.workflow.CustomProcess r=null;

      // Begin try block...
      try {
        // Index 10; the CustomProcess argument goes to the bean, and whatever the bean returns
        // goes back to the caller.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 10, s)).addWfDef(aco, dn, customProcess);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        // AppProcessingException is checked first here; this placement alongside the other methods
        // shows it is not a subclass of ApplicationException.
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 10 matches the preInvoke above.
          container.postInvoke(this, 10, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public com.ibm.itim.dataservices.model.workflow.CustomProcess getOperationCustomProcess(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, java.lang.String key, java.lang.String operation, java.lang.String value) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.exception.AppProcessingException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Null until the bean returns.
      com.ibm.itim.dataservices.model.workflow.CustomProcess r=null;

      // Begin try block...
      try {
        // Index 11; five arguments forwarded in the order received.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 11, s)).getOperationCustomProcess(aco, dn, key, operation, value);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 11 matches the preInvoke above.
          container.postInvoke(this, 11, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public com.ibm.itim.dataservices.model.workflow.CustomProcess getWfDef(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName workflowDN) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Null until the bean returns the definition.
      com.ibm.itim.dataservices.model.workflow.CustomProcess r=null;

      // Begin try block...
      try {
        // Index 12; a single DN argument selects the definition to load.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 12, s)).getWfDef(aco, workflowDN);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 12 matches the preInvoke above.
          container.postInvoke(this, 12, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public java.lang.String getAccountProfileName(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, java.lang.String secvCatDn) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Null until the bean returns a name.
      java.lang.String r=null;

      // Begin try block...
      try {
        // Index 13; secvCatDn arrives as a plain String, not a DN object, and is passed on as is.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 13, s)).getAccountProfileName(aco, secvCatDn);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 13 matches the preInvoke above.
          container.postInvoke(this, 13, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public java.util.Collection getOperationsFromDirectory(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, java.lang.String key, java.lang.String profile) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Raw Collection type. Null stays null only if the bean itself returns null; nothing is
      // substituted here.
      java.util.Collection r=null;

      // Begin try block...
      try {
        // Index 14; the bean's collection is returned to the caller without any change in this
        // wrapper.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 14, s)).getOperationsFromDirectory(aco, dn, key, profile);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 14 matches the preInvoke above.
          container.postInvoke(this, 14, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public java.util.Collection getPolicyNamesByWfProcess(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName workflowDN) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.exception.AppProcessingException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Holds whatever collection the bean returns.
      java.util.Collection r=null;

      // Begin try block...
      try {
        // Index 15; only the workflow DN and credentials are forwarded.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 15, s)).getPolicyNamesByWfProcess(aco, workflowDN);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 15 matches the preInvoke above.
          container.postInvoke(this, 15, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public java.util.Collection getSysUserPersonByFilter(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, java.lang.String containerName, javax.ejb.Handle aHandle) throws java.rmi.RemoteException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Null until the bean returns a collection.
      java.util.Collection r=null;

      // Begin try block...
      try {
        // Index 16; the javax.ejb.Handle argument is passed through with the other three
        // arguments.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 16, s)).getSysUserPersonByFilter(aco, dn, containerName, aHandle);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        // EnroleAuthorizationException is the only exception here besides RemoteException that
        // keeps its own type; an ApplicationException would be wrapped.
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 16 matches the preInvoke above.
          container.postInvoke(this, 16, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public java.util.Collection getWfDefList(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, java.lang.String containerName, boolean flag) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Null until the bean returns the list.
      java.util.Collection r=null;

      // Begin try block...
      try {
        // Index 17; the boolean flag is forwarded untouched, and its meaning is decided by the
        // bean.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 17, s)).getWfDefList(aco, dn, containerName, flag);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 17 matches the preInvoke above.
          container.postInvoke(this, 17, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public java.util.Collection getWorkOrderPersonByFilter(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, java.lang.String containerName, javax.ejb.Handle aHandle) throws java.rmi.RemoteException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();
      // Null until the bean returns a collection.
      java.util.Collection r=null;

      // Begin try block...
      try {
        // Index 18; same argument shape as getSysUserPersonByFilter but a different bean method
        // and index.
        r = ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 18, s)).getWorkOrderPersonByFilter(aco, dn, containerName, aHandle);
      } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 18 matches the preInvoke above.
          container.postInvoke(this, 18, s);
        } finally {
          putDeployedSupport(s);
        }
      }

      return r;
    }

    public void modifyWfDef(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.workflow.CustomProcess customProcess) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();

      // Begin try block...
      try {
        ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 19, s)).modifyWfDef(aco, customProcess);
      } catch (java.rmi.RemoteException ex) {
        // Void methods have no result variable, so after the bean call nothing is returned.
        // Exceptions follow the same rules as in the other methods.
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        s.setCheckedException(ex);
        // Rethrown unchanged to the caller after being recorded as checked.
        throw ex;
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 19 matches the preInvoke above.
          container.postInvoke(this, 19, s);
        } finally {
          putDeployedSupport(s);
        }
      }
    }

    public void removeWfDef(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName workflowDN) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
      // Declare variables
      EJSDeployedSupport s = getDeployedSupport();

      // Begin try block...
      try {
        ((com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean) container.preInvoke(this, 20, s)).removeWfDef(aco, workflowDN);
      } catch (java.rmi.RemoteException ex) {
        // Like modifyWfDef, this void method gives the caller no result beyond the exception
        // rules.
        s.setUncheckedException(ex);
      } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.apps.ApplicationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
        s.setCheckedException(ex);
        throw ex;
      } catch (java.lang.Throwable ex) {
        s.setUncheckedException(ex);
        // Wraps any undeclared throwable from the bean into a RemoteException, keeping it as the
        // cause.
        throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      } finally {
        try {
          // Index 20, the highest index in this class, matches the preInvoke above.
          container.postInvoke(this, 20, s);
        } finally {
          // Returns the support object even if postInvoke above threw.
          putDeployedSupport(s);
        }
      }
    }

}
