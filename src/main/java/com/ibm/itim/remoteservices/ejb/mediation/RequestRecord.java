/*
 * Holds one queued remote-services request as immutable fields, along with two nested
 * enumerations, Type and Operation, that map stored integer codes to shared constants. getType and
 * getOperation turn a stored int back into its constant and throw RemoteServicesException keyed by
 * REQUEST_RECORD_DATA_ERROR for any unknown code. Records compare and hash by id alone. The two
 * time getters return the current time when their field is null.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import java.util.Date;

/**
 * Representation of fields in the  REMOTE_SERVICES_REQUESTS table.
 *
 */

final class RequestRecord {

    /**
     * Message id for Exception text resource lookup.
     */
    private static final String REQUEST_RECORD_DATA_ERROR =
        "com.ibm.itim.remoteservices.ejb.mediation.RequestRecord.REQUEST_RECORD_DATA_ERROR";

    /**
     * Enumerated type of request record.
     */
    static class Type {
        /**
         * Only these three codes are accepted by getType; getValue returns the code that the DAO
         * writes with setInt.
         */
        private static final int ASYNCHRONOUS_REQUEST_VAL = 1;
        private static final int INTRA_RECON_REQUEST_VAL = 2;
        private static final int SERVICE_DEFERRED_REQUEST_VAL = 3;

        private final int value;

        static final Type ASYNCHRONOUS_REQUEST =
            new Type (ASYNCHRONOUS_REQUEST_VAL);
        static final Type INTRA_RECON_REQUEST =
            new Type (INTRA_RECON_REQUEST_VAL);
        static final Type SERVICE_DEFERRED_REQUEST =
            new Type (SERVICE_DEFERRED_REQUEST_VAL);

        /**
         * Because the constructor is private, the three constants are the only instances. equals
         * still compares the codes, so instances deserialized or created by reflection also match.
         */
        private Type (int value) {
            this.value = value;
        }

        /**
         * For example, 2 returns INTRA_RECON_REQUEST, while 0 or 4 throws RemoteServicesException.
         */
        static Type getType (int typeVal) throws RemoteServicesException {
            if (typeVal == ASYNCHRONOUS_REQUEST_VAL) {
                return ASYNCHRONOUS_REQUEST;
            } else if (typeVal == INTRA_RECON_REQUEST_VAL) {
                return INTRA_RECON_REQUEST;
            } else if (typeVal == SERVICE_DEFERRED_REQUEST_VAL) {
                return SERVICE_DEFERRED_REQUEST;
            } else {
                throw new RemoteServicesException (REQUEST_RECORD_DATA_ERROR);
            }
        }

        int getValue () {
            return value;
        }

        /**
         * Gives the readable name for logging. A code outside 1 to 3, say 7, would come out as
         * "Value_7".
         */
        String getValueString() {
            String text = null;
        
            switch (value) {
            case ASYNCHRONOUS_REQUEST_VAL :
                text = "ASYNCHRONOUS_REQUEST";
                break;
            case INTRA_RECON_REQUEST_VAL :
                text = "INTRA_RECON_REQUEST";
                break;
            case SERVICE_DEFERRED_REQUEST_VAL :
                text = "SERVICE_DEFERRED_REQUEST";
                break;
            default :
                text = "Value_" + value;
                    break;
            }
            return text;
        }
        
        public boolean equals (Object object) {
            if (object instanceof Type) {
                Type aType = (Type) object;
                return aType.value == value;
            }
            return false;
        }

        /**
         * Uses the code itself as the hash, which is consistent with equals comparing codes.
         */
        public int hashCode () {
            return value;
        }

        /**
         * Returns the numeric code, for example "1", not the name; use getValueString for the
         * name.
         */
        public String toString () {
            return "" + value;
        }
    }

    /**
     * Enumerated type for operation ( add, modify, delete, suspend, restore,
     * change password ).
     */

    static class Operation {
        /**
         * Codes 1 to 6; getOperation accepts exactly these and rejects anything else.
         */
        private static final int ADD_VAL = 1;
        private static final int MODIFY_VAL = 2;
        private static final int DELETE_VAL = 3;
        private static final int SUSPEND_VAL = 4;
        private static final int RESTORE_VAL = 5;
        private static final int CHANGE_PASSWORD_VAL = 6;

        static final Operation ADD = new Operation (ADD_VAL, "ADD");
        static final Operation MODIFY = new Operation (MODIFY_VAL, "MODIFY");
        static final Operation DELETE = new Operation (DELETE_VAL, "DELETE");
        static final Operation SUSPEND = new Operation (SUSPEND_VAL, "SUSPEND");
        static final Operation RESTORE = new Operation (RESTORE_VAL, "RESTORE");
        static final Operation CHANGE_PASSWORD = new Operation (CHANGE_PASSWORD_VAL, "CHANGE_PASSWORD");

        private final int value;
        private final String name;

        private Operation (int value, String name) {
            this.value = value;
            this.name = name;
        }

        /**
         * For example, 4 returns SUSPEND, while 0 or 7 throws RemoteServicesException.
         */
        static Operation getOperation (int value) throws RemoteServicesException {
            Operation op = null;
            switch (value) {
                case ADD_VAL:
                    op = ADD;
                    break;
                case MODIFY_VAL:
                    op = MODIFY;
                    break;
                case DELETE_VAL:
                    op = DELETE;
                    break;
                case SUSPEND_VAL:
                    op = SUSPEND;
                    break;
                case RESTORE_VAL:
                    op = RESTORE;
                    break;
                case CHANGE_PASSWORD_VAL:
                    op = CHANGE_PASSWORD;
                    break;
                default:
                    throw new RemoteServicesException (REQUEST_RECORD_DATA_ERROR);
            }
            return op;
        }
        
        int getValue () {
            return value;
        }

        /**
         * Returns the symbolic name; toString returns the number instead.
         */
        public String getName () {
            return name;
        }

        /**
         * Two operations are equal exactly when their codes match; the name plays no part.
         */
        public boolean equals (Object object) {
            if (object instanceof Operation) {
                Operation anOperation = (Operation) object;
                return anOperation.value == value;
            }
            return false;
        }

        public int hashCode() {
            return value;
        }

        public String toString () {
            return "" + value;
        }
    }

    /**
     * The trailing comments give the matching columns of REMOTE_SERVICES_REQUESTS.
     */
    private final String id;                // REQUEST_ID
    private final String mediatorID;        // PROVIDER_ID
    private final DistinguishedName target; // TARGET
    private final DistinguishedName serviceDN; // SERVICE_DN
    private final Type type;                // TYPE
    private final Operation operation;      // OPERATION
    /**
     * Has no column comment. The Oracle DAO writes it, converted by getDataString, into the DATA
     * CLOB, and writes the serialized connectionPoint into the CONNECTION_POINT BLOB.
     */
    private final Object data;
    private final ConnectionPoint connectionPoint;
    private final Date requestTime;
    private final Date expirationTime;

    /**
     * Performs no validation and accepts nulls. The Oracle DAO's create, however, calls toString
     * on target and serviceDN and getValue on type and operation, so those four must be non-null
     * before a record is stored.
     */
    RequestRecord (
        String id,
        String mediatorID,
        DistinguishedName target,
        Type type,
        Operation operation,
        Object data,
        DistinguishedName serviceDN,
        Date requestTime,
        Date expirationTime,
        ConnectionPoint connectionPoint)
    {
        this.id = id;
        this.mediatorID = mediatorID;
        this.target = target;
        this.type = type;
        this.operation = operation;
        this.data = data;
        this.serviceDN = serviceDN;
        this.connectionPoint = connectionPoint;
        this.requestTime = requestTime;
        this.expirationTime = expirationTime;
    }
    
    /**
     * Equality depends on id alone: two records with the same id are equal even if every other
     * field differs, and two records with null ids are equal.
     */
    public boolean equals (Object object) {
        if ((object != null) && (object instanceof RequestRecord)) {
            RequestRecord requestRecord = (RequestRecord) object;
            return id != null ? id.equals (requestRecord.getId ())
                : requestRecord.getId () == null;
        }
        return false;
    }
    
    /**
     * Needs a non-null id; with a null id this throws NullPointerException, although equals
     * accepts null ids.
     */
    public int hashCode() {
        return id.hashCode ();
    }

    String getId () {
        return id;
    }

    String getMediatorID () {
        return mediatorID;
    }
    
    DistinguishedName getTarget () {
        return target;
    }
    
    Type getType () {
        return type;
    }

    Operation getOperation () {
        return operation;
    }
    
    Object getData () {
        return data;
    }

    DistinguishedName getServiceDN () {
        return serviceDN;
    }
    
    ConnectionPoint getConnectionPoint () {
        return connectionPoint;
    }

    /**
     * When no request time was given, each call builds a new Date, so two calls can return
     * different times.
     */
    Date getRequestTime () {
        if (requestTime != null) {
            return requestTime;
        } else {
            return new Date ();
        }
    }

    /**
     * Follows the same rule as getRequestTime: a null expiration time yields the current time,
     * fresh on each call.
     */
    Date getExpiratonTime () {
        if (expirationTime != null) {
            return expirationTime;
        } else {
            return new Date ();
        }
    }

    /**
     * For example, a record with id 42, type code 1 and operation code 2 prints its class name
     * followed by " (42, 1, 2)".
     */
    public String toString () {
        return this.getClass ().getName () + " (" + id + ", " + type + ", "
            + operation + ")";
    }
}
