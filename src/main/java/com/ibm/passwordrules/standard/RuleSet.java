/*
 * Holds an ordered list of password rules and acts as one rule over them. It is built from a
 * PasswordRulesInfo, and each setting maps to a concrete rule. Validation runs the rules in list
 * order and stops at the first failure. generate lets every rule constrain a generator, then draws
 * candidates until one passes all rules. Joining merges rules pairwise and rebuilds the
 * PasswordRulesInfo from the merged list, so the info that is saved follows the current rules.
 */
package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.PasswordGenerator;
import com.ibm.passwordrules.Rule;
import com.ibm.passwordrules.ValidationInfo;
import com.ibm.passwordrules.xml.PasswordRulesSAXParser;
import com.ibm.passwordrules.xml.PasswordRulesWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class, as the name applies, implements a rule that contains a set of
 * rules. It is also used as the high-level container of information comprising
 * a password rules implementation.
 */

public class RuleSet implements Rule, Cloneable, Serializable {

	private static final long serialVersionUID = -8618295413954453555L;
	/**
	 * Raw Vector of Rule objects; the order they are added decides validation order and which
	 * rule's exception is seen first.
	 */
	private Vector m_rules = new Vector();
	/**
	 * Set by generate to the number of candidates drawn in the last call; stays 0 until generate
	 * runs.
	 */
	private int iterationsCount = 0;
	public static final int ITERATION_LIMIT = 20000;
	/**
	 * Reachable only through the accessors; validate uses its own ValidationInfo argument and
	 * generate passes null.
	 */
	private ValidationInfo validationInfo = null;

	
	/**
	 * Summary of the settings; both join methods replace it with one rebuilt from the merged
	 * rules.
	 */
	private PasswordRulesInfo m_rulesInfo = null;

	public static RuleSet loadFromXML(InputStream is) throws Exception {
		PasswordRulesSAXParser parser = new PasswordRulesSAXParser(is);
		// The parsed info goes through setRulesInfo, so the set holds exactly the rules that info
		// enables.
		return new RuleSet(parser.getRules());
	}

	public static void saveToXML(RuleSet ruleSet, OutputStream os, String title) throws Exception {
		PasswordRulesWriter writer = new PasswordRulesWriter(os);
		// Writes getRulesInfo, so a set with no stored info writes a default empty
		// PasswordRulesInfo; the writer is closed once the XML is printed.
		writer.printXML(ruleSet.getRulesInfo(), title);
		writer.close();
	}
	
	/**
	 * Leaves m_rulesInfo null, which getRulesInfo covers with a fresh default object.
	 */
	private RuleSet() {
	}

	public RuleSet(PasswordRulesInfo rulesInfo) {
		setRulesInfo(rulesInfo);
	}

	/**
	 * Appends one rule per enabled setting and does not clear rules already in the list, so
	 * calling it twice keeps the rules from both infos.
	 */
	public void setRulesInfo(PasswordRulesInfo rulesInfo) {
		m_rulesInfo = rulesInfo;
				
		// -1 marks an unset bound; a constraint is added when either bound is set and takes both
		// values, so min 5 with max -1 gives ValidityTimeConstraint(5, -1).
		if ((rulesInfo.getMaxValidityPeriod() > -1) || (rulesInfo.getMinValidityPeriod() > -1)) {
			m_rules.addElement(new ValidityTimeConstraint(rulesInfo.getMinValidityPeriod(),
									rulesInfo.getMaxValidityPeriod()));
		}

		if (rulesInfo.getMaxLength() > -1 || rulesInfo.getMinLength() > -1) {
			m_rules.addElement(new LengthConstraint(rulesInfo.getMinLength(), rulesInfo.getMaxLength()));
		}

		// Count settings add a rule only when above 0; zero and negative values add nothing.
		if (rulesInfo.getMinDistinctCharacters() > 0)
			m_rules.addElement(new MinDistinctCharacters(rulesInfo.getMinDistinctCharacters()));

		if (rulesInfo.getMinAlphabeticCharacters() > 0)
			m_rules.addElement(new MinAlphabeticCharacters(rulesInfo.getMinAlphabeticCharacters()));

		if (rulesInfo.getMinDigitCharacters() > 0)
			m_rules.addElement(new MinDigitCharacters(rulesInfo.getMinDigitCharacters()));

		// Each Allow flag set to false adds the matching Not rule; true adds nothing.
		if (!rulesInfo.getAllowUserIDCaseInsensitive())
			m_rules.addElement(new NotUserIDCaseInsensitive());

		if (!rulesInfo.getAllowUserID())
			m_rules.addElement(new NotUserID());

		if (!rulesInfo.getAllowUserName())
			m_rules.addElement(new NotUserName());
		
		if (!rulesInfo.getAllowUserNameCaseInsensitive())
			m_rules.addElement(new NotUserNameCaseInsensitive());
		
		if (rulesInfo.getMaxSequentialCharacters() > 0)
			m_rules.addElement(new MaxSequentialCharacters(rulesInfo.getMaxSequentialCharacters()));
		
		if (rulesInfo.getRepeatedHistoryLength() > 0)
			m_rules.addElement(new NotRepeated(rulesInfo.getRepeatedHistoryLength()));
		
		if (rulesInfo.getReversedHistoryLength() > 0)
			m_rules.addElement(new NotReversed(rulesInfo.getReversedHistoryLength()));

		// Character-list settings need a non-null, non-empty string, whose chars become the rule's
		// list.
		if (rulesInfo.getInvalidChars() != null && rulesInfo.getInvalidChars().length() > 0)
			m_rules.addElement(new MayNotContain(rulesInfo.getInvalidChars().toCharArray()));

		if (rulesInfo.getRequiredChars() != null && rulesInfo.getRequiredChars().length() > 0)
			m_rules.addElement(new MustContain(rulesInfo.getRequiredChars().toCharArray()));
		
		if (rulesInfo.getStartsWithChars() != null && rulesInfo.getStartsWithChars().length() >0)
			m_rules.addElement(new StartsWithChar(rulesInfo.getStartsWithChars().toCharArray()));	
		
		if(rulesInfo.getRestrictedToChars() != null && rulesInfo.getRestrictedToChars().length() > 0)
			m_rules.addElement(new RestrictedTo(rulesInfo.getRestrictedToChars().toCharArray()));
		
		if(!rulesInfo.getAllowInDictionary()) {
			m_rules.addElement(new NotInDictionary());
		}	

		// Custom Rules
		if (rulesInfo.getCustomRules() != null) {
			// Each map entry maps a name to its parameter; the factory builds a rule for it, and
			// the rules are appended in the map's key iteration order.
			RuleFactory rf = RuleFactory.getInstance();
			Map customRules = rulesInfo.getCustomRules();
			Iterator iter = customRules.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				String parameter = (String) customRules.get(name);
				Rule rule = rf.createRule(name, parameter);
				m_rules.addElement(rule);
			}
		}
	}

	public PasswordRulesInfo getRulesInfo() {
		// A null info yields a new default object on every call, so changes made to that returned
		// object are not kept by the set.
		if (m_rulesInfo != null) {
			return m_rulesInfo;
		}
		else
			return new PasswordRulesInfo();
	}

	/**
	 * Returns the ValidationInfo set through setValidationInfo().
	 * @return the validation info, or null if none was set
	 */
	public ValidationInfo getValidationInfo() {
		return validationInfo;
	}

	/**
	 * Set the validation info. This allows an application developer to 
	 * set information that is required by a specific password rule. 
	 * The validation object will contain data that is specific
	 * to a transaction or user.
	 * @param validationInfo a java object
	 */
	public void setValidationInfo(ValidationInfo validationInfo) {
		this.validationInfo = validationInfo;
	}	

	/**
	 * Returns the live Vector, so changes a caller makes to it change what validate and generate
	 * use.
	 */
	public Collection getRules() {
		return m_rules;
	}

	/*
	 * @see Rule#join(Rule)
	 */
	public void join(RuleSet ruleSet) throws IncompatibleRulesException {
		// Object.clone gives a shallow copy that at first shares m_rules; each per-rule join below
		// swaps a cloned Vector into the copy, so this set's m_rules is reassigned only after
		// every rule of ruleSet has joined.
		RuleSet tempRuleSet = null;
		try {
			tempRuleSet = (RuleSet) this.clone();
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any clone failure is reported as an incompatibility between the two sets.
			throw new IncompatibleRulesException(this, ruleSet, e.getMessage());
		}
		
		Iterator itor = ruleSet.getRules().iterator();
		while (itor.hasNext()) {
			tempRuleSet.join((Rule) itor.next()); //May raise IncompatibleRulesException here
		}
		// Copying the temporary list gives this set its own Vector rather than the temporary
		// set's.
		m_rules = new Vector(tempRuleSet.getRules());
		
		//Regenerate the RulesInfo...
		m_rulesInfo = createPasswordInfo(m_rules);
	}

	/*
	 * @see Rule#join(Rule)
	 */
	public boolean join(Rule rule) throws IncompatibleRulesException {
		// A nested RuleSet is not stored as one element; its rules are merged one by one.
		if (rule instanceof RuleSet) {
			join((RuleSet) rule); //May raise IncompatibleRulesException here
		}
		else {
			Vector tempRules = (Vector) m_rules.clone();
			boolean wasJoined = false;
			Iterator itor = tempRules.iterator();
			while (itor.hasNext()) {
				// Every existing rule gets the chance to absorb the new rule, not just the first;
				// a rule that returns true has merged it into itself.
				if (((Rule) itor.next()).join(rule)) {
					wasJoined = true;
				}
			}

			// When no rule absorbs it, as with a custom rule type, the new rule is appended as its
			// own entry.
			if (!wasJoined) {
				tempRules.add(rule);
			}
			m_rules = tempRules;
			m_rulesInfo = createPasswordInfo(m_rules);
		}

		// Always returns true because the rule is either merged or appended; incompatibility
		// surfaces only as an exception.
		return true;
	}

	/*
	 * @see Rule#validate(String, ValidationInfo)
	 */
	public boolean validate(String password, ValidationInfo validationInfo) throws InvalidPasswordException {
		// Returns false at the first rule that returns false; an InvalidPasswordException from a
		// rule propagates, so later rules are not checked.
		for (int i = 0; i < m_rules.size(); i++) {
			if (!((Rule) m_rules.elementAt(i)).validate(password, validationInfo))
				return false;
		}
		return true;
	}

	/**
	 * Generates a password that satisfies all rules of this rule set.
	 * 
	 * @return a generated password
	 * 
	 * @throws IterationsExceededException
	 */
	public String generate() throws IterationsExceededException {
		PasswordGenerator generator = GeneratorFactory.getInstance().createGenerator();
		doConstrain(generator);

		// Counting starts at 1 and runs while below ITERATION_LIMIT, so at most 19999 candidates
		// are drawn; success on the first try leaves the count at 1, and exhaustion throws with
		// 20000.
		iterationsCount = 1;
		while (iterationsCount < ITERATION_LIMIT) {
			String test = generator.generate();

			boolean valid = true;
			Iterator itor = m_rules.iterator();
			while (itor.hasNext()) {
				Rule rule = (Rule) itor.next();
				
				boolean testResult = false;
				try {
				// Candidates are checked with a null ValidationInfo, so rules are tested against
				// their own settings only.
				testResult = rule.validate(test, null);
				}
				catch (InvalidPasswordException testE) {
					// A thrown rejection counts the same as false, so the loop moves on to the
					// next candidate instead of failing.
					testResult = false;
				}
				if (testResult == false) {
					valid = false;
					break;
				}
			}

			if (valid) {
				return test;
			}
			iterationsCount++;
		}
		throw new IterationsExceededException(iterationsCount);
	}

	/**
	 * Lets each rule narrow the generator's length and character lists before any candidate is
	 * drawn.
	 */
	private void doConstrain(PasswordGenerator generator) {
		Iterator itor;

		itor = m_rules.iterator();
		while (itor.hasNext()) {
			Rule rule = (Rule) itor.next();
			rule.constrain(generator);
		}

		itor = m_rules.iterator();
		while (itor.hasNext()) {
			Rule rule = (Rule) itor.next();
			rule.constrain(generator);
		}
		
	}
	
	/**
	 * Any exception, including unchecked ones from a rule, yields false, so a caller cannot tell a
	 * rejection from an error.
	 */
	public boolean validateSafe(String password, ValidationInfo validationInfo) {
		boolean ret = false;
		
		try {
			ret = validate(password, validationInfo);
		}
		catch (Exception e) {
		}
		
		return ret;
	}

	/**
	 * A set constrains generators only through doConstrain inside generate; calling this directly
	 * throws.
	 */
	public void constrain(PasswordGenerator generator) {
		throw new RuntimeException("This method in is not valid in the context of this class!");
	}

	/**
	 * A set has no single parameter; getParameter and setParameter both throw.
	 */
	public String getParameter() {
		throw new RuntimeException("This method in is not valid in the context of this class!");
	}

	public void setParameter(String parameter) {
		throw new RuntimeException("This method in is not valid in the context of this class!");
	}
	
	public int getLastIterationCount() {
		return iterationsCount;
	}

	  
  /**
   * Rebuilds the settings from the rules; when a type occurs more than once, the last one's values
   * win.
   */
  private PasswordRulesInfo createPasswordInfo(Collection rules)
  {
    PasswordRulesInfo pri = new PasswordRulesInfo();

    Iterator iter = rules.iterator();
    
    while (iter.hasNext()) {
      Rule r = (Rule) iter.next();
      
      // CaseRestricted rules record nothing in the info.
      if (r instanceof CaseRestricted) {
      }
      else if (r instanceof LengthConstraint) {
        LengthConstraint sr = (LengthConstraint) r;        
        pri.setMaxLength(sr.getMax());
        pri.setMinLength(sr.getMin());
      }
      else if (r instanceof MaxSequentialCharacters) {
        MaxSequentialCharacters sr = (MaxSequentialCharacters) r;
				pri.setMaxSequentialCharacters(sr.getMax());
      }
      else if (r instanceof MayNotContain) {
        MayNotContain sr = (MayNotContain) r;
        pri.setInvalidChars(new String(sr.getCharList()));
      }
      else if (r instanceof MinAlphabeticCharacters) {
        MinAlphabeticCharacters sr = (MinAlphabeticCharacters) r;
        pri.setMinAlphabeticCharacters(sr.getMin());
      }
      else if (r instanceof MinDigitCharacters) {
        MinDigitCharacters sr = (MinDigitCharacters) r;
				pri.setMinDigitCharacters(sr.getMin());
      }
      else if (r instanceof MinDistinctCharacters) {
        MinDistinctCharacters sr = (MinDistinctCharacters) r;
				pri.setMinDistinctCharacters(sr.getMin());
      }
      else if (r instanceof MustContain) {
        MustContain sr = (MustContain) r;
				pri.setRequiredChars(new String(sr.getCharList()));
      }
      else if (r instanceof NotInDictionary) {
        pri.setAllowInDictionary(false);
      }
      else if (r instanceof NotRepeated) {
        NotRepeated sr = (NotRepeated) r;
        pri.setRepeatedHistoryLength(sr.getHistoryLength());
      }
      else if (r instanceof NotReversed) {
        NotReversed sr = (NotReversed) r;
        pri.setReversedHistoryLength(sr.getHistoryLength());
      }
      else if (r instanceof NotUserID) {
        pri.setAllowUserID(false);
      }
      else if (r instanceof NotUserIDCaseInsensitive) {
        pri.setAllowUserIDCaseInsensitive(false);
      }
      else if (r instanceof NotUserName) {
        pri.setAllowUserName(false);
      }
      else if (r instanceof NotUserNameCaseInsensitive) {
        pri.setAllowUserNameCaseInsensitive(false);
      }
      else if (r instanceof RestrictedTo) {
        RestrictedTo sr = (RestrictedTo) r;
        pri.setRestrictedToChars(new String(sr.getCharList()));
      }
      else if (r instanceof StartsWithChar) {
        StartsWithChar sr = (StartsWithChar) r;
        pri.setStartsWithChars(new String(sr.getCharList()));
      }
      else if (r instanceof ValidityTimeConstraint) {
        ValidityTimeConstraint sr = (ValidityTimeConstraint) r;
        pri.setMaxValidityPeriod(sr.getMaxTime());
        pri.setMinValidityPeriod(sr.getMinTime());
      } else {

        String parameter = null;
        // Rules not matched above are stored as custom rules keyed by class name; the parameter is
        // kept only for types the info marks as text-box rules, and is null otherwise.
        if (PasswordRulesInfo.isRuleTypeTextBox(r.getClass().getName())) {
          parameter = r.getParameter();
        }
        
        pri.addCustomRule(r.getClass().getName(), parameter);
      }
    }

    return pri;
  }
}
