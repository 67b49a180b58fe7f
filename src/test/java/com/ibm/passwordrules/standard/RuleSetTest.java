/*
 * Tests RuleSet built from one set of rules: length 8 to 10, at least two digits and two letters,
 * and none of the characters 0, O, < or &. It covers a generated password passing, validate naming
 * the broken rule, a save to XML and load back, and the joining of two rule sets.
 */
package com.ibm.passwordrules.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.passwordrules.InvalidPasswordException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RuleSetTest {

	/**
	 * Builds a new PasswordRulesInfo on each call, so a test that changes settings does not leak
	 * into another test.
	 */
	private static PasswordRulesInfo rules() {
		PasswordRulesInfo info = new PasswordRulesInfo();
		info.setMinLength(8);
		info.setMaxLength(10);
		info.setMinDigitCharacters(2);
		info.setMinAlphabeticCharacters(2);
		info.setInvalidChars("0O<&");
		return info;
	}

	@Test
	public void generatedPasswordPassesTheRules() throws Exception {
		RuleSet ruleSet = new RuleSet(rules());
		String password = ruleSet.generate();
		assertTrue(password, ruleSet.validate(password, null));
		assertTrue(password, password.length() >= 8 && password.length() <= 10);
		// '0' is one of the invalid characters, so a generated password must not contain it.
		assertEquals(password, -1, password.indexOf('0'));
	}

	@Test
	public void passwordBreakingARuleIsRejectedNamingTheRule() {
		RuleSet ruleSet = new RuleSet(rules());
		try {
			// "ab12" has two letters and two digits, so its four characters break only the minimum
			// length of 8.
			ruleSet.validate("ab12", null);
			fail("too short");
		} catch (InvalidPasswordException e) {
			assertTrue(e.getRuleViolated() instanceof LengthConstraint);
		}
		try {
			// "abcd12&xy" has nine characters, six letters and two digits, so only the '&' breaks
			// a rule.
			ruleSet.validate("abcd12&xy", null);
			fail("invalid character");
		} catch (InvalidPasswordException e) {
			assertTrue(e.getRuleViolated() instanceof MayNotContain);
		}
		// "abcdefgh" meets the length but has no digits; validateSafe answers false instead of
		// throwing.
		assertTrue(!ruleSet.validateSafe("abcdefgh", null));
	}

	@Test
	public void rulesKeepTheirSettingsThroughXml() throws Exception {
		PasswordRulesInfo info = rules();
		info.setAllowUserID(false);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		RuleSet.saveToXML(new RuleSet(info), os, "Password rules");

		PasswordRulesInfo read = RuleSet.loadFromXML(new ByteArrayInputStream(os.toByteArray())).getRulesInfo();
		assertEquals(8, read.getMinLength());
		assertEquals(10, read.getMaxLength());
		assertEquals(2, read.getMinDigitCharacters());
		assertEquals("0O<&", read.getInvalidChars());
		assertEquals(false, read.getAllowUserID());
		// allowUserName is never set, so its value read back as true shows the default survives
		// the XML round trip.
		assertEquals(true, read.getAllowUserName());
	}

	/** the joined settings keep the overlap of the validity periods, not a custom rule */
	@Test
	public void joinKeepsTheValidityPeriod() throws Exception {
		PasswordRulesInfo info = rules();
		info.setMinValidityPeriod(1);
		info.setMaxValidityPeriod(90);
		PasswordRulesInfo other = rules();
		other.setMinValidityPeriod(5);
		other.setMaxValidityPeriod(60);
		RuleSet ruleSet = new RuleSet(info);
		ruleSet.join(new RuleSet(other));
		PasswordRulesInfo joined = ruleSet.getRulesInfo();
		// Joining keeps the overlap of the two periods: min is the larger of 1 and 5, giving 5,
		// and max is the smaller of 90 and 60, giving 60.
		assertEquals(5, joined.getMinValidityPeriod());
		assertEquals(60, joined.getMaxValidityPeriod());
		assertNull(joined.getCustomRules());
	}
}
