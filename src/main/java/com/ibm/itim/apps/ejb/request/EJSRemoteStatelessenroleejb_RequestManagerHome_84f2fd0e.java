/*
 * Makes the request-manager operations callable remotely by routing each call to a
 * RequestManagerBean through the container's invocation protocol. Every business method follows
 * one path: borrow an EJSDeployedSupport, call preInvoke with a fixed method index to get the bean
 * instance, delegate with the caller's arguments unchanged, and record any exception on the
 * support object. It then calls postInvoke with the same index and returns the support object.
 * Declared checked exceptions reach the caller with their own type, and any other throwable is
 * wrapped in RemoteException. The indices 0 through 45 are each used by exactly one method, and
 * the class declares no fields of its own.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.WorkflowQuery;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.EventAudit;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements RequestManager by forwarding each interface method to a RequestManagerBean obtained
 * from the inherited container field, so clients call this wrapper and not the bean. The wrapper
 * adds no business logic. Arguments, results and declared exceptions pass through as the same
 * references. The only extra work is the container bookkeeping placed around each delegated call.
 */
public class EJSRemoteStatelessenroleejb_RequestManagerHome_84f2fd0e extends EJSWrapper implements RequestManager
{
    
    /**
     * Returns the bean's answer to whether authObj may view the request data of process processId,
     * dispatched under method index 0. The result local starts at false because Java needs a
     * definite value at the return statement, and the only assignment sits inside the try block.
     */
    public boolean isViewRequestDataAllowed(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException, AppProcessingException
    {
        // Each call takes its own EJSDeployedSupport. It carries this call's exception outcome
        // from the catch clauses into postInvoke, and the inner finally hands it back so it is not
        // held past the call.
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        boolean _EJS_result = false;
        try {
            // preInvoke runs the container's entry work for method index 0 and returns the bean
            // instance to delegate to. The same index goes to postInvoke below, so both ends of
            // the call name the same method; every method in this class keeps the two values
            // equal.
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 0, _EJS_s);
            _EJS_result = beanRef.isViewRequestDataAllowed(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (AppProcessingException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // postInvoke runs on every exit, normal or exceptional. Nesting putDeployedSupport in
            // its own finally means the support object is still returned when postInvoke itself
            // throws.
            try {
                container.postInvoke(this, 0, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }
    

    /**
     * Fetches the owner DistinguishedName for authObj under index 1. Only ApplicationException is
     * declared, so it is the one type rethrown unchanged here. Any other bean exception apart from
     * RemoteException goes through the Throwable clause and surfaces as RemoteException.
     */
    public DistinguishedName getOwner(AuthenticationObject authObj)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        // Starts as null so the return is definitely assigned. A null coming back from the bean is
        // passed to the caller as is.
        DistinguishedName _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 1, _EJS_s);
            _EJS_result = beanRef.getOwner(authObj);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }
    

    /**
     * Reads the WorkflowQuery held for authObj under index 2. Unlike getOwner, it also declares
     * AppProcessingException, which has its own catch clause so it too keeps its type on the way
     * out.
     */
    public WorkflowQuery getWorkflowQuery(AuthenticationObject authObj)
        throws RemoteException, ApplicationException, AppProcessingException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        WorkflowQuery _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 2, _EJS_s);
            _EJS_result = beanRef.getWorkflowQuery(authObj);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (AppProcessingException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }
    

    /**
     * Hands query to the bean for authObj under index 43. Indices do not follow file order: this
     * setter uses 43 while its neighbours use 2 and 3, so a method's index can't be worked out
     * from where it sits in this class.
     */
    public void setWorkflowQuery(AuthenticationObject authObj, WorkflowQuery query)
        throws RemoteException, ApplicationException, AppProcessingException
    {
        // A void method keeps no result local; the support object is the only per-call state here.
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 43, _EJS_s);
            beanRef.setWorkflowQuery(authObj, query);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (AppProcessingException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // Index 43 again, equal to the preInvoke above; the two values change together or
                // not at all.
                container.postInvoke(this, 43, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * First of three getActivity overloads, which use indices 3, 4 and 5. Each overload has its
     * own index, so the shared name alone does not identify the call to the container. This one
     * takes only processId.
     */
    public Activity getActivity(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Activity _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 3, _EJS_s);
            _EJS_result = beanRef.getActivity(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        // The cast repeats the declared type of _EJS_result and changes nothing at run time; the
        // same holds for every return cast below.
        return (Activity) _EJS_result;
    }
    

    /**
     * Looks up an activity of processId by activityName under index 4. activityName reaches the
     * bean exactly as given, with no check here for null or empty text.
     */
    public Activity getActivity(AuthenticationObject authObj, long processId, String activityName)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Activity _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 4, _EJS_s);
            _EJS_result = beanRef.getActivity(authObj, processId, activityName);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Activity) _EJS_result;
    }
    

    /**
     * Adds instanceNumber to the name lookup, under index 5. No range check happens in this
     * wrapper, so zero or negative values reach the bean unchanged.
     */
    public Activity getActivity(AuthenticationObject authObj, long processId, String activityName, int instanceNumber)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Activity _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 5, _EJS_s);
            _EJS_result = beanRef.getActivity(authObj, processId, activityName, instanceNumber);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 5, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Activity) _EJS_result;
    }
    

    /**
     * Returns the bean's Activity for processId under index 6. The declared exceptions and error
     * handling match the getActivity overloads.
     */
    public Activity getAssignmentsActivity(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Activity _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 6, _EJS_s);
            _EJS_result = beanRef.getAssignmentsActivity(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 6, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Activity) _EJS_result;
    }
    

    /**
     * Retrieves one Assignment by assignId under index 7. This call keys on an assignment id,
     * unlike the process-keyed lookups around it.
     */
    public Assignment getAssignment(AuthenticationObject authObj, long assignId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Assignment _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 7, _EJS_s);
            _EJS_result = beanRef.getAssignment(authObj, assignId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 7, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Assignment) _EJS_result;
    }
    

    /**
     * Maps activityId to a WorkflowProcess through the bean under index 8. A null result from the
     * bean is returned unchanged.
     */
    public WorkflowProcess getActivityContainer(AuthenticationObject authObj, long activityId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        WorkflowProcess _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 8, _EJS_s);
            _EJS_result = beanRef.getActivityContainer(authObj, activityId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 8, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (WorkflowProcess) _EJS_result;
    }
    

    /**
     * Fetches a WorkflowProcess for processId under index 9. It shares its argument shape with
     * getWorkflowProcess, but the two dispatch under different indices.
     */
    public WorkflowProcess getExpiredChangePasswordWorkflowProcess(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        WorkflowProcess _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 9, _EJS_s);
            _EJS_result = beanRef.getExpiredChangePasswordWorkflowProcess(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 9, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (WorkflowProcess) _EJS_result;
    }
    

    /**
     * Takes activityDBId and returns the bean's WorkflowProcess under index 10.
     */
    public WorkflowProcess getParentProcess(AuthenticationObject authObj, long activityDBId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        WorkflowProcess _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 10, _EJS_s);
            _EJS_result = beanRef.getParentProcess(authObj, activityDBId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 10, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (WorkflowProcess) _EJS_result;
    }
    

    /**
     * Returns the bean's WorkflowProcess for processId under index 11. Any walk from processId to
     * the result happens inside the bean, not in this wrapper.
     */
    public WorkflowProcess getRootProcess(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        WorkflowProcess _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 11, _EJS_s);
            _EJS_result = beanRef.getRootProcess(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 11, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (WorkflowProcess) _EJS_result;
    }
    

    /**
     * Plain process lookup by processId under index 12. It uses the same pattern and the same
     * single declared checked exception as the lookups above.
     */
    public WorkflowProcess getWorkflowProcess(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        WorkflowProcess _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 12, _EJS_s);
            _EJS_result = beanRef.getWorkflowProcess(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 12, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (WorkflowProcess) _EJS_result;
    }
    

    /**
     * Returns the bean's integer under index 13. The args array is handed over as the same
     * reference with no length or null check here. The result local starts at 0 only to satisfy
     * definite assignment.
     */
    public int getDeferralDays(AuthenticationObject authObj, Object[] args)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        int _EJS_result = 0;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 13, _EJS_s);
            // Whatever the bean puts into args during the call is visible through the same array
            // reference, because no copy is made in this method.
            _EJS_result = beanRef.getDeferralDays(authObj, args);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 13, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        // Casting an int to int has no effect; the value is returned as computed.
        return (int) _EJS_result;
    }
    

    /**
     * Lists processes for authObj under index 14. The Collection is the bean's own object,
     * returned without copying or filtering.
     */
    public Collection getActiveProcesses(AuthenticationObject authObj)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Collection _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 14, _EJS_s);
            _EJS_result = beanRef.getActiveProcesses(authObj);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 14, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Collection) _EJS_result;
    }
    

    /**
     * Overload narrowed by processName, under index 15. It is distinct from the one-argument
     * form's index 14, so each form is dispatched on its own.
     */
    public Collection getActiveProcesses(AuthenticationObject authObj, String processName)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Collection _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 15, _EJS_s);
            _EJS_result = beanRef.getActiveProcesses(authObj, processName);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 15, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Collection) _EJS_result;
    }
    

    /**
     * Returns the bean's Collection for processId under index 16.
     */
    public Collection getActivities(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Collection _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 16, _EJS_s);
            _EJS_result = beanRef.getActivities(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 16, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Collection) _EJS_result;
    }
    

    /**
     * Returns the bean's Collection under index 17. It declares AppProcessingException as well as
     * ApplicationException, so both are recorded as checked and rethrown with their types intact.
     */
    public Collection getActivitySubProcesses(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException, AppProcessingException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Collection _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 17, _EJS_s);
            _EJS_result = beanRef.getActivitySubProcesses(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (AppProcessingException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 17, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Collection) _EJS_result;
    }
    

    /**
     * Returns the bean's Collection for activityDBId under index 18. EnroleAuthorizationException
     * is declared and gets its own clause, so the caller can tell it apart from the
     * ApplicationException thrown by the other lookups.
     */
    public Collection getAssignments(AuthenticationObject authObj, long activityDBId)
        throws RemoteException, ApplicationException, EnroleAuthorizationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Collection _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 18, _EJS_s);
            _EJS_result = beanRef.getAssignments(authObj, activityDBId);
        }
        catch (RemoteException ex) {
            // RemoteException is caught separately here as in every method, keeping it out of the
            // generic Throwable wrapping below.
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (EnroleAuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 18, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Collection) _EJS_result;
    }
    

    /**
     * Returns the bean's Collection for processId under index 19.
     */
    public Collection getChildrenProcesses(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Collection _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 19, _EJS_s);
            _EJS_result = beanRef.getChildrenProcesses(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 19, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Collection) _EJS_result;
    }
    

    /**
     * Returns the bean's Collection for activityId under index 20. AuthorizationException is
     * caught before ApplicationException. If one type extended the other, Java would require the
     * narrower clause first; either way, an exception matching both is handled only by the first
     * clause.
     */
    public Collection getPotentialOwners(AuthenticationObject authObj, long activityId)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Collection _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 20, _EJS_s);
            _EJS_result = beanRef.getPotentialOwners(authObj, activityId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (AuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 20, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Collection) _EJS_result;
    }
    

    /**
     * Returns the bean's Collection for processId under index 21, rethrowing both
     * ApplicationException and AppProcessingException unchanged.
     */
    public Collection getProcessDetails(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException, AppProcessingException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Collection _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 21, _EJS_s);
            _EJS_result = beanRef.getProcessDetails(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (AppProcessingException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 21, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Collection) _EJS_result;
    }
    

    /**
     * Takes only authObj, so the caller identity is the sole input, under index 22.
     */
    public Collection getRequesterPendingRequests(AuthenticationObject authObj)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Collection _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 22, _EJS_s);
            _EJS_result = beanRef.getRequesterPendingRequests(authObj);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 22, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Collection) _EJS_result;
    }
    

    /**
     * Returns the bean's List for processId under index 23. Returning a List instead of a
     * Collection leaves the bean's element order visible to the caller.
     */
    public List getActivityHistory(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        List _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 23, _EJS_s);
            _EJS_result = beanRef.getActivityHistory(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 23, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (List) _EJS_result;
    }
    

    /**
     * Returns the bean's List for assignment assignDBId under index 24.
     */
    public List getAssignmentInputParameters(AuthenticationObject authObj, long assignDBId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        List _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 24, _EJS_s);
            _EJS_result = beanRef.getAssignmentInputParameters(authObj, assignDBId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 24, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (List) _EJS_result;
    }
    

    /**
     * Returns the bean's List for processId under index 25.
     */
    public List getProcessHistory(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        List _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 25, _EJS_s);
            _EJS_result = beanRef.getProcessHistory(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 25, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (List) _EJS_result;
    }
    

    /**
     * Takes the same arguments as getProcessHistory but uses index 26. The two are separate
     * container methods even though their wrappers are identical apart from the index and the bean
     * call.
     */
    public List getProcessHistoryEW(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        List _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 26, _EJS_s);
            _EJS_result = beanRef.getProcessHistoryEW(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 26, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (List) _EJS_result;
    }
    

    /**
     * Returns the bean's Map for the names adName and processName under index 27. Both strings go
     * to the bean without any check here.
     */
    public Map getActionTextFromActivityDefinition(AuthenticationObject authObj, String adName, String processName)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Map _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 27, _EJS_s);
            _EJS_result = beanRef.getActionTextFromActivityDefinition(authObj, adName, processName);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 27, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Map) _EJS_result;
    }
    

    /**
     * Overload that takes processId in place of the two names, under index 28. It yields the same
     * Map type from a different lookup key.
     */
    public Map getActionTextFromActivityDefinition(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Map _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 28, _EJS_s);
            _EJS_result = beanRef.getActionTextFromActivityDefinition(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 28, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Map) _EJS_result;
    }
    

    /**
     * Returns the bean's Map under index 29. formParams and locale are passed through as the same
     * references. Three checked exceptions are declared, and each has its own clause so it is
     * recorded and rethrown by type.
     */
    public Map getRFIForm(AuthenticationObject authObj, String adName, long id, Map formParams, Locale locale)
        throws RemoteException, ApplicationException, AppProcessingException, EnroleAuthorizationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        Map _EJS_result = null;
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 29, _EJS_s);
            // The bean may read or change formParams; this wrapper neither copies it before the
            // call nor inspects it after.
            _EJS_result = beanRef.getRFIForm(authObj, adName, id, formParams, locale);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (AppProcessingException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (EnroleAuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 29, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
        return (Map) _EJS_result;
    }
    

    /**
     * Void bean call for processId under index 30. Only ApplicationException is declared, so any
     * other failure reaches the caller as RemoteException.
     */
    public void abortExpiredChangePasswordProcess(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 30, _EJS_s);
            beanRef.abortExpiredChangePasswordProcess(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 30, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Void bean call for processId under index 31. Its effect depends wholly on the bean; the
     * wrapper only brackets it with preInvoke and postInvoke.
     */
    public void abortProcess(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 31, _EJS_s);
            beanRef.abortProcess(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 31, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Passes event to the bean for activityId under index 32. The event object goes over as the
     * same reference, with no null check.
     */
    public void auditActivityEvent(AuthenticationObject authObj, long activityId, EventAudit event)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 32, _EJS_s);
            beanRef.auditActivityEvent(authObj, activityId, event);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 32, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Passes event to the bean for processId under index 33; the process-level counterpart of the
     * activity call just above.
     */
    public void auditProcessEvent(AuthenticationObject authObj, long processId, EventAudit event)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 33, _EJS_s);
            beanRef.auditProcessEvent(authObj, processId, event);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 33, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Void bean call for processId under index 34. It declares three checked exception types,
     * which are recorded and rethrown separately so callers can react to each by type.
     */
    public void cancel(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException, AppProcessingException, EnroleAuthorizationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 34, _EJS_s);
            beanRef.cancel(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (AppProcessingException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (EnroleAuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 34, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Void bean call for processId under index 35. Its parameter is named processId, whereas the
     * three-argument overload at index 36 names its id activityId.
     */
    public void completeActivity(AuthenticationObject authObj, long processId)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 35, _EJS_s);
            beanRef.completeActivity(authObj, processId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 35, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Passes result to the bean for activityId under index 36. result is passed as the same
     * reference, so changes the bean makes to it are visible to the caller.
     */
    public void completeActivity(AuthenticationObject authObj, long activityId, ActivityResult result)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 36, _EJS_s);
            beanRef.completeActivity(authObj, activityId, result);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 36, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Void bean call for assignId under index 37. AuthorizationException is declared first and
     * rethrown by type, ahead of ApplicationException.
     */
    public void completeAssignment(AuthenticationObject authObj, long assignId)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 37, _EJS_s);
            beanRef.completeAssignment(authObj, assignId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (AuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 37, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Overload that also supplies an ActivityResult, under index 38. It keeps the same two
     * declared exceptions as the one-argument form.
     */
    public void completeAssignment(AuthenticationObject authObj, long assignId, ActivityResult result)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 38, _EJS_s);
            // The bean receives assignId and result exactly as given; any check on whether result
            // fits the assignment is left to the bean.
            beanRef.completeAssignment(authObj, assignId, result);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (AuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 38, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Passes days and reason for assignId to the bean under index 39. days is not range-checked
     * here, so zero, negative or very large counts reach the bean unchanged, and reason may be
     * null.
     */
    public void defer(AuthenticationObject authObj, long assignId, int days, String reason)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 39, _EJS_s);
            beanRef.defer(authObj, assignId, days, reason);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (AuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 39, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Passes the DistinguishedName delegate for assignId under index 40. The parameter shares the
     * method's name, which Java allows because methods and variables live in separate namespaces.
     */
    public void delegate(AuthenticationObject authObj, long assignId, DistinguishedName delegate)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 40, _EJS_s);
            // Inside this method, delegate refers to the parameter, while the bean call resolves
            // the method name on beanRef, so the two never clash.
            beanRef.delegate(authObj, assignId, delegate);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (AuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 40, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Void bean call for assignId under index 41. It pairs with unlock at index 45, but the
     * wrapper keeps no state linking the two calls; any pairing lives in the bean.
     */
    public void lock(AuthenticationObject authObj, long assignId)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 41, _EJS_s);
            beanRef.lock(authObj, assignId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (AuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 41, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Passes actResult for actId to the bean under index 42. The reference is passed through as
     * is, with no null check.
     */
    public void setActivityResult(AuthenticationObject authObj, long actId, ActivityResult actResult)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 42, _EJS_s);
            beanRef.setActivityResult(authObj, actId, actResult);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 42, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Passes responses for actId and adName under index 44. Index 43 sits between this method and
     * setActivityResult but belongs to setWorkflowQuery. Only ApplicationException is declared.
     */
    public void submitRFIForm(AuthenticationObject authObj, String adName, long actId, Map responses)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 44, _EJS_s);
            // responses is handed to the bean as the same Map, so the caller's map and the bean's
            // view of it are one object for the length of the call.
            beanRef.submitRFIForm(authObj, adName, actId, responses);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 44, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Void bean call for assignId under index 45, the highest index in this class. It declares
     * AuthorizationException and ApplicationException, like lock.
     */
    public void unlock(AuthenticationObject authObj, long assignId)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        EJSDeployedSupport _EJS_s = (EJSDeployedSupport) getDeployedSupport();
        try {
            RequestManagerBean beanRef = (RequestManagerBean)container.preInvoke(this, 45, _EJS_s);
            beanRef.unlock(authObj, assignId);
        }
        catch (RemoteException ex) {
            _EJS_s.setUncheckedException(ex);
        } catch (AuthorizationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        } catch (ApplicationException e) {
            _EJS_s.setCheckedException(e);
            throw e;
        }
        catch(Throwable ex) {
            _EJS_s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 45, _EJS_s);
            } finally {
                this.putDeployedSupport(_EJS_s);
            }
        }
    }
    

    /**
     * Takes no arguments and sets nothing. The container field used by every method is inherited
     * rather than assigned here. The constructor declares RemoteException.
     */
    public EJSRemoteStatelessenroleejb_RequestManagerHome_84f2fd0e() throws RemoteException {
    }
    
    /**
     * Borrows a per-call support object from the container. Every business method calls this first
     * and balances it with putDeployedSupport in an inner finally, so each borrowed object is
     * returned once.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }
    
    /**
     * Gives s back to the container. It runs after postInvoke on every path, including when
     * postInvoke throws, so the object is not returned twice or left out.
     */
    public void putDeployedSupport(EJSDeployedSupport s) {
        container.putEJSDeployedSupport(s);
    }



}
