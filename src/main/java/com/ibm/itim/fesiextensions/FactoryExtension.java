package com.ibm.itim.fesiextensions;

import com.ibm.log.PDLogger;

import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
import FESI.jslib.JSGlobalObject;

/**
 * FactoryExtension. This extension registers the java object factories
 * available to scripts.
 * <p>
 * The context object, JSGlobalObjectFactory, is created by this extension for
 * this script context. Each java object factory is registered with the factory
 * object using their respective java class names as keys. When objects are
 * passed into the Scripting language containers for wrapping there java classes
 * can be looked up and the appropriate factory can be chosen and called upon
 * for object creation
 */
public class FactoryExtension implements JSExtension
{
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$__TRC;

	/**
	 * Name of globalFactory object visible in script
	 */
	public static final String GLOBAL_FACTORY = "globalFactory";

	/*
	 * (non-Javadoc)
	 * 
	 * @see FESI.jslib.JSExtension#initializeExtension(FESI.jslib.JSGlobalObject)
	 */
	public void initializeExtension(JSGlobalObject go) throws JSException {
		
		
		// Create globalFactory object
		JSGlobalObjectFactory factory = new JSGlobalObjectFactory();

		// The factory is bound before any registrations, so the same instance the evaluator later
		// reads from globalFactory receives all of them.
		go.setMember(GLOBAL_FACTORY, factory);

		// register AttributeValueFactory 		
		factory.registerObjectFactory("com.ibm.itim.common.AttributeValue", new JSAttributeValueFactory());
		
		// register PropertiesFactory 		
		factory.registerObjectFactory("java.util.Properties", new JSPropertiesFactory());

		//register HashMapFactory
		factory.registerObjectFactory("java.util.HashMap", new JSHashMapFactory());

        // register DirectoryObjectFactory for the directory object types
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.DirectoryObjectEntity", new JSDirectoryObjectFactory());
        // Each key is a fully qualified class name, and every directory model type, both entity
        // and non-entity forms, maps to its own new JSDirectoryObjectFactory instance. A class
        // that is not listed here has no factory entry under its own name.
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.DirectoryObject", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.PersonEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.Person", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.BusinessPartnerEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.AccountEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.Account", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.OrganizationEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.Organization", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.ServiceEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.Service", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.RoleEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.Role", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.DynamicRoleEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.DynamicRole", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.OrganizationalContainer", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.BusinessUnitEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.BusinessUnit", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.AdminDomainEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.AdminDomain", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.BusinessPartnerOrg", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.DirectorySystemEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.DirectorySystem", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.HostedServiceEntity", new JSDirectoryObjectFactory());
        factory.registerObjectFactory("com.ibm.itim.dataservices.model.domain.HostedService", new JSDirectoryObjectFactory());
		
	}

}
