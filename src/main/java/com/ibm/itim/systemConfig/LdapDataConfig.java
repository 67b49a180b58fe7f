/*
 * Connects to an LDAP directory through JNDI, reads tenant bucket counts and upgrades an
 * installation's person entries and workflow operations. One DirContext, held in ctx, is set by a
 * constructor, setContext or connect, and every search and modification uses it; disconnect closes
 * and clears it. upgrade45To46 first gives each person entry outside the recycle bin that lacks a
 * status an active one. It then walks OPERATIONS, finds each workflow definition by global id,
 * either replaces its XML from a parsed tenant template or edits contexts in its existing XML, and
 * stamps a new version id. Failures on single operations are collected and reported together after
 * all have been tried.
 */
package com.ibm.itim.systemConfig;

import com.ibm.directory.Directory;
import com.ibm.directory.Entry;
import com.ibm.dom.wrappers.ParserException;
import com.ibm.dsml.xml.DSMLSAXParser;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.systemConfig.exception.LdapConfigException;
import com.ibm.itim.workflow.definition.InvalidDefinitionFormat;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionParser;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

class LdapDataConfig
{
	public LdapDataConfig()
	{}
	
	public LdapDataConfig(DirContext ctx)
	{ 
		this.ctx = ctx; 
	}

	/**
	 * Builds an InitialDirContext from env only when no context is held yet, so an existing
	 * context is kept and env is ignored. Returns true in that case too, and false if creating the
	 * context throws anything.
	 */
	public boolean connect(Hashtable env)
	{
		boolean ret = false;
		try
		{
			if (ctx == null) 
				ctx = new InitialDirContext(env);
			ret = true;
		}
		catch(Exception e)
		{
			ret = false;
		}

		return ret;
	}

	/**
	 * Clears ctx even when close throws, so a following connect always creates a new context. The
	 * result is false only when close failed.
	 */
	public boolean disconnect()
	{
		boolean ret = true;

		try
		{
			if (ctx != null) ctx.close();
			ret = true;
		}
		catch(NamingException e)
		{
			ret = false;
		}
		
		ctx = null;
		return ret;
	}

	public void setContext(DirContext ctx)	{ this.ctx = ctx; }

	public DirContext getContext() {  return ctx;  }

	/**
	 * Searches one level below rootDN for tenant entries, asking only for erbucketcount, and keeps
	 * the first value of that attribute. With several tenants, the last one that has the attribute
	 * wins. Returns the empty string when no tenant carries it or when the search throws a
	 * NamingException, which is caught and only logged.
	 */
	public String getBucketCount(String rootDN)
	{
		String bucketCount = "";
	
	    System.out.println("Root DN: " + rootDN);
        try
        {
           SearchControls con = new SearchControls();
           con.setSearchScope(SearchControls.ONELEVEL_SCOPE);
           con.setDerefLinkFlag(false); 
           
           String filter = "(objectclass=ertenant)";
           String[] returnAttributes = new String[1];
           returnAttributes[0] = "erbucketcount";     
           con.setReturningAttributes(returnAttributes);
  
           NamingEnumeration res = ctx.search(rootDN, filter, con);
                       
           while (res != null && res.hasMore())
           {
                SearchResult sr = (SearchResult)res.next();
                Attributes  attrs = sr.getAttributes();
                Attribute entry  = attrs.get( "erbucketcount" );

                if (entry != null)
                    bucketCount = (String)entry.get();               
           }
           System.out.println("bucket count: " + bucketCount);
        }
        catch(NamingException e)
        {
        	System.out.println("Fail to retrieve bucket count value");
        }
         	
        return bucketCount;   
	}

	/**
	 * Throws NullPointerException before touching the directory if no context is held. The person
	 * upgrade runs first; a NamingException there aborts with PEOPLE_STATUS_UPGRADE_FAILED before
	 * any operation is touched, though person entries already modified stay modified. Each
	 * operation is then upgraded on its own, so one failure does not stop the rest.
	 */
	public void upgrade45To46(String rootDN, Directory defaultTenantDirectory)
	throws LdapConfigException
	{
		if ( ctx == null )
			throw new NullPointerException("Null directory context.");
		
		try
		{
			upgradePeopleStatus(rootDN);
		}
		catch ( NamingException e )
		{
			throw new LdapConfigException("ldapConfig.PEOPLE_STATUS_UPGRADE_FAILED", null, e);
		}	
		
		List errorList = new ArrayList();
		
		//	upgrade each known operation, collecting the ids that failed
		Iterator i = OPERATIONS.iterator();
		while(i.hasNext()) {
			String globalId=(String)i.next();
			globalId=upgradeOperation(rootDN,defaultTenantDirectory,globalId);
			if(globalId!=null) {
				errorList.add(globalId);
			}
		}
		
		// The exception carries the failed global ids, in OPERATIONS order, as its arguments, with
		// no cause attached.
		if(!errorList.isEmpty()) {
			throw new LdapConfigException("ldapConfig.OPERATION_UPGRADE_FAILED",errorList.toArray(),null);
		}
	}
	
	/**
	 * Returns null when the operation was upgraded or needs nothing: no definition found, a name
	 * that is not a valid DN, or an entry in the recycle bin. Returns the global id when any step
	 * throws, which is how upgrade45To46 counts failures. Only the first search hit is used.
	 */
	private String upgradeOperation(String rootDN,Directory defaultTenantDirectory,String globalId) {
		System.out.println("Checking to see if the operation, "+globalId+", needs to be updated.");
		SearchControls searchControls=new SearchControls();
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		searchControls.setDerefLinkFlag(false);
		String[] returnAttributes={"erversionid"};
		searchControls.setReturningAttributes(returnAttributes);
		String filter="(&(objectclass=erWorkflowDefinition)(erglobalid="+globalId+"))";
		try {
			NamingEnumeration results=ctx.search(rootDN,filter,searchControls);
			if(results==null||!results.hasMore()) {
				return null;
			}
			SearchResult searchResult=(SearchResult)results.next();
			// Search result names are relative to the search base, so rootDN is appended to get
			// the full DN used for lookup and modify.
			String dnString=searchResult.getName()+","+rootDN;
			if(!DistinguishedName.isDN(dnString)||dnString.indexOf("ou=recycleBin")!=-1) {
				return null;
			}
			DistinguishedName dn=new DistinguishedName(dnString);
			CustomProcessSearch customProcessSearch=new CustomProcessSearch();
			CustomProcessEntity customProcessEntity=null;
			try {
				customProcessEntity=customProcessSearch.lookup(dn);
				CustomProcess customProcess=(CustomProcess)customProcessEntity.getDirectoryObject();
				Attributes attributes=searchResult.getAttributes();
				Attribute versionIdAttribute=attributes.get("erversionid");
				// A version id equal to the global id marks a definition as never edited. For
				// example, erversionid 00000000000000000022 under global id 00000000000000000022
				// takes the replacement path.
				if(globalId.equals(versionIdAttribute.get())) {
					System.out.println("Upgrading "+customProcess.getName()+", globalId: "+globalId+".  It has has NOT been modified.  Performing upgrade via replacement of operation with data from er-tenant.tmpl.");
					upgradeUnmodifiedOperation(customProcess,globalId,defaultTenantDirectory);
				} else {
					System.out.println("Upgrading "+customProcess.getName()+", globalId: "+globalId+".  It has been modified.  Performing upgrade via parsing the process definition and updating the contexts.");
					// The three global operations keep their edited XML as is; only the update and
					// the new version id apply to them.
					if(GLOBAL_OPERATION_PROVISION_SERVICE.equals(globalId)||GLOBAL_OPERATION_MODIFY_ACCOUNT.equals(globalId)||GLOBAL_OPERATION_PROVISIONORDEREDACCOUNTS.equals(globalId)) {
						//	nothing to do
					} else if(OPERATION_ACCOUNT_DELETE.equals(globalId)||OPERATION_ACCOUNT_SUSPEND.equals(globalId)||OPERATION_ACCOUNT_RESTORE.equals(globalId)||OPERATION_ACCOUNT_CHANGEPASSWORD.equals(globalId)) {
						upgradeModifiedOperationToContextBoth(customProcess);
					} else if(OPERATION_ACCOUNT_ADD.equals(globalId)) {
						upgradeModifiedAccountAddOperation(customProcess);
					}
				}
				// The entity is written back before the version id changes, on every path that
				// reaches here, including ones where the definition was left unchanged.
				customProcessEntity.update();
				// Replaces the first two characters with 46, so 00000000000000000022 becomes
				// 46000000000000000022. The stamped version then no longer equals the global id,
				// and a later run treats the definition as modified.
				globalId="46"+globalId.substring(2);
				ctx.modifyAttributes(dnString,DirContext.REPLACE_ATTRIBUTE,new BasicAttributes(CustomProcess.CUSTOM_PROCESS_ATTR_VERSION,globalId));
				return null;
			} catch(ModelCommunicationException e) {
				e.printStackTrace();
				return globalId;
			} catch(ObjectNotFoundException e) {
				e.printStackTrace();
				return globalId;
			} catch(InvalidDefinitionFormat e) {
				e.printStackTrace();
				return globalId;
			} catch(ParserException e) {
				e.printStackTrace();
				return globalId;
			}
		} catch(NamingException e) {
			e.printStackTrace();
			return globalId;
		}
	}
	
	/**
	 * Takes the erxml value of the first template entry whose DN contains globalId and that has
	 * that attribute, then stops. If no entry matches, the process definition is left unchanged,
	 * and the caller still updates and stamps it.
	 */
	private void upgradeUnmodifiedOperation(CustomProcess customProcess,String globalId,Directory defaultTenantDirectory) throws NamingException {
		Iterator i=defaultTenantDirectory.getEntries().iterator();
		while(i.hasNext()) {
			Entry entry=(Entry)i.next();
			if(entry.getDN().indexOf(globalId)!=-1) {
				Iterator j=entry.getAttributes().iterator();
				while(j.hasNext()) {
					com.ibm.directory.Attribute attribute=(com.ibm.directory.Attribute)j.next();
					if(attribute.getAttribute().getID().equalsIgnoreCase("erxml")) {
						customProcess.setProcessDefinition(attribute.getAttribute().get().toString());
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Parses the stored XML and switches the first relevant data item with id entity, type service
	 * and context Subject to context Both, then serializes the whole definition back. Matching
	 * ignores case; with no match the definition is not rewritten.
	 */
	private void upgradeModifiedOperationToContextBoth(CustomProcess customProcess) throws InvalidDefinitionFormat,ParserException {
		ProcessDefinition customProcessDefinition=ProcessDefinitionParser.parse(customProcess.getProcessDefinition());
		Iterator i=customProcessDefinition.getRelevantData().iterator();
		while(i.hasNext()) {
			RelevantDataDefinition relevantDataDefinition=(RelevantDataDefinition)i.next();
			if("entity".equalsIgnoreCase(relevantDataDefinition.getId())&&"service".equalsIgnoreCase(relevantDataDefinition.getType())&&"Subject".equalsIgnoreCase(relevantDataDefinition.getContext())) {
				relevantDataDefinition.setContext("Both");
				customProcess.setProcessDefinition(customProcessDefinition.toXML());
				return;
			}
		}
	}
	
	/**
	 * Looks for the service item (id and type service) and the account item (id and type account),
	 * using the last match of each. If both exist, the Subject context moves from service to
	 * account; if either is missing, nothing changes.
	 */
	private void upgradeModifiedAccountAddOperation(CustomProcess customProcess) throws InvalidDefinitionFormat,ParserException {
		ProcessDefinition customProcessDefinition=ProcessDefinitionParser.parse(customProcess.getProcessDefinition());
		RelevantDataDefinition service=null,account=null;
		Iterator i=customProcessDefinition.getRelevantData().iterator();
		while(i.hasNext()) {
			RelevantDataDefinition relevantDataDefinition=(RelevantDataDefinition)i.next();
			if("service".equalsIgnoreCase(relevantDataDefinition.getId())&&"service".equalsIgnoreCase(relevantDataDefinition.getType())) {
				service=relevantDataDefinition;
			}
			if("account".equalsIgnoreCase(relevantDataDefinition.getId())&&"account".equalsIgnoreCase(relevantDataDefinition.getType())) {
				account=relevantDataDefinition;
			}
		}
		if(service==null||account==null) {
			return;
		}
		service.setContext(null);
		account.setContext("Subject");
		customProcess.setProcessDefinition(customProcessDefinition.toXML());
	}
	
	/**
	 * Searches the subtree under rootDN for entries of either person object class, returning only
	 * the status attribute so entries lacking it can be told apart. Entries whose DN contains
	 * ou=recycleBin are skipped. REPLACE_ATTRIBUTE on an absent attribute adds it, and entries
	 * that already have a status are left alone.
	 */
	private void upgradePeopleStatus(String rootDN) throws NamingException
	{
		System.out.println("Upgrading people to have the new attribute: " + Person.PERSON_ATTR_STATUS);
	    SearchControls con = new SearchControls();
	    con.setSearchScope(SearchControls.SUBTREE_SCOPE);
	    con.setDerefLinkFlag(false);
	    String filter= "(|(objectclass=erPersonItem) (objectclass=erBPPersonItem))";
	    String[] returnAttributes = new String[1];
	    returnAttributes[0] = Person.PERSON_ATTR_STATUS;
	    con.setReturningAttributes(returnAttributes);
	    NamingEnumeration res = ctx.search(rootDN, filter, con);
	    while (res != null && res.hasMore())
	    {
	    	SearchResult sr = (SearchResult)res.next();
	    	String rdn = sr.getName();
	    	String dn = rdn + "," + rootDN;
	    	int num = dn.indexOf("ou=recycleBin");
	    	if (num != -1)
	    	{
	    		continue;
	    	}
	    	
            Attributes  attrs = sr.getAttributes();
            Attribute entry = attrs.get(Person.PERSON_ATTR_STATUS);
            if (entry == null)
            {
            	BasicAttributes newAttrs = new BasicAttributes();
            	BasicAttribute statusAttr = new BasicAttribute(Person.PERSON_ATTR_STATUS);
            	// The status is stored as the decimal string of Person.STATUS_ACTIVE.
            	statusAttr.add(String.valueOf(Person.STATUS_ACTIVE));
            	newAttrs.put(statusAttr);
            	ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE,newAttrs);
            }
	    }
	}
	
	/**
	 * Runs the upgrade against a fixed server and root DN. It builds tenant data text from the
	 * er-tenant template with LdapInstallUtil.createTenantData, parses it as DSML into a
	 * Directory, and passes that to upgrade45To46 as the source of replacement definitions. Errors
	 * are printed, not rethrown.
	 */
	public static void main(String args[])
	{
		String ldapURL = "ldap://ldap.example:389";
		String factory = "com.sun.jndi.ldap.LdapCtxFactory";
		String principal = "cn=root";
		String credential = "<password>";
		String rootDN = "ou=5588,dc=sample";
		Hashtable ldapEnvironment = new Hashtable();
        ldapEnvironment.put(Context.PROVIDER_URL, ldapURL);
        ldapEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, factory);
        ldapEnvironment.put(Context.SECURITY_PRINCIPAL, principal);
        ldapEnvironment.put(Context.SECURITY_CREDENTIALS, credential);
        try
        {
            DirContext dCtx = new InitialDirContext(ldapEnvironment);
            LdapDataConfig ldapDataConfig = new LdapDataConfig(dCtx);
	  	    String documentTenantData = LdapInstallUtil.createTenantData(new File("D:\\workspaces\\itim-eclipse\\itim_46\\public\\config\\ldap\\er-tenant.tmpl"),
	  	                                                                                                     rootDN, "sampleut", "Sample Unit Test", true, true,true,"1",null);
	  	    // getBytes uses the platform default charset, so the tenant text is encoded that way
	  	    // before the parser reads it.
	  	    DSMLSAXParser temp = new DSMLSAXParser(new BufferedInputStream(new ByteArrayInputStream(documentTenantData.getBytes())));
	  	  temp.parse();
	  	ldapDataConfig.upgrade45To46(rootDN,temp.getDirectory());
        }
        catch(NamingException e)
        {
        	e.printStackTrace();
        }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	
	// Directory context used for all operations
    private DirContext ctx = null;
	/**
	 * Global ids of the workflow definitions upgradeOperation looks up through erglobalid; they go
	 * into the search filter and the comparisons as exact strings.
	 */
	public static final String GLOBAL_OPERATION_PROVISION_SERVICE="000000000000000000029";
	public static final String GLOBAL_OPERATION_MODIFY_ACCOUNT="000000000000000000030";
	public static final String GLOBAL_OPERATION_PROVISIONORDEREDACCOUNTS="00000000000000000008";
	public static final String OPERATION_ACCOUNT_ADD="00000000000000000022";
	public static final String OPERATION_ACCOUNT_DELETE="00000000000000000024";
	public static final String OPERATION_ACCOUNT_SUSPEND="00000000000000000026";
	public static final String OPERATION_ACCOUNT_RESTORE="00000000000000000027";
	public static final String OPERATION_ACCOUNT_CHANGEPASSWORD="00000000000000000025";
	/**
	 * Sets the order in which upgrade45To46 processes operations and reports the failed ones. The
	 * static block below replaces this initial list.
	 */
	public static List OPERATIONS=new ArrayList();
	
	static {
		OPERATIONS=new ArrayList();
		OPERATIONS.add(GLOBAL_OPERATION_PROVISIONORDEREDACCOUNTS);
		OPERATIONS.add(GLOBAL_OPERATION_PROVISION_SERVICE);
		OPERATIONS.add(GLOBAL_OPERATION_MODIFY_ACCOUNT);
		OPERATIONS.add(OPERATION_ACCOUNT_ADD);
		OPERATIONS.add(OPERATION_ACCOUNT_DELETE);
		OPERATIONS.add(OPERATION_ACCOUNT_SUSPEND);
		OPERATIONS.add(OPERATION_ACCOUNT_RESTORE);
		OPERATIONS.add(OPERATION_ACCOUNT_CHANGEPASSWORD);
		// Wrapping makes the shared list read-only, so add or remove through OPERATIONS throws
		// UnsupportedOperationException.
		OPERATIONS=Collections.unmodifiableList(OPERATIONS);
	}
}
