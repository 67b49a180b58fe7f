package com.ibm.itim.apps.ejb.migration;

/**
 * A class definining operation parameters used by the migration manager to
 * execute a difference operation.
 * 
 * 
 */
public class DifferenceParameters extends MigrationOperationParameters {

	/**
	 * the data descriptor.
	 */
	private BulkDataDescriptor bulkDataDescriptor;

	/**
	 * Initializes a new instance of the {@link DifferenceParameters} class.
	 * 
	 */
	public DifferenceParameters() {
		// Fixes the operation type to DIFFERENCE so the migration manager can pick how to process
		// these parameters.
		super(MigrationOperationType.DIFFERENCE);
	}

	/**
	 * Sets the bulk data descriptor.
	 * 
	 * @param _bulkDataDescriptor
	 *            the bulk data descriptor.
	 */
	public void setSource(BulkDataDescriptor _bulkDataDescriptor) {
		bulkDataDescriptor = _bulkDataDescriptor;
	}

	/**
	 * Return the bulk data descriptor of the source.
	 * 
	 * @return the bulk data descriptor.
	 */
	public BulkDataDescriptor getSource() {
		return bulkDataDescriptor;
	}
}
