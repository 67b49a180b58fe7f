/*
 * Builds the SQL SELECT over enrole.PROCESS that lists top-level workflow processes for one
 * tenant. Rows are filtered by the WorkflowQuery's time range, requester, requestee, subject and
 * request id, then by state and type, sorted, and capped at a page size. Callers set paging state
 * through setSortInfo, setSetSize, setOperation and setStartPoint, and getStatement then reads all
 * of that shared state in one pass. setOperation must follow any change to the sort order, because
 * it fixes both the comparison operator used by getConstraints and the direction returned by
 * getSortOrder. Caller strings are quote-doubled, parsed as numbers or checked character by
 * character before they go into the SQL text.
 */
package com.ibm.itim.workflow.provisioning;

import com.ibm.itim.dataservices.model.system.WorkflowQuery;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.query.WorkflowQueryStatement;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;

public class ProvisioningQueryStatement
implements WorkflowQueryStatement, Serializable
{
	public static PDLogger ajc$interField$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$__TRC;
	private static final String CLASS_NAME = ProvisioningQueryStatement.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ProvisioningQueryStatement.class);
	   
	// the query
	private WorkflowQuery query;
									
	// Completed or Pending
	private long process = 0;
					
	/**
	 * Set only by setOperation: '<' when the effective direction is descending, '>' otherwise.
	 */
	private String operation = null; // > or <
	/**
	 * getStatement puts this in ORDER BY only if isColumnName accepts it, while getConstraints
	 * matches it exactly against known column names.
	 */
	private String sortColumn = STARTED_FIELD;
	/**
	 * "ALL", null or empty means no TYPE filter; see getTypeFilter.
	 */
	private String processType = "ALL";
	private static final String SINGLE_QUOTE = "'";
	/**
	 * ASC or DESC as requested; getSortOrder inverts it while pageBound is true.
	 */
	private int sortOrder = DESC;
	/**
	 * Row cap handed to DBConnectionManager when the statement is built; stays 0 unless setSetSize
	 * is called.
	 */
	private int setSize;
	/**
	 * Sort-column value of the row a page starts from, already quote-doubled by setStartPoint;
	 * null means that row had no value in the sort column.
	 */
	private String sortValue = null;
	/**
	 * Process ID of that start row as text; while it is null, getConstraints adds no paging
	 * condition.
	 */
	private String id = null;
	/**
	 * When true, the query runs against the requested direction, so getSortOrder and the
	 * comparison operator are both flipped.
	 */
	private boolean pageBound;
	
	public static final boolean LOWER = true;
	public static final boolean HIGHER = false;
	/** sort by ascending order */
	public static final int ASC = 0;
	/** sort by descending order */
	public static final int DESC = 1;
	/** query for completed processed */
	public static final long COMPLETED_PROCESS = 0;
	/** query for pending processes */
	public static final long PENDING_PROCESS = 1;

	// SQL fields related to search
	public static final String STARTED_FIELD = "SUBMITTED";
	public static final String COMPLETED_FIELD = "COMPLETED";
	public static final String REQUESTER = "REQUESTER";
	public static final String REQUESTEE = "REQUESTEE";
	public static final String SERVICE_FIELD = "SUBJECT";

	/**
	 * Sort order defaults to DESC and no start point is set, so without further calls getStatement
	 * adds no paging condition.
	 */
	public ProvisioningQueryStatement(WorkflowQuery query, long process, String sortColumn, String processType)
	{
		this.query = query;
		this.process = process;
		this.sortColumn = sortColumn;			
		this.processType = processType;
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
	    {
			traceLogger.text(Level.DEBUG_MAX, this, "ProvisioningQueryStatement" ,"Process Type for new process query is " + processType);
	    }
	}
	
	public String getStatement()
	{
		final String methodName = "getStatement";
		String sortBy = STARTED_FIELD;
		
		// Falls back to SUBMITTED unless the column is a non-empty run of letters, digits and
		// underscores, because sortBy is concatenated directly into ORDER BY.
		if (sortColumn!=null && sortColumn.length()>0 && isColumnName(sortColumn))
			sortBy = sortColumn;
		
		String sbTenant = query.getTenantDN();
		
		// Without a tenant no statement is built, and the caller receives an empty string instead
		// of SQL.
		if (sbTenant==null || sbTenant.length()==0)
			return "";
		else
			sbTenant = escapeSingleQuoteCharacter(sbTenant);
		
		String submitForBy = query.getSubmitForUserSearchString();
		// escapeSingleQuoteCharacter returns null for null or blank input, which the checks below
		// treat as no filter.
		submitForBy = escapeSingleQuoteCharacter(submitForBy);
		String submitByBy = query.getSubmitByUserSearchString();
		submitByBy = escapeSingleQuoteCharacter(submitByBy);
		String serviceBy = query.getServiceSearchString();
		serviceBy = escapeSingleQuoteCharacter(serviceBy);
		int timeBy = query.getTimeStampType();			
		 
		String endDate = DateStringConverter.dateToString(query.getTimeEnd());
        String startDate = DateStringConverter.dateToString(query.getTimeStart());
        
        StringBuffer sBuffer = new StringBuffer("");
        StringBuffer sTimeSearchType = new StringBuffer("");

        // A time filter needs both ends, and both bounds are exclusive. For completed processes
        // the column follows the query's timestamp type, and any other type leaves sTimeSearchType
        // empty so no time filter is added. Pending processes always use SUBMITTED.
        if (startDate != null && endDate != null)
        {	if (process == COMPLETED_PROCESS)
        	{
        		if(timeBy == WorkflowQuery.TIME_INITIATED)
        		{
        			sTimeSearchType.append(STARTED_FIELD);
        		}
        		else if(timeBy == WorkflowQuery.TIME_COMPLETED)
        		{
        			sTimeSearchType.append(COMPLETED_FIELD);
        		}
        	}
        	else
        		sTimeSearchType.append(STARTED_FIELD);
        	if (sTimeSearchType.length() > 0)
        	{
        		sBuffer.append(sTimeSearchType.toString());
                sBuffer.append(" > '");
                sBuffer.append(startDate);
                sBuffer.append("' AND ");
                sBuffer.append(sTimeSearchType.toString() );
                sBuffer.append(" < '");
                sBuffer.append(endDate);
                sBuffer.append("'");
        	}
        }
        
        // Each further filter is preceded by AND only if something is already in sBuffer, so the
        // buffer never starts with AND.
        if (submitByBy != null && submitByBy.length()>0)
 		{
 			if (sBuffer.length()>0)
 				sBuffer.append(" AND ");
 			sBuffer = sBuffer.append("REQUESTER = '" + submitByBy + "'");
 		}
        
        if (submitForBy != null  && submitForBy.length()>0) 
        {
        	if (sBuffer.length()>0)
				sBuffer.append(" AND ");
           	sBuffer = sBuffer.append("REQUESTEE = '" + submitForBy + "'");
        }
            
        if (serviceBy != null && serviceBy.length()>0)
        {
        	if (sBuffer.length()>0)
				sBuffer.append(" AND ");
        	// Wrapping the value in % makes this a substring match, e.g. "mail" matches any
        	// SUBJECT containing it.
        	sBuffer = sBuffer.append("SUBJECT" + " LIKE '%" + serviceBy + "%'");
        }
        	
        if(query.getRequestId() > 0)
        {
        	if (sBuffer.length()>0)
				sBuffer.append(" AND ");
			sBuffer = new StringBuffer( "ID = " + Long.toString(query.getRequestId()));
	
        }
        	
         // The tenant and PARENT_ID = 0 conditions are always present, so the paging, state and
         // type fragments, each starting with AND, can be appended after them.
         String sSQL = "SELECT * FROM enrole.PROCESS ";
        
         // append filter parts
         if (sBuffer.length() > 0) {
             sSQL = sSQL
                     + " WHERE ((TENANT = '" + sbTenant + "')"+ " AND (PARENT_ID = 0)) AND "
                     + sBuffer.toString();
         }else{
             sSQL = sSQL + " WHERE ((TENANT = '" + sbTenant + "')"+ " AND (PARENT_ID = 0))";
         }
                   
    	// Sorting by any other column adds ID in the same direction as a tiebreaker, giving the
    	// total order that getConstraints relies on to resume after a row. Sorting by ID alone
    	// needs no tiebreaker.
    	if (sortBy.equalsIgnoreCase("ID")) {
            sSQL = sSQL + getConstraints() + getStateFilter() + getTypeFilter() 
            + " ORDER BY "
            + sortBy + getSortOrder();
    	} else {
            sSQL = sSQL + getConstraints() + getStateFilter() + getTypeFilter()
            + " ORDER BY "
            + sortBy + getSortOrder() + ", ID " + getSortOrder();            			
    	}
               
        	
        // Add the number of rows that we need to bring over
        sSQL = DBConnectionManager.addRowLimitToRequestSQLSelectString(sSQL, setSize, false);
        
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        {
            traceLogger.text(Level.DEBUG_MAX, this, methodName, "Statement SQL=" + sSQL);
        }

        return sSQL;
	}

	
	
	/**
	 * PENDING_PROCESS selects one fixed set of STATE codes, and any other process value, not only
	 * COMPLETED_PROCESS, gets the other set.
	 */
	private String getStateFilter()
	{
	    String val = "";
	    if (process == PENDING_PROCESS) {
	    	val = " AND (STATE='R' OR STATE='S' OR STATE='I')";
	    } else {
	    	val = " AND (STATE='T' OR STATE='A' OR STATE='C' OR STATE='B')";
	    }
	    return val;
	}
	
	private String getTypeFilter()
	{
	    String val = "";
	    if ((processType != null) && (processType.length() != 0) && !processType.equalsIgnoreCase("ALL")) {
		    // The type is quote-doubled with String.replace before going into the literal, e.g.
		    // O'X becomes O''X.
		    val = " AND TYPE = '" + processType.replace(SINGLE_QUOTE, SINGLE_QUOTE + SINGLE_QUOTE) + "'";
	    }
	    return val;
	}

  /**
   * @return the paging constraints for the current start point and sort column.
   */
  private String getConstraints()
  {
    // Builds a keyset condition that keeps only rows after the start row in the current order: the
    // sort value passes sortValue, or it equals sortValue and ID passes id. With SUBMITTED,
    // operation '<', sortValue V and id "42" the result is AND (SUBMITTED < 'V' OR (SUBMITTED =
    // 'V' AND ID < 42)).
    String constraints = "";
    if (sortColumn != null && this.id != null) 
    {
    	// Parsing id as a long keeps it a bare number; a non-numeric id makes getStatement throw
    	// NumberFormatException.
    	String id = toNumericLiteral(this.id);
    	constraints = " AND";
    	if (sortColumn.equals(STARTED_FIELD))
    	{
    		constraints += " (SUBMITTED " + operation + " \'" + sortValue + "\' OR " +
    		"(SUBMITTED = \'" + sortValue + "\' AND ID " + operation + " " + id + "))";
    	}
    	else if (sortColumn.equals(COMPLETED_FIELD))
    	{
    		constraints += " (COMPLETED " + operation + " \'" + sortValue + "\' OR " +
    		"(COMPLETED = \'" + sortValue + "\' AND ID " + operation + " " + id + "))";			
    	}
		else if (sortColumn.equals("PROCESS_TYPE")) 
		{
			constraints += " (TYPE " + operation + " \'" + sortValue + "\' OR " +
	    	"(TYPE = \'" + sortValue + "\' AND ID " + operation + " " + id + "))";		
		} 		
		else if (sortColumn.equals("REQUESTER_NAME")) 
		{
			// Null sort values are filtered as if null sorted above every value. In DESC order a
			// null start value keeps every non-null row plus null rows past the ID. In ASC order
			// only null rows past the ID remain.
			if (sortValue == null) 
			{
				if (getSortOrder().equals(" DESC"))
				{
					// sort order is DESC
					constraints += " (REQUESTER_NAME IS NOT NULL OR " +
					"(REQUESTER_NAME IS NULL AND ID " + operation + " " + id + "))";			
				} 
				else 
				{
					// sort order is ASC
					constraints += " (REQUESTER_NAME IS NULL AND ID " + operation + " " + id + ")";
				}
			} 
			else 
			{
				// With a non-null start value, ASC also keeps every null row, since nulls come
				// after all values in that order; DESC does not, since nulls came before.
				if (getSortOrder().equals(" DESC"))
				{
					// sort order is DESC
					constraints += " (REQUESTER_NAME " + operation + " \'" + sortValue + "\' OR " +
	    			"(REQUESTER_NAME = \'" + sortValue + "\' AND ID " + operation + " " + id + "))";			

				} 
				else 
				{
					// sort order is ASC
					constraints += " (REQUESTER_NAME " + operation + " \'" + sortValue + "\' OR " +
					"(REQUESTER_NAME = \'" + sortValue + "\' AND ID " + operation + " " + id + ")" +
					" OR REQUESTER_NAME IS NULL)";			
				}
			}
		} 		
		else if (sortColumn.equals("REQUESTEE_NAME")) 
		{
			// Same null handling as REQUESTER_NAME, applied to REQUESTEE_NAME.
			if (sortValue == null) 
			{
				if (getSortOrder().equals(" DESC"))
				{
					// sort order is DESC
					constraints += " (REQUESTEE_NAME IS NOT NULL OR " +
					"(REQUESTEE_NAME IS NULL AND ID " + operation + " " + id + "))";			
				} 
				else 
				{
					// sort order is ASC
					constraints += " (REQUESTEE_NAME IS NULL AND ID " + operation + " " + id + ")";
				}
			} 
			else 
			{
				if (getSortOrder().equals(" DESC"))
				{
					// sort order is DESC
					constraints += " (REQUESTEE_NAME " + operation + " \'" + sortValue + "\' OR " +
	    			"(REQUESTEE_NAME = \'" + sortValue + "\' AND ID " + operation + " " + id + "))";			
				} 
				else 
				{
					// sort order is ASC
					constraints += " (REQUESTEE_NAME " + operation + " \'" + sortValue + "\' OR " +
					"(REQUESTEE_NAME = \'" + sortValue + "\' AND ID " + operation + " " + id + ")" +
					" OR REQUESTEE_NAME IS NULL)";			
				}
			}
		} 		
		else if (sortColumn.equals(SERVICE_FIELD)) 
		{
			if (sortValue == null) 
			{

				if (getSortOrder().equals(" DESC"))
				{
					// sort order is DESC
					constraints += " (SUBJECT IS NOT NULL OR " +
					"(SUBJECT IS NULL AND ID " + operation + " " + id + "))";			
				} 
				else 
				{
					// sort order is ASC
					constraints += " (SUBJECT IS NULL AND ID " + operation + " " + id + ")";
				}
			} 
			else 
			{
				if (getSortOrder().equals(" DESC"))
				{
					// sort order is DESC
					constraints += " (SUBJECT " + operation + " \'" + sortValue + "\' OR " +
	    			"(SUBJECT = \'" + sortValue + "\' AND ID " + operation + " " + id + "))";			
				} 
				else 
				{
					// sort order is ASC
					constraints += " (SUBJECT " + operation + " \'" + sortValue + "\' OR " +
					"(SUBJECT = \'" + sortValue + "\' AND ID " + operation + " " + id + ")" +
					" OR SUBJECT IS NULL)";			
				}
			}
		} 		
		else if (sortColumn.equals("STATUS")) 
		{
			// STATUS pages on the STATE column with the same null handling as the name columns.
			if (sortValue == null) 
			{

				if (getSortOrder().equals(" DESC"))
				{
					// sort order is DESC
					constraints += " (STATE IS NOT NULL OR " +
					"(STATE IS NULL AND ID " + operation + " " + id + "))";			
				} 
				else 
				{
					// sort order is ASC
					constraints += " (STATE IS NULL AND ID " + operation + " " + id + ")";
				}
			} 
			else 
			{
				if (getSortOrder().equals(" DESC"))
				{
					// sort order is DESC
					constraints += " (STATE " + operation + " \'" + sortValue + "\' OR " +
	    			"(STATE = \'" + sortValue + "\' AND ID " + operation + " " + id + "))";			
				} 
				else 
				{
					// sort order is ASC
					constraints += " (STATE " + operation + " \'" + sortValue + "\' OR " +
					"(STATE = \'" + sortValue + "\' AND ID " + operation + " " + id + ")" +
					" OR STATE IS NULL)";			
				}
			}
		} 		
    	else
    	{
    		// Any other sort column, ID included, pages on ID alone, with the start value itself
    		// parsed as the ID.
    		constraints +=" ID " + operation + " " + toNumericLiteral(sortValue);
    	}
    }
        
    return constraints;
  }

	private static String toNumericLiteral(String value)
	{
		// Trims the text, parses it as a long and prints it back, e.g. " 007 " becomes "7"; null
		// or non-numeric text throws.
		return Long.toString(Long.parseLong(value.trim()));
	}

	private static boolean isColumnName(String name)
	{
		// Empty input skips the loop and returns true, which is why getStatement checks the length
		// first.
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9') || c == '_'))
				return false;
		}
		return true;
	}

	public WorkflowQuery getWorkflowQuery()
	{
		return query;
	}

	public long getProcess()
	{
		return process;
	}
	
	public String getProcessType()
	{
	     return processType;
	}
	
	/**
	 * Doubles every single quote in the given string so it can be placed
	 * inside an SQL string literal.
	 * 
	 * @param actualString the actual string
	 * @return the escaped string, or null if the string is null or blank
	 */
	private static String escapeSingleQuoteCharacter( String actualString ) 
	{
		StringBuffer sb = new StringBuffer();
		if( actualString != null && actualString.trim().length() > 0 ) 
		{
			// Doubles the first quote, then recurses on the remainder, e.g. a'b'c becomes a''b''c.
			// A blank remainder makes the recursion return null, so the raw remainder, empty or
			// whitespace, is appended unchanged.
			int i = actualString.indexOf(SINGLE_QUOTE);
			if( i != -1 ) 
			{
				sb.append( actualString.substring( 0, i + 1 ) );
				sb.append( SINGLE_QUOTE);
				String rest = escapeSingleQuoteCharacter( actualString.substring( i + 1 ) );
				sb.append( rest != null ? rest : actualString.substring( i + 1 ) );
				return sb.toString();
			} 
			else 
			{
				return actualString;
			}
		} 
		else 
		{
			return null;
		}
	}
	
	public void setSetSize(int setSize)
	{
        this.setSize = setSize;
	}

	public void setSortInfo(String sortBy, int sortOrder)
	{
		this.sortColumn = sortBy;
		this.sortOrder = sortOrder;
	}
	
	
	public void setStartPoint(String startPoint, String id)
	{
		// Only the value is escaped here; id is kept as given and is parsed as a number when the
		// constraint is built.
		this.sortValue = escapeSingleQuoteCharacter(startPoint);
		this.id = id;
	}				

	public String getSortOrder()
	{
	    String strOrder = null;
		// DESC with pageBound false or ASC with pageBound true gives " DESC", and the other two
		// cases give " ASC"; getConstraints compares against " DESC" exactly, leading space
		// included.
		if ((sortOrder == DESC && !pageBound)
		    || (sortOrder == ASC && pageBound)) {
		    strOrder = " DESC";
		} else {
		    strOrder = " ASC";
		}
	    return strOrder;
	}
	
	public void reverse()
	{
		// Flips sortOrder only; the stored operation keeps its old value until setOperation is
		// called again.
		sortOrder = (sortOrder==DESC)?ASC:DESC;
	}

	public void setOperation(boolean pageBound)
	{
		this.pageBound = pageBound;
		String operation = null;
		// The operator is fixed from sortOrder at the time of this call, so this must run after
		// setSortInfo or reverse: '<' walks downward when the effective order is DESC, and '>'
		// walks upward otherwise.
		if ((sortOrder == DESC && !pageBound)
		    || (sortOrder == ASC && pageBound)) {
		    operation = "<";
		} else {
		    operation = ">";
		}
		this.operation = operation;
	}
}
