/*
 * Routes every call on the local process-manager interface through the EJB container to a
 * ProcessManagerBean instance, so container work happens around each bean call. Every method
 * follows the same order: borrow an EJSDeployedSupport from the container, call preInvoke with
 * that method's own index to get the bean, call the bean method of the same name with the
 * arguments unchanged, then in finally blocks call postInvoke with the same index and hand the
 * support object back. The declared checked exceptions, WorkflowDefinitionException and
 * WorkItemManagerException, are recorded with setCheckedException and rethrown. Every other
 * Throwable, including RemoteException, is passed to setUncheckedLocalException. The indices run
 * from 0 to 51 in file order and none repeats.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.ejs.container.EJSLocalWrapper;

/**
 * Declares no fields, so no state is kept between calls; the only shared object is the container
 * field inherited from EJSLocalWrapper, which every method uses for all four container steps. Each
 * call gets its own support object, so calls do not share per-call data through this class.
 */
public class EJSLocalStatelesswf_ejb_enroleejb_ProcessManagerH_24f4087f extends EJSLocalWrapper
    implements ProcessManagerLocal {

  /**
   * Lookup of a definition by distinguished name and name string, using container index 0. Java
   * picks this overload or the long-keyed one at index 1 from the argument types at compile time.
   * The container sees a different index for each, so the two never share an index even though
   * they share a bean method name.
   */
  public com.ibm.itim.workflow.definition.ProcessDefinition getProcessDefinition(
      com.ibm.itim.dataservices.model.DistinguishedName dn, java.lang.String name) {
    // The support object is fetched before the try so that both finally blocks always have a
    // non-null value to pass on. If this call itself throws, no container step has started yet, so
    // there is nothing to undo and the exception leaves the method directly.
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    // Starts as null because Java needs the variable definitely assigned at the return, and
    // neither catch branch assigns it. A caller gets null whenever the bean call did not finish
    // and setUncheckedLocalException returns normally.
    com.ibm.itim.workflow.definition.ProcessDefinition result = null;
    try {
      // preInvoke supplies the instance the call runs on, and the result is cast to
      // ProcessManagerBean. If preInvoke throws, or the cast fails with ClassCastException,
      // control goes to the Throwable catch and postInvoke still runs in the finally, so container
      // pre- and post-steps stay paired even when no bean was obtained.
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 0, support);
      // Both arguments go to the bean as received, with no null or format checks at this layer, so
      // any validation is the bean's job.
      result = bean.getProcessDefinition(dn, name);
    } catch (java.rmi.RemoteException ex) {
      // RemoteException is caught before Throwable because Java rejects a catch for a subclass
      // placed after a catch for its superclass. Both branches do the same thing, so a remote
      // failure and any other runtime failure reach the caller in the same way.
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      // The inner try keeps a failure in postInvoke from skipping the release of the support
      // object below.
      try {
        // Uses index 0, the same value given to preInvoke above. Every method in this class passes
        // matching indices to its own pre and post calls. This runs on success, after a caught
        // failure, and while a rethrown checked exception is on its way out.
        super.container.postInvoke(this, 0, support);
      } catch (java.rmi.RemoteException ex) {
        // A RemoteException raised by postInvoke itself is recorded on the same support object
        // instead of leaving the finally block directly.
        support.setUncheckedLocalException(ex);
      } finally {
        // This sits in a nested finally so the borrowed support object goes back even when
        // postInvoke throws something other than RemoteException. Without it, a failing postInvoke
        // would leave the object unreturned.
        super.container.putEJSDeployedSupport(support);
      }
    }
    // Reached only when no exception left the try/finally above, so the value is either the bean's
    // answer or the initial null.
    return result;
  }

  /**
   * Overload keyed by a numeric definition id and using index 1. A call with a single long
   * argument lands here, while a DistinguishedName plus a String lands at index 0.
   */
  public com.ibm.itim.workflow.definition.ProcessDefinition getProcessDefinition(
      long definitionId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.definition.ProcessDefinition result = null;
    try {
      // Index 1 here and in the postInvoke below must agree, as in every method of this class.
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 1, support);
      // The id goes to the bean unchanged; zero or negative values are not screened at this layer.
      result = bean.getProcessDefinition(definitionId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        // Uses index 1, matching the preInvoke in this method.
        super.container.postInvoke(this, 1, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * The activity is named by a String activityId together with a long processId, unlike
   * getActivityInfo, whose activityId is a long. Uses index 2.
   */
  public com.ibm.itim.workflow.model.Activity getActivity(long processId, java.lang.String activityId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.Activity result = null;
    try {
      // The same pattern as index 0: a failure before or during the cast is still followed by
      // postInvoke with index 2.
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 2, support);
      // Both values go to the two-argument bean overload; the three-argument overload below is a
      // separate container method at index 3.
      result = bean.getActivity(processId, activityId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 2, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Adds an int index to the lookup at index 2. The int goes to the bean unchecked, so negative or
   * out-of-range values are handled, or not, only by the bean.
   */
  public com.ibm.itim.workflow.model.Activity getActivity(
      long processId, java.lang.String activityId, int index) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.Activity result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 3, support);
      // Calls the bean's three-argument overload. The Java overload choice here matches the one
      // the caller made on the local interface.
      result = bean.getActivity(processId, activityId, index);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 3, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Returns a WorkflowProcess for the given process id through container index 4. The result is
   * null on the same terms as every object-returning method here.
   */
  public com.ibm.itim.workflow.model.WorkflowProcess getRootProcess(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.WorkflowProcess result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 4, support);
      // processId goes through unchanged; any lookup from a child process to its root happens in
      // the bean.
      result = bean.getRootProcess(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 4, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Single-argument activity lookup, index 5. It differs from the overload below only by the
   * missing boolean, and each has its own index.
   */
  public com.ibm.itim.workflow.model.type.ActivityInfo getActivityInfo(long activityId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.type.ActivityInfo result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 5, support);
      // The long activityId is passed through as given.
      result = bean.getActivityInfo(activityId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 5, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Overload with a boolean flag and index 6. The flag reaches the bean unchanged, and this
   * wrapper attaches no meaning to it.
   */
  public com.ibm.itim.workflow.model.type.ActivityInfo getActivityInfo(long activityId, boolean flag) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.type.ActivityInfo result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 6, support);
      // Calls the bean's two-argument getActivityInfo, so both flag values go through the same
      // container path at index 6.
      result = bean.getActivityInfo(activityId, flag);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 6, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * The first method here that declares a checked exception, and it uses index 7. Its catch for
   * WorkflowDefinitionException has to come before the RemoteException and Throwable catches, or
   * Java would reject it as unreachable.
   */
  public com.ibm.itim.workflow.model.type.ProcessInfo createWorkflowProcess(
      com.ibm.itim.workflow.model.type.WorkflowRequester requester,
      com.ibm.itim.workflow.model.type.ProcessData data)
      throws com.ibm.itim.workflow.definition.WorkflowDefinitionException {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.type.ProcessInfo result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 7, support);
      // requester and data pass through untouched; the ProcessInfo the bean returns is what the
      // caller gets.
      result = bean.createWorkflowProcess(requester, data);
    } catch (com.ibm.itim.workflow.definition.WorkflowDefinitionException ex) {
      // The checked exception is recorded on the support object before it is rethrown, so
      // postInvoke receives it through the same object it shares with preInvoke.
      support.setCheckedException(ex);
      // Rethrows the same instance the bean threw. Both finally blocks still run postInvoke and
      // putEJSDeployedSupport before it leaves, and the return statement is not reached on this
      // path.
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        // Uses index 7 as in the preInvoke. If this throws RemoteException while a
        // WorkflowDefinitionException is leaving, the catch below records it, and the checked
        // exception keeps leaving unless that recording call throws.
        super.container.postInvoke(this, 7, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Process summary by id, index 8. Returns the same ProcessInfo type that createWorkflowProcess
   * produces.
   */
  public com.ibm.itim.workflow.model.type.ProcessInfo getProcessInfo(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.type.ProcessInfo result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 8, support);
      // processId passes straight to the bean.
      result = bean.getProcessInfo(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 8, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Two-argument form returning a single RelevantDataInfo, index 9. The one-argument
   * getProcessData at index 25 returns a Collection instead, so the two overloads differ in both
   * parameters and result type.
   */
  public com.ibm.itim.workflow.model.type.RelevantDataInfo getProcessData(
      long processId, java.lang.String dataId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.type.RelevantDataInfo result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 9, support);
      // The String dataId is forwarded as given, with no trimming or null check.
      result = bean.getProcessData(processId, dataId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 9, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Participant lookup for a long activityId, index 10.
   */
  public com.ibm.itim.workflow.model.type.RuntimeParticipant getActivityParticipant(long activityId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.type.RuntimeParticipant result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 10, support);
      // activityId goes to the bean unchanged, and its RuntimeParticipant result comes back as is.
      result = bean.getActivityParticipant(activityId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 10, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Work item lookup by numeric id, index 11. The same WorkItemInfo type is taken as input by
   * completeManualActivity at index 41.
   */
  public com.ibm.itim.workflow.model.type.WorkItemInfo getWorkItem(long workItemId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    com.ibm.itim.workflow.model.type.WorkItemInfo result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 11, support);
      // workItemId is forwarded without a range check.
      result = bean.getWorkItem(workItemId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 11, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Returns a boxed Integer, so null is a possible value, for example when the unchecked branch
   * returns normally. A caller that unboxes to int would then get a NullPointerException. Uses
   * index 12.
   */
  public java.lang.Integer getWorkListSize(java.lang.String owner) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.lang.Integer result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 12, support);
      // owner is a plain String passed through. This wrapper does not convert it to a
      // DistinguishedName as other methods here accept.
      result = bean.getWorkListSize(owner);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 12, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Same signature as getSubjectCommonName at index 14; only the method name and its index 13 tell
   * the container which one is running.
   */
  public java.lang.String getRequesteeCommonName(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.lang.String result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 13, support);
      // processId passes through, and the bean's String comes back unchanged, possibly null.
      result = bean.getRequesteeCommonName(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 13, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Uses index 14. Mixing it up with index 13 in preInvoke or postInvoke would leave the two calls
   * unmatched, since both share this exact signature.
   */
  public java.lang.String getSubjectCommonName(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.lang.String result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 14, support);
      // Forwards to the bean's getSubjectCommonName with the same processId.
      result = bean.getSubjectCommonName(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 14, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * The no-argument overload, index 15. The raw Collection means this layer checks nothing about
   * element types; callers cast what they take out.
   */
  public java.util.Collection getActiveProcesses() {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 15, support);
      // Gets the bean's collection without copying it here.
      result = bean.getActiveProcesses();
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 15, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Overload filtered by DistinguishedName, index 16. A call such as getActiveProcesses(null) does
   * not compile, because this overload and the String one at index 17 are equally specific for a
   * null literal; callers must cast the null.
   */
  public java.util.Collection getActiveProcesses(
      com.ibm.itim.dataservices.model.DistinguishedName dn) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 16, support);
      // dn is forwarded as received.
      result = bean.getActiveProcesses(dn);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 16, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * String-filter overload, index 17. The filter text is not parsed or checked here.
   */
  public java.util.Collection getActiveProcesses(java.lang.String filter) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 17, support);
      // Calls the bean's String overload, chosen at compile time from the declared parameter type.
      result = bean.getActiveProcesses(filter);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 17, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Activities of one process, limited by a filter string, index 18.
   */
  public java.util.Collection getActivities(long processId, java.lang.String filter) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 18, support);
      // Both arguments are forwarded in the same order the caller gave them.
      result = bean.getActivities(processId, filter);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 18, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Index 19. It takes only processId, with no filter, unlike getActivities at index 18.
   */
  public java.util.Collection getActivitiesWithWorkflow(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 19, support);
      // The bean's collection is returned directly.
      result = bean.getActivitiesWithWorkflow(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 19, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Takes two longs, processId then activityId, plus a filter; index 20. Because both ids are
   * long, swapping them still compiles, so argument order is the only guard.
   */
  public java.util.Collection getActivityLog(
      long processId, long activityId, java.lang.String filter) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 20, support);
      // The order processId, activityId, filter is kept exactly on the way to the bean.
      result = bean.getActivityLog(processId, activityId, filter);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 20, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Assignments for an activity id, index 21.
   */
  public java.util.Collection getAssignments(long activityId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 21, support);
      // activityId passes through unchanged.
      result = bean.getAssignments(activityId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 21, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Grouped view of one owner's work, index 22. The related flat list is getWorkList at index 32
   * and the per-group list is at index 33.
   */
  public java.util.Collection getGroupedWorkList(java.lang.String owner) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 22, support);
      // owner goes to the bean as given.
      result = bean.getGroupedWorkList(owner);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 22, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Index 23; looks up data by processId alone.
   */
  public java.util.Collection getInitialUserData(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 23, support);
      // Returns the bean's collection without change.
      result = bean.getInitialUserData(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 23, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Declares WorkItemManagerException and uses index 24. That exception is recorded and rethrown,
   * and every other failure goes down the unchecked branch.
   */
  public java.util.Collection getOwners(long workItemId)
      throws com.ibm.itim.workflow.engine.WorkItemManagerException {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 24, support);
      // workItemId passes through unchanged.
      result = bean.getOwners(workItemId);
    } catch (com.ibm.itim.workflow.engine.WorkItemManagerException ex) {
      // Recorded before the rethrow so postInvoke sees the checked outcome through support.
      support.setCheckedException(ex);
      // The same instance leaves after both finally blocks have run.
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 24, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * One-argument form returning a Collection, index 25. Compare the two-argument form at index 9,
   * which returns a single item.
   */
  public java.util.Collection getProcessData(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 25, support);
      // Calls the bean's one-argument getProcessData.
      result = bean.getProcessData(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 25, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Unfiltered history, index 26. The filtered overload at index 27 adds a String.
   */
  public java.util.Collection getProcessHistory(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 26, support);
      // processId is forwarded, and the bean's collection is returned.
      result = bean.getProcessHistory(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 26, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Filtered history, index 27. The filter string passes through unread.
   */
  public java.util.Collection getProcessHistory(long processId, java.lang.String filter) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 27, support);
      // Both values go to the bean's two-argument overload.
      result = bean.getProcessHistory(processId, filter);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 27, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * One-argument process search, index 28.
   */
  public java.util.Collection getProcesses(java.lang.String filter) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 28, support);
      // filter passes through as is.
      result = bean.getProcesses(filter);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 28, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Adds a context string, index 29. Both are Strings, so swapping them still compiles.
   */
  public java.util.Collection getProcesses(java.lang.String filter, java.lang.String context) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 29, support);
      // Argument order filter, context is kept for the bean call.
      result = bean.getProcesses(filter, context);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 29, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Child processes of one process, index 30.
   */
  public java.util.Collection getSubProcesses(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 30, support);
      // Returns the bean's collection unchanged.
      result = bean.getSubProcesses(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 30, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Index 31. It takes processId then activityId, both long, so their order is kept only by
   * position.
   */
  public java.util.Collection getSubprocessesForActivity(long processId, long activityId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 31, support);
      // Forwards both ids in the order received.
      result = bean.getSubprocessesForActivity(processId, activityId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 31, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Flat work list for one owner string, index 32.
   */
  public java.util.Collection getWorkList(java.lang.String owner) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 32, support);
      // owner goes straight through.
      result = bean.getWorkList(owner);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 32, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Three Strings, owner, group and filter, index 33. None is checked here, and any order mistake
   * still compiles.
   */
  public java.util.Collection getWorkListInGroup(
      java.lang.String owner, java.lang.String group, java.lang.String filter) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.Collection result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 33, support);
      // Passes the three strings to the bean in the same positions.
      result = bean.getWorkListInGroup(owner, group, filter);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 33, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Index 34. The declared result is a java.util.List rather than the raw Collection most other
   * list methods return.
   */
  public java.util.List getProcessHistoryEW(java.lang.String filter) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    java.util.List result = null;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 34, support);
      // The bean's List is returned directly.
      result = bean.getProcessHistoryEW(filter);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 34, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Returns a primitive long, so the initial value below is 0L instead of null. Uses index 35.
   */
  public long createProcess(
      com.ibm.itim.workflow.model.type.WorkflowRequester requester,
      com.ibm.itim.workflow.model.type.ProcessData data)
      throws com.ibm.itim.workflow.definition.WorkflowDefinitionException {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    // A caller gets 0L whenever the bean call did not finish and the unchecked branch returns
    // normally.
    long result = 0L;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 35, support);
      // Both arguments are forwarded, and the bean's long becomes the result.
      result = bean.createProcess(requester, data);
    } catch (com.ibm.itim.workflow.definition.WorkflowDefinitionException ex) {
      // Same checked-exception path as index 7: record it, rethrow it, and let both finally blocks
      // run.
      support.setCheckedException(ex);
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 35, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Four-argument overload at index 36. The boolean and the ICallback reference reach the bean
   * unchanged, and this wrapper never calls the callback itself.
   */
  public long createProcess(
      com.ibm.itim.workflow.model.type.WorkflowRequester requester,
      com.ibm.itim.workflow.model.type.ProcessData data,
      boolean flag,
      com.ibm.itim.workflow.model.type.ICallback callback)
      throws com.ibm.itim.workflow.definition.WorkflowDefinitionException {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    long result = 0L;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 36, support);
      // Calls the four-argument bean overload with arguments in the order received.
      result = bean.createProcess(requester, data, flag, callback);
    } catch (com.ibm.itim.workflow.definition.WorkflowDefinitionException ex) {
      // WorkflowDefinitionException is recorded on support before the rethrow below.
      support.setCheckedException(ex);
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 36, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Takes SystemProcessData instead of ProcessData and uses index 37. Like createProcess, it
   * returns 0L on the unchecked path if that path returns normally.
   */
  public long createSystemProcess(
      com.ibm.itim.workflow.model.type.WorkflowRequester requester,
      com.ibm.itim.workflow.model.type.SystemProcessData data)
      throws com.ibm.itim.workflow.definition.WorkflowDefinitionException {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    long result = 0L;
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 37, support);
      // The bean's long result is returned as is.
      result = bean.createSystemProcess(requester, data);
    } catch (com.ibm.itim.workflow.definition.WorkflowDefinitionException ex) {
      // Same checked handling as the two createProcess overloads.
      support.setCheckedException(ex);
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 37, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
    return result;
  }

  /**
   * Void methods keep no result variable. Success shows only as a normal return, so the caller
   * learns of a failure through what the support calls do. Uses index 38.
   */
  public void abortProcess(long processId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 38, support);
      // processId is forwarded without a check.
      bean.abortProcess(processId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 38, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Index 39. tenantId is a free-form String passed through unchanged.
   */
  public void abortTenantProcesses(java.lang.String tenantId) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 39, support);
      // Nothing is returned, so this wrapper gives no count of the processes affected.
      bean.abortTenantProcesses(tenantId);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 39, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Passes one EventAuditInfo to the bean, index 40.
   */
  public void auditEvent(com.ibm.itim.workflow.model.type.EventAuditInfo info) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 40, support);
      // info is forwarded as received, with no null check.
      bean.auditEvent(info);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 40, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Index 41. It takes a WorkItemInfo of the kind getWorkItem at index 11 returns, together with a
   * requester and a result.
   */
  public void completeManualActivity(
      com.ibm.itim.workflow.model.type.WorkflowRequester requester,
      com.ibm.itim.workflow.model.type.WorkItemInfo workItem,
      com.ibm.itim.workflow.model.type.ProcessResult processResult) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 41, support);
      // All three objects pass to the bean in the order received.
      bean.completeManualActivity(requester, workItem, processResult);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 41, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Two-argument overload at index 42, whose first long is activityId. In the three-argument
   * overload at index 43 the first long is processId instead, so callers must match positions
   * carefully.
   */
  public void completePendingActivity(long activityId, com.ibm.itim.workflow.model.type.ProcessResult processResult) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 42, support);
      // activityId and processResult are forwarded unchanged.
      bean.completePendingActivity(activityId, processResult);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 42, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Three-argument overload at index 43. Arguments go in the order processId, activityId, result.
   */
  public void completePendingActivity(
      long processId,
      long activityId,
      com.ibm.itim.workflow.model.type.ProcessResult processResult) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 43, support);
      // Calls the bean's three-argument completePendingActivity.
      bean.completePendingActivity(processId, activityId, processResult);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 43, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Index 44. The int duration is forwarded without any range check, and WorkItemManagerException
   * is rethrown after being recorded.
   */
  public void defer(long workItemId, int duration)
      throws com.ibm.itim.workflow.engine.WorkItemManagerException {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 44, support);
      // Both values reach the bean unchanged.
      bean.defer(workItemId, duration);
    } catch (com.ibm.itim.workflow.engine.WorkItemManagerException ex) {
      // Recorded on support before the rethrow, so postInvoke sees it.
      support.setCheckedException(ex);
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 44, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Index 45. ownerDn and delegateDn share a type, so passing them in the wrong order compiles.
   */
  public void delegateWorkItem(
      long workItemId,
      com.ibm.itim.dataservices.model.DistinguishedName ownerDn,
      com.ibm.itim.dataservices.model.DistinguishedName delegateDn)
      throws com.ibm.itim.workflow.engine.WorkItemManagerException {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 45, support);
      // Keeps the order workItemId, ownerDn, delegateDn for the bean.
      bean.delegateWorkItem(workItemId, ownerDn, delegateDn);
    } catch (com.ibm.itim.workflow.engine.WorkItemManagerException ex) {
      // The WorkItemManagerException from the bean is recorded and then rethrown unchanged.
      support.setCheckedException(ex);
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 45, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Index 46. It has the same parameter shape as unlockWorkItem at index 50. This wrapper keeps
   * nothing between calls, so pairing a lock with a later unlock is up to the caller.
   */
  public void lockWorkItem(
      long workItemId,
      com.ibm.itim.dataservices.model.DistinguishedName ownerDn)
      throws com.ibm.itim.workflow.engine.WorkItemManagerException {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 46, support);
      // Forwards the id and owner DN to the bean.
      bean.lockWorkItem(workItemId, ownerDn);
    } catch (com.ibm.itim.workflow.engine.WorkItemManagerException ex) {
      // Checked exception recorded and rethrown, like the other work-item methods.
      support.setCheckedException(ex);
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 46, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Index 47. The three long values are positional only, and this layer attaches no meaning to
   * them.
   */
  public void logPasswordPickUp(
      java.lang.String name,
      long value1,
      long value2,
      long value3) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 47, support);
      // name and the three longs go to the bean in the same order.
      bean.logPasswordPickUp(name, value1, value2, value3);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 47, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Single-item overload at index 48, taking one RelevantDataItem. The Collection overload follows
   * at index 49.
   */
  public void setProcessContext(
      long processId,
      com.ibm.itim.workflow.model.RelevantDataItem item) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 48, support);
      // Calls the bean's single-item setProcessContext.
      bean.setProcessContext(processId, item);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 48, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Collection overload at index 49. The raw Collection's contents are not checked here.
   */
  public void setProcessContext(
      long processId,
      java.util.Collection items) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 49, support);
      // items goes to the bean as the same reference.
      bean.setProcessContext(processId, items);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 49, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Index 50. It mirrors lockWorkItem at index 46 and rethrows WorkItemManagerException the same
   * way.
   */
  public void unlockWorkItem(
      long workItemId,
      com.ibm.itim.dataservices.model.DistinguishedName ownerDn)
      throws com.ibm.itim.workflow.engine.WorkItemManagerException {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 50, support);
      bean.unlockWorkItem(workItemId, ownerDn);
    } catch (com.ibm.itim.workflow.engine.WorkItemManagerException ex) {
      // Recorded on support before the rethrow so postInvoke sees the checked outcome.
      support.setCheckedException(ex);
      throw ex;
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        super.container.postInvoke(this, 50, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }

  /**
   * Index 51, the highest in the class. It takes two Strings, summary then detail, forwarded by
   * position.
   */
  public void updateActivityResult(
      long activityId,
      java.lang.String summary,
      java.lang.String detail) {
    com.ibm.ejs.container.EJSDeployedSupport support = super.container.getEJSDeployedSupport(this);
    try {
      com.ibm.itim.workflow.admin.ejb.ProcessManagerBean bean =
          (com.ibm.itim.workflow.admin.ejb.ProcessManagerBean)
              super.container.preInvoke(this, 51, support);
      // activityId, summary and detail reach the bean unchanged.
      bean.updateActivityResult(activityId, summary, detail);
    } catch (java.rmi.RemoteException ex) {
      support.setUncheckedLocalException(ex);
    } catch (java.lang.Throwable ex) {
      support.setUncheckedLocalException(ex);
    } finally {
      try {
        // Uses index 51, matching the preInvoke in this method.
        super.container.postInvoke(this, 51, support);
      } catch (java.rmi.RemoteException ex) {
        support.setUncheckedLocalException(ex);
      } finally {
        super.container.putEJSDeployedSupport(support);
      }
    }
  }
}
