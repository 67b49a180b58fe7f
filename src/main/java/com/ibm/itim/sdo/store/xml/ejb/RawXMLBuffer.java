package com.ibm.itim.sdo.store.xml.ejb;

import java.io.Serializable;

/**
 * A RawXMLBuffer object represents an XML object saved to the database
 * representation for bulk data.  It includes a reference to the bulk
 * data store the object belongs to so it can be retrieved/unloaded
 */
public class RawXMLBuffer implements Serializable {

    /**
     * Key of the bulk store row the XML came from, used to find the buffer again or unload it.
     */
    private Long domKey;
    /**
     * Held as given; the caller's array is not copied.
     */
    private byte[] bytes;

    /**
     * Constructor used in cases where there is stream data in the buffer.
     * @param pDomKey  the associated store key
     * @param pBytes the RawXMLBuffer as a byte[]
     */
    public RawXMLBuffer(final Long pDomKey, final byte[] pBytes) {
        domKey = pDomKey;
        bytes = pBytes;
    }

    /**
     * gets the XML byte[]
     * @return byte[]
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * gets the DomKey
     * @return Long DomKey
     */
    public Long getDomKey() {
        return domKey;
    }

}
