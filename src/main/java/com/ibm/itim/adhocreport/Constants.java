package com.ibm.itim.adhocreport;

/**
 * Holds shared string and numeric constants for building report SQL, naming report tables and
 * columns, and identifying reports. It declares no constructor, so it can still be instantiated,
 * though it has nothing but static members.
 */
public final class Constants {
	/** -------Constants for adding columns and tables ----**/

	// COMMA_SEPERATOR
	public static final String COMMA_SEPERATOR = ", ";

	// SPACE_SEPERATOR
	public static final String SPACE_SEPERATOR = " ";

	public static final String SEMI_COLON = ";";

	// FROM
	public static final String FROM = "from";

	// SELECT
	public static final String SELECT = "select";

	// WHERE
	public static final String WHERE = "where";

	// ORDER BY
	public static final String ORDER_BY = "order by";

	// YES
	public static final String YES = "YES";

	// NO
	public static final String NO = "NO";

	// DOT
	public static final String DOT = ".";

	/**
	 * The quoted placeholder token that stands in a condition where a user-supplied value goes.
	 * The quotes are part of the token, so matching must include them.
	 */
	public static final String USER_INPUT = "'_USERINPUT_'";

	public static final String AND = "AND";

	public static final String OR = "OR";

	public static final String DATA_SYNC = "DS";

	public static final String INCR_SYNC = "IDS";

	public static final String XML_EXTENSION = ".xml";

	public static final String RPT_EXTENSION = ".rpt";

	/**
	 * Padding applied around page content, in the units the report layout uses.
	 */
	public static final int PAGE_PADDING = 5;

	public static final String LOGO = "logo";

	public static final String CUSTOMCLASS = "TARGETCLASS";

	public static final String SUPERVISOR = "SUPERVISOR";

	public static final String CONTAINERDN = "CONTAINERDN";

	public static final String DN_COLUMN = "DN";

	public static final String DB_SCHEMA = "ENROLE";

	public static final String CATEGORY_REPORT = "Report";

	/**
	 * Default width for generated string columns. Longer values need DB_LARGE_COLUMN_SIZE.
	 */
	public static final int DB_COLUMN_SIZE = 255;

	/**
	 * Primary key columns share the general column width, so changing DB_COLUMN_SIZE also changes
	 * this value.
	 */
	public static final int DB_PRIMARY_KEY_COLUMN_SIZE = DB_COLUMN_SIZE;

	public static final int DB_LARGE_COLUMN_SIZE = 2192;

	// Report subscription table column values
	public static final String AVAILABLE = "available";

	public static final String NEW = "new";

	public static final String DELETED_AVAILABLE = "deleted_available";

	public static final String DELETED_NEW = "deleted_new";

	public static final String TABLE_DROPPED = "table_dropped";

	public static final String TABLE_CREATED = "table_created";

	// reconciliation
	
	public static final String ACI						 				= "ACI";
	
	public static final String ACI_ROLEDNS				  				= "ACI_RoleDNs";	
	
	public static final String ACI_PRINCIPALS				  			= "ACI_Principals";	

	public static final String ACI_PERMISSION_ATTRIBUTERIGHT 			= "ACI_Permission_AttributeRight";	
																		
	public static final String ACI_PERMISSION_CLASSRIGHT	 			= "ACI_Permission_ClassRight";
	
	public static final String ENTITLEMENT	 							= "Entitlement";
	
	public static final String ENTITLEMENT_PROVISIONINGPARAMS	 		= "Entitlement_ProvisioningParams";
	
	public static final String SERVICETYPE				  			= "servicetype";
    
    /**
     * Has the same value "NO" as the NO constant, so the two cannot be told apart by value alone.
     */
    public static final String RECON_NEW_ORPHAN = "NO";
    
    public static final String RECON_NEW_LOCAL = "NL";
    
    public static final String RECON_MODIFIED_ACCOUNT = "MA";
    
    public static final String RECON_REMOVED_LOCAL = "RL";
    
    public static final String RECON_FAILED_POLICY = "FP";
    
    public static final String RECON_SUSPENDED_ACCOUNT = "SA";
    
    public static final String RECON_DEPROVISIONED_ACCOUNT = "DA";
    
    // Special attributes
    public static final String ERADMINISTRATOR_ATTRIBUTE = "eradministrator";
    
    public static final String ERSUPERVISOR_ATTRIBUTE = "ersupervisor";
    
    public static final String MANAGER_ATTRIBUTE = "manager";
    
    public static final String ERPARENT_ATTRIBUTE = "erparent";
    
    public static final String ERSPONSOR_ATTRIBUTE = "ersponsor";
    
    public static final String OWNER_ATTRIBUTE = "owner";
    
    public static final String ERACCOUNTCOMPLIANCE_ATTRIBUTE = "eraccountcompliance";
    
    public static final String ERACCOUNTSTATUS_ATTRIBUTE = "eraccountstatus";
    
    public static final String ERLASTACCESSDATE_ATTRIBUTE = "erlastaccessdate";
    
    public static final String ERPSWDLASTCHANGED_ATTRIBUTE = "erpswdlastchanged";
    
    public static final String ERLASTMODIFIEDTIME_ATTRIBUTE = "erlastmodifiedtime";
    
    public static final String ERLASTSTATUSCHANGEDATE_ATTRIBUTE = "erlaststatuschangedate";
    
    public static final String ERCREATEDATE_ATTRIBUTE = "ercreatedate";
    
    // Data sync special attributes
    public static final String RECON_ADD_PERSON = "AP";
    
    public static final String RECON_MODIFY_PERSON = "MP";
    
    public static final String RECON_FAILED_ADD_PERSON = "FAP";
    
    public static final String RECON_FAILED_MODIFY_PERSON = "FMP";
    
    public static final String RECON_UNCHANGED_PERSON = "UP";
    
    // Default Boolean values for some attributes 
    
    public static final String DEFAULT_COMPLIANTVALUE = "1";
    
    public static final String DEFAULT_ACCOUNTSTATUS = "0";
    
    // Attributes automatically filtered for reporting 
    
    public static final String CN_ATTRIBUTE = "cn";
    
    public static final String INETORGPERSON = "InetOrgPerson";
    
    //Orphan Container information
    public static final String ORPHAN_CONTAINER = "ou=orphans";
    
    public static final String OU_ZERO_PERSON_FOLDER = "ou=0,ou=people";
    
    public static final String OU_ZERO_ACCOUNT_FOLDER = "ou=0,ou=accounts";
    
    /*
     * Index name in DB2 must be upto 18 characters long.
     */
    public static final int MAX_INDEX_NAME_SIZE = 18;
   
    /**
     * Same property key as REQUIRED_CREDENTIALS. If one changes, the other must change to match.
     */
    public static final String CREDENTIALS_TYPE = "enrole.authentication.requiredCredentials";
    
    /* Flexible authentication Constants for Authentication properties file */
    public static final String AUTH_PROPERTIES = "enrole.authentication";
    
    public static final String REQUIRED_CREDENTIALS = "enrole.authentication.requiredCredentials";
    
    
    /** ----------------Constants for Database Type field----------- **/

    public static final String CONST_STRING_DB2 = "DB2";
    
    public static final String CONST_STRING_ORACLE = "ORACLE";
    
    public static final String CONST_STRING_CLOUDSCAPE = "CLOUDSCAPE";
    
    public static final String CONST_STRING_SQLSERVER = "MS SQL SERVER";

    /**
     * Caps single-valued attribute handling on DB2 at 122; code that builds DB2 tables should
     * check against this value.
     */
    public final static int MAX_ALLOWED_SVA_DB2 = 122;

	/** -------- Constants for Report ids --------- **/

	// custom reports constants 
    
    /**
     * Number of default Reports that were added for the product. 
     */
	public static final int NO_OUT_OF_BOX_REPORTS = 50;
      
	/**
	 * reportId that is assigned to indvidualAccountReport
	 */
	public static final int INDIVIDUAL_ACCOUNT_REPORT_ID = 1;

	/**
	 * reportId that is assigned to indvidualaccountReportbyRole
	 */
	public static final int INDIVIDUAL_ACCOUNT_REPORT_BY_ROLE_ID = 2;

	/**
	 * reportId that is assigned to summaryofAccounts
	 */
	public static final int SUMMARY_OF_ACOCUNTS_ID = 3;

	/**
	 * reportId that is assigned to policiestoaccess
	 */
	public static final int POLICIES_GOVERNING_ROLE_ID = 4;

	/**
	 * reportId that is assigned to serviceGrantedIntividual
	 */
	public static final int SERVICES_GRANTED_TO_INDIVIDUAL_ID = 5;

	/**
	 * reportId that is assigned to accountOperations
	 */
	public static final int ACCOUNT_OPERATIONS_ID = 6;

	/**
	 * reportId that is assigned to accountOperationbyIndiv
	 */
	public static final int ACCOUNT_OPERATION_BY_INDIVIDUAL_ID = 7;

	/**
	 * reportId that is assigned to approvalsRejections.
	 */
	public static final int APPROVALS_AND_REJECTIONS_ID = 8;

	/**
	 * reportId that is assigned for Pending Approvals
	 */
	public static final int PENDING_APPROVALS_ID = 9;

	/**
	 * reportId that is assigned to suspendedAccounts.
	 */
	public static final int SUSPENDED_ACCOUNTS_ID = 10;

	/**
	 * reportId that is assigned for suspendedIndividuals
	 */
	public static final int SUSPENDED_INDIVIDUALS_ID = 11;

	/**
	 * reportId that is assigned to services
	 */
	public static final int SERVICES_ID = 12;

	/**
	 * reportId that is assigned to policies
	 */
	public static final int POLICY_REPORT_ID = 13;

	/**
	 * reportId that is assigned to ACI
	 */
	public static final int ACI_REPORT_ID = 14;

	/**
	 * reportId that is assigned to Operations
	 */
	public static final int OPERATION_REPORT_ID = 15;

	/**
	 * reportId that is assigned to Rejected
	 */
	public static final int REJECTED_REPORT_ID = 16;

	/**
	 * reportId that is assigned to Users
	 */
	public static final int USER_REPORT_ID = 17;

	/**
	 * reportId that is assigned to Accounts
	 */
	public static final int ACCOUNT_REPORT_ID = 18;

	/**
	 * reportId that is assigned to DormantAccounts
	 */
	public static final int DORMANT_ACCOUNTS_ID = 19;

	/**
	 * reportId that is assigned to Recon reports
	 */
	public static final int RECON_REPORT_ID = 20;

	/**
	 * reportId that is assigned to Auditing reports
	 */
	public static final int AUDIT_REPORT_ID = 21;

	/**
	 * reportId that is assigned to Noncompliant accounts
	 */
	public static final int NONCOMPLIANT_ACCOUNTS_ID = 22;	
	
	// crystal reports constants

	/**
	 * reportId that is assigned to indvidualAccountReport
	 */
	public static final int CRYSTAL_INDIVIDUAL_ACCOUNT_REPORT_ID = 26;

	/**
	 * reportId that is assigned to indvidualaccountReportbyRole
	 */
	public static final int CRYSTAL_INDIVIDUAL_ACCOUNT_REPORT_BY_ROLE_ID = 27;

	/**
	 * reportId that is assigned to summaryofAccounts
	 */
	public static final int CRYSTAL_SUMMARY_OF_ACOCUNTS_ID = 28;

	/**
	 * reportId that is assigned to policiestoaccess
	 */
	public static final int CRYSTAL_POLICIES_GOVERNING_ROLE_ID = 29;

	/**
	 * reportId that is assigned to serviceGrantedIntividual
	 */
	public static final int CRYSTAL_SERVICES_GRANTED_TO_INDIVIDUAL_ID = 30;

	/**
	 * reportId that is assigned to accountOperations
	 */
	public static final int CRYSTAL_ACCOUNT_OPERATIONS_ID = 31;

	/**
	 * reportId that is assigned to accountOperationbyIndiv
	 */
	public static final int CRYSTAL_ACCOUNT_OPERATION_BY_INDIVIDUAL_ID = 32;

	/**
	 * reportId that is assigned to approvalsRejections.
	 */
	public static final int CRYSTAL_APPROVALS_AND_REJECTIONS_ID = 33;

	/**
	 * reportId that is assigned for Pending Approvals
	 */
	public static final int CRYSTAL_PENDING_APPROVALS_ID = 34;

	/**
	 * reportId that is assigned to suspendedAccounts.
	 */
	public static final int CRYSTAL_SUSPENDED_ACCOUNTS_ID = 35;

	/**
	 * reportId that is assigned for suspendedIndividuals
	 */
	public static final int CRYSTAL_SUSPENDED_INDIVIDUALS_ID = 36;

	/**
	 * reportId that is assigned to services
	 */
	public static final int CRYSTAL_SERVICES_ID = 37;

	/**
	 * reportId that is assigned to policies
	 */
	public static final int CRYSTAL_POLICY_REPORT_ID = 38;

	/**
	 * reportId that is assigned to Operations
	 */
	public static final int CRYSTAL_OPERATION_REPORT_ID = 39;

	/**
	 * reportId that is assigned to Rejected
	 */
	public static final int CRYSTAL_REJECTED_REPORT_ID = 40;

	/**
	 * reportId that is assigned to Users
	 */
	public static final int CRYSTAL_USER_REPORT_ID = 41;

	/**
	 * reportId that is assigned to Accounts
	 */
	public static final int CRYSTAL_ACCOUNT_REPORT_ID = 42;

	/**
	 * reportId that is assigned to DormantAccounts
	 */
	public static final int CRYSTAL_DORMANT_ACCOUNTS_ID = 43;	

	/**
	 * reportId that is assigned to Noncompliant accounts
	 */
	public static final int CRYSTAL_NONCOMPLIANT_ACCOUNTS_ID = 44;	
	
    /**
     * The trailing comment continues onto the next line.
     */
    public static final String ACI_REPORT_TITLE = "accessControlInformation"; // ACI report
                                                                              // title
    public static final String RECON_REPORT_TITLE = "reconciliationStatistics"; // Recon report

    public static final String AUDIT_EVENT_REPORT_TITLE = "auditEvents"; // Audit event report

    /**
     * Report subtype for custom reports
     */
    public static final String REPORT_SUB_TYPE_CUSTOM = "custom";

    /**
	 * Report subtype for out of box reports.
	 */
    public static final String REPORT_SUB_TYPE_OUT_OF_BOX = "outofbox";

    /**
	 * Report type for designer reports.
	 */
    public static final String REPORT_TYPE_CUSTOM = "Designer";

    /**
     * Report type for crystal reports.
     */
    public static final String REPORT_TYPE_CRYSTAL = "Crystal";

    /**
     * -----Constants for Provisioning Policies-----
     */

    public static final String PROV_POLICY_ENTITY_NAME = "ProvisioningPolicy";

	public static final String PROV_POLICY_MEMBER_NAME = "member_name";

	public static final String PROV_POLICY_MEMBER_ROLEDN = "member_roledn";

	public static final String PROV_POLICY_MEMBERSHIP_ATTR = "erpolicymembership";

	public static final String PROV_POLICY_TARGET_ATTR = "erpolicytarget";

	public static final String PROV_POLICY_TARGET_TABLE = "provpolicy_targets";

	public static final String PROV_POLICY_MEMBERSHIP_TABLE = "provpolicy_membership";

	public static final String PROV_POLICY_MEMBERSHIP_VIEW = "PROVPOLICYMEMBERVIEW";

	public static final String PROV_POLICY_ALL_MEMBERSHIP_KEY = "provisioningMemberTypeAllPerson";

	public static final String ORGANIZATIONAL_UNIT_ENTITY = "OrganizationalUnit";

	public static final String ORGANIZATIONAL_CONTAINER = "OrganizationalContainer";

	public static final String ADMIN_DOMAIN_ENTITY = "AdminDomain";

	public static final String BP_ORG_ENTITY = "BPOrganization";

	public static final String DUMMY_DN = "DUMMYDN";

	public static final String DUMMY_TARGET = "DUMMYTARGET";

	public static final String ORGCONTAINER_PARENTTABLENAME = "OrganizationalCont0";

	public static final String AUTHOWNER_TABLE = "AUTHORIZATION_OWNERS";
	
	/**---- Constants for Report Categories ----**/
	
	
	public  static final String REPORT_CATEGORY_CUSTOM = "customReports";
	
	public  static final String REPORT_CATEGORY_WORKFLOW = "workflowReports";
	
	public  static final String REPORT_CATEGORY_INDIVIDUAL = "individualReports";
	
	public  static final String REPORT_CATEGORY_ACCESS = "accessReports";
	
	public  static final String REPORT_CATEGORY_SERVICE = "serviceReports";
	
	/**
	 * Default Report SQL for adhoc report beans.
	 */
	public static final String DEFAULT = "Default";
	
	public static final String DEFAULT_SQL = "DefaultSQL";
	
	/**
	 * An empty string, so checks for "no SQL" must compare length or use equals rather than test
	 * for null.
	 */
	public static final String EMPTY_SQL = "";
	
	public static final String POLICY_FILTER = "policyFilter";
			
	/** --------------Constants for Output Report Formats-------------**/
	
	/**---- Output report formats available raw data reports -----**/
	
	/**
	 * Outoput format for downloading reports in csv format.
	 */
	public static final String CSV_FORMAT = "csv";
	
	/**
	 * Outoput format for downloading reports in pdf format.
	 */
	public static final String PDF_FORMAT= "pdf";
	
	

    /**
     * Builds the membership view as a union of two parts. Every person except the DUMMY_DN row is
     * paired with the "all persons" key, and every person is paired with each of its non-empty
     * role DNs. The UNION also drops duplicate person and role pairs.
     */
    public static final String PROVPOLICYVIEW_SQL = "CREATE VIEW PROVPOLICYMEMBERVIEW (MEMBER_PERSONDN, MEMBER_ROLEDN) AS ((SELECT DN, '"
            + PROV_POLICY_ALL_MEMBERSHIP_KEY
            + "' FROM PERSON WHERE DN <> '"
            + DUMMY_DN
            + "') UNION (SELECT DN, ERROLES FROM PERSON_ERROLES WHERE ERROLES <> '') )";   

	/**
	 * Matches PROVPOLICYVIEW_SQL except that the role filter compares against a single space
	 * instead of an empty string. Keep the two views' column lists in step when changing either
	 * one.
	 */
	public static final String PROVPOLICYVIEW_SQL_ORACLE = "CREATE VIEW PROVPOLICYMEMBERVIEW (MEMBER_PERSONDN, MEMBER_ROLEDN) AS ((SELECT DN, '"
        + PROV_POLICY_ALL_MEMBERSHIP_KEY
        + "' FROM PERSON WHERE DN <> '"
        + DUMMY_DN
        + "') UNION (SELECT DN, ERROLES FROM PERSON_ERROLES WHERE ERROLES <> ' ') )";  
		
	public static final String RND_NUMBER_COL_NAME = "RANDOM_NUMBER_COL";
	
	/**
	 * Each expression fills RND_NUMBER_COL_NAME on its own database. On DB2 it yields an integer
	 * from 0 to 999999.
	 */
	public static final String RND_NUMBER_COL_DB2 = "INTEGER(RAND()*1000000)";
	
	public static final String RND_NUMBER_COL_MS_SQL = "NewID()";	
	
	public static final String RND_NUMBER_COL_ORACLE = "DBMS_RANDOM.RANDOM";
	
    public static final String MAP_OF_CONDITION_USER_INPUTS = "MAP_OF_CONDITION_USER_INPUTS";
    
    public static final String REPORTID = "reportid";
		
    
    // Comparison operations: XML form, symbol, name
    private static final String[][] OPERATORS = {{"=","=","Equals"},{"like","like","Like"},{"&gt;",">","GreaterThan"},{"&lt;&gt;","<>","NotEqualTo"},{">=",">=","GreaterThanEqualTo"},
    	{"&lt;","<","LessThan"}
    };
    
    /**
     * Returns the internal array itself, so a caller that writes into it changes the lookups used
     * by getXMLOperatorString and getOperatorName.
     */
    public static String[][] getOperators(){
    	return OPERATORS;
    }
    
    /** 
     * This method accepts the operator symbol and converts it to the format that is used while writing the XML file.
     * @param operatorSymbol
     * @return
     */
    public static String getXMLOperatorString(String operatorSymbol){
    	
    	// Scans OPERATORS by symbol (column 1) and returns the XML form (column 0). For example,
    	// ">" maps to "&gt;" and "<>" maps to "&lt;&gt;". A null symbol never matches, because
    	// equals is called on the table entry, so it falls through to the empty result.
    	for(int i=0;i<OPERATORS.length;i++){
    		if(OPERATORS[i][1].equals(operatorSymbol)){
    			return OPERATORS[i][0];
    		}
    	} 
    	// An unknown or null symbol yields an empty string rather than null, so callers cannot
    	// tell a failed lookup apart from an XML form that is blank.
    	return "";
    }
    
    /**
     * This method accepts the operator symbol and returns the operator Name.
     * @param operatorSymbol
     * @return
     */
    public static String getOperatorName(String operatorSymbol){    	
    	// Same scan by symbol, but returns the display name (column 2). For example, ">=" maps to
    	// "GreaterThanEqualTo".
    	for(int i=0;i<OPERATORS.length;i++){
    		if(OPERATORS[i][1].equals(operatorSymbol)){
    			return OPERATORS[i][2];
    		}
    	} 
    	// An unknown or null symbol yields an empty string.
    	return "";
    }
    
    /**
     * Always returns null, whatever name is passed.
     */
    public static String getOperatorSymbol(String operatorName){   
    	return null;
    }

    public static final int TARGETCLASS_COLUMN_SIZE = 100;
    
}
