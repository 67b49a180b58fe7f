/*
 * Home bean for the stateless EventManager, reached by the remote home wrapper through
 * container.preInvoke. Its create method builds a remote wrapper through EJSHome.createWrapper
 * from a BeanId with a null key. If wrapper creation throws, the finally block runs the
 * createFailure hook before the exception leaves. CreateException and RemoteException pass
 * through, and other throwables become CreateFailureException.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e extends EJSHome
{
  public EventManager create()
    throws CreateException, RemoteException
  {
    BeanO beanO = null;
    // Set in every catch branch, so the finally block can tell a failed create from a normal
    // return.
    boolean createFailure = false;
    EventManager wrapper1 = null;
    try {
      wrapper1 = (EventManager) super.createWrapper(new BeanId(this, null));
      return wrapper1;
    } catch (CreateException createEx) {
      createFailure = true;
      throw createEx; // Just rethrow any CreateExceptions directly
    } catch (RemoteException remoteEx) {
      createFailure = true;
      throw remoteEx;
    } catch (Throwable ex) {
      createFailure = true;
      throw new CreateFailureException(ex);
    } finally {
      // Let the home clean up only when wrapper creation failed
      if (createFailure) {
        super.createFailure(beanO);
      }
    }
  }

  public EJSStatelesswf_ejb_enroleejb_EventManagerHomHomeBean_9b2ee80e()
    throws RemoteException
  {
  }
}
