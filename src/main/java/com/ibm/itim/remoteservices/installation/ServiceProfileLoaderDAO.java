/*
 * Writes directory entries through a JNDI DirContext supplied by the caller, deleting any object
 * already at an entry's DN before creating it anew, and also offers existence checks, attribute
 * reads and closing of the context. Each traced call first passes a join point to the
 * ServiceProfileLoaderDAOEntryExit singleton's entry hook. Its return hook runs only when the
 * aspect's shared logging flag is set. The static block prepares the join point descriptors and
 * the trace logger before any instance exists.
 */
package com.ibm.itim.remoteservices.installation;

import com.ibm.directory.Attribute;
import com.ibm.directory.Entry;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ServiceProfileLoaderDAO {

	// Fields

	private DirContext dContext = null;

	/**
	 * Trace logger read by every hook through the aspect's get dispatch; it is set once during
	 * class initialisation and stays null until then.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$__TRC;

	// Join point descriptors used by the entry/exit trace aspect
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;
	private static final JoinPoint.StaticPart ajc$tjp_3;
	private static final JoinPoint.StaticPart ajc$tjp_4;
	private static final JoinPoint.StaticPart ajc$tjp_5;

	static {
		try {
			Factory factory = new Factory("ServiceProfileLoaderDAO.java",
					Class.forName("com.ibm.itim.remoteservices.installation.ServiceProfileLoaderDAO"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-insert-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderDAO-java.util.Collection:-entries:-javax.naming.NamingException:-void-"),
					56);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-insert-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderDAO-com.ibm.directory.Entry:-entry:-javax.naming.NamingException:-void-"),
					76);
			ajc$tjp_2 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-ldapEntryExists-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderDAO-java.lang.String:-dn:--boolean-"),
					118);
			ajc$tjp_3 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-lookup-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderDAO-java.lang.String:-dn:--javax.naming.directory.Attributes-"),
					137);
			ajc$tjp_4 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-destroy-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderDAO-com.ibm.directory.Entry:-entry:--void-"),
					154);
			ajc$tjp_5 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-closeContext-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderDAO----void-"),
					163);
			ServiceProfileLoaderDAOEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC();
		} catch (Throwable t) {
			// Any failure, including logger setup, is rethrown unchecked so class initialisation
			// fails; throwing the returned value lets the catch end abruptly, which the final
			// descriptor fields require.
			throw rethrow(t);
		}
	}

	// Constructors

	public ServiceProfileLoaderDAO(DirContext ctx) {
		dContext = ctx;
	}

	/**
	 * Delegates each element, in iteration order, to insert(Entry); a non-Entry element raises
	 * ClassCastException. A NamingException stops the loop with earlier entries already written,
	 * and an empty collection makes no directory calls.
	 */
	public void insert(Collection entries) throws NamingException {
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, entries);
		ServiceProfileLoaderDAOEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$1$cd102c33(point);

		for (Iterator it = entries.iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			insert(entry);
		}

		// The exit trace runs only when the flag left by the latest entry trace is true; an
		// exception thrown earlier skips it.
		if (ServiceProfileLoaderDAOEntryExit.ajc$if_2309()) {
			ServiceProfileLoaderDAOEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$11$96b80ff(ajc$tjp_0);
		}
	}

	/**
	 * Replaces rather than merges: an existing object at the DN is deleted first, and when the
	 * entry has no attributes that deletion still happens while nothing is created.
	 */
	public void insert(Entry entry) throws NamingException {
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, entry);
		ServiceProfileLoaderDAOEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$1$cd102c33(point);
		// check if this dn exists
		if (ldapEntryExists(entry.getDN())) {
			// destroy swallows its own errors, so the create below runs whether or not the
			// deletion succeeded.
			this.destroy(entry);
		}
		Collection attributes = entry.getAttributes();
		if (attributes.size() > 0) {
			BasicAttributes dirAttrs = new BasicAttributes();
			// always add the objectClass attribute first
			BasicAttribute objClassAttr = new BasicAttribute("objectclass");
			Collection ocs = entry.getObjectClasses();
			for (Iterator iter = ocs.iterator(); iter.hasNext();) {
				objClassAttr.add(iter.next());
			}
			// The no-argument BasicAttributes compares IDs case-sensitively, so a later attribute
			// with the exact ID objectclass replaces this one, while objectClass is kept beside
			// it.
			dirAttrs.put(objClassAttr);
			for (Iterator i = attributes.iterator(); i.hasNext();) {
				Attribute attribute = (Attribute) i.next();
				dirAttrs.put(attribute.getAttribute());
			}
			dContext.createSubcontext(entry.getDN(), dirAttrs);
		}
		if (ServiceProfileLoaderDAOEntryExit.ajc$if_2309()) {
			ServiceProfileLoaderDAOEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$11$96b80ff(ajc$tjp_1);
		}
	}

	/**
	 * Any NamingException, not only a missing name, yields false, so a failed read looks the same
	 * as an absent entry.
	 */
	public boolean ldapEntryExists(String dn) {
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, dn);
		ServiceProfileLoaderDAOEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$1$cd102c33(point);
		boolean result = false;

		try {
			Attributes attrs = dContext.getAttributes(dn);
			if (attrs != null) {
				result = true;
			}
		} catch (NamingException ne) {
			result = false;
		}
		if (ServiceProfileLoaderDAOEntryExit.ajc$if_2301()) {
			ServiceProfileLoaderDAOEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$3$8e3a0ceb(result,
							ajc$tjp_2);
		}
		return result;
	}

	/**
	 * Returns null on any NamingException, so callers cannot tell a missing entry from another
	 * directory error.
	 */
	public Attributes lookup(String dn) {
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, dn);
		ServiceProfileLoaderDAOEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$1$cd102c33(point);
		Attributes result = null;

		try {
			Attributes attrs = dContext.getAttributes(dn);
			if (attrs != null) {
				result = attrs;
			}
		} catch (NamingException ne) {
			result = null;
		}
		if (ServiceProfileLoaderDAOEntryExit.ajc$if_2300()) {
			ServiceProfileLoaderDAOEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$2$c29bdfb4(result,
							ajc$tjp_3);
		}
		return result;
	}

	/**
	 * Ignores every NamingException, including the ContextNotEmptyException JNDI raises for an
	 * object that still has children.
	 */
	private void destroy(Entry beanEntry) {
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, beanEntry);
		ServiceProfileLoaderDAOEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$1$cd102c33(point);
		try {
			dContext.destroySubcontext(beanEntry.getDN());

		} catch (NamingException ne) {

		}
		if (ServiceProfileLoaderDAOEntryExit.ajc$if_2309()) {
			ServiceProfileLoaderDAOEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$11$96b80ff(ajc$tjp_4);
		}
	}

	public void closeContext() {
		JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
		ServiceProfileLoaderDAOEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$1$cd102c33(point);
		// Close errors are ignored and the field keeps the closed context, so the DAO should not
		// be used afterwards.
		if (dContext != null) {
			try {
				dContext.close();
			} catch (NamingException ne) {
			}
			;
		}
		if (ServiceProfileLoaderDAOEntryExit.ajc$if_2309()) {
			ServiceProfileLoaderDAOEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$11$96b80ff(ajc$tjp_5);
		}
	}

	// Rethrows any throwable unchecked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the throwable leaves unchanged, checked or not.
		throw (T) thrown;
	}
}
