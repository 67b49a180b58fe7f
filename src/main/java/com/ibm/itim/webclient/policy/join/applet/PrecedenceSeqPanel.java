package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.util.ui.PrecedenceSeqList;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.applet.ResultObj;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel holding the precedence-sequence option: a radio button above an ordered list that fills
 * the remaining space.
 */
class PrecedenceSeqPanel
extends JPanel 
{
	private JoinDirectiveApplet	m_applet; // the JoinDirectiveApplet
	
	private JRadioButton		m_precedenceSeqRB; // a radio button that indicate the selection of this option
	
	private PrecedenceSeqList	m_precedenceSeqList; // the list that display the default or selected Precedence Sequence
	
	PrecedenceSeqPanel(JoinDirectiveApplet applet) {
		super();

		m_applet = applet;

		// creates the radio button
		m_precedenceSeqRB = JDTool.createPrecedenceSeqRB();

		// creates the Precedence Sequence List
		m_precedenceSeqList = JDTool.createPrecedenceSeqList(m_applet);

		// GridBagLayout stuff
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);

		// sets up the fixed components of the GUI
		// Account Provisioning Sequence
		UIUtil.add(m_precedenceSeqRB, this, gbl, gbc, 0, 0, 1, 1);
		// the list takes up all remaining space
		gbc.weightx = 1.0;
		// Only the list gets weight, so extra width and height go to it and the radio button keeps
		// its preferred size.
		gbc.weighty = 1.0;
		// User Precedence Sequencer Scrolled List
		UIUtil.add(m_precedenceSeqList, this, gbl, gbc, 0, 1, 1, 1);
	}
	
	/**
	 * Override JComponent.setEnabled()
	 */
	public void setEnabled(boolean enable) {
		// The child components are toggled explicitly because disabling a JPanel does not disable
		// its children.
		super.setEnabled(enable);

		m_precedenceSeqRB.setEnabled(enable);
		m_precedenceSeqList.setEnabled(enable);
	}

	/**
	 * Gets the list of Precedence Sequence from the JList.
	 * 
	 * @return the list of Precedence Sequence from the JList
	 */
	ArrayList getPrecedenceSeqFromList() {
		ArrayList seqList = (ArrayList) m_precedenceSeqList.getList();
		/*
		 * At this point, we assume that a Precedence Sequence list is available,
		 * because m_applet has checked if the list is in place before calling
		 * this method, and we assume that all attributes should have a list of
		 * allowable values associated with them.
		 */
		if (seqList == null) 
		{
			m_applet.showErrorMsgEmptyPrecedenceSeq();
			return null;
		} else {
		    return seqList;
		}
	}


	/**
	 * Gets the attribute values of the the target attribute
	 * associated with the Precedence Sequence.
	 * 
	 * @param jdInfo	To get the selected attribute name
	 * @return Map containing the attribute values
	 */
	static Map getAttributeValuesMapFromServer(JoinDirectiveInfo jdInfo,
			JoinDirectiveApplet m_applet)
	{
		Map allowableValuesMap = null;

		// The server call runs before any check, so a null attribute name or communicator is not
		// guarded here.
		ResultObj resultObj = m_applet.getCommunicator().getAllowableValues(jdInfo.getAttributeName());
		// Check to see that the allowable values fetched from the server are correct
		// Report Erro to Screen
		if (resultObj.isError() && !JDTool.isSessionTimedOut(m_applet, resultObj))
		{
			// When an error result is not flagged for display, the method falls through and
			// returns whatever return value the result holds, which may be null.
			if (resultObj.showError())
			{
				UIUtil.showErrorMsgDialog(m_applet,
						resultObj.getMessage(),
						JDTool.getLocale());

				return null;
			}
		}
		allowableValuesMap = (Map) resultObj.getReturnValue();

		return allowableValuesMap;
	}

	/**
	 * Fills out the the Precedence Sequence list from a Join Directive.
	 * 
	 * @param jdInfo				the JoinDirectiveInfo that holds the Precedence Sequence
	 * @param allowableValuesMap	the list of values and strings for the target attribute
	 */
	void fillOutPrecedenceSeq(JoinDirectiveInfo jdInfo, Map allowableValuesMap)
	{
		ArrayList precedenceSeq = null;

		precedenceSeq = (ArrayList) jdInfo.getPrecedenceSequence();
		if (precedenceSeq != null)
		/*
		 * This is either a created or a copy of a Join Directive with a Precedence
		 * Sequence associated with it
		 */
		{
			m_precedenceSeqList.setList(precedenceSeq);
		} else {
			/*
			 * This is a copy of a Join Directive without a Precedence
			 * Sequence associated with it
			 */
			m_precedenceSeqList.setList(allowableValuesMap == null?null : new ArrayList(allowableValuesMap.keySet()));
		}
	}

	/**
	 * Fills out the the Precedence Sequence list from a Privilege Rule.
	 * 
	 * @param prInfo				the PrivilegeRuleInfo that holds the Precedence Sequence
	 * @param allowableValuesMap	the list of values and strings for the target attribute
	 */
	void fillOutPrecedenceSeq(PrivilegeRuleInfo prInfo, Map allowableValuesMap)
	{
		ArrayList precedenceSeq = null;

		precedenceSeq = (ArrayList) prInfo.getPrecedenceSequence();
		if (precedenceSeq != null)
		/*
		 * This is either a created or a copy of a Privilege Rule with a Precedence
		 * Sequence associated with it
		 */
		{
			m_precedenceSeqList.setList(precedenceSeq);
		} else {
			/*
			 * This is a copy of a Privilege Rule without a Precedence
			 * Sequence associated with it
			 */
			m_precedenceSeqList.setList(allowableValuesMap == null?null : new ArrayList(allowableValuesMap.keySet()));
		}
	}

	/**
	 * Switches the keys with values in a map.
	 * 
	 * @return the switched map
	 */
	private Map switchKeyAndValues(Map map)
	{
		// Returns null rather than an empty map, so callers must treat null and "nothing to
		// switch" alike.
		if (map == null || map.size() == 0)
		{
			return null;
		}
		Map newMap = new HashMap();
		Set keys = map.keySet();
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			String val = (String) map.get(key);
			// Duplicate values collapse: the last key iterated wins, and HashMap order makes that
			// choice unpredictable, e.g. {a=x, b=x} becomes {x=a} or {x=b}.
			newMap.put(val, key);
		}
		return newMap;
	}

	/**
	 * Gets the corresponding values specified by the keys.
	 * 
	 * @return the list of values
	 */
	private ArrayList getValues(ArrayList keys, Map map)
	{
		// A null or empty key list gives null, never an empty list.
		if (keys == null || keys.size() == 0)
		{
			return null;
		}
		if (map == null)
		{
			// With no map, the caller's own list is returned, not a copy.
			return keys;
		}
		ArrayList al = new ArrayList();
		for (Iterator i = keys.iterator(); i.hasNext(); ) 
		{
			Object key = i.next();
			Object value = map.get(key);
			// Keys with no mapping pass through unchanged, so {k1, k2} with map {k1=v1} gives {v1,
			// k2}.
			al.add(value == null?key : value);
		}
		return al;
	}

	/**
	 * Gets the JRadioButton of this panel.
	 * 
	 * @return the JRadioButton of this panel
	 */
	JRadioButton getRB()
	{
		return m_precedenceSeqRB;
	}

	/**
	 * Gets the JList of this panel.
	 * 
	 * @return the JList of this panel
	 */
	PrecedenceSeqList getList()
	{
		return m_precedenceSeqList;
	}
}
