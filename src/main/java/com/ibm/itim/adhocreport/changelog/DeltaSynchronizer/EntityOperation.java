package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.Map;
import java.util.TreeMap;

/**
 * This immutable class represents an operation that can be performed on an
 * Entity: [ ADD, MODIFY, DELETE, IGNORE, DROPPED, UNMAPPED ], or a combination
 * of these: [ REPLACE ].
 */
class EntityOperation implements Comparable {
	/**
	 * A value that is used to compare different entity operations. Lower
	 * numbers have lower weight and therefore have lower priority over greater
	 * numbers.
	 */
	private byte operationNumber;

	/** Compareable integer value to represent REPLACE operation. */
	public static final byte REPLACE_ID = 6;
	/** Compareable integer value to represent ADD operation. */
	public static final byte ADD_ID = 5;
	/** Compareable integer value to represent MODIFY operation. */
	public static final byte MODIFY_ID = 4;
	/** Compareable integer value to represent DELETE operation. */
	public static final byte DELETE_ID = 3;
	/** Compareable integer value to represent IGNORE operation. */
	public static final byte IGNORE_ID = 2;
	/** Compareable integer value to represent DROPPED operation. */
	public static final byte DROPPED_ID = 1;
	/** Compareable integer value to represent UNMAPPED operation. */
	public static final byte UNMAPPED_ID = 0;

	/**
	 * Constructor creates an EntityOperation object from a operation
	 * identifying number.
	 * 
	 * @param opId
	 *            One of the predefined constants defined in this class.
	 */
	private EntityOperation(byte opId) {
		// populate hash table
		opTable = new TreeMap();
		// opTable is static but is rebuilt by every constructor call. While the static instances
		// are still being created, later constants are null, so values in this table are only
		// complete after the last constructor (REPLACE) runs. Adding entries in the constructor
		// keeps that behavior.
		opTable.put("add", EntityOperation.ADD);
		opTable.put("modify", EntityOperation.MODIFY);
		opTable.put("delete", EntityOperation.DELETE);
		opTable.put("ignore", EntityOperation.IGNORE);
		opTable.put("dropped", EntityOperation.DROPPED);
		opTable.put("unmapped", EntityOperation.UNMAPPED);
		opTable.put("replace", opId == REPLACE_ID ? this : EntityOperation.REPLACE);

		operationNumber = opId;
	}

	/** The ADD operation instance. */
	public static final EntityOperation ADD = new EntityOperation(ADD_ID);

	/** The MODIFY operation instance. */
	public static final EntityOperation MODIFY = new EntityOperation(MODIFY_ID);

	/** The DELETE operation instance. */
	public static final EntityOperation DELETE = new EntityOperation(DELETE_ID);

	/** The IGNORE operation instance. */
	public static final EntityOperation IGNORE = new EntityOperation(IGNORE_ID);

	/** The DROPPED operation instance. */
	public static final EntityOperation DROPPED = new EntityOperation(DROPPED_ID);

	/** The UNMAPPED operation instance. */
	public static final EntityOperation UNMAPPED = new EntityOperation(UNMAPPED_ID);

	/** The REPLACE operation instance. */
	public static final EntityOperation REPLACE = new EntityOperation(REPLACE_ID);

	/**
	 * This declaration appears after the constants, but it has no initializer, so it does not
	 * reset the table built in the constructors.
	 */
	private static Map opTable;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		byte id = ((EntityOperation) o).getOperationId();
		// Orders operations by their id; for example, ADD (5) compares greater than DELETE (3).
		return operationNumber == id ? 0 : operationNumber > id ? 1 : -1;
	}

	/**
	 * Gets a string representation of this object.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// These cases must stay in step with the *_ID constants above.
		switch (operationNumber) {
		case (UNMAPPED_ID):
			return "unmapped";
		case (DROPPED_ID):
			return "dropped";
		case (IGNORE_ID):
			return "ignore";
		case (DELETE_ID):
			return "delete";
		case (MODIFY_ID):
			return "modify";
		case (ADD_ID):
			return "add";
		case (REPLACE_ID):
			return "replace";
		}

		return "unknown";
	}

	/**
	 * Returns an id to this EntityOperation object.
	 * 
	 * @return The assigned id to this EntityOperation object.
	 */
	public byte getOperationId() {
		return operationNumber;
	}

	/**
	 * Compares this EntityOperation object to another EntityOperation object.
	 * 
	 * @param ob -
	 *            A EntityOperation object to compare to this object.
	 * @return boolean true if the two objects represent the same operation.
	 *         Otherwise it is false.
	 */
	public boolean equals(Object ob) {
		// Throws ClassCastException for a non-EntityOperation argument and NullPointerException
		// for null. hashCode is not overridden to match.
		return (this.operationNumber == ((EntityOperation) ob).getOperationId());
	}

	/**
	 * Gets an instance of EntityOperation by a string name.
	 * 
	 * @param opName
	 *            Name of the operation to be created.
	 * @return An EntityOperation instance that matches the descriptive string
	 *         name.
	 */
	public static EntityOperation getObject(String opName) {
		// Lookup is case-sensitive on lowercase names; an unknown name returns null.
		return (EntityOperation) opTable.get(opName);
	}

	/**
	 * Gets the effective operation based on previously defined operation and
	 * the new operation.
	 * 
	 * @param oldOperation
	 *            The previous defined operation.
	 * @param newOperation
	 *            The new operation to be defined.
	 * @return The effective operation from combining the two operations.
	 * @throws InvalidOperationException
	 *             Thrown if these two operations cannot be combined into a
	 *             single EntityOperation.
	 */
	public static EntityOperation getEffectiveOperation(EntityOperation oldOperation, EntityOperation newOperation) throws InvalidOperationException {
		String msgkey = "com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.INVALID_OP";

		// Folds a sequence of operations on one entity into a single operation. Examples: DELETE
		// then ADD gives REPLACE; ADD then DELETE gives IGNORE; ADD then MODIFY stays ADD.
		switch (oldOperation.getOperationId()) {
		case (UNMAPPED_ID): {
			return UNMAPPED; // disallow any more operations.
		}

		case (DROPPED_ID): {
			// Identity comparison is valid because only the static instances exist; the
			// constructor is private.
			if (newOperation == DELETE) {
				return DELETE;
			}
			return DROPPED; // allow another DROPPED, but disallow others.
		}

		case (IGNORE_ID): {
			return newOperation; // allow the entity to change its mind.
		}

		// Inner switches without a match fall through into the next case (DELETE into MODIFY into
		// ADD). For example, DELETE followed by IGNORE reaches the ADD case's inner switch and
		// then the final throw, and REPLACE as the old operation has no case and also throws.
		case (DELETE_ID): {
			switch (newOperation.getOperationId()) {
			case (MODIFY_ID):
				throw new InvalidOperationException(msgkey);

			case (ADD_ID):
				return REPLACE;

			case (DELETE_ID):
				throw new InvalidOperationException(msgkey);
			}
		}

		case (MODIFY_ID): {
			switch (newOperation.getOperationId()) {
			case (ADD_ID):
				throw new InvalidOperationException(msgkey);

			case (MODIFY_ID):
				return MODIFY;

			case (DELETE_ID):
				return DELETE; // allow the delete.
			}
		}

		case (ADD_ID): {
			switch (newOperation.getOperationId()) {
			case (DELETE_ID):
				return IGNORE; // allow the deletion of an added item.

			case (ADD_ID):
				throw new InvalidOperationException(msgkey);

			case (MODIFY_ID):
				return ADD; // ignore modifications after add.
			}
		}
		}

		// Reached for any combination not handled above.
		throw new InvalidOperationException(msgkey);
	}
}
