/*
 * Pairs a join directive with its privilege rule and supplies display text through toString. That
 * text is a label read from the JDTool singleton according to the directive's type. The privilege
 * rule is only stored and returned through its accessors, and both objects can be replaced after
 * construction.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;

/** 
 * Holds a join directive and its privilege rule for display in a list.
 */
public class JDInfoWrapper {
	
	/**
	 * The directive whose type drives toString. It may be null.
	 */
	private JoinDirectiveInfo m_jdInfo;
	/**
	 * Carried alongside the directive; toString never reads it.
	 */
	private PrivilegeRuleInfo m_prInfo;

	/**
	 * Either object may be null; toString shows a null join directive as priority.
	 */
	JDInfoWrapper(JoinDirectiveInfo jdInfo, PrivilegeRuleInfo prInfo) {
		setJDInfo( jdInfo );
		setPRInfo( prInfo );
	}

	public void setJDInfo(JoinDirectiveInfo jdInfo) {
		m_jdInfo = jdInfo;
	}
    
    public JoinDirectiveInfo getJDInfo() {
        return m_jdInfo;
    }
	
	/**
	 * Over-ride the toString() method for displaying the join directive type to the UI
	 **/
	public String toString() {

		String joinTypeStr = null;
		// A null directive gets the priority label here, without reaching the switch.
		if( m_jdInfo == null ){
			return JDTool.getInstance().PRIORITY;
		}
		// Each listed type maps to the JDTool label of the same name; for example, BITWISE_OR
		// yields JDTool.getInstance().BITWISE_OR.
		switch( m_jdInfo.getDirectiveType() ){
			case JoinDirectiveInfo.PRIORITY:
				joinTypeStr = JDTool.getInstance().PRIORITY;
				break;
			case JoinDirectiveInfo.OR:
				joinTypeStr=JDTool.getInstance().OR;
				break;
			case JoinDirectiveInfo.AND:
				joinTypeStr = JDTool.getInstance().AND;
				break;                
			case JoinDirectiveInfo.UNION:
				joinTypeStr = JDTool.getInstance().UNION;
				break;                
			case JoinDirectiveInfo.INTERSECTION:
				joinTypeStr = JDTool.getInstance().INTERSECTION;
				break;
			case  JoinDirectiveInfo.HIGHEST:
				joinTypeStr = JDTool.getInstance().HIGHEST;
				break;                
			case JoinDirectiveInfo.LOWEST:
				joinTypeStr = JDTool.getInstance().LOWEST;
				break;
			case JoinDirectiveInfo.AVERAGE:
				joinTypeStr = JDTool.getInstance().AVERAGE;
				break;
			case JoinDirectiveInfo.PRECEDENCE_SEQUENCE :
				joinTypeStr = JDTool.getInstance().PRECEDENCE_SEQUENCE;
				break;
			case JoinDirectiveInfo.BITWISE_OR :
				joinTypeStr = JDTool.getInstance().BITWISE_OR;
				break;
			case JoinDirectiveInfo.BITWISE_AND :
				joinTypeStr = JDTool.getInstance().BITWISE_AND;
				break;
			case JoinDirectiveInfo.APPEND:
				joinTypeStr = JDTool.getInstance().APPEND;
				break;                
			case JoinDirectiveInfo.CUSTOM :
				joinTypeStr = JDTool.getInstance().CUSTOM;
				break;				
			default :
				joinTypeStr = JDTool.getInstance().PRIORITY; // unknown types are shown as priority
				break;
		}

		return joinTypeStr;
	}
	
	public PrivilegeRuleInfo getPRInfo() {
		return m_prInfo;
	}
	
	public void setPRInfo(PrivilegeRuleInfo info) {
		m_prInfo = info;
	}	
}
