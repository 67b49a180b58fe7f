package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.Arrays;

class ProfileOperation {
   private byte operationNumber;
   /**
    * Positions must match the *_ID values. toString indexes this array by id, and getObject maps a
    * found index to the instance with that id.
    */
   private static final String operationNames[] = { "MAP", "UNMAP", "MODIFY", "RESYNC" };

   public static final byte MAP_ID = 0;
   public static final byte UNMAP_ID = 1;
   public static final byte MODIFY_ID = 2;
   public static final byte RESYNC_ID = 3;

   private ProfileOperation(byte opId) {
      operationNumber = opId;
   }

   /**
    * These are the only four instances. Equals compares ids, so two operations with the same id
    * are equal.
    */
   public static final ProfileOperation MAP = new ProfileOperation(MAP_ID);
   public static final ProfileOperation MODIFY = new ProfileOperation(MODIFY_ID);
   public static final ProfileOperation UNMAP = new ProfileOperation(UNMAP_ID);
   public static final ProfileOperation RESYNC = new ProfileOperation(RESYNC_ID);

   public String toString() {
      return operationNames[operationNumber];
   }

   public byte getId() {
      return operationNumber;
   }

   public boolean equals(Object ob) {
      //TODO: precondition that ob is actually a ProfileOperation is not checked.
      return (operationNumber == ((ProfileOperation) ob).getId());
   }

   /**
    * Returns the object of this class equal to the given one.
    * 
    * @param opName name of the operation. Should match one of the values defined in this class, else returns null
    * @return the object of this class
    */
   public static ProfileOperation getObject(String opName) {
      // use Arrays utility class to do a linear search.
      int index = Arrays.asList(operationNames).indexOf(opName);
      // A negative search result means no match, which reaches no case and yields null.
      switch (index) {
         case MAP_ID:
            return MAP;
         case UNMAP_ID:
            return UNMAP;
         case MODIFY_ID:
            return MODIFY;
         case RESYNC_ID:
            return RESYNC;
      }
      return null;
   }
}
