package com.ibm.itim.adhocreport.util.ldaptosql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collection;

import org.junit.Test;

/**
 * Relationship filters (${relationship.name}=value) are turned into SQL from the converter's
 * own relationship table, so no database connection is needed for them.
 */
public class LdaptosqlConverterTest {

	@Test
	public void andOfRelationshipsBecomesJoinedSql() throws Exception {
		// The expected SQL fixes the join order: each relationship first joins its own tables,
		// then compares the value, and a trailing * becomes % in a LIKE.
		String sql = LdaptosqlConverter.parseFilter("person",
				"(&(${organization.name}=Sales)(${role.name}=Man*))", null);
		assertEquals("((Person.CONTAINERDN=OrganizationalCont0.DN AND OrganizationalCont0.name = 'Sales')"
				+ " AND (Person.DN=Person_erroles.DN AND Person_erroles.erroles=Role.DN AND Role.errolename LIKE 'Man%'))",
				sql);
		// The table collection also holds the link table Person_erroles between person and role,
		// not only the target table.
		Collection tables = LdaptosqlConverter.getTableCollection("person",
				"(${role.name}=Manager)", null);
		assertTrue(tables.contains("Person_erroles"));
		assertTrue(tables.contains("Role"));
	}

	/** Each AND and OR joins only its own children. */
	@Test
	public void nestedFilterJoinsEachNodesOwnChildren() throws Exception {
		// Each relationship repeats its own join condition, and the OR stays parenthesised as one
		// child of the AND.
		assertEquals("((Service.DN=Account.erservice AND Service.erservicename = 'A') AND"
				+ " ((Service.DN=Account.erservice AND Service.erservicename = 'B')"
				+ " OR (Service.DN=Account.erservice AND Service.erservicename = 'C')))",
				LdaptosqlConverter.parseFilter("account",
						"(&(${service.name}=A)(|(${service.name}=B)(${service.name}=C)))", null));
	}

	/** A policy attribute drops only its own child, wherever it stands in the AND. */
	@Test
	public void policyChildLastKeepsItsSiblings() throws Exception {
		// The outer parentheses still wrap the one remaining child once the policy attribute is
		// dropped.
		assertEquals("((Service.DN=Account.erservice AND Service.erservicename = 'A'))",
				LdaptosqlConverter.parseFilter("account", "(&(${service.name}=A)(erpolicytarget=x))", null));
	}

	@Test
	public void valuesAreUnescapedAndQuoted() throws Exception {
		// \28 \29 are decoded, a "?" matches one character or none, a quote is doubled
		assertEquals("( NOT (Service.DN=Account.erservice AND Service.erservicename = 'a(b)'))",
				LdaptosqlConverter.parseFilter("account", "(!(${service.name}=a\\28b\\29))", null));
		// SQL has no zero-or-one wildcard, so the value becomes two LIKE forms joined by OR, one
		// with _ and one without the character. The surrounding double quotes do not reach the
		// SQL.
		assertEquals("(Service.DN=Account.erservice AND ((Service.erservicename LIKE 'O''N_il') OR (Service.erservicename LIKE 'O''Nil')))",
				LdaptosqlConverter.parseFilter("account", "(${service.name}=\"O'N?il\")", null));
	}

	@Test
	public void policyAttributesAreLeftOut() throws Exception {
		// A filter of only a policy attribute yields an empty string, not an empty pair of
		// parentheses.
		assertEquals("", LdaptosqlConverter.parseFilter("person", "(erpolicytarget=x)", null));
	}

	@Test(expected = FilterParsingException.class)
	public void unreadableFilterIsReported() throws Exception {
		// $x without braces is no relationship reference, so parsing fails instead of yielding
		// SQL.
		LdaptosqlConverter.parseFilter("person", "($x=a)", null);
	}
}
