package com.ibm.itim.dataservices.model;

/*
 * Category is group of services with same classification. Eg. All accounts are of category "Account".
 */
public interface ManagableCategoryConstant
{
    // Category for the account
    public static final String ACCOUNT = "Account";

    // Category for the person
    public static final String PERSON = "Person";

    // Category for the business partner person
    public static final String BPPERSON = "BPPerson";
    
    // Category for a global policy
    public static final String GLOBAL = "Global";
}
