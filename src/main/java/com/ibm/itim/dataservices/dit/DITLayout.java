package com.ibm.itim.dataservices.dit;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * This interface defines layout of the DIT (Directory Information Tree).
 * 
 */
public interface DITLayout {
    // DIT Layout structures
    public static final int FLAT = 0;
    /**
     * Values returned by DITLayout.getStructure. Any other int is outside the contract.
     */
    public static final int HIERARCHY = 1;

    /**
     * Returns a layout specific structure value for the given container type
     * 
     * @param relativeContainerType
     *            a given container type of interest
     * @return <code>DITLayout.FLAT</code> or <code>DITLayout.HIERARCHY</code>
     */
    public int getStructure(String relativeContainerType);

    /**
     * Returns a naming authority for the specific DIT layout.
     * 
     * @return NamingAuthority a DIT naming authority
     */
    public NamingAuthority getNamingAuthority();

    /**
     * Returns a distinguished name of a DIT root context entry.
     * 
     * @return DistinguishedName
     */
    public DistinguishedName getRootContext();

    /**
     * Returns a distinguished name for the specified physical service container
     * within a logical service container. Returns <code>null</code> if the
     * logical service container does not have a physical equivalent.
     * 
     * @param logicalDN
     *            a logical service container
     * @param relativeType
     *            a relative service container type
     * @return DistinguishedName
     */
    public DistinguishedName getPhysicalContext(CompoundDN logicalDN,
            String relativeType);

    /**
     * This method is used to get the corresponding Recycle Bin DN associated
     * with the given distinguished name. In order to get a unique distinguished
     * name for the recycle bin a time stamp is added to the recycle bin DN
     * creation time in milli seconds from the epoch, January 1, 1970 00:00:00.
     * 
     * @param dn
     *            Distinguished name of the entry for which the recycle bin
     *            value is to be returned
     * @param relativeType
     *            type of the relative container
     * @return DistinguishedName The distinguished name including the
     *         timestamp.
     */
    public DistinguishedName getRecycleBinContext(DistinguishedName dn,
            String relativeType);
}
