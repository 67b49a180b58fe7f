package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Orders a set of services by their prerequisites: the services and, transitively, their
 * prerequisite services are declared in a PrerequisiteGraph, which splits them into
 * sequences with each prerequisite before the services that need it.
 */
class PrerequisiteProcessor
{
	private PrerequisiteGraph graph = new PrerequisiteGraph();

	public PrerequisiteProcessor()
	{
	}

	/**
	 * Declares the services and their prerequisites and orders them.
	 * @param services a set of ServiceEntity objects
	 */
	public void resolve(Set services) throws ModelCommunicationException, ModelIntegrityException
	{
		// The walk is breadth first over the services and their prerequisites. The declared set
		// stops a service reached twice, or through a cycle, from being declared again.
		LinkedList pending = new LinkedList(services);
		Set declared = new HashSet();
		while (!pending.isEmpty())
		{
			ServiceEntity service = (ServiceEntity)pending.removeFirst();
			if (service == null)
			{
				// A null is declared each time it comes up, unlike services, which are declared
				// once per DN.
				graph.declare(null, new HashSet());
				continue;
			}
			if (!declared.add(service.getDistinguishedName()))
				continue;
			Set prerequisites = new HashSet(service.getPrerequisites());
			// Prerequisites are queued even when already declared, and the declared check drops
			// them when they come up.
			graph.declare(service, prerequisites);
			for (Iterator i = prerequisites.iterator(); i.hasNext();)
				pending.addLast(i.next());
		}
		// Ordering happens once, after every service reached has been declared.
		graph.resolve();
	}

	/**
	 * @return the sequences of ServiceEntity objects, each in the order to process them.
	 */
	public List[] getOrderedSequences()
	{
		// This is meaningful only after resolve has run.
		return graph.getOrderedComponents();
	}

	/**
	 * @return the status of each sequence, at the same index as the sequence.
	 */
	public int[] getStatus()
	{
		return graph.getComponentStatusCodes();
	}
}
