/*
 * Forwards every ProcessManager remote call to a ProcessManagerBean, wrapping each call in the
 * container's preInvoke and postInvoke. Each method first borrows an EJSDeployedSupport with
 * getDeployedSupport and passes it to preInvoke with a fixed method index. It then calls the bean
 * method that has the same name and arguments. In nested finally blocks it calls postInvoke with
 * that same index and returns the support object with putDeployedSupport. Declared workflow
 * exceptions are recorded as checked and rethrown unchanged, and a RemoteException is recorded as
 * unchecked. Any other Throwable is recorded as unchecked and rethrown inside a new
 * RemoteException. The indexes 0 to 51 follow declaration order, one per method.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.engine.WorkItemManagerException;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.EventAuditInfo;
import com.ibm.itim.workflow.model.type.ICallback;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.SystemProcessData;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * No method here holds bean logic of its own; the work is done in ProcessManagerBean, and
 * container is inherited rather than declared in this class. Every method passes the same index to
 * preInvoke and postInvoke, and no two methods share one. A new method therefore needs a single
 * fresh number used in both calls; 52 is the next unused value.
 */
public class EJSRemoteStatelesswf_ejb_enroleejb_ProcessManagerH_24f4087f extends EJSWrapper implements ProcessManager {

	/**
	 * Adds no state of its own; all setup is whatever the EJSWrapper constructor does.
	 */
	public EJSRemoteStatelesswf_ejb_enroleejb_ProcessManagerH_24f4087f()
			throws java.rmi.RemoteException {
		super();
	}

	/**
	 * Obtains a support object from container for this wrapper. Every business method calls this
	 * before its try block and must give the object back through putDeployedSupport when the call
	 * ends.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	/**
	 * Gives a support object back to container. Each business method calls this in its innermost
	 * finally block, so it runs after postInvoke even when postInvoke itself throws.
	 */
	public void putDeployedSupport(EJSDeployedSupport s) {
		container.putEJSDeployedSupport(s);
	}

	/**
	 * Index 0. Fetches a process definition for a distinguished name and a string through the
	 * bean, and returns whatever the bean returned.
	 */
	@Override
	public ProcessDefinition getProcessDefinition(DistinguishedName arg0,
			String arg1) throws RemoteException {
		// Borrowed before the try, so both catch blocks and the finally can reach it. If this call
		// throws, nothing has been borrowed and neither preInvoke nor postInvoke runs.
		EJSDeployedSupport d_s = getDeployedSupport();
		// Holds the bean result. It stays null if the bean call does not complete, and that null
		// is returned when a RemoteException was only recorded and postInvoke returned normally.
		ProcessDefinition forReturn = null;

		try {
			// preInvoke receives this wrapper, index 0 and the support object, and returns the
			// bean instance, which is cast to ProcessManagerBean. A failure in preInvoke or in the
			// cast reaches the same catch blocks as a failure in the bean call.
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 0, d_s);
			forReturn = beanRef.getProcessDefinition(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			// A RemoteException is recorded on d_s as unchecked and is not rethrown here. Control
			// goes on through the finally block to postInvoke, which sees the recorded exception.
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			// Any other Throwable, RuntimeException and Error included, is recorded the same way.
			// It is then wrapped in a RemoteException with the original as the cause, so this path
			// only ever throws the interface's declared type. For example, a NullPointerException
			// from the bean leaves as a RemoteException whose getCause is that
			// NullPointerException.
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			// postInvoke gets the same index as preInvoke, 0 here, and the support object with any
			// exception recorded above.
			try {
				container.postInvoke(this, 0, d_s);
			} finally {
				// Nested inside its own try so the support object goes back to container even if
				// postInvoke throws.
				putDeployedSupport(d_s);
			}
		}
		// Reached only when neither catch rethrew and postInvoke returned normally.
		return forReturn;
	}

	/**
	 * Index 1. Uses the same wrapping as the name-based overload at index 0 but is keyed by a
	 * long; the two overloads differ only in their argument and their index.
	 */
	@Override
	public ProcessDefinition getProcessDefinition(long arg0)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		ProcessDefinition forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 1, d_s);
			forReturn = beanRef.getProcessDefinition(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 1, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 2. Returns the bean's Activity for a long and a string, or null if the bean call did
	 * not complete.
	 */
	@Override
	public Activity getActivity(long arg0, String arg1) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Activity forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 2, d_s);
			forReturn = beanRef.getActivity(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 2, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 3, one above the two-argument getActivity; the int is passed through unchanged. If 2
	 * and 3 were swapped between the preInvoke and postInvoke of one method, the container would
	 * receive different indexes for the start and end of the same call.
	 */
	@Override
	public Activity getActivity(long arg0, String arg1, int arg2)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Activity forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 3, d_s);
			forReturn = beanRef.getActivity(arg0, arg1, arg2);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 3, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 4. Forwards the long and returns the bean's WorkflowProcess unchanged.
	 */
	@Override
	public WorkflowProcess getRootProcess(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		WorkflowProcess forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 4, d_s);
			forReturn = beanRef.getRootProcess(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 4, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 5. The one-argument getActivityInfo; its result starts as null like every
	 * object-returning method here.
	 */
	@Override
	public ActivityInfo getActivityInfo(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		ActivityInfo forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 5, d_s);
			forReturn = beanRef.getActivityInfo(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 5, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 6. The boolean goes to the bean as given; apart from the index, the wrapping matches
	 * the index 5 overload.
	 */
	@Override
	public ActivityInfo getActivityInfo(long arg0, boolean arg1)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		ActivityInfo forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 6, d_s);
			forReturn = beanRef.getActivityInfo(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 6, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 7, the first method here with a declared application exception.
	 * WorkflowDefinitionException gets its own catch before the RemoteException and Throwable
	 * handlers, so it is never wrapped.
	 */
	@Override
	public ProcessInfo createWorkflowProcess(WorkflowRequester arg0,
			ProcessData arg1) throws WorkflowDefinitionException, RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		ProcessInfo forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 7, d_s);
			forReturn = beanRef.createWorkflowProcess(arg0, arg1);
		} catch (com.ibm.itim.workflow.definition.WorkflowDefinitionException eEJB) {
			// Recorded with setCheckedException instead of setUncheckedException, and rethrown as
			// the same object. For example, a WorkflowDefinitionException from the bean is marked
			// checked, then postInvoke(7) and putDeployedSupport run, then it reaches the caller
			// unchanged. This catch must stay above the Throwable catch, or Java rejects it as
			// unreachable.
			d_s.setCheckedException(eEJB);
			throw eEJB;
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 7, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 8. Returns the bean's ProcessInfo for a long key.
	 */
	@Override
	public ProcessInfo getProcessInfo(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		ProcessInfo forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 8, d_s);
			forReturn = beanRef.getProcessInfo(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 8, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 9. This two-argument getProcessData returns a single RelevantDataInfo, whereas the
	 * one-argument overload at index 25 returns a Collection.
	 */
	@Override
	public RelevantDataInfo getProcessData(long arg0, String arg1)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		RelevantDataInfo forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 9, d_s);
			forReturn = beanRef.getProcessData(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 9, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 10. Returns the bean's RuntimeParticipant for a long.
	 */
	@Override
	public RuntimeParticipant getActivityParticipant(long arg0)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		RuntimeParticipant forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 10, d_s);
			forReturn = beanRef.getActivityParticipant(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 10, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 11. Returns the bean's WorkItemInfo for a long.
	 */
	@Override
	public WorkItemInfo getWorkItem(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		WorkItemInfo forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 11, d_s);
			forReturn = beanRef.getWorkItem(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 11, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 12. The result is a boxed Integer that starts as null, not zero. Callers that unbox it
	 * without a null check would throw a NullPointerException when the bean call did not complete.
	 */
	@Override
	public Integer getWorkListSize(String arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Integer forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 12, d_s);
			forReturn = beanRef.getWorkListSize(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 12, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 13. Returns the bean's String for a long.
	 */
	@Override
	public String getRequesteeCommonName(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		String forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 13, d_s);
			forReturn = beanRef.getRequesteeCommonName(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 13, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 14. Same shape as getRequesteeCommonName at index 13; only the bean method and the
	 * index differ.
	 */
	@Override
	public String getSubjectCommonName(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		String forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 14, d_s);
			forReturn = beanRef.getSubjectCommonName(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 14, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 15, with no arguments. The Collection is returned exactly as the bean gave it, with no
	 * copy or wrapping here.
	 */
	@Override
	public Collection getActiveProcesses() throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 15, d_s);
			forReturn = beanRef.getActiveProcesses();
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 15, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 16. The DistinguishedName overload of getActiveProcesses.
	 */
	@Override
	public Collection getActiveProcesses(DistinguishedName arg0)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 16, d_s);
			forReturn = beanRef.getActiveProcesses(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 16, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	@Override
	public Collection getActiveProcesses(String arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 17, d_s);
			forReturn = beanRef.getActiveProcesses(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 17, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 18. Forwards a long and a String in that order.
	 */
	@Override
	public Collection getActivities(long arg0, String arg1)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 18, d_s);
			forReturn = beanRef.getActivities(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 18, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 19. Forwards one long and returns the bean's Collection.
	 */
	@Override
	public Collection getActivitiesWithWorkflow(long arg0)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 19, d_s);
			forReturn = beanRef.getActivitiesWithWorkflow(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 19, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 20. The two longs keep their order, arg0 then arg1, on the way to the bean, followed
	 * by the String.
	 */
	@Override
	public Collection getActivityLog(long arg0, long arg1, String arg2)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 20, d_s);
			forReturn = beanRef.getActivityLog(arg0, arg1, arg2);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 20, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 21. Forwards one long.
	 */
	@Override
	public Collection getAssignments(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 21, d_s);
			forReturn = beanRef.getAssignments(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 21, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 22. Forwards one String.
	 */
	@Override
	public Collection getGroupedWorkList(String arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 22, d_s);
			forReturn = beanRef.getGroupedWorkList(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 22, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 23. Forwards one long.
	 */
	@Override
	public Collection getInitialUserData(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 23, d_s);
			forReturn = beanRef.getInitialUserData(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 23, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 24. Declares WorkItemManagerException and handles it the way createWorkflowProcess
	 * handles WorkflowDefinitionException.
	 */
	@Override
	public Collection getOwners(long arg0)
			throws WorkItemManagerException, RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 24, d_s);
			forReturn = beanRef.getOwners(arg0);
		} catch (WorkItemManagerException eEJB) {
			// Caught first, marked checked and rethrown unchanged, so it reaches the caller as a
			// WorkItemManagerException rather than a wrapped RemoteException.
			d_s.setCheckedException(eEJB);
			throw eEJB;
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 24, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 25. The one-argument getProcessData, which returns a Collection.
	 */
	@Override
	public Collection getProcessData(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 25, d_s);
			forReturn = beanRef.getProcessData(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 25, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 26. The one-argument getProcessHistory.
	 */
	@Override
	public Collection getProcessHistory(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 26, d_s);
			forReturn = beanRef.getProcessHistory(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 26, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 27. The overload of getProcessHistory that also takes a String.
	 */
	@Override
	public Collection getProcessHistory(long arg0, String arg1)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 27, d_s);
			forReturn = beanRef.getProcessHistory(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 27, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 28. getProcesses with one String.
	 */
	@Override
	public Collection getProcesses(String arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 28, d_s);
			forReturn = beanRef.getProcesses(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 28, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 29. getProcesses with two Strings, passed in order.
	 */
	@Override
	public Collection getProcesses(String arg0, String arg1)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 29, d_s);
			forReturn = beanRef.getProcesses(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 29, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 30. Forwards one long.
	 */
	@Override
	public Collection getSubProcesses(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 30, d_s);
			forReturn = beanRef.getSubProcesses(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 30, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 31. Forwards two longs in order.
	 */
	@Override
	public Collection getSubprocessesForActivity(long arg0, long arg1)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 31, d_s);
			forReturn = beanRef.getSubprocessesForActivity(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 31, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 32. Forwards one String.
	 */
	@Override
	public Collection getWorkList(String arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 32, d_s);
			forReturn = beanRef.getWorkList(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 32, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 33. The three Strings go to the bean in the same order.
	 */
	@Override
	public Collection getWorkListInGroup(String arg0, String arg1, String arg2)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		Collection forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 33, d_s);
			forReturn = beanRef.getWorkListInGroup(arg0, arg1, arg2);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 33, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 34. The only method here whose result type is List rather than Collection.
	 */
	@Override
	public List getProcessHistoryEW(String arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		List forReturn = null;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 34, d_s);
			forReturn = beanRef.getProcessHistoryEW(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 34, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 35. The primitive long result starts at 0L, so when a RemoteException was only
	 * recorded and postInvoke returns normally, the caller gets 0 rather than null.
	 */
	@Override
	public long createProcess(WorkflowRequester arg0, ProcessData arg1)
			throws WorkflowDefinitionException, RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		long forReturn = 0L;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 35, d_s);
			forReturn = beanRef.createProcess(arg0, arg1);
		} catch (com.ibm.itim.workflow.definition.WorkflowDefinitionException eEJB) {
			// As at index 7: marked checked and rethrown unchanged after postInvoke(35) and
			// putDeployedSupport have run.
			d_s.setCheckedException(eEJB);
			throw eEJB;
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 35, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 36. The boolean and the ICallback go to the bean as given, and
	 * WorkflowDefinitionException is handled as in the two-argument overload.
	 */
	@Override
	public long createProcess(WorkflowRequester arg0, ProcessData arg1,
			boolean arg2, ICallback arg3)
			throws WorkflowDefinitionException, RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		long forReturn = 0L;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 36, d_s);
			forReturn = beanRef.createProcess(arg0, arg1, arg2, arg3);
		} catch (com.ibm.itim.workflow.definition.WorkflowDefinitionException eEJB) {
			// Same checked path as index 35, but tied to index 36 for postInvoke.
			d_s.setCheckedException(eEJB);
			throw eEJB;
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 36, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 37. Takes SystemProcessData in place of ProcessData and returns a long that starts at
	 * 0L.
	 */
	@Override
	public long createSystemProcess(WorkflowRequester arg0, SystemProcessData arg1)
			throws WorkflowDefinitionException, RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();
		long forReturn = 0L;

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 37, d_s);
			forReturn = beanRef.createSystemProcess(arg0, arg1);
		} catch (com.ibm.itim.workflow.definition.WorkflowDefinitionException eEJB) {
			// Marked checked and rethrown unchanged; the later handlers never see it.
			d_s.setCheckedException(eEJB);
			throw eEJB;
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 37, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
		return forReturn;
	}

	/**
	 * Index 38. Void methods have no result variable, so after a recorded RemoteException and a
	 * normal postInvoke the call simply ends.
	 */
	@Override
	public void abortProcess(long arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 38, d_s);
			beanRef.abortProcess(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 38, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 39. Forwards one String and returns nothing.
	 */
	@Override
	public void abortTenantProcesses(String arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 39, d_s);
			beanRef.abortTenantProcesses(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 39, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 40. Passes the EventAuditInfo straight to the bean.
	 */
	@Override
	public void auditEvent(EventAuditInfo arg0) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 40, d_s);
			beanRef.auditEvent(arg0);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 40, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 41. Forwards requester, work item and result in order.
	 */
	@Override
	public void completeManualActivity(WorkflowRequester arg0,
			WorkItemInfo arg1, ProcessResult arg2) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 41, d_s);
			beanRef.completeManualActivity(arg0, arg1, arg2);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 41, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 42. The two-argument completePendingActivity.
	 */
	@Override
	public void completePendingActivity(long arg0, ProcessResult arg1)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 42, d_s);
			beanRef.completePendingActivity(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 42, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 43. The three-argument overload, which takes two longs before the ProcessResult.
	 */
	@Override
	public void completePendingActivity(long arg0, long arg1,
			ProcessResult arg2) throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 43, d_s);
			beanRef.completePendingActivity(arg0, arg1, arg2);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 43, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 44. Declares WorkItemManagerException; the int goes to the bean unchanged.
	 */
	@Override
	public void defer(long arg0, int arg1)
			throws WorkItemManagerException, RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 44, d_s);
			beanRef.defer(arg0, arg1);
		} catch (WorkItemManagerException eEJB) {
			// Marked checked and rethrown as the same object, after postInvoke(44) and
			// putDeployedSupport.
			d_s.setCheckedException(eEJB);
			throw eEJB;
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 44, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 45. Passes two DistinguishedName values in order after the long.
	 */
	@Override
	public void delegateWorkItem(long arg0, DistinguishedName arg1,
			DistinguishedName arg2)
			throws WorkItemManagerException, RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 45, d_s);
			beanRef.delegateWorkItem(arg0, arg1, arg2);
		} catch (WorkItemManagerException eEJB) {
			d_s.setCheckedException(eEJB);
			throw eEJB;
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 45, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 46. Forms a pair with unlockWorkItem at index 50; both use the same arguments and
	 * exception handling.
	 */
	@Override
	public void lockWorkItem(long arg0, DistinguishedName arg1)
			throws WorkItemManagerException, RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 46, d_s);
			beanRef.lockWorkItem(arg0, arg1);
		} catch (WorkItemManagerException eEJB) {
			// Marked checked and rethrown unchanged.
			d_s.setCheckedException(eEJB);
			throw eEJB;
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 46, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 47. The String and three longs go to the bean in the order given.
	 */
	@Override
	public void logPasswordPickUp(String arg0, long arg1, long arg2, long arg3)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 47, d_s);
			beanRef.logPasswordPickUp(arg0, arg1, arg2, arg3);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 47, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 48. The RelevantDataItem overload of setProcessContext.
	 */
	@Override
	public void setProcessContext(long arg0, RelevantDataItem arg1)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 48, d_s);
			beanRef.setProcessContext(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 48, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 49. The Collection overload; the Collection is handed on as is.
	 */
	@Override
	public void setProcessContext(long arg0, Collection arg1)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 49, d_s);
			beanRef.setProcessContext(arg0, arg1);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 49, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 50. Mirrors lockWorkItem, including the checked WorkItemManagerException path.
	 */
	@Override
	public void unlockWorkItem(long arg0, DistinguishedName arg1)
			throws WorkItemManagerException, RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 50, d_s);
			beanRef.unlockWorkItem(arg0, arg1);
		} catch (WorkItemManagerException eEJB) {
			// Marked checked and rethrown unchanged.
			d_s.setCheckedException(eEJB);
			throw eEJB;
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 50, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

	/**
	 * Index 51, the highest index in use. Forwards a long and two Strings.
	 */
	@Override
	public void updateActivityResult(long arg0, String arg1, String arg2)
			throws RemoteException {
		EJSDeployedSupport d_s = getDeployedSupport();

		try {
			ProcessManagerBean beanRef = (ProcessManagerBean) container
					.preInvoke(this, 51, d_s);
			beanRef.updateActivityResult(arg0, arg1, arg2);
		} catch (java.rmi.RemoteException eEJB) {
			d_s.setUncheckedException(eEJB);
		} catch (Throwable eEJB) {
			d_s.setUncheckedException(eEJB);
			throw new RemoteException("bean method raised unchecked exception",
					eEJB);
		} finally {
			try {
				container.postInvoke(this, 51, d_s);
			} finally {
				putDeployedSupport(d_s);
			}
		}
	}

}
