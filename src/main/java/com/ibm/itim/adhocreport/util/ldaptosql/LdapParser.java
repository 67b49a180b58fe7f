package com.ibm.itim.adhocreport.util.ldaptosql;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.DBConnectionManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Recursive-descent parser over the LdapLexer tokens that turns an LDAP filter into an SQL WHERE
 * fragment. The k=4 lookahead is needed because singleExpression looks at LA(4) to tell a value
 * comparison from a presence test.
 */
public class LdapParser extends LLkParser       implements LdapLexerTokenTypes
 {

protected LdapParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  // The token names come from the static table below, so error reports show readable names instead
  // of numbers.
  tokenNames = _tokenNames;
}

public LdapParser(TokenBuffer tokenBuf) {
  this(tokenBuf,4);
}

protected LdapParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public LdapParser(TokenStream lexer) {
  this(lexer,4);
}

public LdapParser(ParserSharedInputState state) {
  super(state,4);
  tokenNames = _tokenNames;
}

	/**
	 * Translates one parenthesised filter node. Results pile up in sqlCollection, which all
	 * recursive calls share. An empty string in it marks a node that could not be translated.
	 * "policyFilter" marks a node on erpolicymembership or erpolicytarget, which is left out of
	 * the SQL. The return value is the first element of sqlCollection after this node is handled.
	 */
	public final String  ldapExpression(
		String entityName,
		HashMap relationshipMap,
		Vector sqlCollection,
		Vector tableCollection,
		HashMap attribMap,
		Connection conn
		)
							throws RecognitionException, TokenStreamException, SQLException {
		String eqString = ""; //this string has the sql
		Token  a = null;
		Token  b = null;
		Token  c = null;
		
		// Only the value from the last recursive call is kept. AND and OR instead pass up
		// "policyFilter" only when none of their children added an entry.
		String useLessString = ""; //just a useless string which stores the return from recursive calls to this same rule
		//check to see whether the operator is & , |  or !. If it is not then we have a simple
		//operation.
		
		try {      // for error handling
			// Two tokens of lookahead are enough to pick the branch: "(" followed by the operator
			// token.
			if (((LA(1)==LEFTPAREN) && (LA(2)==NOT))) {
				match(LEFTPAREN);
				a = LT(1);
				match(NOT);
				useLessString=ldapExpression(  entityName,  relationshipMap, sqlCollection,  tableCollection, attribMap,conn );
				match(RIGHTPAREN);
				if(useLessString.equals("policyFilter")){
					//out of bounds of policy so dont care
					eqString="policyFilter";
				}else{
					//the negated expression is the last one in the vector
					String singleString = (String) sqlCollection.lastElement();
					// An empty fragment stays empty when negated, and the collected tables are
					// dropped with it.
					if(singleString.equals("")==true){
						//return empty string and empty vector
						eqString=""; tableCollection.clear();
					}else{
						//the subquery was satisfiable
						eqString = "( NOT " + singleString + ")";
					} 
					// The negated fragment is removed by its position, the last one.
					sqlCollection.remove(sqlCollection.size()-1);
					sqlCollection.add(eqString);
					// The caller gets element 0, which is the negated fragment only when it is the
					// sole entry.
					eqString=(String)sqlCollection.elementAt(0);
				}
			}
			else if (((LA(1)==LEFTPAREN) && (LA(2)==AND))) {
				match(LEFTPAREN);
				c = LT(1);
				match(AND);
				// the entries this node's children add start here
				int first = sqlCollection.size();
				{
				// The loop needs at least one child filter. A "(&" with no "(" after it raises
				// NoViableAltException.
				int _cnt36=0;
				_loop36:
				do {
					if ((LA(1)==LEFTPAREN)) {
						useLessString=ldapExpression( entityName,  relationshipMap,  sqlCollection,  tableCollection,  attribMap,conn );
					}
					else {
						if ( _cnt36>=1 ) { break _loop36; } else {throw new NoViableAltException(LT(1), getFilename());}
					}
					
					_cnt36++;
				} while (true);
				}
				match(RIGHTPAREN);
				
				//already success or empty string can be in vector 
				if(sqlCollection.size()==first){
					//out of bounds of policy so dont care
					eqString="policyFilter";
				}else{
					//build the AND string
					String LDAPString = "(";
					
					// Only the entries this node's children added are joined, not those left by
					// earlier siblings at outer levels. For example, ["(A)", "(B)"] becomes
					// "((A) AND (B))".
					for(int i=first; i< sqlCollection.size(); i++){
						String singleString = (String) sqlCollection.elementAt(i);
						// One empty entry makes the whole conjunction empty.
						if(singleString.equalsIgnoreCase("")){
							//somewhere in between something failed
							LDAPString = "";
							break;
						}else{
							LDAPString += singleString;
							if(i!= (sqlCollection.size()-1)){
								//not the last one need an AND
								LDAPString += " AND ";
							} 
						} 
					} 
					// When a failure was found, the children's entries are replaced by a single
					// empty string below, so the outer levels also see the failure.
					if(LDAPString.equalsIgnoreCase("")){
						//return empty string and empty vector
						eqString=""; tableCollection.clear();
					}else{
						LDAPString += ")";
					} 
					
					//replace the collected parts by the combined string
					sqlCollection.setSize(first);
					sqlCollection.add(LDAPString);
					// At the top level sqlCollection now holds exactly one element, so element 0 is
					// the combined result.
					eqString=(String)sqlCollection.elementAt(0);
				}
			}
			else if (((LA(1)==LEFTPAREN) && (LA(2)==OR))) {
				match(LEFTPAREN);
				b = LT(1);
				match(OR);
				int first = sqlCollection.size();
				{
				// Same one-or-more rule as the AND branch.
				int _cnt34=0;
				_loop34:
				do {
					if ((LA(1)==LEFTPAREN)) {
						useLessString=ldapExpression( entityName,  relationshipMap,  sqlCollection,  tableCollection,  attribMap,conn ) ;
					}
					else {
						if ( _cnt34>=1 ) { break _loop34; } else {throw new NoViableAltException(LT(1), getFilename());}
					}
					
					_cnt34++;
				} while (true);
				}
				match(RIGHTPAREN);
				
				//already success or empty string can be in vector
				if(sqlCollection.size()==first){
					//out of bounds of policy so dont care
					eqString="policyFilter";
				}else{
					//build the OR string
					String LDAPString = "(";
					
					// This node's children are joined the same way as AND. ["(A)", "(B)"] becomes
					// "((A) OR (B))", and any empty entry empties the whole result.
					for(int i=first; i< sqlCollection.size(); i++){
						String singleString = (String) sqlCollection.elementAt(i);
						if(singleString.equalsIgnoreCase("")){
							//somewhere in between something failed
							LDAPString = "";
							break;
						}else{
							LDAPString += singleString;
							if(i!= (sqlCollection.size()-1)){
								//not the last one need an OR
								LDAPString += " OR ";
							} 
						} 
					} 
					if(LDAPString.equalsIgnoreCase("")){
						//return empty string and empty vector
						eqString=""; tableCollection.clear();
					}else{
						LDAPString += ")";
					} 
					
					//replace the collected parts by the combined string
					sqlCollection.setSize(first);
					sqlCollection.add(LDAPString);
					eqString=(String)sqlCollection.elementAt(0);
				}
			}
			else if (((LA(1)==LEFTPAREN) && (LA(2)==RELATIONSHIPNAME || LA(2)==ATTRIB))) {
				// RELATIONSHIPNAME or ATTRIB as the second token means a leaf comparison.
				String LDAPString = singleExpression( entityName,  relationshipMap,  tableCollection,  attribMap,conn );
				//get the SQL
				if(LDAPString.equals("policyFilter")){
					//out of bounds of policy so dont care
					eqString="policyFilter";
				}else{
					// The empty result is still added below, so an enclosing AND or OR sees the
					// failure.
					if(LDAPString.equals("")){
						//return empty string and empty vector
						eqString=""; tableCollection.clear();
					}
					//add to array
					sqlCollection.add(LDAPString);
					// Returns element 0, not necessarily the fragment just added.
					eqString=(String)sqlCollection.elementAt(0);
				} 
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		catch (RecognitionException ex) {
			// Standard ANTLR recovery: report the error, skip the bad token, then skip ahead to a
			// token in _tokenSet_0. The method then returns whatever eqString holds, which may be
			// "".
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_0);
		}
		return eqString;
	}
	
/*
* the function goes through the tree parsed by the antlr and now starts to build
* the corresponding sql for it. singleExpression is for those types of expressions which are
* part of a complex expression and ,so extracting values from these expression makes sense. So by singleExpression
* we mean "(" "attrib" "operators" "value" ")" or a relationship expression type of rule
* to each of the simpleOrRegExpression, PresentExpression and relationshipExpression functions we pass on the list of
* variables defined as well as a vector for saving the tables collected so far, so that we are prepared for a join
* we pass on the attribMap, which collects the attribute names used per entity
*/
public final String  singleExpression(
		String  entityName,
		HashMap relationshipMap,
		Vector tableCollection,
		HashMap attribMap,
		Connection conn
		)
						throws RecognitionException, TokenStreamException, SQLException {
		String singleString="";
		
		
		try {      // for error handling
			//if LA(1) is a "(" and LA(2) is an "ATTRIB" and LA(3) is one of = or >= or <= and
			// LA(4) is a quote or an "ATTRIB", then this is a simple expression.
			if (((LA(1)==LEFTPAREN) && (LA(2)==ATTRIB))
				 && ((LA(3)==EQUALS) || (LA(3)==GE) || (LA(3)==LE)) && ((LA(4)==DQUOTE) || (LA(4)==ATTRIB))) {
				// "(attr=value)", "(attr>=value)" or "(attr<=value)". The value may or may not be
				// in double quotes.
				singleString=simpleOrRegExpression( entityName,  tableCollection,  attribMap,conn);
				}
			else if (((LA(1)==LEFTPAREN) && (LA(2)==ATTRIB)) && (LA(3)==EQUALS) && (LA(4)==STARTRP)) {
				// "(attr=*)" is a presence test.
				singleString=presentExpression( entityName,  tableCollection,  attribMap,conn);
				}
			else if (((LA(1)==LEFTPAREN) && (LA(2)==RELATIONSHIPNAME))) {
				singleString=relationshipExpression( entityName,  relationshipMap,tableCollection,  attribMap);
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_0);
		}
		return singleString;
	}
	
	
	
/**
 * Translates one attribute comparison into SQL, using the ENTITY_COLUMN metadata to map entity and
 * attribute to a table and column. Returns "" when no metadata row is found, and "policyFilter"
 * for the policy attributes. On an SQLException it clears tableCollection and attribMap before
 * rethrowing.
 */
public final String  simpleOrRegExpression(
		String entityName,
		Vector tableCollection,
		HashMap attribMap,
		Connection conn
		)
						throws RecognitionException, TokenStreamException, SQLException {
		String simpleOrRegString="";
		
		Token  a = null;
		Token  b = null;
		Token  c = null;
		Token  d = null;
		
		String operatorString = "";
		String attributeValueString = "";
		String attributeName ="";
		String attributeTableName="";
		String attributeColumnName="";
		String multiValued="";
		String LoweredAttrtName = "";
		String LoweredEntityName= "";
		String UnderReplaceString = "";
		String NotUnderReplaceString = "";
		String replacedAttrValString = null;
		int findIndex;
		Vector attributeNames = null; // to set the key for attributeNames
		
		try {      // for error handling
			if (((LA(1)==LEFTPAREN) && (LA(2)==ATTRIB)
				) && (LA(3)==EQUALS)) {
				match(LEFTPAREN);
				a = LT(1);
				match(ATTRIB);
				match(EQUALS);
				{
				// The opening double quote is optional.
				switch ( LA(1)) {
				case DQUOTE:
				{
					match(DQUOTE);
					break;
				}
				case ATTRIB:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				b = LT(1);
				match(ATTRIB);
				{
				// The closing double quote is optional too, and is matched on its own. So a value
				// with only one quote also parses.
				switch ( LA(1)) {
				case DQUOTE:
				{
					match(DQUOTE);
					break;
				}
				case RIGHTPAREN:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				match(RIGHTPAREN);
				
				attributeName = a.getText();
				// Policy attributes do not map to report columns, so the caller gets the marker
				// instead of SQL.
				if(attributeName.equalsIgnoreCase("erpolicymembership") || attributeName.equalsIgnoreCase("erpolicytarget") ){
					simpleOrRegString = "policyFilter";
				}else{
					attributeValueString = b.getText();
					
					//record the attributeName in the attribMap
					if(attribMap.containsKey(entityName)){
						attributeNames = (Vector)attribMap.get(entityName);
						// The stored Vector is changed in place. Names are lower-cased and may
						// repeat.
						attributeNames.add(attributeName.toLowerCase());
					}else{
						attributeNames = new Vector();
						attributeNames.add(attributeName.toLowerCase());
					}
					attribMap.put(entityName,attributeNames);
					
					LoweredAttrtName = attributeName.toLowerCase();
					LoweredEntityName = entityName.toLowerCase();
					
					// Both sides are lower-cased, so the lookup ignores case. Only the first
					// matching row is used.
					String sqlQuery = 
						"SELECT TABLE_NAME, COLUMN_NAME, MULTI_VALUED FROM ENTITY_COLUMN WHERE LOWER(ENTITY_NAME) = ? "
						+ "AND LOWER(ATTRIBUTE_NAME) = ?";
					
					PreparedStatement statement = conn.prepareStatement(sqlQuery);
					if(statement !=  null){
						statement.setString(1, LoweredEntityName);
						statement.setString(2, LoweredAttrtName);
						ResultSet rs = statement.executeQuery();
						if(rs != null){
							if(rs.next()){
								attributeTableName = rs.getString(1);
								attributeColumnName =rs.getString(2);
								multiValued = rs.getString(3);
								// No '*' and no '?' means an equality test.
								if(attributeValueString.indexOf('*')==-1 && attributeValueString.indexOf('?')== -1){
									//no wildcards: decode the \XY escapes and compare for equality
									replacedAttrValString = attributeValueString;
									StringBuffer replacedValueStringBuff = new StringBuffer(attributeValueString);
									// Decoding happens in a fixed order: \2a, \28, \29, then \5c.
									// For example, "a\28b\29" becomes "a(b)". The "\\" produced
									// from \5c is decoded last, so it is not read again as the
									// start of another escape.
									while((findIndex=replacedAttrValString.indexOf("\\2a"))!= -1){
										replacedValueStringBuff.replace(findIndex, findIndex+3, "*" );
										replacedAttrValString = replacedValueStringBuff.toString();
									}
									while((findIndex=replacedAttrValString.indexOf("\\28"))!= -1){
										replacedValueStringBuff.replace(findIndex, findIndex+3, "(" );
										replacedAttrValString = replacedValueStringBuff.toString();
									}
									while((findIndex=replacedAttrValString.indexOf("\\29"))!= -1){
										replacedValueStringBuff.replace(findIndex, findIndex+3, ")" );
										replacedAttrValString = replacedValueStringBuff.toString();
									}
									while((findIndex=replacedAttrValString.indexOf("\\5c"))!= -1){
										replacedValueStringBuff.replace(findIndex, findIndex+3, "\\" );
										replacedAttrValString = replacedValueStringBuff.toString();
									}
									// escapeLiteral doubles single quotes so the value stays one
									// SQL string literal. For example, O'Neil becomes 'O''Neil'.
									simpleOrRegString = "(" + attributeTableName +"."+ attributeColumnName +"=" +"'" + escapeLiteral(replacedValueStringBuff.toString()) + "'" + ")";
								}else{
									//wildcards: '*' becomes '%' for LIKE
									replacedAttrValString = attributeValueString;
									if(attributeValueString.indexOf('*')!= -1){
										// '*' becomes '%' before the escapes are decoded. That way
										// a decoded \2a stays a literal '*': "ab*\2a" becomes
										// "ab%*".
										replacedAttrValString = attributeValueString.replace('*','%');
									}
									StringBuffer replacedValueStringBuff = new StringBuffer(replacedAttrValString);
									//decode the \XY escapes
									while((findIndex=replacedAttrValString.indexOf("\\2a"))!= -1){
										replacedValueStringBuff.replace(findIndex, findIndex+3, "*" );
										replacedAttrValString = replacedValueStringBuff.toString();
									}
									while((findIndex=replacedAttrValString.indexOf("\\28"))!= -1){
										replacedValueStringBuff.replace(findIndex, findIndex+3, "(" );
										replacedAttrValString = replacedValueStringBuff.toString();
									}
									while((findIndex=replacedAttrValString.indexOf("\\29"))!= -1){
										replacedValueStringBuff.replace(findIndex, findIndex+3, ")" );
										replacedAttrValString = replacedValueStringBuff.toString();
									}
									while((findIndex=replacedAttrValString.indexOf("\\5c"))!= -1){
										replacedValueStringBuff.replace(findIndex, findIndex+3, "\\" );
										replacedAttrValString = replacedValueStringBuff.toString();
									}
									// A '?' is matched both as one character ('_') and as absent.
									// For example, "a?c" gives LIKE 'a_c' OR LIKE 'ac'.
									if(replacedAttrValString.indexOf('?')!=-1){
										//match with _ in place of ? as well as with the ? left out
										UnderReplaceString = replacedAttrValString.replace('?','_');
										// The loop deletes each '?' from the buffer one by one and
										// keeps the string and the buffer in step, so the indexes
										// stay valid.
										while((findIndex=replacedAttrValString.indexOf('?'))!= -1){
											replacedValueStringBuff.replace(findIndex, findIndex+1, "" );
											replacedAttrValString = replacedValueStringBuff.toString();
										}
										NotUnderReplaceString = replacedValueStringBuff.toString();
										simpleOrRegString = "((" + attributeTableName + "." + attributeColumnName + " LIKE '" + escapeLiteral(UnderReplaceString) + "')"
											+ " OR (" + attributeTableName + "." + attributeColumnName + " LIKE '" + escapeLiteral(NotUnderReplaceString) + "'))";
									}else{
										simpleOrRegString = "(" + attributeTableName + "." + attributeColumnName + " LIKE '" + escapeLiteral(replacedAttrValString) + "')";
									}
								}
								
								//set the table so far in the list
								if(tableCollection.contains(attributeTableName)==false){
									tableCollection.add(attributeTableName);
								}
								//put in the DN condition                                           
								if(multiValued.equalsIgnoreCase("Y")){
									// The helper table name is the part of the table name before
									// the first '_'. For example, "Person_Mail" gives "Person". A
									// table name with no '_' makes substring throw.
									String attribHelperTableName = attributeTableName.substring(0,attributeTableName.indexOf("_"));
									if(attribHelperTableName.equalsIgnoreCase("OrganizationalCont")){
										// This helper prefix is renamed to the table that holds
										// the DN for this entity.
										attribHelperTableName = "OrganizationalCont0";
									}
									// The value table is tied to its owner row by DN, so the row
									// for the multi-valued value joins back to its entry.
									String multiValuedSQLString = "("+attribHelperTableName+"."+"DN="+attributeTableName+"."+"DN)";
									//need to add attribHelperTableName.DN = attributeTableName.DN also
									simpleOrRegString = "(" + multiValuedSQLString + " AND "+ simpleOrRegString + ")";
									
									//set the table so far in the list
									if(tableCollection.contains(attribHelperTableName)==false){
										tableCollection.add(attribHelperTableName);
									}
								}
								
								
							}
							// The result set is closed whether or not a row matched.
							DBConnectionManager.safeClose(rs);
							
						}
						DBConnectionManager.safeClose(statement);
					}
					
				}
			}
			else if (((LA(1)==LEFTPAREN) && (LA(2)==ATTRIB)
				) && (LA(3)==GE||LA(3)==LE)) {
				match(LEFTPAREN);
				c = LT(1);
				match(ATTRIB);
				// Gives back the operator text ">=" or "<=", which goes into the SQL unchanged.
				operatorString = greaterLessOperator();
				{
				switch ( LA(1)) {
				case DQUOTE:
				{
					match(DQUOTE);
					break;
				}
				case ATTRIB:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				d = LT(1);
				match(ATTRIB);
				{
				switch ( LA(1)) {
				case DQUOTE:
				{
					match(DQUOTE);
					break;
				}
				case RIGHTPAREN:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				match(RIGHTPAREN);
				
				attributeName = c.getText();
				if(attributeName.equalsIgnoreCase("erpolicymembership") || attributeName.equalsIgnoreCase("erpolicytarget") ){
					simpleOrRegString = "policyFilter";
				}else{
					
					attributeValueString = d.getText();
					
					//record the attributeName in the attribMap
					if(attribMap.containsKey(entityName)){
						attributeNames = (Vector)attribMap.get(entityName);
						attributeNames.add(attributeName.toLowerCase());
					}else{
						attributeNames = new Vector();
						attributeNames.add(attributeName.toLowerCase());
					}
					attribMap.put(entityName,attributeNames);
					
					LoweredAttrtName = attributeName.toLowerCase();
					LoweredEntityName = entityName.toLowerCase();
					
					String sqlQuery = 
						"SELECT TABLE_NAME, COLUMN_NAME, MULTI_VALUED FROM ENTITY_COLUMN WHERE LOWER(ENTITY_NAME) = ? "
						+ "AND LOWER(ATTRIBUTE_NAME) = ?";
					
					PreparedStatement statement = conn.prepareStatement(sqlQuery);
					if(statement !=  null){
						statement.setString(1, LoweredEntityName);
						statement.setString(2, LoweredAttrtName);
						ResultSet rs = statement.executeQuery();
						if(rs != null){
							if(rs.next()){
								attributeTableName = rs.getString(1);
								attributeColumnName =rs.getString(2);
								multiValued = rs.getString(3);
								// for this attributeTableName, build "(" attributeTableName.attributeColumnName operator 'value' ")"
								simpleOrRegString = "(" + attributeTableName +"."+ attributeColumnName +" " +operatorString +" " +"'" + escapeLiteral(attributeValueString.toString()) + "')";
								
								//set the table so far in the list
								if(tableCollection.contains(attributeTableName)==false){
									tableCollection.add(attributeTableName);
								}
								//put in the DN condition
								if(multiValued.equalsIgnoreCase("Y")){
									String attribHelperTableName = attributeTableName.substring(0,attributeTableName.indexOf("_"));
									if(attribHelperTableName.equalsIgnoreCase("OrganizationalCont")){
										attribHelperTableName = "OrganizationalCont0";
									}
									String multiValuedSQLString = "("+attribHelperTableName+"."+"DN="+attributeTableName+"."+"DN)";
									//need to add attribHelperTableName.DN = attributeTableName.DN also
									simpleOrRegString = "(" + multiValuedSQLString + " AND "+ simpleOrRegString + ")";
									
									//set the table so far in the list
									if(tableCollection.contains(attribHelperTableName)==false){
										tableCollection.add(attribHelperTableName);
									}
								}
								
								
							}
							DBConnectionManager.safeClose(rs);
							
						}
						DBConnectionManager.safeClose(statement);
					}
				}
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		catch(SQLException sq){
			// Partial table and attribute state is dropped so the caller does not build a join
			// from a failed translation.
			tableCollection.clear();
			attribMap.clear();
			simpleOrRegString = "";
			throw sq;
		}
		
		return simpleOrRegString;
	}
	
	
/**
 * Translates "(attr=*)" into a non-empty test on the mapped column. The form of the test depends
 * on the database type.
 */
public final String  presentExpression(
		String entityName,
		Vector tableCollection,
		HashMap attribMap,
		Connection conn
		)
						throws RecognitionException, TokenStreamException, SQLException {
		String presentString="";
		
		Token  a = null;
		String dbType = "DB2";
		String attributeName ="";
		String attributeTableName="";
		String attributeColumnName="";
		String multiValued="";
		String LoweredAttrtName = "";
		String LoweredEntityName= "";
		Vector attributeNames = null; // to set the key for attributeNames
		
		try {      // for error handling
			match(LEFTPAREN);
			a = LT(1);
			match(ATTRIB);
			match(EQUALS);
			match(STARTRP);
			
			try {
				// If the properties cannot be read, the database type stays "DB2".
				dbType = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
			}
			catch (IOException ioe) {
				//keep the default database type
			}
			
			attributeName = a.getText();
			if(attributeName.equalsIgnoreCase("erpolicymembership") || attributeName.equalsIgnoreCase("erpolicytarget") ){
				presentString = "policyFilter";
			}else{
				//just get the table name and column name and build a "value present" condition on it
				
				//record the attributeName in the attribMap
				if(attribMap.containsKey(entityName)){
					attributeNames = (Vector)attribMap.get(entityName);
					attributeNames.add(attributeName.toLowerCase());
				}else{
					attributeNames = new Vector();
					attributeNames.add(attributeName.toLowerCase());
				}
				attribMap.put(entityName,attributeNames);
				
				LoweredAttrtName = attributeName.toLowerCase();
				LoweredEntityName = entityName.toLowerCase();
				
				
				String sqlQuery =
					"SELECT TABLE_NAME, COLUMN_NAME, MULTI_VALUED FROM ENTITY_COLUMN WHERE LOWER(ENTITY_NAME) = ? "
					+ "AND LOWER(ATTRIBUTE_NAME) = ?";
				
				PreparedStatement statement = conn.prepareStatement(sqlQuery);
				if (statement!=null) {
					statement.setString(1, LoweredEntityName);
					statement.setString(2, LoweredAttrtName);
					ResultSet rs = statement.executeQuery();
					if (rs!=null) {
						if (rs.next()) {
							attributeTableName = rs.getString(1);
							attributeColumnName = rs.getString(2);
							multiValued = rs.getString(3);
							// Oracle stores '' as NULL, so comparing with '' would never match. IS
							// NOT NULL is used there instead.
							if(dbType.equalsIgnoreCase("ORACLE")){
								presentString = " "+ attributeTableName +"." + attributeColumnName + " IS NOT NULL ";
							}else{
								//add the not empty condition
								presentString = " NOT (" + attributeTableName + "." + attributeColumnName + "=''"  + ")";
							}
							
							//set the table so far in the list
							if (tableCollection.contains(attributeTableName)==false) {
								tableCollection.add(attributeTableName);
							}
							//put in the DN condition
							if (multiValued.equalsIgnoreCase("Y")) {
								// Same helper-table derivation and DN join as in
								// simpleOrRegExpression. The table name must contain '_'.
								String attribHelperTableName = attributeTableName.substring(0,attributeTableName.indexOf("_"));
								if (attribHelperTableName.equalsIgnoreCase("OrganizationalCont")) {
									attribHelperTableName = "OrganizationalCont0";
								}
								String multiValuedSQLString = "(" + attribHelperTableName + "." +"DN=" + attributeTableName + "." + "DN)";
								//need to add attribHelperTableName.DN = attributeTableName.DN also
								presentString = "(" + multiValuedSQLString + " AND "+ presentString + ")";
								//set the table so far in the list
								if (tableCollection.contains(attribHelperTableName)==false) {
									tableCollection.add(attribHelperTableName);
								}
							}
							
						}
						DBConnectionManager.safeClose(rs);
						
					}
					DBConnectionManager.safeClose(statement);
				}
			}
		}
		catch(SQLException sq){
			tableCollection.clear();
			attribMap.clear();
			presentString = "";
			throw sq;
		}
		
		return presentString;
	}
	
	
	
/**
 * Translates "(relationship=value)" using the precomputed SQL pieces in relationshipMap. It also
 * records, for the join, every table and non-key column those pieces mention. If no entry is
 * found, it returns "" and changes nothing.
 */
public final String  relationshipExpression(
		String entityName,
		HashMap relationshipMap,
		Vector tableCollection,
		HashMap attribMap
		)
							throws RecognitionException, TokenStreamException {
		String relationshipString = "";
		
		Token  t = null;
		Token  s = null;
		String attributeValueString = null;
		String replacedAttrValString = null;
		String relationshipName = null;
		String keyToLookFor = null;
		int findIndex;
		
		Vector attributeNames = null; // to set the key for attributeNames
		
		Vector relationSqlVector = null;
		StringBuffer relationshipStringBuff = new StringBuffer();
		
		
		
		try {      // for error handling
			// search is of the form ->  "(" relationshipname "=" "value" ")"
			match(LEFTPAREN);
			t = LT(1);
			match(RELATIONSHIPNAME);
			match(EQUALS);
			{
			switch ( LA(1)) {
			case DQUOTE:
			{
				match(DQUOTE);
				break;
			}
			case ATTRIB:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			s = LT(1);
			match(ATTRIB);
			{
			switch ( LA(1)) {
			case DQUOTE:
			{
				match(DQUOTE);
				break;
			}
			case RIGHTPAREN:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			match(RIGHTPAREN);
			
			attributeValueString = s.getText();
			// The first character of the relationship token is not part of the name. For example,
			// a token of one prefix character plus "manager" gives "manager".
			relationshipName = t.getText().substring(1,t.getText().length()); //drop the first character of the token
			
			if(relationshipName.equalsIgnoreCase("{parent.name}")){
				// {parent.name} is looked up under a fixed "entity." key instead of the current
				// entity name.
				keyToLookFor = ("entity"+"."+relationshipName).toLowerCase();
			}else{
				keyToLookFor = (entityName+"."+relationshipName).toLowerCase();
			}
			
			// Keys are lower-case "entity.relationship" strings.
			relationSqlVector = (Vector) relationshipMap.get(keyToLookFor);
			if(relationSqlVector != null && relationSqlVector.size() != 0 ){
				//now we have the relationship SQL now we have to get the values
				relationshipStringBuff.append("(");
				// Elements from the last down to index 1 are join conditions, each followed by
				// AND. Element 0 is the column compared with the value.
				for(int relIndex = (relationSqlVector.size()-1); relIndex > 0; relIndex--){
					//build the (condition AND) part
					if(relationshipName.equalsIgnoreCase("{parent.name}")){
						// For {parent.name} each condition is prefixed with the entity name. So
						// the stored pieces must begin with what follows a table name.
						relationshipStringBuff.append(entityName);
					}
					relationshipStringBuff.append((String)relationSqlVector.elementAt(relIndex));
					relationshipStringBuff.append(" AND ");
				}
				//now we have to append the last string into the buff
				
				//build the (attribname = value)) part only for the first simple expression
				//if no "*" or "?", then it is an equality check, else a LIKE
				
				if(attributeValueString.indexOf('*')==-1 && attributeValueString.indexOf('?')== -1){
					//decode the \XY escapes
					replacedAttrValString = attributeValueString;
					StringBuffer replacedValueStringBuff = new StringBuffer(attributeValueString);
					while((findIndex=replacedAttrValString.indexOf("\\2a"))!= -1){
						replacedValueStringBuff.replace(findIndex, findIndex+3, "*" );
						replacedAttrValString = replacedValueStringBuff.toString();
					}
					while((findIndex=replacedAttrValString.indexOf("\\28"))!= -1){
						replacedValueStringBuff.replace(findIndex, findIndex+3, "(" );
						replacedAttrValString = replacedValueStringBuff.toString();
					}
					while((findIndex=replacedAttrValString.indexOf("\\29"))!= -1){
						replacedValueStringBuff.replace(findIndex, findIndex+3, ")" );
						replacedAttrValString = replacedValueStringBuff.toString();
					}
					while((findIndex=replacedAttrValString.indexOf("\\5c"))!= -1){
						replacedValueStringBuff.replace(findIndex, findIndex+3, "\\" );
						replacedAttrValString = replacedValueStringBuff.toString();
					}
					
					// For example, the pieces ["T.NAME", "T.DN=U.DN"] and the value x give
					// "(T.DN=U.DN AND T.NAME = 'x')".
					relationshipStringBuff.append((String)relationSqlVector.elementAt(0));
					relationshipStringBuff.append(" = '");
					relationshipStringBuff.append(escapeLiteral(replacedAttrValString));
					relationshipStringBuff.append("')");
				}else{
					
					replacedAttrValString = attributeValueString;
					if(attributeValueString.indexOf('*')!= -1){
						// As in the attribute case, '*' becomes '%' before the escapes are
						// decoded, so \2a stays a literal '*'.
						replacedAttrValString = attributeValueString.replace('*','%');
					}             StringBuffer replacedValueStringBuff = new StringBuffer(replacedAttrValString);
					//decode the \XY escapes
					while((findIndex=replacedAttrValString.indexOf("\\2a"))!= -1){
						replacedValueStringBuff.replace(findIndex, findIndex+3, "*" );
						replacedAttrValString = replacedValueStringBuff.toString();
					}
					while((findIndex=replacedAttrValString.indexOf("\\28"))!= -1){
						replacedValueStringBuff.replace(findIndex, findIndex+3, "(" );
						replacedAttrValString = replacedValueStringBuff.toString();
					}
					while((findIndex=replacedAttrValString.indexOf("\\29"))!= -1){
						replacedValueStringBuff.replace(findIndex, findIndex+3, ")" );
						replacedAttrValString = replacedValueStringBuff.toString();
					}
					while((findIndex=replacedAttrValString.indexOf("\\5c"))!= -1){
						replacedValueStringBuff.replace(findIndex, findIndex+3, "\\" );
						replacedAttrValString = replacedValueStringBuff.toString();
					}
					//check for occurences of ?
					
					if(replacedAttrValString.indexOf("?")!=-1){
						//the string has _ in place of ? in the search
						String UnderReplaceString = replacedAttrValString.replace('?','_');
						while((findIndex=replacedAttrValString.indexOf("?"))!= -1){
							replacedValueStringBuff.replace(findIndex, findIndex+1, "" );
							replacedAttrValString = replacedValueStringBuff.toString();
						}
						String NotUnderReplaceString = replacedValueStringBuff.toString();
						
						//the string is like=' ', so the sql
						relationshipStringBuff.append("((");
						relationshipStringBuff.append((String)relationSqlVector.elementAt(0));
						relationshipStringBuff.append(" LIKE '");
						relationshipStringBuff.append(escapeLiteral(UnderReplaceString));
						relationshipStringBuff.append("') OR (");
						relationshipStringBuff.append((String)relationSqlVector.elementAt(0));
						relationshipStringBuff.append(" LIKE '");
						relationshipStringBuff.append(escapeLiteral(NotUnderReplaceString));
						relationshipStringBuff.append("')))");
					}else{                      //the string has no ?
						//the string is like=' ', so the sql
						relationshipStringBuff.append((String)relationSqlVector.elementAt(0));
						relationshipStringBuff.append(" LIKE '");
						relationshipStringBuff.append(escapeLiteral(replacedAttrValString));
						relationshipStringBuff.append("')");
					}

				}
				// Only the current entity table is added here. The loop below adds the tables
				// named in the pieces.
				relationshipString = relationshipStringBuff.toString();
				if( tableCollection.contains(entityName)==false){
					//not already present
					tableCollection.add(entityName);
				}
				
				//collect the tables and attributes used by the relationship SQL
				for(int relIndex = (relationSqlVector.size()-1); relIndex >= 0 ; relIndex--){
					//condition either has "=" or "."
					String stringToBeParsed = (String)relationSqlVector.elementAt(relIndex);
					// Maps a physical table name back to the entity key used in attribMap. A "_"
					// suffix is cut off, and both OrganizationalCont forms map to
					// OrganizationalContainer.
					String EndTableName1 = null;
					
					// A piece of the form "A.col=B.col" names two tables. A piece with no "="
					// names one. Each side must contain ".", or substring throws.
					if(stringToBeParsed.indexOf("=")!= -1){
						String firstPart = stringToBeParsed.substring(0,stringToBeParsed.indexOf("="));
						String EndTableName2 = firstPart.substring(0,firstPart.indexOf("."));
						String EndTableColumnName2 = firstPart.substring(firstPart.indexOf(".")+1 ,firstPart.length());
						// An empty table name before the "." happens with {parent.name}, where the
						// entity name is prefixed only in the SQL. In that case no attribute is
						// recorded for it.
						if(EndTableName2!= null && EndTableName2.equals("")==false){
							//not empty or null
							if(EndTableName2.indexOf("_")!= -1){
								EndTableName1 = EndTableName2.substring(0,EndTableName2.indexOf("_"));
								if(EndTableName1.equalsIgnoreCase("OrganizationalCont")){
									EndTableName1 = "OrganizationalContainer";
								}
							}else{
								EndTableName1 = EndTableName2;
								if(EndTableName1.equalsIgnoreCase("OrganizationalCont0")){
									EndTableName1 = "OrganizationalContainer";
								}
							}
							//check for the attribs "DN", "CONTAINERDN", "SUPERVISOR", "TARGETCLASS"
							
							if(EndTableColumnName2.equalsIgnoreCase("DN") ||
									EndTableColumnName2.equalsIgnoreCase("CONTAINERDN") ||
									EndTableColumnName2.equalsIgnoreCase("SUPERVISOR") ||
									EndTableColumnName2.equalsIgnoreCase("TARGETCLASS")
							){
							}else{
								//record the column in the attribMap
								if(attribMap.containsKey(EndTableName1)){
									attributeNames = (Vector)attribMap.get(EndTableName1);
									attributeNames.add(EndTableColumnName2.toLowerCase());
								}else{
									attributeNames = new Vector();
									attributeNames.add(EndTableColumnName2.toLowerCase());
								}
								attribMap.put(EndTableName1,attributeNames);
							}
						}
						//now the part after the "="
						String secondPart = stringToBeParsed.substring(stringToBeParsed.indexOf("=")+1,stringToBeParsed.length());
						String EndTableNameX = secondPart.substring(0,secondPart.indexOf("."));
						String EndTableColumnNameX = secondPart.substring(secondPart.indexOf(".")+1 ,secondPart.length());
						
						if(EndTableNameX.indexOf("_")!= -1){
							EndTableName1 = EndTableNameX.substring(0,EndTableNameX.indexOf("_"));
							if(EndTableName1.equalsIgnoreCase("OrganizationalCont")){
								EndTableName1 = "OrganizationalContainer";
							}
							
						}else{
							EndTableName1 = EndTableNameX;
							if(EndTableName1.equalsIgnoreCase("OrganizationalCont0")){
								EndTableName1 = "OrganizationalContainer";
							}
						}
						//check for the attribs "DN", "CONTAINERDN", "SUPERVISOR", "TARGETCLASS"
						
						if(EndTableColumnNameX.equalsIgnoreCase("DN") ||
								EndTableColumnNameX.equalsIgnoreCase("CONTAINERDN") ||
								EndTableColumnNameX.equalsIgnoreCase("SUPERVISOR") ||
								EndTableColumnNameX.equalsIgnoreCase("TARGETCLASS")
						){
						}else{
							//record the column in the attribMap
							if(attribMap.containsKey(EndTableName1)){
								attributeNames = (Vector)attribMap.get(EndTableName1);
								attributeNames.add(EndTableColumnNameX.toLowerCase());
							}else{
								attributeNames = new Vector();
								attributeNames.add(EndTableColumnNameX.toLowerCase());
							}
							attribMap.put(EndTableName1,attributeNames);
						}
						//set the table so far in list
						String firstPartTableName = firstPart.substring(0,firstPart.indexOf("."));
						// An empty table name is skipped here for the same reason, because the
						// entity table was already added.
						if(firstPartTableName != null && firstPartTableName.equals("")==false){
							//not empty string
							if(tableCollection.contains(firstPartTableName)==false){
								//table not already in collection
								tableCollection.add(firstPartTableName);
							}
						}
						if(tableCollection.contains(secondPart.substring(0,secondPart.indexOf(".")))==false){
							tableCollection.add(secondPart.substring(0,secondPart.indexOf(".")));
						}
					}else
					{                           //no "=", so there is only one table name
						// A single "table.column" piece is usually element 0, the compared column.
						String EndTableName2 = stringToBeParsed.substring(0,stringToBeParsed.indexOf("."));
						String EndTableColumnName2 = stringToBeParsed.substring(stringToBeParsed.indexOf(".")+1 ,stringToBeParsed.length());
						if(EndTableName2.indexOf("_")!= -1){
							EndTableName1 = EndTableName2.substring(0,EndTableName2.indexOf("_"));
							if(EndTableName1.equalsIgnoreCase("OrganizationalCont")){
								EndTableName1 = "OrganizationalContainer";
							}
						}else{
							EndTableName1 = EndTableName2;
							if(EndTableName1.equalsIgnoreCase("OrganizationalCont0")){
								EndTableName1 = "OrganizationalContainer";
							}
						}
						//check for the attribs "DN", "CONTAINERDN", "SUPERVISOR", "TARGETCLASS"
						
						if(EndTableColumnName2.equalsIgnoreCase("DN") ||
								EndTableColumnName2.equalsIgnoreCase("CONTAINERDN") ||
								EndTableColumnName2.equalsIgnoreCase("SUPERVISOR") ||
								EndTableColumnName2.equalsIgnoreCase("TARGETCLASS")
						){
						}else{
							//record the column in the attribMap
							if(attribMap.containsKey(EndTableName1)){
								attributeNames = (Vector)attribMap.get(EndTableName1);
								attributeNames.add(EndTableColumnName2.toLowerCase());
							}else{
								attributeNames = new Vector();
								attributeNames.add(EndTableColumnName2.toLowerCase());
							}
							attribMap.put(EndTableName1,attributeNames);
						}
						//set the table so far in list
						if(tableCollection.contains(EndTableName2)==false){
							tableCollection.add(EndTableName2);
						}
					}
				} //end of for
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_0);
		}
		return relationshipString;
	}
	
	
/**
 * Matches ">=" or "<=" and returns its text. On error it recovers up to _tokenSet_1 and returns
 * "".
 */
public final String  greaterLessOperator() throws RecognitionException, TokenStreamException {
							String operatorString = "";
		
							Token  a = null;
							Token  b = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case GE:
			{
				a = LT(1);
				match(GE);
				operatorString = a.getText();
				break;
			}
			case LE:
			{
				b = LT(1);
				match(LE);
				operatorString = b.getText();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consume();
			consumeUntil(_tokenSet_1);
		}
		return operatorString ;
	}
	
	
	/**
	 * Doubles every single quote so the value cannot end the SQL literal. For example, a'b becomes
	 * a''b. Other characters, including '%' and '_', pass through unchanged.
	 */
	private static String escapeLiteral(String value) {
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '\'') {
				escaped.append('\'');
			}
			escaped.append(ch);
		}
		return escaped.toString();
	}
	
	/**
	 * Index order must match the token type numbers in LdapLexerTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"AND",
		"OR",
		"NOT",
		"LEFTPAREN",
		"RIGHTPAREN",
		"EQUALS",
		"GT",
		"LT",
		"GE",
		"LE",
		"DQUOTE",
		"ALPHACHAR",
		"DIGIT",
		"NUMERICOPS",
		"WHITECHAR",
		"SPLCHARSET",
		"REGCHARSET",
		"CURLYOPEN",
		"CURLYCLOSE",
		"RELATIONSHIPNAME",
		"ATTRIB",
		"STARTRP"
	};
	
	private static final long[] mk_tokenSet_0() {
		long[] data = { 384L, 0L};
		return data;
	}
	/**
	 * Recovery set used after errors in the expression rules.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 16793600L, 0L};
		return data;
	}
	/**
	 * Recovery set used after an error in greaterLessOperator.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	}
