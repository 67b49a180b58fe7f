package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * An IBM Tivoli Identity Manager activity participant.
 *
 */
public class ActivityRuntimeParticipant extends RuntimeParticipant
{

	/**
	 * Default constructor.
	 */
	public ActivityRuntimeParticipant()
	{}

	/**
	 * Constructor.
	 * @param aDN Distinguished name.
	 * @param aType Participant type.
	 */
	public ActivityRuntimeParticipant(DistinguishedName aDN, String aType)
	{
		// Each constructor only forwards its arguments to RuntimeParticipant; no state is added
		// here.
		super(aDN, aType);
	}

	/**
	 * Constructor.
	 * @param id ID.
	 * @param aType Participant type.
	 */
	public ActivityRuntimeParticipant(String id, String aType)
	{
		super(id, aType);
	}

	/**
	 * Constructor.
	 * @param aType Participant type.
	 * @param id ID.
	 * @param aDN Distinguished name.
	 */
	public ActivityRuntimeParticipant(String aType, String id, DistinguishedName aDN)
	{
		// The argument order differs from the two-argument forms: the type comes first.
		super(aType, id, aDN);
	}
}
