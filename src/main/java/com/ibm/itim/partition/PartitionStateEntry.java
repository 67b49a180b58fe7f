package com.ibm.itim.partition;

import com.ibm.itim.exception.ITIMException;

/**
 * A class to hold members of the {@link PartitionStateTable}.
 *
 */
public class PartitionStateEntry
{
    /**
     * partitionId and its provider have no setter; only the value constructor assigns them, so a
     * default-constructed entry keeps 0 and null.
     */
    private long partitionId = 0;
    private IPartitionDataProvider provider = null;
    private int partitionSize = 0;
    /**
     * -1 marks that no event has been recorded yet; real events are expected to be non-negative.
     */
    private short priorEvent = -1;
    /**
     * Null means the last active event finished without an exception.
     */
    private ITIMException priorException = null;


    /**
     * Default transient value constructor.
     */
    public PartitionStateEntry()
    {
    }

    /**
     * Basic value constructor.
     *
     * @param newPartitionId The id of the partition
     * @param newProvider The partition data provider
     * @param newPartitionSize The size of partitions for the operation
     * @param newPriorEvent The event that is active for the partition
     * @param newPriorException The exception from the last active event
     */
    public PartitionStateEntry(
        long newPartitionId,
        IPartitionDataProvider newProvider,
        int newPartitionSize,
        short newPriorEvent,
        ITIMException newPriorException)
    {
        this.partitionId = newPartitionId;
        this.provider = newProvider;
        this.partitionSize = newPartitionSize;
        this.priorEvent = newPriorEvent;
        this.priorException = newPriorException;
    }

    /**
     * @return Returns the partitionSize.
     */
    public int getPartitionSize()
    {
        return partitionSize;
    }
    /**
     * @param partitionSize The partitionSize to set.
     */
    public void setPartitionSize(int partitionSize)
    {
        this.partitionSize = partitionSize;
    }
    /**
     * @return Returns the priorEvent.
     */
    public short getPriorEvent()
    {
        return priorEvent;
    }
    /**
     * @param priorEvent The priorEvent to set.
     */
    public void setPriorEvent(short priorEvent)
    {
        this.priorEvent = priorEvent;
    }
    /**
     * @return Returns the priorException.
     */
    public ITIMException getPriorException()
    {
        return priorException;
    }
    /**
     * @param priorException The priorException to set.
     */
    public void setPriorException(ITIMException priorException)
    {
        this.priorException = priorException;
    }
    /**
     * @return Returns the provider.
     */
    public IPartitionDataProvider getProvider()
    {
        return provider;
    }
    /**
     * @param provider The provider to set.
     */
    public void setProvider(IPartitionDataProvider provider)
    {
        this.provider = provider;
    }
}
