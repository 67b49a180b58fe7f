package com.ibm.itim.dataservices.model.domain;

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
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.NoSuchElementException;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Creates directory entries for dynamic roles. Both create methods trace entry and exit through
 * DynamicRoleFactoryEntryExit at DEBUG_MAX.
 */
public class DynamicRoleFactory {
	/**
	 * The static initializer sets this trace logger once. getTraceLogger in
	 * DynamicRoleFactoryEntryExit reads it, so it must be set before any create call.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$__TRC;

	private static final JoinPoint.StaticPart createInContainerPoint;
	private static final JoinPoint.StaticPart createInContextPoint;

	static {
		/*
		 * Static join point descriptions used for entry and exit tracing of both create methods.
		 */
		final Factory factory = new Factory("DynamicRoleFactory.java", DynamicRoleFactory.class);
		createInContainerPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.DynamicRoleFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.domain.DynamicRole:-logicalContext:role:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.DynamicRoleEntity-"),
				67);
		createInContextPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.DynamicRoleFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.DynamicRole:-logicalContext:role:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.DynamicRoleEntity-"),
				100);
		// Runs during class initialization so the trace logger is non-null before the first entry
		// trace.
		DynamicRoleFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleFactory$__TRC();
	}

	/**
	 * Creates a dynamic role in a organizational container (tenant, dept, etc.)
	 * 
	 * @param logicalContext
	 *            the OrganizationalContainerEntity of a Tenant, Dept, or some other organizational container.
	 * @param role
	 *            the Dynamic Role object that will be used to create a new entry to
	 *            represent a Dynamic role.
	 * @return the DynamicRoleEntity object representing the newly minted entry.
	 * @exception ModelCommunicationException
	 *                when an error occurs communicating with the model (LDAP) backend.
	 * @exception ModelCreationException
	 *                when an error occurs creating the object directly related to this transaction.
	 */
	public DynamicRoleEntity create(final OrganizationalContainerEntity logicalContext,
			final DynamicRole role) throws ModelCommunicationException,
			ModelCreationException {
		final JoinPoint point = Factory.makeJP(createInContainerPoint, this, this, logicalContext, role);
		DynamicRoleFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$1$cd102c33(point);

		/*
		 * Get the logical name context of the container and drop its first (tenant) DN.
		 */
		final CompoundDN context = logicalContext.getLogicalNameContext();
		// Removes the first DN from the returned CompoundDN in place. The next DN becomes first(),
		// and the CompoundDN-based create looks the tenant DN up again from it.
		context.remove(0);

		// The inner create records its own entry trace, so one call here logs two nested entries.
		final DynamicRoleEntity entity = this.create(context, role);
		// The static flag read here was refreshed by the most recent entry trace, which is the
		// inner create's.
		if (DynamicRoleFactoryEntryExit.ajc$if_960()) {
			DynamicRoleFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$2$c29bdfb4(entity,
							createInContainerPoint);
		}
		return entity;
	}

	/**
	 * This method is used to create a new instance of DynamicRoleEntity
	 * 
	 * @param logicalContext
	 *            CompoundDN where the object will reside
	 * @param dynamicRole
	 *            DynamicRole object that holds all the data related to this role.
	 * @return DynamicRoleEntity object, which can be used to complete the transaction.
	 * @throws com.ibm.itim.dataservices.model.ModelCommunicationException
	 * @throws com.ibm.itim.dataservices.model.ModelCreationException
	 */
	public DynamicRoleEntity create(final CompoundDN logicalContext,
			final DynamicRole dynamicRole) throws ModelCommunicationException,
			ModelCreationException {
		final JoinPoint point = Factory.makeJP(createInContextPoint, this, this, logicalContext, dynamicRole);
		DynamicRoleFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$1$cd102c33(point);

		LdapDao ldapDao = null;
		DynamicRoleEntity dynamicRoleEntity = null;

		try {
			/*
			 * Now we need to add additional computed attributes to the role attributes.
			 */

			AttributeValues atrValues = new AttributeValues(
					dynamicRole.getRawAttributes().values());
			/*
			 * The ERGLOBALID is a computed value. This is our own globally unique ID assigned from
			 * the GUID generator.
			 */
			final long id = GUIDGenerator.gInstance().guid();
			// The GUID is stored as a decimal string. The same AttributeValue is passed to
			// createDN, so the entry's erglobalid matches its DN.
			final AttributeValue globalid = new AttributeValue(
					"erglobalid", Long.toString(id));
			atrValues.put(globalid);

			/*
			 * Synthesize the DistinguishedName of the new role from the tenant, the organization,
			 * the optional second context entry and the supplied ERGLOBALID.
			 */
			final NamingAuthority namer = DITLayoutManager
					.getInstance().getLayout().getNamingAuthority();
			// first() is treated as the organization DN. The tenant DN is derived from it, not
			// taken from the context.
			final DistinguishedName orgDN = logicalContext.first();
			final DistinguishedName tenantDN = namer.getTenantDN(orgDN);
			final CompoundDN lContext = new CompoundDN(tenantDN);
			lContext.append(orgDN);

			// Only a context of exactly two DNs adds its last DN. For example, [org, unit] gives
			// [tenant, org, unit], while a context of one DN gives [tenant, org]. Any DNs beyond
			// the first are dropped when the context holds three or more.
			if (logicalContext.getDNs().size() == 2) {
				lContext.append(logicalContext.last());
			}

			final String cat = "DynamicRole";
			final DistinguishedName roleDN = namer.createDN(globalid,
					lContext, cat);

			String parentDN = null;

			try {
				// erparent is the last DN of the context. If last() throws NoSuchElementException,
				// erparent falls back to the first DN.
				parentDN = logicalContext.last().toString();
			} catch (final NoSuchElementException nsee) {
				parentDN = logicalContext.first().toString();
			}

			atrValues.put(new AttributeValue("erparent",
					parentDN));

			final Collection objectClasses = LDAPSchemaHelper
					.getClassForAdd("erDynamicRole",
							"DynamicRole", true);
			atrValues.put(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS,
					objectClasses));

			/*
			 * Name of the role, empty if the naming attribute is missing.
			 */
			final AttributeValue attr = atrValues.get(Role.ROLE_ATTR_NAME);
			// A missing naming attribute yields an empty name, the same fallback
			// DynamicRoleObjectFactory uses when reading entries back.
			final String name = attr == null ? "" : attr.getString();

			/*
			 * Insert the new entry into the directory.
			 */
			ldapDao = new LdapDao();

			// The insert happens before the model object is built. If it fails, no entity is
			// created and the error is mapped to one of the model exceptions below.
			ldapDao.insert(roleDN.toString(), atrValues.values());

			/*
			 * Now we create the model object that will be returned with the synthesized guid DN,
			 * naming attribute and all attributes.
			 */

			dynamicRoleEntity = new DynamicRoleEntity(new DynamicRole(roleDN,
					name, atrValues));
		} catch (final LDAPServerException lse) {
			// Only the message is carried into the model exception. The full stack is kept only in
			// this log entry.
			SystemLog.getInstance().logError(this, lse.getMessage(), lse);
			throw new ModelCommunicationException(lse.getMessage());
		} catch (final InvalidAttributesException iaEx) {

			// This handler must stay ahead of the NamingException handler because
			// InvalidAttributesException is a subclass of it.
			SystemLog.getInstance().logError(this, iaEx.getMessage(), iaEx);
			throw new ModelCreationException(iaEx.getMessage());
		} catch (NamingException ne) {
			SystemLog.getInstance().logError(this, ne.getMessage(), ne);
			throw new ModelCreationException(ne.getMessage());
		} finally {
			// A failure to close is only logged as a warning. It therefore never replaces the
			// returned entity or an exception already in flight.
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (final NamingException ex) {
				SystemLog.getInstance().logWarning(this, ex.getMessage());
			}
		}

		// Exception paths leave the method above, so the exit trace is written only for a
		// successful create.
		if (DynamicRoleFactoryEntryExit.ajc$if_960()) {
			DynamicRoleFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$2$c29bdfb4(dynamicRoleEntity,
							createInContextPoint);
		}
		return dynamicRoleEntity;
	}

}
