/*
 * Builds the text of an UPDATE statement for one table from the indexes of the modified fields.
 * Each field's Column writes its own SET fragment. Fields that the helper marks critical also get
 * a condition built from the field's original value, added after the given where clause. The
 * caller reads the SQL from updateBuffer, and the return value sums the counts that
 * appendUpdateSql reports.
 */
package com.ibm.itim.workflow.model.type;

public class SQLUpdateHelper {
	public static int buildUpdateStatement( String tablespaceName, String tableName,
	   Column[] fieldToColumn, String whereClause, int[] modFields, OptimisticVOHelper helper,
	   /*OUT*/ StringBuffer updateBuffer )
	{
	      updateBuffer.append( "UPDATE " );
	      updateBuffer.append( tablespaceName );
	      updateBuffer.append( "." );
	      updateBuffer.append( tableName );
	      updateBuffer.append( " SET " );
	        
	      StringBuffer whereBuffer = new StringBuffer( whereClause );
		   Column column = null; 
		   int numStatementParams = 0;
		   boolean usePrefixWhereClause = true;
		   boolean usePrefixSql = false;
		   
		   // This length is taken after "SET ", so usePrefixSql flips only once a column actually
		   // appends text; a column that appends nothing leaves it false.
		   int origBuffSize = updateBuffer.length();
		   int whereOrigBuffSize = whereBuffer.length();
		   for (int i = 0; i < modFields.length; i++) {
		      int fieldId = modFields[i];
		      column = fieldToColumn[fieldId];
		      numStatementParams += column.appendUpdateSql( usePrefixSql, updateBuffer );
		      if (usePrefixSql == false && origBuffSize != updateBuffer.length()) {
		     	   usePrefixSql = true;
		      }
		      if (helper.isCritical( fieldId )) {
		     	   column.appendWhereClauseSql( usePrefixWhereClause, whereBuffer, 
		     	      	helper.getOriginalValue( fieldId ) );
		     	   if (helper.getOriginalValue( fieldId ) == null) {
		     	   }
		      }
		   }
		   
		   // Separates the last SET fragment from the where text.
		   updateBuffer.append( " " );
		   updateBuffer.append( whereBuffer );
		   return numStatementParams;
	   }
	   
   
	/**
	 * Cutoff strings when necessary
	 *
	 * @param originalString - String to trim
	 * @param maxLength - maximum length for this string
	 */
	public static String trimToLength( String originalString, int maxLength )
	{
		String trimmedString = originalString;
		if ( trimmedString != null )
		{
			if ( originalString.length() > maxLength )
				trimmedString = originalString.substring( 0, maxLength - 1 );
		}
		return trimmedString;
	}

}
