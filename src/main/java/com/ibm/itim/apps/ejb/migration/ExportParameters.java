package com.ibm.itim.apps.ejb.migration;

import commonj.sdo.DataGraph;

/**
 * A class definining operation parameters used by the migration manager to
 * execute export operations.
 * 
 * 
 */
public class ExportParameters extends MigrationOperationParameters {
	/**
	 * field to store the data graph.
	 * 
	 */
	private DataGraph dataGraph;

	/**
	 * Initializes a new instance of the {@link ExportParameters} class.
	 * 
	 */
	public ExportParameters() {
		// Fixes the operation type to EXPORT for these parameters.
		super(MigrationOperationType.EXPORT);
	}

	/**
	 * Sets the data graph.
	 * 
	 * @param _dataGraph
	 *            the data graph.
	 */
	public void setDataGraph(DataGraph _dataGraph) {
		dataGraph = _dataGraph;
	}

	/**
	 * Return the data graph.
	 * 
	 * @return the data graph.
	 */
	public DataGraph getDataGraph() {
		return dataGraph;
	}
}
