package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.util.DateFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Internal persistence factory for SystemUser entries.
 */
public class SystemUserFactory {
	/* Trace logger set up by SystemUserFactoryEntryExit */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$__TRC;

	/* Join points for entry/exit tracing */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;

	static {
		Factory factory = new Factory("SystemUserFactory.java", SystemUserFactory.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.system.SystemUserFactory-com.ibm.itim.dataservices.model.DistinguishedName:com.ibm.itim.dataservices.model.domain.Person:com.ibm.itim.dataservices.model.domain.Service:com.ibm.itim.dataservices.model.system.SystemUser:-tenantDN:owner:service:sysUser:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.system.SystemUserEntity-"),
				75);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2-createSystemUserDN-com.ibm.itim.dataservices.model.system.SystemUserFactory-java.lang.String:java.lang.String:-userID:rdn:--com.ibm.itim.dataservices.model.DistinguishedName-"),
				177);
		// Sets this class's trace logger field for the factory tracing aspect while the class is
		// being loaded.
		SystemUserFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC();
	}

	/* Trace logger for this class */
	private static PDLogger trace = JLogUtil.getTraceLogger(SystemUserFactory.class);

    /**
     * Create a new SystemUserEntity under the given tenantDN.
     * 
     * @param tenantDN
     *                The DN used as the logical context for the new entry.
     * @param owner
     *                Owning Person (must have a DN).
     * @param service
     *                Service of the entry (must have a DN).
     * @param systemUser
     *                SystemUser/Account object containing the attributes to be persisted.
     * @return The new SystemUserEntity object with the systemUser's information persisted.
     * @throws ModelCommunicationException
     * @throws ModelCreationException
     */
    public SystemUserEntity create(DistinguishedName tenantDN, Person owner, Service service, SystemUser systemUser)
            throws ModelCommunicationException, ModelCreationException {
		// Entry tracing runs before argument checks, so calls that are rejected still log their
		// arguments.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { tenantDN, owner, service, systemUser });
		SystemUserFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$1$cd102c33(joinPoint);

		/* Define a LDAP entry for this system user */
        LdapDao dao = null;
        SystemUserEntity entity = null;
        String attrName = "eruid";
        // Starts empty so that error messages thrown before the DN is built carry an empty DN
        // token.
        String entryDN = "";
        String methodName = "create()"; /* For tracing */

		/* Owner and service must both have a DN */
		if ((owner.getDistinguishedName() == null)
				|| (owner.getDistinguishedName().toString().length() == 0)
				|| (service.getDistinguishedName() == null)
				|| (service.getDistinguishedName().toString().length() == 0)) {
			// Null or empty DNs for owner or service are rejected. A null owner or service causes
			// a NullPointerException here, not this exception.
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ARG");
		}

		try {
			// Attributes are added to this collection in place, and it is also what gets
			// persisted. Later puts of the same name presumably replace earlier ones, so the
			// eruid, owner, erservice and objectclass values set here win over any values the
			// caller supplied.
			AttributeValues attrValues = systemUser.getRawAttributes();

			/* The RDN is made up of the "eruid" attribute. */
			String userId = systemUser.getUserId();
			// The user id becomes the eruid RDN, so it must not be empty.
			if (userId == null || userId.length() == 0) {
				throw new ModelCreationException("com.ibm.itim.dataservices.system.NULL_USER_ID");
			}
			AttributeValue rdnValue = new AttributeValue(attrName, userId);
			attrValues.put(rdnValue);
			
			/* Construct the objectclass attribute for this new entry */
			Collection objClass = LDAPSchemaHelper.getClassForAdd("erAccountItem", "SystemUser", true);

			/* Put the owner and the erservice attributes. */
			AttributeValue attrValue = new AttributeValue("owner", owner.getDistinguishedName().toString());
			attrValues.put(attrValue);

			// Hosted services also get erhost, but only when a host DN exists. The objectclass
			// list is copied into a Vector before adding, so the collection returned by
			// getClassForAdd is never changed here.
			if (service instanceof HostedService) {
				/* Now, add in the erhost if available */
				HostedService hostedService = (HostedService) service;
				DistinguishedName hostDN = hostedService.getHostDN();
				if (hostDN != null) {
					attrValue = new AttributeValue("erhost", hostDN.toString());
					attrValues.put(attrValue);
				}

				/* Now add the erHostedAccountItem objectClass to the list */
				objClass = new Vector(objClass);
				((Vector) objClass).add("erHostedAccountItem");
			}

			attrValue = new AttributeValue("erservice", service.getDistinguishedName().toString());
			attrValues.put(attrValue);

			/* Make sure the base object class erAccountItem is in the list of object classes. */
			objClass.add("erAccountItem");
			// erAccountItem is added even if it may already be present. The full objectclass list
			// is stored under the DAO's objectclass attribute name.
			attrValue = new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, objClass);
			attrValues.put(attrValue);

			/* Also set the initial password change date to today. */
			attrValue = new AttributeValue("erpswdlastchanged", DateFactory.getDateAdjustedForGMT());

			attrValues.put(attrValue);

			// The layout's naming authority decides where in the directory the entry goes, using
			// the eruid RDN, the tenant context and the "SystemUser" category.
			NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
			String category = "SystemUser";

			CompoundDN logicalContext = new CompoundDN(tenantDN);
			DistinguishedName thisDN = namer.createDN(rdnValue, logicalContext, category);

			/* Insert the new entry */
			dao = new LdapDao();
			// Saved before the insert so the catch blocks can report the DN that failed.
			entryDN = thisDN.toString();
			
			dao.insert(thisDN.toString(), attrValues.values());
			// Closed here and again in finally on success, so close is called twice on the normal
			// path.
			dao.close();
			
			/* And then construct a flat copy of it and return it to the caller. */
			SystemUser sysUser = new SystemUser(thisDN, userId, attrValues);
			entity = new SystemUserEntity(sysUser);
		} catch (LDAPServerException e1) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e1);
			// A server-side LDAP failure becomes ModelCommunicationException, built from the root
			// cause. All other naming failures below become ModelCreationException.
			StandardExceptionParameters tip = new StandardExceptionParameters(e1.getRootException());
			throw new ModelCommunicationException(tip.getMessageId(), tip.getTokens());
		} catch (InvalidAttributesException e2) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e2);
			Object[] tips = new Object[] { entryDN, e2.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tips, null);
		} catch (NameAlreadyBoundException e3) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e3);
			Object[] tips = new Object[] { entryDN };
			throw new ModelCreationException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tips, null);
		} catch (AttributeInUseException e4) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e4);
			Object[] tips = new Object[] { entryDN, e4.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tips, null);
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ne);
			StandardExceptionParameters tip = new StandardExceptionParameters(ne);
			throw new ModelCreationException(tip.getMessageId(), tip.getTokens());
		} finally {
			// Errors from close are only traced, so they never hide the exception already being
			// thrown.
			try {
				if (dao != null) {
					dao.close();
				}
			} catch (NamingException e) {
				trace.exception(Level.DEBUG_MIN, this, methodName, e);
			}
		}
		// Exit tracing runs only on normal return and only when the aspect's cached loggable flag
		// is set. Thrown exceptions skip it.
		if (SystemUserFactoryEntryExit.ajc$if_1400()) {
			SystemUserFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$2$c29bdfb4(entity, ajc$tjp_0);
		}
		return entity;
	}
	
	/**
	 * Concatenate a few strings into a DistinguishedName object and return it to the caller.
	 * 
	 * @param userID
	 *                String userID/UserID value to be used as an RDN.
	 * @param rdn
     *                Parent DN appended after the eruid RDN.
	 * @return The new DistinguishedName.
	 */
	private DistinguishedName createSystemUserDN(String userID, String rdn) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, userID, rdn);
		SystemUserFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$1$cd102c33(joinPoint);
		// Plain concatenation with no escaping. For example, userID "jdoe" and rdn "ou=x" give
		// "eruid=jdoe,ou=x". Commas or other DN special characters in userID change how the name
		// parses.
		String buffer = "eruid=" + userID + "," + rdn;
		DistinguishedName dName = new DistinguishedName(buffer);
		if (SystemUserFactoryEntryExit.ajc$if_1400()) {
			SystemUserFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$2$c29bdfb4(dName, ajc$tjp_1);
		}
		return dName;
	}

}
