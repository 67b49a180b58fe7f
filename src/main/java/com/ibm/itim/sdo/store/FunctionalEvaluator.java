package com.ibm.itim.sdo.store;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.impl.MutableChangeSummary;
import com.ibm.itim.sdo.store.itim.ITIMFunctionalEvaluator;
import com.ibm.itim.sdo.store.itim.ITIMIdentityPolicyFunctionalEvaluator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds identity policies grouped by container DN and runs the identity policy dependency
 * evaluation over them.
 */
public class FunctionalEvaluator implements Serializable
{
	/**
	 * <p> This class manages the functional evaluation of the itim objects.
	 * This is only to compute the deleted and created objects through the 
	 * change summary object
	 */
	private MutableChangeSummary changeSummary;
	
	/**
	 * Filled by DifferenceEvaluator with lists of identity policy DataObjects keyed by container
	 * DN.
	 */
	Map toEvaluateMap = new HashMap();
	
	List notToUpdate = new ArrayList();
	
	
	/**
	 * compute the functional dependency objects.
	 */
	public void evaluateDependency() throws SDOException
	{
		try
		{
			evaluateIdentityPolicy();
		}
		catch (SDOException e)
		{
			throw e;
		}
		finally
		{
			// Both collections are cleared and nulled even on failure, so this object cannot
			// evaluate a second time without new maps set first.
			if (toEvaluateMap != null)
			{
			   toEvaluateMap.clear();
			}
			toEvaluateMap = null;
			
			if (notToUpdate != null)
			{
			   notToUpdate.clear();
			}
			notToUpdate = null;
		}
	}

	/**
	 * This method evaluates identity policy dependencies.
	 */
	private void evaluateIdentityPolicy() throws SDOException
	{
		ITIMFunctionalEvaluator functionalEvaluator = new ITIMIdentityPolicyFunctionalEvaluator(changeSummary, toEvaluateMap, notToUpdate);
		functionalEvaluator.evaluate();
	}
	
	public Map getToEvaluateMap()
	{
		return toEvaluateMap;
	}

	public void setToEvaluateMap(Map map)
	{
		toEvaluateMap = map;
	}

	public MutableChangeSummary getChangeSummary()
	{
		return changeSummary;
	}

	public void setChangeSummary(MutableChangeSummary changeSummary)
	{
		this.changeSummary = changeSummary;
	}

	public List getNotToUpdate()
	{
		return notToUpdate;
	}

	public void setNotToUpdate(List notToUpdate)
	{
		this.notToUpdate = notToUpdate;
	}
}
