package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.log.PDLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * A general directed graph data structure with nodes represented as
 * PrerequisiteNode objects.
 */

class PrerequisiteGraph 
{
	// Constants
	
	public final static int STATUS_OK = 0;
	public final static int STATUS_CONTAINS_CYCLES = 1;
	
	// Members 

	private int componentCount;
	/**
	 * Indexed by component id. The array is null until resolve() runs, and each entry lists the
	 * services of one component in processing order.
	 */
	private List[] components;
	private int[] componentStatus;
	/**
	 * Maps DistinguishedName to node. A null service is stored under PrerequisiteNode.ERROR_DN, so
	 * all null services share one node.
	 */
	private HashMap vertices;

	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$__TRC;

	// Join point descriptions used for entry/exit tracing

	private static final JoinPoint.StaticPart clearFlagsPart;
	private static final JoinPoint.StaticPart getNodePart;
	private static final JoinPoint.StaticPart removeNodePart;
	private static final JoinPoint.StaticPart labelComponentsPart;
	private static final JoinPoint.StaticPart orderComponentsPart;
	private static final JoinPoint.StaticPart declarePart;
	private static final JoinPoint.StaticPart resolvePart;
	private static final JoinPoint.StaticPart getOrderedComponentsPart;
	private static final JoinPoint.StaticPart getComponentStatusCodesPart;

	/**
	 * Builds the join point descriptors once per class load. The tracing methods reuse them on
	 * every call.
	 */
	static
	{
		try
		{
			Factory factory = new Factory("PrerequisiteGraph.java",
					Class.forName("com.ibm.itim.policy.dynanalysis.PrerequisiteGraph"));
			clearFlagsPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-clearFlags-com.ibm.itim.policy.dynanalysis.PrerequisiteGraph----void-"),
					116);
			getNodePart = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-getNode-com.ibm.itim.policy.dynanalysis.PrerequisiteGraph-com.ibm.itim.dataservices.model.domain.ServiceEntity:-target:--com.ibm.itim.policy.dynanalysis.PrerequisiteNode-"),
					130);
			removeNodePart = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-removeNode-com.ibm.itim.policy.dynanalysis.PrerequisiteGraph-com.ibm.itim.dataservices.model.domain.ServiceEntity:-target:--void-"),
					145);
			labelComponentsPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-labelComponents-com.ibm.itim.policy.dynanalysis.PrerequisiteGraph----void-"),
					157);
			orderComponentsPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-orderComponents-com.ibm.itim.policy.dynanalysis.PrerequisiteGraph----void-"),
					194);
			declarePart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-declare-com.ibm.itim.policy.dynanalysis.PrerequisiteGraph-com.ibm.itim.dataservices.model.domain.ServiceEntity:java.util.Set:-target:prerequisites:--void-"),
					249);
			resolvePart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-resolve-com.ibm.itim.policy.dynanalysis.PrerequisiteGraph----void-"), 264);
			getOrderedComponentsPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getOrderedComponents-com.ibm.itim.policy.dynanalysis.PrerequisiteGraph----[Ljava.util.List;-"),
					279);
			getComponentStatusCodesPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getComponentStatusCodes-com.ibm.itim.policy.dynanalysis.PrerequisiteGraph----[I-"),
					289);
			// Installs the trace logger before any method can run its advice.
			PrerequisiteGraphEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$com_ibm_itim_policy_dynanalysis_PrerequisiteGraph$__TRC();
		}
		catch (Throwable t)
		{
			// Rethrows the original throwable unchanged. If it is not an Error, the JVM wraps it
			// in ExceptionInInitializerError and the class becomes unusable.
			throw rethrow(t);
		}
	}

	/** 
	 * Constructs a new graph.
	 */
	 
	public PrerequisiteGraph()
	{
		componentCount = 0;
		components = null;
		componentStatus = null;
		vertices = new HashMap();
	}

	/**
	 * Clears all node traversal flags. 
	 */

	private void clearFlags()
	{
		// Each method follows the same pattern: entry advice first, then the body, then exit
		// advice only when the guard reports that tracing was on at entry.
		JoinPoint point = Factory.makeJP(clearFlagsPart, this, this);
		PrerequisiteGraphEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(point);
		for (Iterator i = vertices.values().iterator(); i.hasNext();)
		{
			PrerequisiteNode v = (PrerequisiteNode)i.next();
			v.setFlag(false);
		}
		if (PrerequisiteGraphEntryExit.ajc$if_2589())
		{
			PrerequisiteGraphEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$11$96b80ff(clearFlagsPart);
		}
	}

	/**
	 * Gets a handle to the node representing the specified service entity.  
	 * If the node does not exist, it is created.  If work with this node
	 * needs to be done and removed from the graph at the same time,
	 * use removeNode().
	 * @see #removeNode(ServiceEntity)
	 * @param service the service represented by the node
	 * @return the node representing the service.
	 */

	private PrerequisiteNode getNode(final ServiceEntity service)
	{
		JoinPoint point = Factory.makeJP(getNodePart, this, this, service);
		PrerequisiteGraphEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(point);
		// A null service maps to ERROR_DN, so nulls collapse into a single node.
		DistinguishedName key = (service==null)?PrerequisiteNode.ERROR_DN:service.getDistinguishedName();
		// A node is created on first request only. Later declarations with the same DN reuse it,
		// which keeps edges from different declare() calls on one node.
		if (vertices.containsKey(key)==false)
		{
			vertices.put(key,new PrerequisiteNode(service)); 
		}
		PrerequisiteNode node = (PrerequisiteNode)vertices.get(key);
		if (PrerequisiteGraphEntryExit.ajc$if_2580())
		{
			PrerequisiteGraphEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$2$c29bdfb4(node,
					getNodePart);
		}
		return node;
	}
	
	/**
	 * Removes a node from the graph.
	 * @param service the node to remove
	 */
	
	private void removeNode(final ServiceEntity service)
	{
		JoinPoint point = Factory.makeJP(removeNodePart, this, this, service);
		PrerequisiteGraphEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(point);
		DistinguishedName key = (service==null)?PrerequisiteNode.ERROR_DN:service.getDistinguishedName();	
		vertices.remove(key);		
		if (PrerequisiteGraphEntryExit.ajc$if_2589())
		{
			PrerequisiteGraphEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$11$96b80ff(removeNodePart);
		}
	}

	/**
	 * Labels the nodes in the graph with a component id.  Components will
	 * have the same id for the lifetime of a graph.
	 */

	private void labelComponents()
	{
		JoinPoint point = Factory.makeJP(labelComponentsPart, this, this);
		PrerequisiteGraphEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(point);
		for (Iterator i = vertices.values().iterator(); i.hasNext();)
		{
			PrerequisiteNode v = (PrerequisiteNode)i.next();
			// A component id of -1 is treated as unlabelled. Nodes are visited once, in HashMap
			// iteration order, and only adjacentTo edges are followed.
			if (v.getComponentId()==-1)
			{
				// Check for the component of each vertex
				// Use the first one found, if any
				
				for (Iterator j = v.getAdjacentTo().iterator(); j.hasNext();)
				{
					PrerequisiteNode a = (PrerequisiteNode)j.next();
					if (a.getComponentId()!=-1)
					{
						v.setComponentId(a.getComponentId());
						break;
					}
				}
				
				// If none found, create a new component
				
				if (v.getComponentId()==-1)
				{
					// Ids run from 0 to componentCount-1, and orderComponents uses them directly
					// as array indices.
					v.setComponentId(componentCount);
					componentCount++;
				}
				
				// Set the component id on each vertex that
				// this vertex is adjacent to
				
				for (Iterator j = v.getAdjacentTo().iterator(); j.hasNext();)
				{
					PrerequisiteNode neighbor = (PrerequisiteNode)j.next();
					// This overwrites any id the neighbor already had, so the final labels depend
					// on iteration order.
					neighbor.setComponentId(v.getComponentId());
				}
			}
		}		
		if (PrerequisiteGraphEntryExit.ajc$if_2589())
		{
			PrerequisiteGraphEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$11$96b80ff(labelComponentsPart);
		}
	}

	/**
	 * Orders the components in the graph.  Order is based on
	 * the direction of edges.
	 */
	
	private void orderComponents()
	{
		JoinPoint point = Factory.makeJP(orderComponentsPart, this, this);
		PrerequisiteGraphEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(point);

		// Get some worker space

		LinkedList[] queues = new LinkedList[componentCount];
		components = new List[componentCount];
		componentStatus = new int[componentCount];

		for (int i=0; i<componentCount; i++)
		{
			queues[i] = new LinkedList();
			components[i] = new Vector();
		}

		// Reset in-degree 

		for (Iterator i = vertices.values().iterator(); i.hasNext();)
		{
			PrerequisiteNode v = (PrerequisiteNode)i.next();
			// The counter starts at the number of prerequisites, which is the in-degree.
			v.setCounter(v.getAdjacentFrom().size());
		}

		// Put non-dependant (in-degree=0) modules on queues

		for (Iterator i = vertices.values().iterator(); i.hasNext();)
		{
			PrerequisiteNode v = (PrerequisiteNode)i.next();
			// Nodes with no prerequisites seed the queue of their own component.
			if (v.getCounter()==0) 
				queues[v.getComponentId()].addLast(v);
		}

		// Loop through each component

		for (int i=0; i<componentCount; i++)
		{
			componentStatus[i] = STATUS_OK;

			// Remove next non-dependant module, reduce dependancy counters of dependant modules

			while (queues[i].size()>0)
			{
				// A service is emitted only after all its prerequisites have been emitted. For
				// example, declare(B,{A}) gives B a counter of 1. Emitting A drops B's counter to
				// 0 and queues B, so the list becomes [A, B]. Nodes on a cycle never reach 0 and
				// are added after the loop.
				PrerequisiteNode n = (PrerequisiteNode)queues[i].removeFirst();
    			components[i].add(n.getService());

				for (Iterator j = n.getAdjacentTo().iterator(); j.hasNext();)
				{
					PrerequisiteNode v = (PrerequisiteNode)j.next();
					int c = v.decrementCounter();
					// A counter that goes below zero marks the component as containing cycles.
					if (c<0) componentStatus[i] = STATUS_CONTAINS_CYCLES;
					if (c==0)
						queues[i].addLast(v);
				}
			}
		}

		// A node never emitted lies on a cycle or after one: its component is marked as
		// containing cycles and lists it last.

		for (Iterator i = vertices.values().iterator(); i.hasNext();)
		{
			PrerequisiteNode v = (PrerequisiteNode)i.next();
			if (v.getCounter()>0)
			{
				components[v.getComponentId()].add(v.getService());
				componentStatus[v.getComponentId()] = STATUS_CONTAINS_CYCLES;
			}
		}
		if (PrerequisiteGraphEntryExit.ajc$if_2589())
		{
			PrerequisiteGraphEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$11$96b80ff(orderComponentsPart);
		}
	}

	/**
	 * Declares a parent-children relationship in the graph.
	 * @param parent the service that has the prerequisites.
	 * @param prerequisites the list of prerequisite children ServiceEntity objects.
	 */

	public void declare(final ServiceEntity parent, final Set prerequisites)
	{
		JoinPoint point = Factory.makeJP(declarePart, this, this, parent, prerequisites);
		PrerequisiteGraphEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(point);
		// Edges point from each prerequisite to the parent. The set must be non-null, and null
		// elements map to the ERROR_DN node.
		PrerequisiteNode node = getNode(parent);
		for (Iterator i = prerequisites.iterator(); i.hasNext();)
		{
			PrerequisiteNode neighbor = getNode((ServiceEntity)i.next());
			neighbor.addAdjacentTo(node);
			node.addAdjacentFrom(neighbor);
		}
		if (PrerequisiteGraphEntryExit.ajc$if_2589())
		{
			PrerequisiteGraphEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$11$96b80ff(declarePart);
		}
	}

	/**
	 * Resolves the dependencies in the graph before there can be retrieval.
	 */

	public void resolve()
	{
		JoinPoint point = Factory.makeJP(resolvePart, this, this);
		PrerequisiteGraphEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(point);
		// Labelling must come before ordering, because orderComponents sizes its arrays from
		// componentCount, which labelComponents sets.
		clearFlags();
		labelComponents();
		orderComponents();
		if (PrerequisiteGraphEntryExit.ajc$if_2589())
		{
			PrerequisiteGraphEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$11$96b80ff(resolvePart);
		}
	}
	
	/**
	 * Gets the (already ordered) components.
	 * @return the components in the order they should be processed.
	 */
	 
	public List[] getOrderedComponents()
	{
		JoinPoint point = Factory.makeJP(getOrderedComponentsPart, this, this);
		PrerequisiteGraphEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(point);
		// Returns the internal array itself, which is null until resolve() has run.
		List[] result = components;
		if (PrerequisiteGraphEntryExit.ajc$if_2580())
		{
			PrerequisiteGraphEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$2$c29bdfb4(result,
					getOrderedComponentsPart);
		}
		return result;
	}

	/**
	 * Gets the status codes for each component.
	 * @return the component status
	 */
	
	public int[] getComponentStatusCodes()
	{
		JoinPoint point = Factory.makeJP(getComponentStatusCodesPart, this, this);
		PrerequisiteGraphEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(point);
		// Same array as used internally, one entry per component, and null before resolve().
		int[] result = componentStatus;
		if (PrerequisiteGraphEntryExit.ajc$if_2580())
		{
			PrerequisiteGraphEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$2$c29bdfb4(result,
					getComponentStatusCodesPart);
		}
		return result;
	}

	// Rethrows any throwable unchanged without declaring it
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original throwable is thrown as-is without a throws
		// clause. The RuntimeException return type lets callers write "throw rethrow(t)".
		throw (T) thrown;
	}
	
}
