// Stands in for the maker's X.509 extension (com.ibm.security.x509.Extension): an extension
// built from its id, criticality and the DER OCTET STRING that holds its value.
package com.ibm.security.x509;

import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;

public class Extension {

    protected ObjectIdentifier extensionId;
    protected boolean critical;
    protected byte[] extensionValue;

    public Extension(ObjectIdentifier extensionId, boolean critical, byte[] encodedValue) throws IOException {
        this.extensionId = extensionId;
        this.critical = critical;
        this.extensionValue = new DerValue(encodedValue).getOctetString();
    }

    protected Extension(Boolean critical, Object value) {
        this.critical = critical.booleanValue();
        this.extensionValue = (byte[]) value;
    }

    public ObjectIdentifier getExtensionId() {
        return extensionId;
    }

    public boolean isCritical() {
        return critical;
    }

    /**
     * Returns the DER encoding of the extension's value.
     */
    public byte[] getExtensionValue() {
        return extensionValue;
    }

    /**
     * Returns the attribute of the extension with the name.
     */
    public Object get(String name) throws IOException {
        throw new IOException("Attribute name not recognized: " + name);
    }
}
