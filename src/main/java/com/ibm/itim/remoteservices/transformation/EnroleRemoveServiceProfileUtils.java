/*
 * Command-line utility that removes named service profiles for the default tenant, unless a
 * service of that profile exists. main builds an instance, whose constructor stores the default
 * tenant id and the remote_resources folder under the data directory in static fields. main then
 * updates system SSL properties and passes the arguments to removeServiceProfile. For each name,
 * doesServiceExist searches the tenant for a service of that profile. Only when none is found does
 * removeProfile delete the service and account profiles and their form templates from the
 * directory, after which the profile is deleted from the database and any matching resources
 * folder is removed.
 */
package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.form.FormTemplateEntity;
import com.ibm.itim.dataservices.model.form.FormTemplateSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionFactory;
import com.ibm.itim.util.DBDriverManagerConnectionFactory;
import com.ibm.itim.util.I18NDatabaseUpdater;
import com.ibm.itim.util.SSLHelper;

import java.io.File;
import java.util.Properties;

public class EnroleRemoveServiceProfileUtils 
{
	public static com.ibm.log.PDLogger ajc$interField$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$__TRC;
	/**
	 * Folder names that deleteThisDirectory refuses to delete; the folder name is lower-cased
	 * before comparison, so any casing of these names is protected.
	 */
	private static final String ITIM_DIR_NAME="itimservice";
	private static final String COMMON_DIR_NAME="commonprofile";
	private static final String REMOTE_RESOURCES_DIR_NAME="remote_resources";
	private static final String ENROLE_PROPERTIES="enrole";
	/**
	 * Set by the constructor and read by removeServiceProfile; rsDir is the remote_resources
	 * folder inside the data directory.
	 */
	private static File rsDir= null;
	private static String tenantID="";
	
	//Private Constructor.
	private EnroleRemoveServiceProfileUtils()
	{		
		try
		{
			Properties propertiesFile = PropertiesManager.gInstance().getProperties(ENROLE_PROPERTIES);
			tenantID = propertiesFile.getProperty("enrole.defaulttenant.id");
			String dataDir = PropertiesManager.gInstance().findDataDir();
	    	rsDir = new File(dataDir, REMOTE_RESOURCES_DIR_NAME);
		}
        catch (Exception e)     
    	{
			// Any failure while loading properties or finding the data directory is rethrown
			// unchecked with the original message, so main goes straight to its catch and no
			// profile is touched.
			e.printStackTrace();
			// throw a runtime exception
    		throw new IllegalArgumentException(e.getMessage());
	    }
	}
	
	// method main()
	public static void main(String[] args) {
	
		try 
		{
		    // Constructing the instance fills the static tenant id and folder before
		    // removeServiceProfile reads them.
		    EnroleRemoveServiceProfileUtils remRs = new EnroleRemoveServiceProfileUtils();	    	    
		    // Invoke updateSystemSSLProperties
			SSLHelper.updateSystemSSLProperties();	
			remRs.removeServiceProfile(args);

		} 
		catch (Exception exc) 
		{
		    exc.printStackTrace();
		}
	}
	
	//removeServiceProfile Method
	public void removeServiceProfile(String[] args) 
	{
	
		// With no arguments only the usage banner is printed; nothing is searched or deleted.
		if (args.length == 0) 
		{
		    System.out.println();		    
		    System.out.println("*************************************************************");		    
		    System.out.println("* You need to pass in names of the service profile/profiles *");
		    System.out.println("* as arguments.(ex: oracleprofile, solarisprofile)          *");
		    System.out.println("*************************************************************");
		    
		} 
		else 
		{
	    	try 
	    	{
	    		// The resources folder is listed once, and its entries are reused for every
	    		// profile name.
	    		File[] rsDirs = rsDir.listFiles();
	    		String pName = null;
	    	    boolean bServiceExists = false;	    	    
	    	    // One database updater serves all names; each profile name is passed to its own
	    	    // delete call.
	    	    I18NDatabaseUpdater dbu = new I18NDatabaseUpdater(pName);    		
	    		
	    		DirectorySystemSearch dsSearch = new DirectorySystemSearch();
	    		// The tenant is resolved once, and its DN scopes every later search and lookup.
	    		DirectorySystemEntity dirEntity = dsSearch.searchById(tenantID);
	    		DistinguishedName tenantDN = dirEntity.getDistinguishedName();
	    		
	    		final String thisMethod = "removeServiceProfile";
	    		System.out.println("Please wait.........");
	    		
	    		for(int k=0;k<args.length; k++) 
	    		{
	    			pName = args[k];	    		    
		    		try
		    		{
		    			// A profile is removed only when no service uses it; for example, with
		    			// args oracleprofile and solarisprofile where only solarisprofile has a
		    			// service, oracleprofile is removed and the refusal message is printed for
		    			// solarisprofile.
		    			bServiceExists = doesServiceExist(tenantDN, pName);
		    			if(!bServiceExists)
		    			{
		    				removeProfile(pName, tenantDN);
		    			}
		    		}
		    		catch (ObjectNotFoundException onfe)
		    		{
		    			System.out.println("Could not remove profile from directory. Exception occurred:" + onfe.getMessage());
		    			SystemLog.getInstance().logError(this, thisMethod, onfe.getMessage());  
		    		}
			    		    				
					if(!bServiceExists)
					{
			    		DBConnectionFactory.registerFactory(new DBDriverManagerConnectionFactory().getClass());
			    		dbu.deleteProfileFromDB(pName);
						if (rsDirs.length > 0)
						{
							for( int i=0; i < rsDirs.length; i++ )
				        	{
								// Folder names match case-insensitively, so the argument
								// OracleProfile matches the folder oracleprofile.
								if(rsDirs[i].getName().equalsIgnoreCase(pName))
								{
									deleteThisDirectory(rsDirs[i]);
								}
				        	}
						}
					}
					else
					{
						System.out.println("Could not remove profile because service instance for the profile exists.");
					}	    		    		
	    		}
	    	}
	    	catch(Exception e)
	    	{
	    		// Errors outside the per-name handler, such as a failed tenant lookup, end the
	    		// whole run after the stack trace is printed.
	    		e.printStackTrace();
	    	}
		}
	}
	
	//deleteThisDirectory method
	private static void deleteThisDirectory(File dir)
	{
		// The protected check runs before anything is deleted, so these folders survive even when
		// a profile argument carries their name.
		if(dir.getName().toLowerCase().equals(COMMON_DIR_NAME) || dir.getName().toLowerCase().equals(ITIM_DIR_NAME))
    	{
			System.out.println("This file can not be removed!!");
			System.out.println(dir.toString());
		}
		else 
		{
			System.out.println("You haved removed the following directory/directories: ");
			System.out.println (dir.toString());	    		
	    		// Only the folder's immediate entries are deleted before the folder itself,
	    		// because File.delete removes a directory only when it is empty and signals
	    		// failure by returning false rather than throwing.
	    		File[] tmpDir = dir.listFiles();
	    		for (int j=0;j<tmpDir.length;j++)
		    	{
		    		tmpDir[j].delete();
		    	}
	    	dir.delete();
	    	System.out.println("Profile " + dir.getName() + " folder removed.");
		}
	}
	
	//doesServiceExist Method
	private static boolean doesServiceExist(DistinguishedName tenantDN, String pfName) throws PartialResultsException, ModelCommunicationException, ObjectNotFoundException
	{
	    boolean bServiceExists=false;
	    ServiceSearch srv = new ServiceSearch();
	    String filt = "(objectclass=*)";
	    SearchParameters sp = new SearchParameters();
    	sp.setScope(SearchParameters.SUBTREE_SCOPE);
    	// Only existence matters, so at most one result is requested; the filter matches any
    	// object class.
    	sp.setSizeLimit(1);
    	// Searches the tenant subtree for services of the given profile name; any hit makes the
    	// method return true.
    	SearchResults result = srv.searchByFilter(new CompoundDN(tenantDN), pfName, filt, sp);
    	SearchResultsIterator it = result.iterator();
    	if (it.hasNext()) 
    	{
    		bServiceExists = true;
    	}
    	
    	return bServiceExists;
	}
	
	//removeProfile Method
	private void removeProfile(String profileName, DistinguishedName tenantDN)
	{
		final String thisMethod = "removeProfile";
		try {
			ObjectProfileSearch objSearch = new ObjectProfileSearch();
		    FormTemplateSearch ft = new FormTemplateSearch();
		    String scn = null;
		    String accdn = null;
		    ObjectProfileEntity e = objSearch.lookup(tenantDN, profileName);
		    ServiceProfile serviceProfile = (ServiceProfile) e.getProfile();
		    // The service profile names its account profile, which is looked up and removed first,
		    // together with the account form template named by the account profile's custom class.
		    String acct = serviceProfile.getAccountProfileName();
	    	try {
	    		ObjectProfileEntity e2 = objSearch.lookup(tenantDN, acct);
	    		e2.remove();
	    		accdn = e2.getProfile().getCustomClass();
	    		FormTemplateEntity eft2 = ft.searchByName(new CompoundDN(tenantDN), accdn);
	    		eft2.remove();
	    	}
	    	catch(ObjectNotFoundException onfe)
	    	{
	    		// A missing account profile or template is only reported, and removal of the
	    		// service profile and its form template below still proceeds.
	    		System.out.println("Account entry for the profile is already removed from the directory.");
	    		SystemLog.getInstance().logError(this, thisMethod, onfe.getMessage());
	    	}
		    
		    e.remove();
		    // The service profile's custom class names its form template, which is removed after
		    // the profile entry itself.
		    scn = serviceProfile.getCustomClass();
		    FormTemplateEntity eft = ft.searchByName(new CompoundDN(tenantDN), scn);
		    eft.remove();
		    System.out.println(profileName + " removed successfully from directory.");
		}
		catch (ModelCommunicationException mce)
		{
			// Directory failures are printed and logged but not rethrown, so removeServiceProfile
			// still goes on to the database and folder steps for this name.
			System.out.println("Could not remove profile from directory. Exception occurred:" + mce.getMessage());
    		SystemLog.getInstance().logError(this, thisMethod, mce.getMessage());  
		}
		catch (ObjectNotFoundException onfe)
		{
			System.out.println("Could not remove profile from directory. Exception occurred:" + onfe.getMessage());
    		SystemLog.getInstance().logError(this, thisMethod, onfe.getMessage());  
		}
		catch (ModelRemoveException mre)
		{
			System.out.println("Could not remove profile from directory. Exception occurred:" + mre.getMessage());
    		SystemLog.getInstance().logError(this, thisMethod, mre.getMessage());  
		}
	}
}
