/*
 * Offers a lazily created single instance behind a private constructor, plus a static addMFDT that
 * adds a new MappedFieldDefinitionType to the given SearchableVector under its name, returning
 * false and leaving the old entry when that name exists.
 */
package com.ibm.itim.remoteservices.provider.itdiprovider.servicedef;

public class ServiceDefHelper {
	public static final String version = "$Id: ServiceDefHelper.java,v 1.2 2005/05/14 11:26:47 devuser1 Exp $"; //$NON-NLS-1$
	static public final String CLASSNAME = "ServiceDefHelper"; //$NON-NLS-1$
	private static ServiceDefHelper serviceDefHelper = null;
	
	private ServiceDefHelper () {
		
	}
	public static ServiceDefHelper getInstance() {
		if ( serviceDefHelper == null ) {
			serviceDefHelper = new ServiceDefHelper();
		}
		return serviceDefHelper;
	}
	
	public static boolean addMFDT (String name,String source,String _default,SearchableVector sv) {
		boolean ret = false;
		ret = sv.add(name,new MappedFieldDefinitionType(name,source,_default));
		return ret;		
	}
}
