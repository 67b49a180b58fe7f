/*
 * Tests LdapFilterInterpreter by parsing LDAP filter strings, printing the parsed statement back,
 * and matching it against attribute sets wrapped in a CommonEvaluationContext. The person helper
 * builds entries of one fixed shape, so each assertion varies only cn, sn and title. The cases
 * cover nested AND, OR and NOT, presence, substrings, an extensible match and a ${system.date - n}
 * bound. Malformed input is refused both by isValid and by the constructor throwing
 * LdapFilterRecognitionException.
 */
package com.ibm.itim.dataservices.ldap.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.itim.common.AttributeDateValue;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognitionException;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class LdapFilterInterpreterTest {

	/**
	 * Every entry carries objectclass erPersonItem and two erroles DNs, and no mail attribute, so
	 * a presence test on mail can never match.
	 */
	static CommonEvaluationContext person(String cn, String sn, String title) {
		AttributeValues avs = new AttributeValues();
		avs.put(new AttributeValue("objectclass", "erPersonItem"));
		avs.put(new AttributeValue("cn", cn));
		avs.put(new AttributeValue("sn", sn));
		avs.put(new AttributeValue("title", title));
		avs.put(new AttributeValue("erroles", Arrays.asList(new String[] { "erglobalid=1,o=acme", "erglobalid=2,o=acme" })));
		return new CommonEvaluationContext(avs);
	}

	/**
	 * a membership filter, as a dynamic role or access right holds it, is parsed, printed back and matched;
	 * operands that follow a nested AND, OR or NOT stay in the statement around it
	 */
	@Test
	public void membershipFilterMatchesPerson() throws Exception {
		// Smith/Clerk matches through sn=S*h alone, Brown/Manager through the title alone, and
		// Brown/Clerk fails both branches of the OR.
		LdapFilterInterpreter li = new LdapFilterInterpreter("(&(objectclass=erPersonItem)(|(title=Manager)(sn=S*h)))");
		assertEquals("(&(objectclass=erPersonItem)(|(title=Manager)(sn=S*h)))", li.statement.toString());
		assertTrue(li.match(person("John", "Smith", "Clerk")));
		assertTrue(li.match(person("Ann", "Brown", "Manager")));
		assertFalse(li.match(person("Ann", "Brown", "Clerk")));
		// The NOT of the AND is false here because both cn=John and sn=Smith hold.
		assertFalse(new LdapFilterInterpreter("(!(cn=John))").match(person("John", "Smith", "Clerk")));
		assertFalse(new LdapFilterInterpreter("(!(&(cn=John)(sn=Smith)))").match(person("John", "Smith", "Clerk")));
		// erroles has two values, and the equality holds because the second one matches.
		assertTrue(new LdapFilterInterpreter("(erroles=erglobalid=2,o=acme)").match(person("John", "Smith", "Clerk")));
		assertTrue(new LdapFilterInterpreter("(title=*)").match(person("John", "Smith", "Clerk")));
		assertFalse(new LdapFilterInterpreter("(mail=*)").match(person("John", "Smith", "Clerk")));

		// Printing back checks that the NOT after the nested OR stays an operand of the outer AND;
		// sn=*mi*th has two wildcards.
		assertEquals("(&(objectclass=erPersonItem)(|(cn=J*)(sn=*mi*th))(!(title=boss)))",
				new LdapFilterInterpreter("(&(objectclass=erPersonItem)(|(cn=J*)(sn=*mi*th))(!(title=boss)))").statement.toString());
		// Manager matches through the title branch, Ann Brown through the inner AND, and Ann Smith
		// as a Clerk through neither.
		li = new LdapFilterInterpreter("(|(&(cn=Ann)(sn=Brown))(title=Manager))");
		assertTrue(li.match(person("John", "Smith", "Manager")));
		assertTrue(li.match(person("Ann", "Brown", "Clerk")));
		assertFalse(li.match(person("Ann", "Smith", "Clerk")));
		// The cn must be neither Ann nor Bob and the title must be Clerk, so Bob and the Manager
		// are both refused.
		li = new LdapFilterInterpreter("(&(!(|(cn=Ann)(cn=Bob)))(title=Clerk))");
		assertTrue(li.match(person("John", "Smith", "Clerk")));
		assertFalse(li.match(person("John", "Smith", "Manager")));
		assertFalse(li.match(person("Bob", "Smith", "Clerk")));
	}

	/** an extensible match stays in the AND or OR when another operand follows it */
	@Test
	public void matchingRuleBeforeOtherOperand() throws Exception {
		assertEquals("(&(cn:dn:=John)(sn=Smith))", new LdapFilterInterpreter("(&(cn:dn:=John)(sn=Smith))").statement.toString());
	}

	/** characters of a substring value other than '*' match as themselves */
	@Test
	public void substringValueIsLiteral() throws Exception {
		// If '+' or '.' acted as pattern characters, "Sr.*" would accept "Srx Clerk", so the false
		// assertion shows they match only themselves.
		assertTrue(new LdapFilterInterpreter("(title=C++*)").match(person("John", "Smith", "C++ developer")));
		assertFalse(new LdapFilterInterpreter("(title=Sr.*)").match(person("John", "Smith", "Srx Clerk")));
	}

	/** ${system.date - n} resolves to the date n days back when evaluated */
	@Test
	public void systemDateExpression() throws Exception {
		AttributeValues avs = new AttributeValues();
		// 60 days is 5,184,000,000 ms, which exceeds the int maximum of 2,147,483,647, so the
		// factors must be long.
		Date sixtyDaysAgo = new Date(System.currentTimeMillis() - 60L * 86400000L);
		avs.put(new AttributeValue("erlastaccessdate", new AttributeDateValue(sixtyDaysAgo).toString()));
		CommonEvaluationContext ctx = new CommonEvaluationContext(avs);
		// Sixty days back lies before the bound thirty days back, so <= holds, but it lies after
		// the bound ninety days back.
		assertTrue(new LdapFilterInterpreter("(erlastaccessdate<=${system.date - 30})").match(ctx));
		assertFalse(new LdapFilterInterpreter("(erlastaccessdate<=${system.date - 90})").match(ctx));
	}

	/** a filter that is not one parenthesised LDAP filter is refused */
	@Test
	public void malformedFilters() {
		// The refused strings lack a closing parenthesis, lack any parentheses, or hold an AND
		// with no operands.
		assertTrue(LdapFilterInterpreter.isValid("(cn=joe)"));
		assertFalse(LdapFilterInterpreter.isValid("(cn=joe"));
		assertFalse(LdapFilterInterpreter.isValid("cn=joe"));
		assertFalse(LdapFilterInterpreter.isValid("(&)"));
		try {
			new LdapFilterInterpreter("(cn=joe");
			fail();
		} catch (LdapFilterRecognitionException expected) {
		}
	}
}
