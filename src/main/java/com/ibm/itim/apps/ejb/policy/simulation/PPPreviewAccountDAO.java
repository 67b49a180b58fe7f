package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDBConstants;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

import javax.naming.NamingException;

/**
* PPPreviewAccountDAO provides access to the Policy Analysis data to get account
* details in the preview, with sorting and paging.
*/
public class PPPreviewAccountDAO implements PolicySimulationDBConstants
{
	private static final String CLASS_NAME = PPPreviewAccountDAO.class.getName();
	private static final PDLogger trace = JLogUtil.getTraceLogger(CLASS_NAME);
	private static final SystemLog messageLogger = SystemLog.getInstance();

   // Parameters for the paging sort order
   public static final boolean LOWER = true;
   public static final boolean HIGHER = false;
   public static final int ASC = 0;
   public static final int DESC = 1;

   /**
    * A plain identifier only, with no quotes, spaces or dots. A sort column is put into the SQL
    * text directly, so it has to pass this check first.
    */
   private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private String 	sortColumn = "ACCT_UID"; 		// Column to sort on
	private String		sortAccountValue = null;					// Sort column value to start
	private String		accountValue = null;					// Account value to start
	private	boolean	pageBound = false;							// Boolean indicating bound to use
	private int 		sortOrder = 0;								// Sort order
	private String 	operation = null;								// Bound operation
	private int 		setSize = 0;									// Page set size
	private long 		prevSetActivityId = 0;						// Changes where the page set started
	private boolean	addHigherEqualsConstraint = false;			// True if we are to use = in the SQL Query
	private boolean	addLowerEqualsConstraint  = false;			// True if we are to use = in the SQL Query
	/**
	 * True after reverse() is called, and cleared by setStartPoint. Together with pageBound it
	 * controls the sort direction and whether the results are reversed.
	 */
	private boolean SORTING = false;

	//
	// Messages
	//
	private static final String LOG_SQL = "com.ibm.itim.apps.ejb.policy.simulation.PPPreviewAccountDAO.LOG_SQL";
	private static final String ACCOUNTS_IN_PAGESET = "com.ibm.itim.apps.ejb.policy.simulation.PPPreviewAccountDAO.ACCOUNTS_IN_PAGESET";
	
	/**
	 * Reads one page of preview accounts.
	 * @param prvID preview identifier
	 * @param previewCategory account category of the preview
	 * @return Collection of PPPreviewAccount
	 * @throws PolicySimulationException
	 */
	public Collection execute(String prvID, int previewCategory) throws PolicySimulationException
	{
		String sortOrderStr = getSortOrder();
		ArrayList accounts = new ArrayList();
		Connection conn = getConnection();
		String databaseType = DBConnectionManager.getDatabaseType();

		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			PPPreviewAccountContext context = new PPPreviewAccountContext();
			context.setPreviewID(prvID);
			context.setAccountCategory(previewCategory);
			String statement = new PPPreviewAccountStatementFactory().createSelectStatement(context);
			// On Oracle the ordered query is wrapped in a subquery so that ROWNUM is applied after
			// sorting. Other databases add the row limit through DBConnectionManager.
			if(((databaseType).equals("ORACLE"))){
			statement = statement + getConstraints() ;
			// getSortOrder is called twice on this path. The second call matches sortOrderStr only
			// while the state stays the same, because getConstraints clears the equals flags but
			// does not change the sort.
			statement = statement + getSortOrder();
			statement = "SELECT * FROM (" + statement + ")";
			statement = statement + " WHERE ROWNUM<= " + setSize;
		
			}else{
			statement = statement + getConstraints() + sortOrderStr;
			statement = DBConnectionManager.addRowLimitToSQLSelectString(statement, setSize);
			}
		
			String[] param = {statement};
			messageLogger.logInformation(this,"execute", LOG_SQL, param);
			trace.text(Level.DEBUG_MIN,"execute", LOG_SQL, statement);

			ps = conn.prepareStatement(statement);
			
			ps.execute();
			rs = ps.getResultSet();
			try
			{
			
		        String prevChangeId = "";
		        int count = 0;
		        while(rs.next()){
                   	String accountChangeID = rs.getString(1);
			        String accountUID = rs.getString(2);
                    String bacChangeID = rs.getString(3);
                    String serviceName = rs.getString(4);
                    String accountOwnerName = rs.getString(5);
                    int operationType = rs.getInt(6);
                    // Read by column name, so sortColumn must also appear in the select list.
                    String sortAccountUID = rs.getString(sortColumn);
                    int status = rs.getInt(7);
					
			        // Count the attributes on the change
					PreparedStatement ps2 = null;
					ResultSet rs2 = null;
					// Runs one count query per row, so a page of N accounts costs N+1 queries on
					// the same connection.
					statement = "SELECT COUNT(*) FROM " + PolicyAnalysisDBConstants.ATTR_TBL_NAME + " WHERE " + "POLICY_ANALYSIS_ID" + "=?" + " AND " + "ACCT_CHANGE_ID" + "=?";
					ps2 = conn.prepareStatement(statement);
					int attrCount = 0;
					try
					{
						ps2.setString(1, prvID);
						ps2.setString(2, accountChangeID);
						ps2.execute();
						rs2 = ps2.getResultSet();
						if(rs2.next()){
							attrCount = rs2.getInt(1);
						}
					}
					finally
					{
						if(rs2!=null) rs2.close();
						ps2.close();
					}
					PPPreviewAccount account = new PPPreviewAccount(prvID, accountChangeID, accountUID, accountOwnerName, serviceName, operationType, status, attrCount);
				    accounts.add(account);
                    prevChangeId = accountChangeID;
			        count++;
                    // On a forward page the equals flag is set when count reaches setSize-1, for
                    // example the 9th row when setSize is 10. On a backward page it is set on the
                    // first row. getConstraints uses the flag and then clears it on its next call.
                    if(!pageBound && count == setSize-1){
                         addHigherEqualsConstraint = true;
                    } else if(pageBound && count == 1){
                         addLowerEqualsConstraint = true;
                    }
	            }
				String[] accountPageSetParam = {Integer.toString(accounts.size())};
				messageLogger.logInformation(this,"execute", ACCOUNTS_IN_PAGESET, accountPageSetParam);
			}
			catch(SQLException e)
			{
				trace.exception(Level.DEBUG_MIN,this,"execute",e);
				StandardExceptionParameters.logException(this,"execute", e);
				throw PolicySimulationException.wrapPolicySimulationException(e);
			}
		}
		catch (SQLException e)
		{
			trace.exception(Level.DEBUG_MIN,this,"execute",e);
			StandardExceptionParameters.logException(this,"execute", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		}
		finally
		{	
			try
			{
				if(rs!=null) rs.close();
			}
			catch(Exception e)
			{
				trace.exception(Level.DEBUG_MIN,this,"execute",e);
				StandardExceptionParameters.logException(this,"execute", e);
				throw PolicySimulationException.wrapPolicySimulationException(e);
			}
			try
			{
				if(ps!=null) ps.close();
			}
			catch(Exception e)
			{
				trace.exception(Level.DEBUG_MIN,this,"execute",e);
				StandardExceptionParameters.logException(this,"execute", e);
				throw PolicySimulationException.wrapPolicySimulationException(e);
			}
			try
			{
				if(conn!=null) conn.close();
			}
			catch(Exception e)
			{
				trace.exception(Level.DEBUG_MIN,this,"execute",e);
				StandardExceptionParameters.logException(this,"execute", e);
				throw PolicySimulationException.wrapPolicySimulationException(e);
			}
		}
		
		// A backward page is fetched in reverse order, so it is flipped here to show in display
		// order.
		if (pageBound && SORTING)
		{
			Collections.reverse(accounts);
		}
		return accounts;
	}

	/**
	 * Sets the constraint for the start point of the page. This is set
	 * to a value where we will be greater than this unless we are
	 * going backwards..
	 */
	public void setStartPoint(String sortValue, String idValue)
	{
		this.sortAccountValue = sortValue;
		this.accountValue = idValue;
		SORTING = false;
	}
	

	/**
	 * Clear out parameters
	 */
	public void resetParam(){
		this.accountValue = null;
		this.sortAccountValue = null;
	}

    /**
    * Build the constraints for the WHERE clause
    */
   	public String getConstraints()  
	{
		// pageBound picks which of the two equals flags applies. Both are cleared only when a
		// constraint is actually built.
		boolean addEqualsConstraint = false;
		// Whether the boundary may be equal depends on the paging direction
        if(pageBound)
        {
			addEqualsConstraint = addLowerEqualsConstraint;
        }
        else
        {
			addEqualsConstraint = addHigherEqualsConstraint;
	    }

		String constraints = "";
		if(this.operation != null && this.accountValue != null)
		{
			String equalsOperation = "";
			if(addEqualsConstraint)
			{
				equalsOperation = "=";
			}
			
			addLowerEqualsConstraint = false;
			addHigherEqualsConstraint = false;
			
			// Values are embedded as quoted literals with their quotes doubled. If
			// sortAccountValue is null, the first comparison becomes the text 'null' and the
			// equality part is left out.
			constraints = " AND (" + sortColumn + " " + operation + " '" + escapeQuotes(this.sortAccountValue) + "' OR (";
			
			if (this.sortAccountValue != null)
			{
				constraints += sortColumn + " = '" + escapeQuotes(this.sortAccountValue) + "' AND ";
			}
			
			constraints += "CHANGE_ID" + " " + operation + " '"+escapeQuotes(this.accountValue)+"'))";

		}
		return constraints; 
	}

	/**
	 * Doubles single quotes so a value can be placed inside an SQL string literal.
	 */
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sets the page set size.
	 * @param setSize
	 */
	public void setSetSize(int setSize)
	{
		this.setSize = setSize;
	}
	
	/**
	 * Sets the sort order information.
	 * @param sortBy
	 * @param sortOrder
	 */
	public void setSortInfo(String sortBy, int sortOrder)
	{
		sortColumn = checkColumnName(sortBy);
		this.sortOrder = sortOrder;
	}

	/**
	 * Ensures the given value is a plain column name.
	 */
	private static String checkColumnName(String column)
	{
		if (column == null || !COLUMN_NAME.matcher(column).matches())
		{
			throw new IllegalArgumentException("Invalid sort column: " + column);
		}
		return column;
	}

	/**
	 * @return the ORDER BY clause for the query
	 */
	public String getSortOrder()
	{
		// Forward pages use the requested direction. A backward page on an ascending sort, before
		// reverse() is called, queries in DESC order. CHANGE_ID ASC breaks ties so the row order
		// is stable.
		String strOrder = null;
		String sort = "";
		if((sortOrder == DESC && !pageBound) ||
	           (sortOrder == ASC && pageBound && !SORTING))
		{
			sort = " DESC";
	    }
		else
		{
		    sort = " ASC";
		}
		strOrder = " ORDER BY " + sortColumn + sort + ", " + "CHANGE_ID" + " ASC";
		return strOrder;
	}
	
	/**
	 * Reverses the paging operation and sets the boundary.
	 */
	public void reverse(boolean bound)
	{
		setOperation(bound);
		SORTING = true;
	}
		
	/**
	 * Sets the column to sort the data by.
	 * @param sortColumn The column name to sort by.
	 */
	public void setSortColumn(String sortColumn)
	{
		this.sortColumn = checkColumnName(sortColumn);
	}
	
	/**
	 * Determines the boundry operation to use in the query constraints.
	 * @param pageBound
	 */
	public void setOperation(boolean pageBound)
	{
		this.pageBound = pageBound;
	    // Matches the sort direction: "<" when moving toward lower values, ">" otherwise. Call
	    // setSortInfo first, because this reads sortOrder.
	    if((sortOrder == DESC && !pageBound) ||
           (sortOrder == ASC && pageBound))
        {
			operation = "<";
		}else {
		    operation = ">";
		}
	}

	/**
	 * @return a database connection
	 * @throws PolicySimulationException
	 */
	private static Connection getConnection()
			throws PolicySimulationException
	{ 
		try {
			return DBConnectionManager.getConnection();
		} catch (NamingException e){
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getConnection", e);
			StandardExceptionParameters.logException(CLASS_NAME,"getConnection", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch (SQLException e){
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getConnection", e);
			StandardExceptionParameters.logException(CLASS_NAME,"getConnection", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		}
	}
}
