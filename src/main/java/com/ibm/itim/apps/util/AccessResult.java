package com.ibm.itim.apps.util;

/**
 * The object to store parentDN and customClass of a category.
 */
public class AccessResult {
    private String parentDN;
    private String customClass;

    /**
     * Constructs a new instance with the specified parameter.
     * @param parentDN the DN of the parent
     * @param customClass the custom class
     */
    public AccessResult(String parentDN, String customClass) {
        this.parentDN = parentDN;
        this.customClass = customClass;
    }

    /**
     * Gets the parent DN.
     * @return String Returns the parentDN.
     */
    public String getParentDN() {
        return parentDN;
    }

    /**
     * Gets the custom class.
     * @return String Returns the customClass.
     */
    public String getCustomClass() {
        return customClass;
    }

    /**
     * Override the equals method.
     * @param obj the object to be compared with the current object
     * @return If the two objects are both the AccessResult type and have the same parent DN and custom class, then return true, otherwise return false
     *
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof AccessResult) {
            AccessResult accessResult = (AccessResult) obj;
            // Nulls count as equal only to nulls, field by field.
            boolean dnSame = (parentDN == null) ? (accessResult.getParentDN() == null) : parentDN.equals(accessResult.getParentDN());
            boolean customClassSame = (customClass == null) ? (accessResult.getCustomClass() == null) : customClass.equals(accessResult.getCustomClass());
            return dnSame && customClassSame;
        } else {
            return false;
        }
    }

    /**
     * Override the hashCode method.
     * @return the hashCode
     */
    public int hashCode() {
        // Nulls append as "null", and concatenating without a separator means ("ab","c") and
        // ("a","bc") share a hash, which is allowed since equals still tells them apart.
        return new String(new StringBuffer().append(parentDN).append(customClass).toString()).hashCode();
    }
}
