/*
 * Builds a new AccessRight from an existing one by reading each setting of the source and writing
 * it into a freshly constructed object. Name, scope, target and filter are passed across through
 * the setters. Principal, role, class-right and attribute-name strings are added one by one into
 * the new object's collections. Each Permission and each of its AttributeRights is rebuilt as a
 * new instance, so the copy's permission tree shares no Permission or AttributeRight objects with
 * the source.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AttributeRight;
import com.ibm.itim.dataservices.model.Permission;

import java.util.Collection;
import java.util.Iterator;

public class ACICopyHelper {
    /*
     * Build a new ACI holding copies of the given ACI's settings
     */
    public static AccessRight copyACI(AccessRight oldACI) {
        // The new ACI starts empty, and all collection contents below are added through its
        // getters, so those getters must hand back live, modifiable collections or the additions
        // are lost.
        AccessRight newACI         =     new AccessRight();

        String name                =     new String();
        /*
         * Copy ACI Name
         */
        name                       =     oldACI.getName();
        newACI.setName(name);
        /*
         * Copy ACI Scope
         */
        String scope               =     new String();
        scope                      =     oldACI.getScope();
        newACI.setScope(scope);
        /*
         * Copy Target
         */
        String target              =     new String();
        target                     =     oldACI.getTarget();
        newACI.setTarget(target);
        /*
         * Copy Filter
         */
        String filter              =     new String();
        filter                     =     oldACI.getFilter();
        newACI.setFilter(filter);
        /*
         * Copy Principal Name : org
         */
        Collection principals      =     oldACI.getPrincipals();

        // A null principals collection on the source leaves the new ACI's principals as the
        // constructor made them.
        if (principals!=null)
        {
            Iterator it            =  principals.iterator();

            while (it.hasNext())
            {
                    String principal    =       (String)it.next();
                    newACI.getPrincipals().add(principal);
            }
        }
        /*
         * Copy Roles
         */
        Collection sysRoles            =     oldACI.getRoles();

        // Roles get the same null handling; each entry is cast to String, so a role of another
        // type would throw ClassCastException.
        if (sysRoles!=null)
        {
            Iterator it            =     sysRoles.iterator();

            while (it.hasNext())
            {
                String roleDN      =     (String)it.next();
                newACI.getRoles().add(roleDN);

            }
        }
        /*
         * Copy Permissions : grant, deny or rescind
         */
        Collection permCol         =        oldACI.getPermissions();
        Iterator iPermCol          =        permCol.iterator();


        while (iPermCol.hasNext())
        {
            // A fresh Permission per source permission means later edits to the copy's class or
            // attribute rights do not reach the source's Permission objects; the strings inside
            // can be shared because they are immutable.
            Permission newPerm     =        new Permission();
            Permission oldPerm     =        (Permission)iPermCol.next();
            /*
             * Copy permission action
             */
            String str             =        new String();
            str                    =        oldPerm.getAction();
            newPerm.setAction(str);
            /*
             * Copy Class Right
             */
            Collection cRcol       =        oldPerm.getClassRights();
            Iterator iCRcol        =        cRcol.iterator();

            while (iCRcol.hasNext())
            {
                String newCR             =        new String();
                newCR                    =        (String)iCRcol.next();
                newPerm.addClassRight(newCR);
            }
            /*
             * Copy Attribute Right
             */
            Collection aRcol       =        oldPerm.getAttributeRights();
            Iterator iARcol        =        aRcol.iterator();

            while (iARcol.hasNext())
            {
                // Each attribute right is rebuilt the same way: its operations string and for-all
                // flag are copied, and then its attribute names are added one at a time.
                AttributeRight newAR    =        new AttributeRight();
                AttributeRight oldAR    =        (AttributeRight)iARcol.next();
                /*
                 * Copy operation
                 */
                String opr              =        new String();
                opr                     =        oldAR.getOperations();
                newAR.setOperations(opr);

                /*
                 * Copy isForAll
                 */
                boolean isForAll        =        oldAR.isForAllAttributes();
                // The for-all flag is copied separately from the attribute list, so the copy keeps
                // whichever form the source used.
                newAR.setForAllAttributes(isForAll);
                /*
                 * Copy Attributes
                 */
                 Collection aRNames     =       oldAR.getAttributes();
                 Iterator iARNames      =       aRNames.iterator();

                 while (iARNames.hasNext())
                 {
                     String newARName   =       new String();
                     newARName          =       (String)iARNames.next();
                     newAR.getAttributes().add(newARName);
                 }
                 // The attribute right is attached only after its names are filled, and the
                 // permission is added to the ACI after all its rights are in place.
                 newPerm.addAttributeRight(newAR);
            }
            newACI.getPermissions().add(newPerm);
        }
        /*
         * Copy Principals Name
         */

        Collection prinCol         =        oldACI.getPrincipals();
        Iterator iPrinCol          =        prinCol.iterator();

        while (iPrinCol.hasNext())
        {
            String prin            =        new String();
            prin                   =        (String)iPrinCol.next();
            newACI.getPrincipals().add(prin);

        }

        // For example, a source with one grant permission holding two class rights and one
        // attribute right yields a new ACI with one new Permission holding the same two
        // class-right strings and one new AttributeRight.
        return newACI;
    }

}
