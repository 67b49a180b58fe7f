package com.ibm.itim.apps.ejb.migration;

/**
 * @see com.ibm.itim.apps.ejb.migration.MigrationOperationParameters
 */
public class AgentProfileInstallParameters extends MigrationOperationParameters
{

    /**
     * Creates an instance of
     *         AgentProfileInstallParameters for the specified identifier.
     */
    public AgentProfileInstallParameters()
    {
        // set the identifier
        super(MigrationOperationType.AGENTPROFILEINSTALL);
    }

    /**
     * Sets the bulk data source for the agent profile being installed.
     */
    public void setSource(BulkDataDescriptor bulkDataSource)
    {
        // Stored as given; null is allowed and getSource then returns null.
        this.bulkDataDescriptor = bulkDataSource;
    }

    /**
     * Gets the bulk data source for the agent profile being installed.
     * 
     * @return The BulkDataSource for this operation or null if not applicable
     */
    public BulkDataDescriptor getSource()
    {
        return bulkDataDescriptor;
    }
    private BulkDataDescriptor bulkDataDescriptor;
}
