/*
 * Links a person entity to the role entities it references. setSubject must be called first,
 * because every other method reads the subject's directory object. evaluate turns the person's
 * role DNs into RoleEntity objects through a per-instance cache filled by RoleSearch lookups.
 * doesParticipate checks a candidate role against the raw role attribute values instead.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class PersonRole implements Relationship
{

	private PersonEntity entity;
	/**
	 * Keyed by each found role's own distinguished name; entries stay for as long as this instance
	 * lives.
	 */
	private Map roleCache = new HashMap();

	/**
	 * Returns null for a null DN and also when the lookup finds nothing; only roles that were
	 * found are cached.
	 */
	private RoleEntity getRole(DistinguishedName roleDN) throws ModelIntegrityException,
			ModelCommunicationException, ObjectNotFoundException
	{
		RoleEntity result = null;
		if (roleDN != null)
		{
			result = (RoleEntity) roleCache.get(roleDN);
			if (result == null)
			{
				RoleSearch roleSearch = new RoleSearch();
				result = roleSearch.lookup(roleDN);
				if (result != null)
				{
					roleCache.put(result.getDistinguishedName(), result);
				}
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.itim.dataservices.model.Relationship#setSubject(com.ibm.itim.dataservices.model.DirectoryObjectEntity)
	 */
	public void setSubject(DirectoryObjectEntity entity)
	{
		if (!(entity instanceof PersonEntity))
		{
			throw new IllegalArgumentException(
					"Relationship subject must be a PersonEntity");
		}
		this.entity = (PersonEntity) entity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.itim.dataservices.model.Relationship#evaluate()
	 */
	public Collection evaluate() throws ModelIntegrityException,
			ModelCommunicationException
	{
		Collection result = null;
		Person person = (Person) entity.getDirectoryObject();
		Collection roleDNs = person.getRoles();
		if (!roleDNs.isEmpty())
		{
			result = new Vector(roleDNs.size());
			Iterator it = roleDNs.iterator();
			try
			{
				while (it.hasNext())
				{
					// A null from getRole is added as it is, so the result has one element per DN;
					// for example, three role DNs give three elements.
					result.add(getRole((DistinguishedName) it.next()));
				}
			} catch (ObjectNotFoundException onfe)
			{
				// The first role that cannot be found stops the whole evaluation and is rethrown
				// as an integrity error, with the original exception as its cause.
				throw new ModelIntegrityException(onfe.getMessage(), onfe);
			}
		}
		else
		{
			result = new Vector(0);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.itim.dataservices.model.Relationship#evaluateReferences()
	 */
	public Collection evaluateReferences() throws ModelIntegrityException,
			ModelCommunicationException
	{
		// Returns the DNs without resolving them, so no lookups run and the cache is not touched.
		Person person = (Person) entity.getDirectoryObject();
		return person.getRoles();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.itim.dataservices.model.Relationship#doesParticipate(com.ibm.itim.dataservices.model.DirectoryObjectEntity)
	 */
	public boolean doesParticipate(DirectoryObjectEntity participant)
	throws ModelIntegrityException, ModelCommunicationException
	{
		if (participant == null || !(participant instanceof RoleEntity))
			return false;

		DirectoryObject dirObj = entity.getDirectoryObject();
		// Reads the role attribute directly rather than using getRoles or the cache; a person
		// without that attribute takes part in no role.
		AttributeValue value = dirObj.getAttribute(Person.PERSON_ATTR_ROLE);

		if (value == null) return false;

		DistinguishedName participateDN = participant.getDistinguishedName();
		boolean participates = false;

		Collection roles = value.getValues();
		Iterator iter = roles.iterator();
		DistinguishedName roleDN;
		while (iter.hasNext()) //search for a role DN matching participateDN
		{
			// Each value is parsed before comparison, so a match follows DistinguishedName.equals
			// rather than raw string equality; the loop stops at the first match.
			roleDN = new DistinguishedName(iter.next().toString());

			if (roleDN.equals(participateDN))
			{
				participates = true;
				break;
			}
		}

		return participates;
	}

}
