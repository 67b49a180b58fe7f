package com.ibm.itim.webclient.util;

import com.ibm.itim.apps.util.CategoryClassOperations;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Every method works on the AccessRight stored under the session attribute "newACI". It uses the
 * existing session, getSession(false), so that session and attribute must already be set up.
 */
public class ACIUpdateHelper {
    /*
     * Update ACI: Name and Scope
     */
    public static void updateACINameScope (HttpServletRequest req)
        throws ServletException, IOException   {

        HttpSession session  =   req.getSession(false);
        AccessRight newACI   =  (AccessRight)session.getAttribute("newACI");

        String mainAction    =   (String)session.getAttribute("mainAction");
        /*
         * set ACI name for add new ACI
         */
        if (mainAction.equals("aci_add"))
        {
            String name      =   req.getParameter("aciName");
            // A missing name is logged but still assigned, so the ACI name becomes null.
            if (name==null)
            {
                SystemLog.getInstance().logError(ACIUpdateHelper.class,
                    "ACI Name is null."
                );
            }
            newACI.setName(name);
        }
        /*
         * set ACI scope
         */
        String scope     =      req.getParameter("scopeRadio");
        if (scope==null)
        {
            SystemLog.getInstance().logError(ACIUpdateHelper.class,
                "ACI Scope is null."
            );
        }
        newACI.setScope(scope);
    }
    /*
     * Update Permission Class based Right
     */
    public static void updateACIClassRight (HttpServletRequest req)
        throws ServletException, IOException {

        HttpSession session             =            req.getSession(false);
        AccessRight  newACI             =     (AccessRight)session.getAttribute("newACI");
        /*
         * get the current entity type from the request
         */
        String entityType        =       req.getParameter("context");
        /*
         * Permission lists
         */
        String classRt           =        null;
        String newAction         =        null;
        Collection classRtCol    =        null;
        Collection permList      =        newACI.getPermissions();
        Iterator iPermList       =        permList.iterator();
        Collection newGrantCRList =        new Vector(0);
        Collection newDenyCRList =        new Vector(0);
        Collection origPermCRList =        new Vector(0);

        // These flags record whether the ACI already has a grant or deny permission, so one call
        // adds at most one new permission of each action.
        boolean flagGrant         =        false;
        boolean flagDeny          =        false;
        boolean flagNone          =        false;
        /*
         * first check whether grant and deny permissions already exist in the ACI
         */
        while (iPermList.hasNext())
        {
            Permission perm      =        (Permission)iPermList.next();
            String oldAction     =         perm.getAction();

            if (oldAction.equals("grant"))
                flagGrant          =         true;
             else if (oldAction.equals("deny"))
                flagDeny           =         true;
        }
        /*
         * set the Class base Right Permission on user interface and retrieve the
         * action based on those set by user. Build 2 new lists if any action is deny
         * or grant
         */
        Collection totalCRCol    =        CategoryClassOperations.getClassOperationsAllowedOnCategory(entityType);
        // Each class operation allowed for the entity type is also a request parameter name. Its
        // value "grant" or "deny" puts it in a list; any other value leaves it in neither.
        Iterator iTotalCRcol     =        totalCRCol.iterator();

        while (iTotalCRcol.hasNext())
        {
            classRt              =        (String)iTotalCRcol.next();
            newAction            =        req.getParameter(classRt);
            // A missing parameter for an operation leaves that operation out of both lists.
            if (newAction == null) {
                    System.err.println("NEW ACTION IS NULL");
                    continue;
            }
            if  (newAction.equals("grant"))
                newGrantCRList.add(classRt);
            else if (newAction.equals("deny"))
                newDenyCRList.add(classRt);
        }
        /*
         * Add a new grant or deny permission if any class based permission action
         * needs one and the ACI does not have it yet; otherwise only the existing
         * permission is updated. If no action is set, nothing is added.
         */
        //ensure that we add the grant block always before the deny block
        if (!flagGrant && !newGrantCRList.isEmpty())
        {
            Permission newGrantPerm     =       new Permission();
            newGrantPerm.setAction("grant");
            newACI.getPermissions().add(newGrantPerm);
        }
        if (!flagDeny && !newDenyCRList.isEmpty())
        {
            Permission newDenyPerm      =       new Permission();
            newDenyPerm.setAction("deny");
            newACI.getPermissions().add(newDenyPerm);
        }
        /*
         * update class base right in the permission
         */
        iPermList = permList.iterator();
        //ensure that we again iterate through the permissions
        while (iPermList.hasNext())
        {
            Permission perm          =  (Permission)iPermList.next();
            String oldAction         =  perm.getAction();

            // Class rights are replaced, not merged. An operation not marked grant in this request
            // is dropped. If nothing is marked grant, an existing grant permission stays with no
            // class rights.
            if (oldAction.equals("grant"))
            {
                Collection cRCol     =   perm.getClassRights();
                    cRCol.clear(); //wipe out all the classrights that we have
                Iterator iNewGrantCRList = newGrantCRList.iterator();
                while (iNewGrantCRList.hasNext())
                {
                    String cR        =   (String)iNewGrantCRList.next();
                    perm.addClassRight(cR);
                }
            }
            // Every permission whose action is "deny" receives the same list, even if the ACI
            // holds more than one.
            if (oldAction.equals("deny"))
            {
                Collection cRCol     =  perm.getClassRights();
                    cRCol.clear(); //wipe out all the classrights that we have
                Iterator iNewDenyCRList = newDenyCRList.iterator();
                while (iNewDenyCRList.hasNext())
                {
                    String cR        =  (String)iNewDenyCRList.next();
                    perm.addClassRight(cR);
                }
            }
        }
    }
    /*
     * BOTH SYSTEM ROLE AND ORG DN SHARES 1 LIST KEY: principals
     * THIS METHOD HANDLES SYSTEM ROLE NOT ORG DN
     */
    public static void updatePrincipals(HttpServletRequest req)
        throws ServletException, IOException {

        HttpSession session      =       req.getSession(false);
        AccessRight    newACI    =       (AccessRight)session.getAttribute("newACI");
        String action            =       req.getParameter("operation");

        // "operation" wins. "command" is read only when "operation" is absent or empty.
        if ((action == null) || action.equals(""))
            action = req.getParameter("command");
        // Although the request names them principals, these are the role DNs in getRoles(), not
        // getPrincipals().
        Collection sysRoles            =     newACI.getRoles();
        Iterator iRoles                =     sysRoles.iterator();

        while (iRoles.hasNext())
        {
            String sR                =        (String)iRoles.next();
        }

        boolean removeCheck         =      false;
        boolean addCheck            =      false;
        /*
         * remove principals
         */
        if (action.equals("prin_del"))
        {
            // Values named in "principals" are removed. A value not present leaves the roles
            // unchanged.
            String[] delPrincipals      =      req.getParameterValues("principals");
            if (delPrincipals!=null)
            {
                for (int i=0;i<delPrincipals.length;i++)
                    removeCheck         =       sysRoles.remove(delPrincipals[i]);
            }
        }
        /*
         * add principals
         */
        if (action.equals("prin_add"))
        {
            // Values checked in "sysRoleCB" are added to the roles.
            String[] selPrincipals       =      req.getParameterValues("sysRoleCB");
            if (selPrincipals!=null)
            {
                for (int i=0;i<selPrincipals.length;i++)
                    addCheck             =      sysRoles.add(selPrincipals[i]);
            }
        }
    }
    /*
     * Update Boolean Type Principals, self, sponsor, etc
     */
    public static void setBooleanPrincipals(HttpServletRequest req)
        throws ServletException, IOException {

        HttpSession session        =   req.getSession(false);
        AccessRight newACI         =   (AccessRight)session.getAttribute("newACI");
        /*
         * self
         */
        updatePrincipal(req, newACI, "aciSelf", "self");
        /*
         * supervisor
         */
        updatePrincipal(req, newACI, "aciSupervisor", "supervisor");
        /*
         * administrator
         */
        updatePrincipal(req, newACI, "aciDomainAdmin", "administrator");
        /*
         * sponsor
         */
        updatePrincipal(req, newACI, "aciSponsor", "sponsor");
    }
    /*
     * update boolean value to principal
     */
    private static void updatePrincipal(HttpServletRequest req, AccessRight newACI, String paramName, String principalName) {
        // "true" adds the principal and "false" removes it. Any other value, or a missing
        // parameter, keeps the current setting.
        String principalString        =       req.getParameter(paramName);
        boolean principal             =       false;

        if (principalString!=null)
        {
            if (principalString.equals("true"))
            {
                newACI.getPrincipals().add(principalName);
            }
            else if (principalString.equals("false"))
            {
                newACI.getPrincipals().remove(principalName);
            }
        }
    }
}
