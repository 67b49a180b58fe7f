/*
 * Turns an LDAP-style filter for a named entity into SQL by running LdapLexer and LdapParser over
 * it. Each public method exposes one result of the same parse: the SQL fragment, the tables it
 * touches, or the attributes it reads. Every call rebuilds the fixed relationship map and clears
 * the shared static collections. It then calls the parser's ldapExpression, handing those
 * collections in to be filled. A parser result of "policyFilter", in any letter case, turns into
 * an empty result, and parse errors and SQL errors become two distinct exception types.
 */
package com.ibm.itim.adhocreport.util.ldaptosql;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * The four static collections are shared by every call and cleared at the start of each
 * conversion, so conversions run one at a time and callers receive copies of the results.
 */
public class LdaptosqlConverter {
	/**
	 * Handed to the parser with the other collections; this class only ever clears it.
	 */
	public static Vector sqlCollection = new Vector();

	/**
	 * Filled during parsing and copied out by getAttributes.
	 */
	public static HashMap attribMap = new HashMap();

	/**
	 * Filled during parsing and copied out by getTableCollection.
	 */
	public static Vector tableCollection = new Vector();

	/**
	 * Rebuilt from scratch on every conversion, so any entries added to it between calls are lost.
	 */
	public static HashMap relationshipMap = new HashMap();

	private static final String CLASS_NAME = LdaptosqlConverter.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(LdaptosqlConverter.class);

	/**
	 * Clearing first and then adding the same nine entries leaves the map identical after every
	 * call. Each key is a lowercase entity name followed by a relationship path in braces.
	 */
	private static void loadRelationshipInfo() {
		relationshipMap.clear();

		/*
		 * Each relationship expression maps to a Vector holding the column it
		 * refers to, followed by the join conditions needed to reach it.
		 */

		String firstSqlFragment = "";
		String secondSqlFragment = "";
		String thirdSqlFragment = "";
		String relationshipString = "";
		// A new Vector is made for each relationship because the map stores the reference itself.
		// Reusing one Vector would give every key the same list of fragments.
		Vector sqlVector = new Vector();

		relationshipString = "entity.{parent.name}";

		firstSqlFragment = "OrganizationalCont0.name";
		sqlVector.add(firstSqlFragment);

		// Unlike every other join condition here, this one has no table name before the dot.
		secondSqlFragment = ".CONTAINERDN=OrganizationalCont0.DN";
		sqlVector.add(secondSqlFragment);

		// insert into relationshipMap
		relationshipMap.put(relationshipString, sqlVector);

		// new relationship
		sqlVector = new Vector();
		relationshipString = "person.{organization.name}";

		firstSqlFragment = "OrganizationalCont0.name";
		sqlVector.add(firstSqlFragment);

		secondSqlFragment = "Person.CONTAINERDN=OrganizationalCont0.DN";
		sqlVector.add(secondSqlFragment);

		// insert into relationshipMap
		relationshipMap.put(relationshipString, sqlVector);

		// new relationship
		sqlVector = new Vector();
		// Three-element entries reach the target through a link table. Here Account_owner joins
		// Account.DN to the owner DN in Person_cn.
		relationshipString = "account.{owner.name}";

		firstSqlFragment = "Person_cn.cn";
		sqlVector.add(firstSqlFragment);

		secondSqlFragment = "Account_owner.owner=Person_cn.DN";
		sqlVector.add(secondSqlFragment);

		thirdSqlFragment = "Account.DN=Account_owner.DN";
		sqlVector.add(thirdSqlFragment);

		// insert into relationshipMap
		relationshipMap.put(relationshipString, sqlVector);

		// new relationship
		sqlVector = new Vector();
		relationshipString = "person.{role.name}";

		firstSqlFragment = "Role.errolename";
		sqlVector.add(firstSqlFragment);

		secondSqlFragment = "Person_erroles.erroles=Role.DN";
		sqlVector.add(secondSqlFragment);

		thirdSqlFragment = "Person.DN=Person_erroles.DN";
		sqlVector.add(thirdSqlFragment);

		// insert into relationshipMap
		relationshipMap.put(relationshipString, sqlVector);

		// new relationship
		sqlVector = new Vector();
		relationshipString = "admindomain.{administrator.name}";

		firstSqlFragment = "Person_cn.cn";
		sqlVector.add(firstSqlFragment);

		secondSqlFragment = "AdminDomain_eradministrator.eradministrator=Person_cn.DN";
		sqlVector.add(secondSqlFragment);

		thirdSqlFragment = "AdminDomain.DN=AdminDomain_eradministrator.DN";
		sqlVector.add(thirdSqlFragment);

		// insert into relationshipMap
		relationshipMap.put(relationshipString, sqlVector);

		// new relationship
		sqlVector = new Vector();
		// Two-element entries need only one join, because the referenced DN is a column on Person
		// itself.
		relationshipString = "person.{supervisor.name}";

		firstSqlFragment = "Person_cn.cn";
		sqlVector.add(firstSqlFragment);

		secondSqlFragment = "Person.SUPERVISOR=Person_cn.DN";
		sqlVector.add(secondSqlFragment);

		// insert into relationshipMap
		relationshipMap.put(relationshipString, sqlVector);

		// new relationship
		sqlVector = new Vector();
		relationshipString = "bpperson.{sponsor.name}";

		firstSqlFragment = "Person_cn.cn";
		sqlVector.add(firstSqlFragment);

		secondSqlFragment = "Person_cn.DN=BPPerson.ersponsor";
		sqlVector.add(secondSqlFragment);

		// insert into relationshipMap
		relationshipMap.put(relationshipString, sqlVector);

		// new relationship
		sqlVector = new Vector();
		relationshipString = "account.{service.name}";

		firstSqlFragment = "Service.erservicename";
		sqlVector.add(firstSqlFragment);

		secondSqlFragment = "Service.DN=Account.erservice";
		sqlVector.add(secondSqlFragment);

		// insert into relationshipMap
		relationshipMap.put(relationshipString, sqlVector);

		// new relationship
		sqlVector = new Vector();
		// Uses the same Account_owner link as account.{owner.name}, walked from the Person side to
		// reach Account.eruid.
		relationshipString = "person.{account.name}";

		firstSqlFragment = "Account.eruid";
		sqlVector.add(firstSqlFragment);

		secondSqlFragment = "Account.DN=Account_owner.DN";
		sqlVector.add(secondSqlFragment);

		thirdSqlFragment = "Person.DN=Account_owner.owner";
		sqlVector.add(thirdSqlFragment);

		// insert into relationshipMap
		relationshipMap.put(relationshipString, sqlVector);

	}

	// returns the collection of table names used by the filter
	public static synchronized Collection getTableCollection(String entityName, String ldapFilter, Connection conn) throws FilterParsingException, FilterConversionSQLException {
		String thisMethod = "getTableCollection";

		StringReader stringReader = new StringReader(ldapFilter);
		try {

			LdapLexer newLexer = new LdapLexer(stringReader);
			LdapParser newParser = new LdapParser(newLexer);

			// Reloading the map and clearing the collections must come before ldapExpression.
			// Otherwise entries from an earlier filter would leak into this result.
			loadRelationshipInfo();
			tableCollection.clear();
			sqlCollection.clear();
			attribMap.clear();
			// Only the entries collected in tableCollection matter here. The returned string is
			// checked just for the policyFilter case.
			String notRequiredString = newParser.ldapExpression(entityName, relationshipMap, sqlCollection, tableCollection, attribMap, conn);

			// For example, a result of "PolicyFilter" matches under equalsIgnoreCase, so an empty
			// table list is returned.
			if (notRequiredString.equalsIgnoreCase("policyFilter")) {
				tableCollection.clear();
			}
			return new Vector(tableCollection);

		} catch (RecognitionException e) {
			FilterParsingException fpe = new FilterParsingException(entityName, ldapFilter, e);
			throw fpe;
		} catch (TokenStreamException e) {
			FilterParsingException fpe = new FilterParsingException(entityName, ldapFilter, e);
			throw fpe;
		} catch (SQLException e) {
			FilterConversionSQLException fcse = new FilterConversionSQLException(entityName, ldapFilter, e);
			throw fcse;
		}
	}

	// returns the SQL fragment generated from the filter
	public static synchronized String parseFilter(String entityName, String ldapFilter, Connection conn) throws FilterParsingException, FilterConversionSQLException {
		String thisMethod = "parseFilter";

		StringReader stringReader = new StringReader(ldapFilter);
		try {

			LdapLexer newLexer = new LdapLexer(stringReader);
			LdapParser newParser = new LdapParser(newLexer);
			// Same reset-then-parse order as getTableCollection, so this result does not depend on
			// earlier calls.
			loadRelationshipInfo();
			tableCollection.clear();
			sqlCollection.clear();
			attribMap.clear();
			String sqlFragment = newParser.ldapExpression(entityName, relationshipMap, sqlCollection, tableCollection, attribMap, conn);

			if (sqlFragment.equalsIgnoreCase("policyFilter")) {
				sqlFragment = "";
			}
			return sqlFragment;

		} catch (RecognitionException e) {
			FilterParsingException fpe = new FilterParsingException(entityName, ldapFilter, e);
			throw fpe;
		} catch (TokenStreamException e) {
			FilterParsingException fpe = new FilterParsingException(entityName, ldapFilter, e);
			throw fpe;
		} catch (SQLException e) {
			FilterConversionSQLException fcse = new FilterConversionSQLException(entityName, ldapFilter, e);
			throw fcse;
		}
	}

	/**
	 * Returns a copy of the attribMap collected during parsing; it is cleared when the result is
	 * "policyFilter".
	 */
	public static synchronized HashMap getAttributes(String entityName, String ldapFilter, Connection conn) throws FilterParsingException, FilterConversionSQLException {
		String thisMethod = "getAttributes";

		StringReader stringReader = new StringReader(ldapFilter);
		try {

			LdapLexer newLexer = new LdapLexer(stringReader);
			LdapParser newParser = new LdapParser(newLexer);
			loadRelationshipInfo();
			tableCollection.clear();
			sqlCollection.clear();
			attribMap.clear();
			// Same reset-then-parse sequence as the other two methods; afterwards only attribMap
			// is read.
			String notRequiredString = newParser.ldapExpression(entityName, relationshipMap, sqlCollection, tableCollection, attribMap, conn);

			if (notRequiredString.equalsIgnoreCase("policyFilter")) {
				attribMap.clear();
			}
			// The copy is built only after the policyFilter check, so that case always returns an
			// empty map.
			return new HashMap(attribMap);

		} catch (RecognitionException e) {
			FilterParsingException fpe = new FilterParsingException(entityName, ldapFilter, e);
			throw fpe;
		} catch (TokenStreamException e) {
			FilterParsingException fpe = new FilterParsingException(entityName, ldapFilter, e);
			throw fpe;
		} catch (SQLException e) {
			FilterConversionSQLException fcse = new FilterConversionSQLException(entityName, ldapFilter, e);
			throw fcse;
		}
	}
}
