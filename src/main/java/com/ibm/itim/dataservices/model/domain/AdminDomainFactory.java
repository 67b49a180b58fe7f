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
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Builds administrative domain entries in the directory, with hand-written entry and exit tracing
 * through AdminDomainFactoryEntryExit.
 */
public class AdminDomainFactory{

	/**
	 * Creates an administrative domain object in the given organizational context
	 * that is persistent - stored to the directory. 
	 * <OL>
     * <LI>If an object profile is not specified, the default is used</LI>
     * </OL>
	 *
	 * @param logicalContext Non-empty Organizational Container Entity for which 
	 * the administrative domain entry is created. 
	 * 
	 * @param domain The input administrative domain object, not null. The administrative 
	 * domain must contain an administrative domain name attribute value.
	 *
	 * @return The created administrative domain entry.
	 *
	 * @throws ModelCommunicationException Problem connecting to directory server.
	 *
	 * @throws ModelCreationException The administrative domain with the given 
	 * logical context and administrative domain name already exists or the 
	 * administrative domain contains invalid attributes
	 */
	public AdminDomainEntity create(OrganizationalContainerEntity logicalContext,
									AdminDomain domain)
						throws ModelCommunicationException, ModelCreationException
	{
	   JoinPoint point = Factory.makeJP(createPoint, this, this, logicalContext, domain);
	   AdminDomainFactoryEntryExit.aspectOf()
	   		.ajc$before$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$1$cd102c33(point);

	   //first get the organization compound DN.
	   CompoundDN logicalNameContext = logicalContext.getLogicalNameContext();
	
	   // This changes the compound DN returned by getLogicalNameContext. The first DN is removed
	   // so that the overload below gets the organization as its first element.
	   logicalNameContext.remove(0);
	   
	   //now call the factory method with the local Compound DN.
	   AdminDomainEntity entity = create(logicalNameContext, domain );

	   // Exit tracing is skipped if create throws, so a failed call logs an entry with no matching
	   // exit.
	   if (AdminDomainFactoryEntryExit.ajc$if_1180()) {
	   	   AdminDomainFactoryEntryExit.aspectOf()
	   	   		.ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$2$c29bdfb4(entity, createPoint);
	   }
	
	   return entity;
	}
	

	/**
	 * Creates an AdminDomain object that is persistent -- stored to the directory.
	 * 
	 * <OL>
	 * <LI>If an object profile is not specified, the default is used</LI>
     * </OL>
	 *
	 * @param logicalNameContext  Non-empty Compound Distinguished Name for the 
	 * location of the administrative domain.
	 *
	 * @param domain  Input administrative domain object with all its attributes, not null.  
     * The AdminDomain object must have the name attribute of its profile in its attribute collection.  
     * All other attributes are optional.
     *
	 * @return Administrative domain entry.
	 *
	 * @exception ModelCreationException  The domain with DN that
	 * was created from given logical name context and given entry relative name already 
	 * exist or the Administrative Domain contains invalid attributes.
	 * 
	 * @exception ModelCommunicationException  Problem connecting to directory server.
	 *
	 */	
	public AdminDomainEntity create(CompoundDN logicalNameContext,
							 AdminDomain domain)
				   throws ModelCommunicationException, ModelCreationException {

		// The join point records its arguments before they are checked, so an invalid call is
		// still traced on entry.
		JoinPoint point = Factory.makeJP(createFromDnPoint, this, this, logicalNameContext, domain);
		AdminDomainFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$1$cd102c33(point);

		//check for null inputs
		if (logicalNameContext == null || logicalNameContext.getDNs().size() < 1 ) {
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		
		String thisMethod = "create()";
		DistinguishedName adminDomainEntityDN = null;
		String objectType = domain.getProfileName();		
		ObjectProfile objProfile = null;
		String cat = "";		
		
		//get the organization DN from the Logical Name Context
		DistinguishedName orgDN = logicalNameContext.first();
		NamingAuthority namer = DITLayoutManager.getInstance().getLayout()
												.getNamingAuthority();
		
		//get the tenant DN
		DistinguishedName tenantDN = namer.getTenantDN(orgDN);
		
		// Fill in profile attributes
		if ((objectType == null) || (objectType.length() == 0)) {
			// Use default profile
			Collection collelem = ProfileLocator.getProfileByCategory(tenantDN,
					"SecurityDomain");
			// This takes the first profile returned for the category. An empty collection throws
			// NoSuchElementException here.
			objProfile = (ObjectProfile) collelem.iterator().next();
			cat = "SecurityDomain";
			// Writes the chosen profile name back into the caller's domain object.
			domain.setProfileName(objProfile.getName()); // Save the profile name in admin
													  // domain.
		} else {
			// Use specified profile
			objProfile = ProfileLocator.getProfileByName(tenantDN, objectType);
			if (objProfile == null) {
				Object[] tokens = { objectType };
				throw new ModelCreationException("com.ibm.itim.dataservices.PROFILE_NOT_FOUND", tokens);
			}
			cat = objProfile.getCategory();

			// A profile that exists but belongs to another category is refused, so only
			// SecurityDomain profiles can create domain entries.
			if (!cat.equals("SecurityDomain")) {
				Object[] tokens = { cat };
				throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_CATEGORY", tokens);
			}
		}
				
		trace.text(Level.DEBUG_MAX, this, thisMethod, "Logical Context: " 
												+ logicalNameContext.getDNs().toString()
												+ "\n Profile: " + objectType);

		LdapDao ldapXY = null;
		AdminDomainEntity entity;
		try {
			//get the parent for the given orgDN
			//if the parent exists, we need to add the erParent attribute
			DistinguishedName parentDN = null;
			// With exactly two DNs, the second is the parent. Otherwise the organization itself is
			// the parent, so parentDN is never null and erparent is always added.
			if (logicalNameContext.getDNs().size() == 2) {
				parentDN = logicalNameContext.get(1);
			} else {
				parentDN = orgDN;
			}
			
			//create a global universal identifier for the AdminDomainEntity
			long id = GUIDGenerator.gInstance().guid();

			//Get the attribute map
			AttributeMapper am = new AttributeMapper(domain.getRawAttributes().values(),
                objProfile.getAttributeMap());
			// Only attributes that the profile's attribute map accepts are stored; other raw
			// attributes on the domain are dropped.
			Collection data = am.getRawAttributes();

			//add selected raw attributes into an Attribute Values object
			AttributeValues entryAttrs = new AttributeValues(data);
			
            //add erGlobalid to the attribute list
			AttributeValue idAttr = new AttributeValue("erglobalid",
												       Long.toString(id));
			// Added after the mapped attributes, so it replaces any erglobalid value the caller
			// supplied.
			entryAttrs.put(idAttr);
				
			//get the objclass list
			Collection oclsList = LDAPSchemaHelper.getClassForAdd(objProfile.getCustomClass(),cat, true);
			entryAttrs.put(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, oclsList));

			//add the erParent attribute
			if (parentDN != null) {
				AttributeValue attr = new AttributeValue("erparent",
						parentDN.getAsString());
				entryAttrs.put(attr);
			}
			
			// The new entry sits under the tenant and organization, whatever other DNs the caller
			// passed in.
			CompoundDN adminEntityContext = new CompoundDN(tenantDN);
		    adminEntityContext.append(orgDN);
		    
			
			//create DN
		  	adminDomainEntityDN = namer.createDN(idAttr, adminEntityContext, cat);

			ldapXY = new LdapDao();
			// The entry is written before the name attribute is read; if the profile's name
			// attribute is missing from the domain, the next lines fail after the entry already
			// exists.
			ldapXY.insert(adminDomainEntityDN.toString(),entryAttrs.values());
			
			String nameAttr = objProfile.getNameAttribute();
			String name = domain.getAttribute(nameAttr).getString();
			
			String profileName = objProfile.getName();

			AdminDomain admDomain = new AdminDomain(adminDomainEntityDN, profileName,
					name, entryAttrs, objProfile.getAttributeMap());

			entity = new AdminDomainEntity(objProfile, admDomain);

		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			StandardExceptionParameters sepObj =
							new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sepObj.getMessageId(),
            									  sepObj.getTokens());
		} catch (InvalidAttributesException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			// adminDomainEntityDN is still null if createDN failed, so this toString would throw
			// NullPointerException in place of the intended exception.
			Object[] tokens = {adminDomainEntityDN.toString(), ex.getExplanation()};
            throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES",
                                             tokens, null);

		} catch (NameAlreadyBoundException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			Object[] tokens = {adminDomainEntityDN.toString()};
			throw new ModelCreationException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST",
											 tokens, null);
		} catch (AttributeInUseException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			Object[] tokens = {adminDomainEntityDN.toString(), ex.getExplanation()};
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES",
											 tokens, null);
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			StandardExceptionParameters
							sepObj = new StandardExceptionParameters(ne);
			throw new ModelCreationException(sepObj.getMessageId(), sepObj.getTokens());

		} finally {
			// A failure to close is only traced, so it never hides the result or the exception
			// from the insert.
			try {
				if (ldapXY != null) {
					ldapXY.close();
				}
			} catch (NamingException ex) {
				trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
			}
		}

		if (AdminDomainFactoryEntryExit.ajc$if_1180()) {
			AdminDomainFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$2$c29bdfb4(entity, createFromDnPoint);
		}
		return entity;
	}
	
 	private static PDLogger trace;
 	static Class adminDomainFactoryClass;
 	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$__TRC;
 	
 	/**
 	 * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError, and
 	 * traces itself through the same aspect.
 	 */
 	static Class loadClass(String className) {
 		JoinPoint point = Factory.makeJP(loadClassPoint, null, null, className);
 		AdminDomainFactoryEntryExit.aspectOf()
 				.ajc$before$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$1$cd102c33(point);
 		Class loaded;
 		try {
 			loaded = Class.forName(className);
 		} catch (ClassNotFoundException e) {
 			throw new NoClassDefFoundError(e.getMessage());
 		}
 		if (AdminDomainFactoryEntryExit.ajc$if_1180()) {
 			AdminDomainFactoryEntryExit.aspectOf()
 					.ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$2$c29bdfb4(loaded, loadClassPoint);
 		}
 		return loaded;
 	}
 	
 	
 	
 	private static final  org.aspectj.lang.JoinPoint.StaticPart createPoint;
 	private static final org.aspectj.lang.JoinPoint.StaticPart createFromDnPoint;
 	private static final org.aspectj.lang.JoinPoint.StaticPart
 	loadClassPoint;
 	static{
 		// The static parts describe create(OrganizationalContainerEntity, AdminDomain),
 		// create(CompoundDN, AdminDomain) and loadClass, in that order. The trace logger must be
 		// set before loadClass runs, because loadClass's advice uses it.
 		try {
 			org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("AdminDomainFactory.java", Class.forName("com.ibm.itim.dataservices.model.domain.AdminDomainFactory"));
 			createPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.AdminDomainFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.domain.AdminDomain:-logicalContext:domain:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.AdminDomainEntity-"), 73);
 			createFromDnPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.AdminDomainFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.AdminDomain:-logicalContext:domain:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.AdminDomainEntity-"), 105);
 			loadClassPoint = factory.makeSJP("method-execution", factory.makeMethodSig("8-class$-com.ibm.itim.dataservices.model.domain.AdminDomainFactory-java.lang.String:-x0:--java.lang.Class-"), 42);
 			AdminDomainFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC();
 			// trace is assigned last, so any use of trace earlier in class initialization would
 			// see null.
 			trace = JLogUtil.getTraceLogger(adminDomainFactoryClass == null ? ( adminDomainFactoryClass = loadClass( "com.ibm.itim.dataservices.model.domain.AdminDomainFactory" ) ) : adminDomainFactoryClass );
 		} catch (Throwable undeclared) {
 			// Any failure here, checked or not, escapes class initialization and ends up as an
 			// ExceptionInInitializerError.
 			throw rethrow(undeclared);
 		}
 	}

 	// Rethrows any throwable without declaring it.
 	@SuppressWarnings("unchecked")
 	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
 		throw (T) thrown;
 	}
}
