package com.ibm.itim.webclient.policy.join;

import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * Use to pass back the Join Directive Info and 
 * the Privilege Rule Info to the client
 */
public class PassbackPolicyData implements Serializable
{
	/**
	 * Serializable holder sent between client and server; the maps are stored as given, without
	 * copying.
	 */
	private String dummy = "";

	/** 
	 * Map of Join Directive Infos
	 */
	private Map jdInfoMap;
	
	/** 
	 * Map of Privilege Rule Infos
	 */
	private Map prInfoMap;
				
	/** 
	 * The current Join Directive Info
	 */
	private JoinDirectiveInfo jdInfo;
	
	/** 
	 * The current Privilege Rule Info
	 */
	private PrivilegeRuleInfo prInfo;

	public Map getJdInfoMap()
	{
		return jdInfoMap;
	}
	
	public void setJdInfoMap(Map jdInfoMap)
	{
		this.jdInfoMap = jdInfoMap;
	}
	
	public Map getPrInfoMap()
	{
		return prInfoMap;
	}
	
	public void setPrInfoMap(Map prInfoMap)
	{
		this.prInfoMap = prInfoMap;
	}
	
	public JoinDirectiveInfo getJdInfo()
	{
		return jdInfo;
	}
	
	public PrivilegeRuleInfo getPrInfo()
	{
		return prInfo;
	}
	
	
	public void setJdInfo(JoinDirectiveInfo jdInfo)
	{
		this.jdInfo = jdInfo;
	}
	
	public void setPrInfo(PrivilegeRuleInfo prInfo)
	{
		this.prInfo = prInfo;
	}
}
