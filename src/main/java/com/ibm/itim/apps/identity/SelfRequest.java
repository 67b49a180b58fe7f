/*
 * Reads the workflow process of a request made while its owner was not logged in. The user's
 * AuthenticationObject is taken from the request's subject, but the request manager bean is
 * created and called under the platform's own subject. The bean is removed after each lookup, and
 * failures inside the privileged action come back wrapped in an ApplicationException.
 */
package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * A request a user submitted on his own behalf while not logged in, to change an expired
 * password or to reset a forgotten one. The subject carries the reset-password token of
 * that user, so the process is read through the request manager's expired-password path.
 */
public class SelfRequest extends Request {

    private Subject subject;
    private PlatformContextImpl platform;

    public SelfRequest(PlatformContext platform, Subject subject, long id) {
        super(platform, subject, id);
        this.subject = subject;
        // Looks the platform up again by its ID to get the PlatformContextImpl, whose doAs,
        // getSubject and getEJBCache are needed by getProcess.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    }

    protected WorkflowProcess getProcess() throws RemoteException, ApplicationException {
        // The token is extracted before doAs, so it comes from the request's own subject and not
        // from the platform subject the action runs under.
        final AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(this.subject);
        final long processId = getID();
        try {
            return (WorkflowProcess) this.platform.doAs(this.platform.getSubject(),
                new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RequestManagerHome rmHome = (RequestManagerHome) platform.getEJBCache().getHome(
                            "enroleejb.RequestManagerHome", RequestManagerHome.class);
                        RequestManager rManager = rmHome.create();
                        try {
                            return rManager.getExpiredChangePasswordWorkflowProcess(signedToken, processId);
                        } finally {
                            try {
                                // Runs in finally so the bean is released whether or not the
                                // lookup threw. A RemoveException is ignored so it cannot replace
                                // the result or the original error.
                                rManager.remove();
                            } catch (RemoveException e) {
                                // do nothing
                            }
                        }
                    }
                });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException(e.getMessage(), e);
        }
    }
}
