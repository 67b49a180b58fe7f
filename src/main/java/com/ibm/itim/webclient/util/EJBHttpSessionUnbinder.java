/*
 * Ties the lifetime of an EJB to an HTTP session attribute. The object is placed in a session
 * holding a serializable EJB Handle rather than the bean reference, so it can be stored along with
 * the session. When the container reports the attribute bound, only a timestamped debug line is
 * logged. When it is unbound, the handle is resolved back to a bean through EJBFactory and the
 * bean is removed.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Removes an EJB when associated HTTPSession is unbound.
 */
public class EJBHttpSessionUnbinder implements HttpSessionBindingListener, Serializable {

  private static DateFormat DATE_FORMAT;
  private Handle handle;

  static {
    // Pattern "kk" uses hours 1 to 24, so midnight logs as 24:00:00.
    DATE_FORMAT = new SimpleDateFormat("kk:mm:ss");
  }

  public EJBHttpSessionUnbinder(EJBObject ejbObject) throws RemoteException {
    // getHandle can throw RemoteException, which reaches the caller and prevents construction.
    this(ejbObject.getHandle());

  }

  public EJBHttpSessionUnbinder(Handle handle) {
    this.handle = handle;
  }

  public void valueBound(HttpSessionBindingEvent event) {

    SystemLog log = SystemLog.getInstance();

    log.logDebug(this, new StringBuffer()
        .append("[EJBHttpSessionUnbinder.valueBound]")
        .append(DATE_FORMAT.format(new Date()))
        .toString());
  }

  public void valueUnbound(HttpSessionBindingEvent event) {

    SystemLog log = SystemLog.getInstance();

    log.logDebug(this, new StringBuffer()
        .append("[EJBHttpSessionUnbinder.valueUnbound]")
        .append(DATE_FORMAT.format(new Date()))
        .toString());

    try {
      // Every exception, even a Throwable, is caught and logged at debug level, so unbinding never
      // throws back into the container.
      EJBObject ejbObject = EJBFactory.getBeanFromHandle(handle);
      ejbObject.remove();
    } catch (RemoteException re) {
      log.logDebug(this, "[EJBHttpSessionUnbinder.valueBound] remote exception:", re);

    } catch (RemoveException re) {
      log.logDebug(this, "[EJBHttpSessionUnbinder.valueBound] remote exception:", re);
    }

    catch (Throwable t) {
      log.logDebug(this, new StringBuffer()
          .append("[EJBHttpSessionUnbinder.valueBound] Throwable: ").append(t.getMessage()).toString());
    }

  }
}
