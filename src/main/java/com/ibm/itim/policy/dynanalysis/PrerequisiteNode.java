package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;

import java.util.List;
import java.util.Vector;

/**
 * A node of the PrerequisiteGraph: one service, the nodes it points to and the nodes that
 * point to it, with the marks the graph algorithms keep on it.
 */
class PrerequisiteNode
{
	/**
	 * The key of the single node that stands for a missing (null) service.
	 */
	public final static DistinguishedName ERROR_DN = new DistinguishedName("erglobalid=prerequisite-error");

	private ServiceEntity service;
	/**
	 * The getters hand out these live lists, not copies.
	 */
	private List adjacentTo = new Vector();
	private List adjacentFrom = new Vector();
	private boolean flag = false;
	/**
	 * This is -1 until the node is placed in a component.
	 */
	private int componentId = -1;
	/**
	 * This holds the incoming edges not yet counted off. A decrementCounter result of 0 means none
	 * are left.
	 */
	private int counter = 0;

	public PrerequisiteNode(ServiceEntity service)
	{
		this.service = service;
	}

	public ServiceEntity getService()
	{
		return service;
	}

	public List getAdjacentTo()
	{
		return adjacentTo;
	}

	public void addAdjacentTo(PrerequisiteNode node)
	{
		adjacentTo.add(node);
	}

	public List getAdjacentFrom()
	{
		return adjacentFrom;
	}

	public void addAdjacentFrom(PrerequisiteNode node)
	{
		adjacentFrom.add(node);
	}

	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}

	public int getComponentId()
	{
		return componentId;
	}

	public void setComponentId(int componentId)
	{
		this.componentId = componentId;
	}

	public int getCounter()
	{
		return counter;
	}

	public void setCounter(int counter)
	{
		this.counter = counter;
	}

	/**
	 * Counts one incoming edge off and returns what is left.
	 */
	public int decrementCounter()
	{
		return --counter;
	}
}
