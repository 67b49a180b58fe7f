package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaClass;
import com.ibm.itim.dataservices.schema.SchemaEntryNotFoundException;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import java.util.Vector;

/**
 * This class represents the available reconciliation attributes for an account.
 * The list holds the attributes of the account class in the LDAP schema, less:
 *  -objectclass
 *  -erpassword
 *
 * In addition, the eraccountstatus attribute is included.
 *
 */
public class AvailableReconciliationAttributes extends ReconciliationAttributes {

    /**
     * An empty list, which the XML object stream fills in when it reads a reconciliation query back.
     */
    AvailableReconciliationAttributes() {
    }

    /**
     * Constructor
     * @param accountClassName The LDAP object class for an account (eraccount).
     * @throws RemoteServicesException
     */
    public AvailableReconciliationAttributes(String accountClassName) throws RemoteServicesException {
        try {
            LDAPSchema schema       = new LDAPSchema();
            SchemaClass accSchema   = schema.getClassSchema(accountClassName);
            attributes              = new Vector(accSchema.getAttributes());

            attributes.remove("objectclass");
            // The status attribute is not read from the account class schema but is always offered
            // for reconciliation; Vector.remove drops only the first matching entry and does
            // nothing if the name is absent.
            attributes.add("eraccountstatus");
            attributes.remove("erpassword");
        }
        catch(SchemaEntryNotFoundException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch(SchemaException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }
}
