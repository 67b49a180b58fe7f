/*
 * Holds one LDAP context and lets callers read or replace it, tracing each read and write through
 * LdapConnectionEntryExit. The static initializer builds the join-point descriptors and installs
 * the trace logger before any instance exists. Each accessor first calls before(), which records
 * whether DEBUG_MAX tracing is on, then logs its exit only when that flag is set.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.log.PDLogger;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LdapConnection {
	/**
	 * Stays null until a constructor or setConnection supplies a context; getConnection returns it
	 * as it is.
	 */
	private LdapContext ctx = null;
	/** The trace Logger */
		public static PDLogger traceLogger;

	/** Join point of getConnection, used for entry/exit tracing. */
	private static final JoinPoint.StaticPart getConnectionJoinPoint;
	/** Join point of setConnection, used for entry/exit tracing. */
	private static final JoinPoint.StaticPart setConnectionJoinPoint;

	static {
		try {
			Factory factory = new Factory("LdapConnection.java",
					Class.forName("com.ibm.itim.dataservices.ldap.LdapConnection"));
			getConnectionJoinPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getConnection-com.ibm.itim.dataservices.ldap.LdapConnection----javax.naming.ldap.LdapContext-"),
					45);
			setConnectionJoinPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-setConnection-com.ibm.itim.dataservices.ldap.LdapConnection-javax.naming.ldap.LdapContext:-ctx:--void-"),
					49);
			// Must run here, because before() asks the trace logger for its level and would fail
			// on a null logger.
			LdapConnectionEntryExit.initTraceLogger();
		} catch (Throwable thr) {
			// Lets any failure, checked or not, leave the static initializer unchanged.
			throw rethrow(thr);
		}
	}

	public LdapConnection() {
		super();	
	}
	
	public LdapConnection(LdapContext con) {
		super();	
		ctx = con;
	}
	
	public LdapConnection(Map env) throws CommunicationException, NamingException {
		// A Map that is not a Hashtable fails this cast with ClassCastException; no request
		// controls are sent.
		ctx = new InitialLdapContext((Hashtable) env, new Control[0]);
	}
	
	public LdapContext getConnection() {
		JoinPoint point = Factory.makeJP(getConnectionJoinPoint, this, this);
		LdapConnectionEntryExit.aspectOf().before(point);
		LdapContext context = ctx;
		// before() set this flag on the same call, so the exit is logged only when the entry was.
		if (LdapConnectionEntryExit.isGetConnectionLoggable()) {
			LdapConnectionEntryExit.aspectOf().afterReturning(context, getConnectionJoinPoint);
		}
		return context;
	}
	
	public void setConnection(LdapContext con) {
		JoinPoint point = Factory.makeJP(setConnectionJoinPoint, this, this, con);
		LdapConnectionEntryExit.aspectOf().before(point);
		ctx = con;
		if (LdapConnectionEntryExit.isSetConnectionLoggable()) {
			LdapConnectionEntryExit.aspectOf().afterReturning(setConnectionJoinPoint);
		}
	}

	/**
	 * Rethrows any throwable without having to declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
