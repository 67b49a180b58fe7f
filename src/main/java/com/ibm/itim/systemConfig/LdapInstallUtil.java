package com.ibm.itim.systemConfig;

import com.ibm.itim.common.AttributeDateValue;
import com.ibm.itim.dataservices.util.DateFactory;
import com.ibm.itim.util.DataLoaderUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

 /** 
  * Utility for generating an ldif file based on a template.
  */

public class LdapInstallUtil
{
  /** the root DN of the LDAP server */
  public static final String ROOT_DN = "enrole.ldapserver.root";
  /** the dn of the tenant to create */
  public static final String TENANT_DN = "tenant.dn";
  /** the name of the tenant to create */
  public static final String TENANT_NAME = "tenant.name";
  /** the number of buckets to create */
  public static final String TENANT_BUCKETS = "tenant.buckets";
  /** the active state of the tenant */
  public static final String TENANT_INACTIVE = "tenant.isactive";
  /** the unique identifier of the tenant's root organization */
  public static final String ROOTORG_ID = "rootorg.id";
  /** the name of the tenant's root organization */
  public static final String ROOTORG_NAME = "rootorg.name";
  /** the number of the tenant's system administrator bucket */
  public static final String ENROLE_MANAGER_BUCKET = "enrole.manager.bucket";
  /** the unique identifier of the tenant's system administrator */
  public static final String ENROLE_MANAGER_ID = "enrole.manager.id";
  /** true if the tenant's system administrator can mail lost passwords */
  public static final String ENROLE_MANAGER_PSWDBYMAIL = "enrole.manager.lostpswdbymail";
  /** true if the tenant's system administrator can edit passwords */
  public static final String ENROLE_MANAGER_PSWDEDIT = "enrole.manager.pswdeditallowed";
  /** the mail address of the configurable administrator */
  public static final String ADMINISTRATOR_MAIL = "administrator.mail";
  /** the shared secret of the configurable administrator */
  public static final String ADMINISTRATOR_SHAREDSECRET = "administrator.sharedsecret";
 /** the current date for timestamps */
  public static final String CURRENT_DATE_AND_TIME = "current.datetime";
  /** number of chararacters per line.  used for size computations */
  private static final int PADDING = 80;
  /** template for tenant creation */
  private static final String TENANT_ENTRY = "    <entry dn=\"<%tenant.dn%>\">" +
    "      <objectclass>" +
    "        <oc-value>top</oc-value>" +
    "        <oc-value>ertenant</oc-value>" +
    "      </objectclass>" +
    "      <attr name=\"ou\"><value><%tenant.name%></value></attr>" +
    "      <attr name=\"erbucketcount\"><value><%tenant.buckets%></value></attr>" +
    "      <attr name=\"erlostpswdbymail\"><value><%enrole.manager.lostpswdbymail%></value></attr>" +
    "      <attr name=\"erpswdeditallowed\"><value><%enrole.manager.pswdeditallowed%></value></attr>" +
    "      <attr name=\"erisactive\"><value><%tenant.isactive%></value></attr>" +
    "    </entry>  ";

  /** template for the creation of a bucket */
	private static final String BUCKET_ENTRY =
		"\t\t<entry dn=\"ou=<%template.bucket%>,ou=<%template.type%>,erglobalid=<%rootorg.id%>,<%tenant.dn%>\">\n"+
		"\t\t\t<objectclass>\n"+
		"\t\t\t\t<oc-value>top</oc-value>\n"+
		"\t\t\t\t<oc-value>organizationalUnit</oc-value>\n"+
		"\t\t\t</objectclass>\n"+
		"\t\t\t<attr name=\"ou\"><value><%template.bucket%></value></attr>\n"+
		"\t\t</entry>\n\n";
		
	  /**	template contents: all property values that were used to create the tempate */
	  public static Properties allProps = new Properties();
	  
	  /**	property name: path/name of the input template file */
	  final private static String PROPERTY_TEMPLATE = "template.file";

	  /**	create the buffer for rendering the entire data file as a String) 
	   *	from the specified template document and the specified properties
	   */
	public static String createEnroleData(
	  File templateFile, 
	  String dnBase,
	  Properties defaults)
	  throws IOException
	{
  	  TemplateManager mgr = new TemplateManager( templateFile );

	  if ( defaults == null )
	    defaults = new Properties();

      // props overrides defaults only for the keys set below. Other keys still resolve from
      // defaults, which in main are the JVM system properties.
      Properties props = new Properties(defaults);

      props.setProperty( ROOT_DN, dnBase );
	  props.setProperty(CURRENT_DATE_AND_TIME, new AttributeDateValue(DateFactory.getDateAdjustedForGMT()).toString());	

      String doc = mgr.createDocument( props ); 
	  // allProps is static and collects the properties of every call, so later calls overwrite
	  // earlier values that have the same keys.
	  allProps.putAll(props);
	  return doc;
	}
	
	  /**	create the buffer for rendering a tenant data as a String) 
	   *	from the specified template document and the specified properties
	   */
	public static String createTenantData(
	  File templateFile, 
	  String dnBase,
	  String tenantID,
	  String orgName,
	  boolean lostPwdByMail,
	  boolean pwdEditAllowed,
	  boolean active,
	  String buckets,
	  Properties defaults)
	  throws IOException
	{
  	  TemplateManager insertMgr = new TemplateManager( TENANT_ENTRY  );
	  // defaults may be null here. It is passed on unchanged, so createTenantChildren supplies its
	  // own defaults in that case.
	  Properties props = new Properties(defaults);
	  String dnTenant = "ou="+ tenantID + ",";
      dnTenant += dnBase;
	  
      props.setProperty( ROOT_DN, dnBase );
      props.setProperty( "tenant.dn", dnTenant );
      props.setProperty( "tenant.name", tenantID );
      props.setProperty( "tenant.isactive", active ? "true" : "false" );
      props.setProperty( "tenant.buckets", buckets );
      props.setProperty( "enrole.manager.lostpswdbymail", lostPwdByMail ? "true" : "false" );
      props.setProperty( "enrole.manager.pswdeditallowed", pwdEditAllowed ? "true" : "false" );
	  props.setProperty(CURRENT_DATE_AND_TIME, new AttributeDateValue(DateFactory.getDateAdjustedForGMT()).toString());	

      // The rendered tenant entry is not returned directly. It becomes the
      // "template.insert.tenant" value substituted into the main template.
      String tenantReplacement = insertMgr.createDocument(props);
	  allProps.putAll(props);
	  // An empty mail and shared secret are passed, so those template fields render empty on this
	  // path.
	  return createTenantChildren(	tenantReplacement,
						    	    templateFile, 
						    	    dnBase, tenantID, orgName, 
						    	    lostPwdByMail, pwdEditAllowed, active,
						    	    buckets, defaults,
						    	    "","");
	}							    
									
	  /**	create the buffer for rendering a tenants children as a String) 
	   *	from the specified template document and the specified properties
	   */
	  public static String createTenantChildren(
	  	String tenantReplacement,
	    File templateFile, 
	    String dnBase,
	    String tenantID,
	    String orgName,
	    boolean lostPwdByMail,
	    boolean pwdEditAllowed,
	    boolean active,
	    String buckets,
	    Properties defaults,
		String mail,
		String sharedsecret)
	  throws IOException
	{
  	  TemplateManager mgr = new TemplateManager( templateFile );
  	  TemplateManager insertMgr = new TemplateManager( BUCKET_ENTRY );

	  // These defaults apply only when the caller gives none; values supplied by the caller are
	  // never merged with them.
	  if ( defaults == null ) {
	    defaults = new Properties();
	    defaults.setProperty("enrole.manager.lostpswdquestion", "What is the capital of Massachusetts?");
	    defaults.setProperty("enrole.manager.lostpswdanswer", "y3JYIxV+axDaj6N2wuGwEw==");	    	
	  }	

      Properties props = new Properties(defaults);
	  String sysUserId = "00000000000000000007";
	  long sysUserIndex = Long.parseLong(sysUserId);
	  // buckets must parse as an int; "0" makes the modulo below throw ArithmeticException.
	  int bucketCount = Integer.parseInt(buckets);
	  // The system user's bucket is its id modulo the bucket count. For example, id 7 with 3
	  // buckets gives bucket "1".
	  String sysUserBucket=Integer.toString((int)(sysUserIndex%bucketCount));
	  String orgId = "00000000000000000000";
	  String dnTenant = "ou="+ tenantID + ",";
      dnTenant += dnBase;
	  
	  
	  
	  props.setProperty("template.insert.tenant", tenantReplacement);
      props.setProperty( ROOT_DN, dnBase );
      props.setProperty( TENANT_DN, dnTenant );
      props.setProperty( TENANT_NAME, tenantID );
      props.setProperty( TENANT_INACTIVE, active ? "true" : "false" );
      props.setProperty( TENANT_BUCKETS, buckets );
      props.setProperty( ROOTORG_ID, orgId );
      props.setProperty( ROOTORG_NAME, orgName );
      props.setProperty( ENROLE_MANAGER_BUCKET, sysUserBucket );
      props.setProperty( ENROLE_MANAGER_ID, sysUserId );
      props.setProperty( ENROLE_MANAGER_PSWDBYMAIL, lostPwdByMail ? "true" : "false" );
      props.setProperty( ENROLE_MANAGER_PSWDEDIT, pwdEditAllowed ? "true" : "false" );
	  props.setProperty( ADMINISTRATOR_MAIL, mail);
	  props.setProperty( ADMINISTRATOR_SHAREDSECRET, sharedsecret);

	  props.setProperty(CURRENT_DATE_AND_TIME, new AttributeDateValue(DateFactory.getDateAdjustedForGMT()).toString());	

	  // Sizes the buffer for both loops, which give 2*bucketCount entries, each at most the
	  // template length plus 80 characters of substituted values.
	  StringBuffer insertDocument=new StringBuffer(2*bucketCount*(BUCKET_ENTRY.length()+PADDING));
	  // Both loops produce buckets 0 through bucketCount-1, first under ou=people and then under
	  // ou=accounts. Each pass reuses props, so "template.bucket" must be set before every render.
	  props.setProperty("template.type", "people");
	  for (int i=0;i<bucketCount;i++) {
	  	props.setProperty("template.bucket", Integer.toString(i));
	  	insertDocument.append(insertMgr.createDocument(props));
	  }
	  props.setProperty("template.type", "accounts");
	  for (int i=0;i<bucketCount;i++) {
	  	props.setProperty("template.bucket", Integer.toString(i));
	  	insertDocument.append(insertMgr.createDocument(props));
	  }
	  // Set last, so the main template sees every bucket entry already rendered.
	  props.setProperty("template.insert.buckets", insertDocument.toString());

      String doc = mgr.createDocument( props );	

	  allProps.putAll(props);
	  return doc;
	}
	
	  /**	
	   *	Main method to create a data file (to stdout).  This method requires at least 
	   *	two parameters:  the path of the template to use and the DN of the root of the LDAP server.
	   *
	   *  <require PROPERTY_TEMPLATE: the name/path of the tempate file to use>
	   *  <require ROOT_DN: the DN root of the LDAP server>
	   */
	public static void main( String[] args )
	{
		try
		{
			// Any value other than "enrole", in any letter case, selects tenant creation.
			String enrole = System.getProperty("install.class", "enrole");
  	        boolean createEnrole = (enrole.equalsIgnoreCase("enrole"));
			// The clone lets every -D property resolve template fields without changes to the
			// JVM's own property set.
			Properties defaults = (Properties)System.getProperties().clone();
			
			String templateFile = System.getProperty(PROPERTY_TEMPLATE);
			if (templateFile == null) {
				System.out.println("Must specify a template file.");
				return;
			}
			
			String dnBase = System.getProperty("enrole.ldapserver.root");
			if (dnBase == null) {
				System.out.println("Must specify the directory base.");
				return;
			}
			
			File file = new File(templateFile);

			String tenantID = System.getProperty("tenant.name", "enterprise");
			String orgName = System.getProperty("rootorg.name", "Access360");
			// Defaults to 3 buckets; the tenant path needs a positive integer here.
			String buckets = System.getProperty("tenant.buckets", "3");
			String document;
			
			if (createEnrole)
				document = createEnroleData( file, dnBase, defaults);
			else
				document = createTenantData( file, dnBase,
												     tenantID,
												     orgName,
												     true,true,true,
												     buckets,
												     defaults);
			
			String installDestination = System.getProperty("install.location", "file" );
			if ( installDestination.equalsIgnoreCase("directory") ) {
				Vector streams = new Vector();
				streams.add(new ByteArrayInputStream(document.getBytes("UTF-8")));
				// The JNDI environment is taken from the system properties, so connection settings
				// must be passed as -D options.
				DirContext ctx = new InitialDirContext( System.getProperties() );
				DataLoaderUtil dataLoader = new DataLoaderUtil( ctx, streams );
				dataLoader.writeDataToDirectory();
    		} else {
				// Writes raw UTF-8 bytes so that the output encoding does not depend on the
				// platform default.
				System.out.write(document.getBytes("UTF-8"));
    		}
		
		} catch (Exception e ) {
			e.printStackTrace( System.out );
		}  
	}
}
