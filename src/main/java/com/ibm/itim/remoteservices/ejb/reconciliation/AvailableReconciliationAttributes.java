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
 *  -those it has from erAccountItem, other than eruid
 *
 * In addition, the eraccountstatus attribute is included.
 *
 */
public class AvailableReconciliationAttributes extends ReconciliationAttributes {

    private static final String ACCOUNT_ITEM = "erAccountItem";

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
            // Of the attributes that an account class takes from erAccountItem only the user id is the
            // resource's; its owner, service, compliance and dates are kept by the server itself.
            if (!accountClassName.equalsIgnoreCase(ACCOUNT_ITEM)) {
                attributes.removeAll(schema.getClassSchema(ACCOUNT_ITEM).getAttributes());
                attributes.add("eruid");
            }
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
