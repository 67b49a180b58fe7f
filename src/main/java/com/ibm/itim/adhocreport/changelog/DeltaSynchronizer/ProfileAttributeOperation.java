package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.Arrays;

/**
 * Only the three fixed instances below exist. Equals compares their ids.
 */
class ProfileAttributeOperation {
   private byte operationNumber;
   /**
    * Positions must match the *_ID values, because toString indexes this array by id.
    */
   private static final String operationNames[] = { "MAP", "UNMAP", "RESYNC" };

   public static final byte MAP_ID = 0;
   public static final byte UNMAP_ID = 1;
   public static final byte RESYNC_ID = 2;

   private ProfileAttributeOperation(byte opId) {
      operationNumber = opId;
   }

   /**
    * getObject hands out one of these shared instances and never creates a new one.
    */
   public static final ProfileAttributeOperation MAP = new ProfileAttributeOperation(MAP_ID);
   public static final ProfileAttributeOperation UNMAP = new ProfileAttributeOperation(UNMAP_ID);
   public static final ProfileAttributeOperation RESYNC = new ProfileAttributeOperation(RESYNC_ID);

   public String toString() {
      return operationNames[operationNumber];
   }

   public byte getId() {
      return operationNumber;
   }

   public boolean equals(Object ob) {
      return (operationNumber == ((ProfileAttributeOperation) ob).getId());
   }

   /**
    * Returns the object of this class equal to the given one.
    * 
    * @param opName Name of the operation. Should match one of the values defined in this class, else returns null
    * @return the object of this class
    */
   public static ProfileAttributeOperation getObject(String opName) {
      // use Arrays utility class to do a linear search, since the names are ordered by id, not sorted.
      int index = Arrays.asList(operationNames).indexOf(opName);
      // A negative search result means no match, which falls past every case to null.
      switch (index) {
         case MAP_ID:
            return MAP;
         case UNMAP_ID:
            return UNMAP;
         case RESYNC_ID:
            return RESYNC;
      }
      return null;
   }
}
