package com.ibm.itim.messaging;

//class used as a key for message queue destinations
//class contains primary and optional backup queue entries 


public class MultipleDestinationKey {
   
        // primary destination queue
        private String primaryQueue = null;
        
        // is a backup queue specified
        private boolean backupAvailable = false;
    
        // backup destination queue
        private String backupQueue = null;
    
    /**
     * Blocks construction without arguments, so every key is built with explicit primary and
     * backup values.
     */
    private MultipleDestinationKey() {
    }
    
    // MultipleDestinationKey constructor
    public MultipleDestinationKey(String primary,  boolean backupExists, String backup)
    {
    primaryQueue = primary;
    backupAvailable = backupExists;
    backupQueue = backup;
    }
    
    public String getPrimaryQueue() {
        return primaryQueue;
    }
    
    public boolean getBackupAvailable() {
        return backupAvailable;
    }
    
    public String getBackupQueue() {
        return backupQueue;
    }
    
    /**
     * Assumes primaryQueue is non-null. backupQueue is folded into the hash only when
     * backupAvailable is true, as equals compares it only in that case.
     */
    public int hashCode() {
        int hash = 0;
        hash += primaryQueue.hashCode();
        // The Boolean hash gives two different constants for true and false, so the backup flag
        // changes the hash.
        hash += 7* (new Boolean(backupAvailable)).hashCode();
        if(backupAvailable && backupQueue != null)
        {
            hash += 13 * backupQueue.hashCode();
        }
        return hash;
    }
    
    public boolean equals( Object o) {
        // Casts without a type check, so comparing against a non-key or null throws instead of
        // returning false.
        MultipleDestinationKey other = (MultipleDestinationKey) o;
        
        // if the backup queue exists, then the key compares the backup queues as well
        boolean equal = backupAvailable == other.backupAvailable && 
            primaryQueue.equals(other.primaryQueue);
        // The backup queue is compared only when a backup is available, so with no backup two keys
        // that differ only in backupQueue are equal; in that case backupQueue must be non-null.
        if(equal && backupAvailable) {
        	equal = equal && backupQueue.equals(other.backupQueue);	
        }
        return equal;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer( super.toString() );
        sb.append( " [primaryQueue: " );
        sb.append( primaryQueue );
        sb.append( ", backupAvailable: ");
        sb.append( backupAvailable );
        sb.append( ", backupQueue: " );
        sb.append( backupQueue );
        sb.append( "]" );
        return sb.toString();
    }
    
}
