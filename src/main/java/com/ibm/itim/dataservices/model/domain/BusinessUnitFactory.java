/*
 * Creates a Location or OrganizationalUnit entry in the LDAP directory and returns it wrapped in a
 * BusinessUnitEntity. The container-based overload trims the container's logical name context and
 * delegates to the CompoundDN overload. That overload picks the object profile, assembles the
 * attributes (a new global id, object classes, erparent), builds the DN through the naming
 * authority and inserts the entry. Both overloads report entry and normal exit to
 * BusinessUnitFactoryEntryExit, and the static block prepares the join point data and trace logger
 * those reports use.
 */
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
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.util.AttributeMapper;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BusinessUnitFactory {
	/**
	 * Trace logger for this class, assigned by BusinessUnitFactoryEntryExit during the static
	 * block below and read through that class's dispatch methods.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$__TRC;
	/**
	 * Static join point descriptions for the two create overloads, built once in the static block
	 * and reused for each call's entry and exit records.
	 */
	private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_0;

	private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_1;

public BusinessUnitFactory() {}

    /**
     * 
     * create a BusinessUnit Model Object (Location or OrganizationalUnit)
     * at given logical container (of class OrganizationalContainer)
     * @param logicalContext
     * @param businessUnit
     * 
     */
public BusinessUnitEntity create(com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity logicalContext,BusinessUnit businessUnit) throws com.ibm.itim.dataservices.model.ModelCommunicationException, com.ibm.itim.dataservices.model.ModelCreationException {
	// Entry is reported before any work; the exit record is sent only on a normal return and only
	// when ajc$if_1120 is true, so a thrown exception leaves an entry with no matching exit.
	JoinPoint point = Factory.makeJP(ajc$tjp_0,this,this,logicalContext,businessUnit);
	BusinessUnitFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$1$cd102c33(point);
	CompoundDN context = logicalContext.getLogicalNameContext();
	context.remove(0); // drop the first DN of the logical name context
	BusinessUnitEntity r;
	// Example: a name context of [a, b] becomes [b] after the removal, so the delegate uses b as
	// orgDN with no parent; a one-DN context becomes empty and the delegate rejects it with
	// IllegalArgumentException. The delegate's own entry and exit records nest inside this call's.
	BusinessUnitEntity entity = create(context,businessUnit);
	r = entity;
	if (BusinessUnitFactoryEntryExit.ajc$if_1120()) {
		BusinessUnitFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$2$c29bdfb4(entity,ajc$tjp_0);
	}
	return r;
}

    /**
     * 
     * create a BusinessUnit Model Object (Location or OrganizationalUnit)
     * at given CompoundDN
     * @param logicalContext
     * @param businessUnit
     * 
     */
public BusinessUnitEntity create(CompoundDN logicalContext,BusinessUnit businessUnit) throws com.ibm.itim.dataservices.model.ModelCommunicationException, com.ibm.itim.dataservices.model.ModelCreationException {
	JoinPoint point = Factory.makeJP(ajc$tjp_1,this,this,logicalContext,businessUnit);
	BusinessUnitFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$1$cd102c33(point);
	// Precondition: at least one DN, the first of which names the organization used to find the
	// tenant.
	if (logicalContext == null || logicalContext.getDNs().size() < 1) {
		throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG"); ///$NON-NLS-0$
	}

	String objectType = businessUnit.getProfileName();
	ObjectProfile objProfile = null;
	String cat = "";
	DistinguishedName orgDN = null; //first()
	DistinguishedName parentDN = null; //second if exists
	// Only the first two DNs are used: parentDN is set only when the context holds exactly two, so
	// with three or more DNs the unit is placed as if no parent were given.
	orgDN = logicalContext.first();
	if (logicalContext.getDNs().size() == 2) {
		parentDN = logicalContext.get(1);
	}

	NamingAuthority namer = DITLayoutManager.getInstance()
			.getLayout()
			.getNamingAuthority();
	// Profiles are looked up per tenant, which the naming authority derives from orgDN.
	DistinguishedName tenantDN = namer.getTenantDN(orgDN);
	// With no profile name, the category follows the Java type of businessUnit, and the first
	// profile in that category's collection is taken and written back onto businessUnit; an empty
	// collection makes next() throw NoSuchElementException.
	if (objectType==null || objectType.length()==0) {
		// profile name not given, so deduce from instance
		if (businessUnit instanceof Location) {
			cat = "Location";
		} else {
			cat = "OrganizationUnit";
		}
		Collection profiles = ProfileLocator.getProfileByCategory(
							tenantDN,
							cat);
		objProfile = (ObjectProfile) profiles.iterator().next();
		businessUnit.setProfileName(objProfile.getName());
	} else {
		// A named profile must exist and belong to one of the two categories; otherwise
		// ModelCreationException is thrown before anything is written.
		objProfile = ProfileLocator.getProfileByName(tenantDN, objectType);
		if (objProfile == null) {
			throw new ModelCreationException("PROFILE NOT FOUND"); ///$NON-NLS-0$
		}
		cat = objProfile.getCategory();
		if (!cat.equals("Location")
				&& !cat.equals("OrganizationUnit")) {
			throw new ModelCreationException("UNKNOWN CATEGORY"); ///$NON-NLS-0$
		}
	}
	SystemLog.getInstance().logDebug(this, "[BusinessUnitFactory.create()]" ///$NON-NLS-0$
			+ "Enter: " + logicalContext.getDNs().toString() + "$" + objectType); ///$NON-NLS-0$ ///$NON-NLS-1$
	LdapDao ldapDao = null;
	BusinessUnitEntity elFact;
	try {
		// The new id becomes the erglobalid attribute, and that attribute is also what
		// namer.createDN receives to form the entry's DN.
		long id = GUIDGenerator.gInstance().guid();
		// Maps the caller's raw attributes through the profile's attribute map before the fixed
		// attributes below are added on top.
		AttributeMapper mapper = new AttributeMapper(businessUnit
				.getRawAttributes()
				.values(),
				objProfile.getAttributeMap());
		Collection rawAttributes = mapper.getRawAttributes();
		AttributeValues atValues = new AttributeValues(
				rawAttributes);

		AttributeValue globalid = new AttributeValue(
				"erglobalid", Long.toString(id));
		atValues.put(globalid);
		// Object classes combine the profile's custom class with those of the category.
		Collection classesForAdd = LDAPSchemaHelper.getClassForAdd(
				objProfile.getCustomClass(), cat, true);
		atValues.put(new AttributeValue(
				LdapDao.ATTRDEF_OBJCLASS, classesForAdd));
		// erparent names the immediate container: parentDN when given, else orgDN. Example:
		// context [org, ou1] gives erparent = ou1; context [org] gives erparent = org.
		if (parentDN != null) {
			atValues.put(new AttributeValue(
					"erparent",
					parentDN.getAsString()));
		} else {
			atValues.put(new AttributeValue(
					"erparent",
					orgDN.getAsString()));
		}
		
		// The DN context runs tenant, then org, then parent if present; this order goes to
		// createDN along with the category.
		CompoundDN dnContext = new CompoundDN(tenantDN);
		dnContext.append(orgDN);
		if (parentDN != null) {
			dnContext.append(parentDN);
		}

		DistinguishedName dn = namer.createDN(
				globalid,
				dnContext,
				cat);
		ldapDao = new LdapDao();
		// The directory write happens here, before the returned model object is built from the
		// same atValues.
		ldapDao.insert(dn.toString(), atValues.values());

		// build businessUnit instance and return
		String nameAttr = objProfile.getNameAttribute();
		String name = businessUnit.getAttribute(nameAttr)
				.getString();
		String profileName = objProfile.getName();

		// The wrapper type is chosen by businessUnit's Java type, not by the profile category
		// checked above.
		if (businessUnit instanceof Location) {
			elFact = new BusinessUnitEntity(
					objProfile,
					new Location(dn, profileName, name, atValues, objProfile.getAttributeMap()));
		} else {
			elFact = new BusinessUnitEntity(
					objProfile,
					new OrganizationalUnit(
							dn, profileName, name, atValues, objProfile.getAttributeMap()));
		}
	} catch (LDAPServerException se) { 
		// LDAP server failures become ModelCommunicationException; invalid-attribute and other
		// naming errors are logged and become ModelCreationException. InvalidAttributesException
		// extends NamingException, so its handler must stay ahead of the NamingException one.
		throw new ModelCommunicationException(se.getMessage());
	} catch (InvalidAttributesException iaEx) {
		SystemLog.getInstance().logError(
				this,
				iaEx.getMessage(),
				iaEx);
		throw new ModelCreationException(iaEx.getMessage());
	} catch (NamingException ne) {
		SystemLog.getInstance().logError(
				this,
				ne.getMessage(),
				ne);
		throw new ModelCreationException(ne.getMessage());
	} finally {
		// The DAO is closed on every path once created; a failure while closing is only logged as
		// a warning, so it cannot replace the result or the exception already in flight.
		try { 
			if (ldapDao != null) {
				ldapDao.close(); //get Connection pooling informed
			}
		} catch (NamingException ne) {
			SystemLog.getInstance().logWarning(
					this,
					ne.getMessage());
		}
	}
	if (BusinessUnitFactoryEntryExit.ajc$if_1120()) {
		BusinessUnitFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$2$c29bdfb4(elFact,ajc$tjp_1);
	}
	return elFact;

}
	static
	{
		// Builds the two static join points from this class and the encoded method signatures,
		// then installs the trace logger; any failure is rethrown unchecked through sneakyThrow,
		// which fails class initialization.
		try {
		org.aspectj.runtime.reflect.Factory factory = new Factory("BusinessUnitFactory.java", Class.forName("com.ibm.itim.dataservices.model.domain.BusinessUnitFactory"));
		ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.BusinessUnitFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.domain.BusinessUnit:-logicalContext:businessUnit:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.BusinessUnitEntity-"), 68);
		ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.BusinessUnitFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.BusinessUnit:-logicalContext:businessUnit:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.BusinessUnitEntity-"), 101);
	} catch (Throwable throwable) {
		throw sneakyThrow( throwable );
	}
	BusinessUnitFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC();
	}
	/**
	 * Erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown without
	 * being declared; the RuntimeException return type only lets callers write throw before the
	 * call.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable x) throws T {
		throw (T) x;
	}

}
