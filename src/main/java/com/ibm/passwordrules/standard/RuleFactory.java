package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.Rule;

/**
 * This class is used to create an instance of a specific password rule.
 * 
 */
class RuleFactory {
	
	private static RuleFactory m_inst=null;
	
	/**
	 * Default constructor.
	 */
	private RuleFactory() {
		super();
	}
	
	/**
	 * Get a reference to a RuleFactory instance.
	 * @return a reference to a RuleFactory instance.
	 */
	public static RuleFactory getInstance()
	{
		// The instance is created lazily without synchronization, so concurrent first calls may
		// each build one.
		if(m_inst == null)
				m_inst=new RuleFactory();
		
			return m_inst;
	}
	
	/**
	 * Creates a rule from its class name; text box rule types also get the given parameter.
	 * @param name fully qualified class name of the rule.
	 * @param ruleParameter parameter for text box rule types.
	 * @return the new rule.
	 */
	public Rule createRule(String name, String ruleParameter) {
		try {
			Class cl = Class.forName(name);
			// The rule class needs an accessible no-argument constructor; otherwise the exceptions
			// below are raised.
			Rule rule = (Rule)cl.newInstance();
			// Only text-box rule types take a parameter; for others ruleParameter is ignored.
			if (PasswordRulesInfo.isRuleTypeTextBox(name)) {
				rule.setParameter(ruleParameter);
			}
			return rule;
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			// Checked reflection failures are rethrown unchecked, keeping only the message and
			// dropping the cause.
			throw new RuntimeException(cnfe.getMessage());
		} catch (InstantiationException  ie) { 
			ie.printStackTrace();
			throw new RuntimeException(ie.getMessage());
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
			throw new RuntimeException(iae.getMessage());
		}
	}
}
