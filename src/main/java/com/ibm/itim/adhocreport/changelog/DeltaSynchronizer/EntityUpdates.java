package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class maintains the list of updates that will be applied to the ITIM
 * entity store.
 */
class EntityUpdates {
	/**
	 * Keyed by DN, so there is at most one UpdatedEntity per entry, and values keep no particular
	 * order.
	 */
	private Map m_updates = null;

	/**
	 * Constructor initially sets the size of the hash map that holds the
	 * UpdatedEntity objects that define the updates to the Entity repository to
	 * make ChangeLog purges to synchronize the two.
	 * 
	 * @param initialSize
	 *            The initial size of the hash table.
	 */
	public EntityUpdates(int initialSize) {
		// hash map can grow if more than initialSize elements is added
		m_updates = new HashMap(initialSize);
	}

	/**
	 * Returns a UpdatedEntity array with the collected updates to the entity
	 * repository.
	 * 
	 * @return An array of UpdatedEntity objects.
	 */
	public UpdatedEntity[] toArray() {
		UpdatedEntity ueArr[] = new UpdatedEntity[m_updates.size()];
		// Array order follows HashMap iteration order, not insertion order.
		ueArr = (UpdatedEntity[]) m_updates.values().toArray(ueArr);
		return ueArr;
	}

	/**
	 * Gets the number of entries that need to be updated in the ITIM Entity
	 * repository.
	 * 
	 * @return The number of entries to update.
	 */
	public int size() {
		return m_updates.size();
	}

	/**
	 * Gets an java.util.Iterator object to enumerate UpdateEntity objects.
	 * 
	 * @return A java.util.Iterator object.
	 */
	public Iterator iterator() {
		return m_updates.values().iterator();
	}

	/**
	 * Insert an UpdateEntity object into the table if it does not exist. If it
	 * does exist, it overwrites it.
	 * 
	 * @param ue
	 *            The entry to add.
	 */
	public void add(UpdatedEntity ue) {
		// A second update for the same DN replaces the earlier one instead of being combined with
		// it.
		m_updates.put(ue.getDN(), ue);
	}

	/**
	 * Given a DN, returns the UpdatedEntity that is the update to this entity.
	 * 
	 * @param dn
	 *            The key used to lookup the UpdatedEntity.
	 * @return The UpdatedEntity if one is registered, otherwise null.
	 */
	public UpdatedEntity get(String dn) {
		return (UpdatedEntity) m_updates.get(dn);
	}

	/**
	 * Verifies if there is already an update registered for this Entity.
	 * 
	 * @param dn
	 *            The key to lookup the entity.
	 * @return True, if the dn has an update, otherwise false.
	 */
	public boolean contains(String dn) {
		return m_updates.containsKey(dn);
	}

	/**
	 * Clears the array of UpdateEntity objects.
	 */
	public void clear() {
		m_updates.clear();
	}
}
