package com.ibm.itim.workflow.util;

import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * Resolves DN values and names to provide the DirectoryObject name.
 * <p>
 * This class obtains names from multiple possible objects represented by
 * {@link DistinguishedName}, {@link DirectoryObject}, {@link DirectoryObjectEntity}; any other
 * object resolves to its {@link Object#toString()} value.
 * 
 */
public class DirectoryObjectNameResolution
{

    // //////////////////////////////////////////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////////////////////////////////////////
    private static final String CLASS_NAME = DirectoryObjectNameResolution.class
            .getName();

    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(DirectoryObjectNameResolution.class);

    /**
     * Holds whatever the caller passed in, possibly null or of an unrecognised type; every getter
     * dispatches on its runtime type.
     */
    private Object directoryObject;
    { // NOSONAR
        // The constructor always overwrites this, so the initializer only fixes the value seen
        // before the constructor body runs.
        this.directoryObject = null;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new DirectoryObjectNameResolution.
     */
    public DirectoryObjectNameResolution(final Object dirObject)
    {
        this.directoryObject = dirObject;
    }

    /**
     * Gets the object name.
     * 
     * @return The name associated with this object.
     */
    public String getName()
    {
        // Order of the checks matters only if a type implements more than one of these interfaces;
        // the first match wins.
        String name;
        if (null == this.directoryObject)
        {
            name = null;
        }
        else if (this.directoryObject instanceof DistinguishedName)
        {
            final DistinguishedName dn = (DistinguishedName)this.directoryObject;
            // A DN needs a directory lookup to get a name; on failure the DN string itself is
            // returned, so this branch never yields null for a non-null DN.
            name = getNameFromDN(dn);
        }
        else if (this.directoryObject instanceof DirectoryObject)
        {
            final DirectoryObject valueObj = (DirectoryObject)this.directoryObject;
            name = valueObj.getName();
        }
        else if (this.directoryObject instanceof DirectoryObjectEntity)
        {
            final DirectoryObjectEntity entity = (DirectoryObjectEntity)this.directoryObject;
            // Assumes the entity always has a directory object; a null here would raise
            // NullPointerException rather than fall back.
            name = entity.getDirectoryObject().getName();
        }
        else
        {
            // Unrecognised types still produce a name, unlike getDN and getProfileName, which
            // return null for them.
            name = this.directoryObject.toString();
        }

        return name;
    }

    /**
     * Gets the DN associated with the represented object.
     * 
     * @return Returns the DN associated with the object instance
     */
    public DistinguishedName getDN()
    {
        DistinguishedName dn;
        if (null == this.directoryObject)
        {
            dn = null;
        }
        else if (this.directoryObject instanceof DistinguishedName)
        {
            final DistinguishedName name = (DistinguishedName)this.directoryObject;
            // The DN is returned as is, with no lookup and no check that the entry exists.
            dn = name;
        }
        else if (this.directoryObject instanceof DirectoryObject)
        {
            final DirectoryObject valueObj = (DirectoryObject)this.directoryObject;
            dn = valueObj.getDistinguishedName();
        }
        else if (this.directoryObject instanceof DirectoryObjectEntity)
        {
            final DirectoryObjectEntity entity = (DirectoryObjectEntity)this.directoryObject;
            dn = entity.getDistinguishedName();
        }
        else
        {
            // No DN can be derived from an arbitrary object, even if its toString looks like one.
            dn = null;
        }

        return dn;
    }

    /**
     * Gets the Profile name associated with the represented object.
     * 
     * @return Returns the Profile name associated with the object instance. If none is found then
     * <code>null</code> is returned.
     */
    public String getProfileName()
    {
        // Only objects already loaded from the directory carry a profile; a bare DN yields null
        // here and is not looked up.
        String profileNameValue;

        if (null == this.directoryObject)
        {
            profileNameValue = null;
        }
        else if (this.directoryObject instanceof DirectoryObject)
        {
            final DirectoryObject valueObj = (DirectoryObject)this.directoryObject;
            profileNameValue = valueObj.getProfileName();
        }
        else if (this.directoryObject instanceof DirectoryObjectEntity)
        {
            final DirectoryObjectEntity entity = (DirectoryObjectEntity)this.directoryObject;
            try
            {
                // The entity's profile is fetched here and may hit the directory, hence the two
                // checked exceptions below.
                profileNameValue = entity.getProfile().getName();
            }
            catch (final ModelCommunicationException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "getProfileName", e,
                        "Failed to resolve profile name from the directory object entity.");
                // Lookup failures are logged at debug level and swallowed, so callers see null the
                // same as for "no profile".
                profileNameValue = null;
            }
            catch (final ObjectNotFoundException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "getProfileName", e,
                        "Failed to resolve profile name from the directory object entity.");
                profileNameValue = null;
            }
        }
        else
        {
            profileNameValue = null; // no notion of profile
        }

        return profileNameValue;
    }

    /**
     * Get name from the supplied DN. Will return the DN as a string if it cannot be resolved into
     * a name value.
     * 
     * @param dn
     *            DistinguishedName object.
     * @return Value obtained from the DN.
     */
    private String getNameFromDN(final DistinguishedName dn)
    {
        String name;

        try
        {
            // A new search per call; repeated getName calls on a DN repeat the directory lookup
            // each time.
            final DirectoryObjectSearch dSearch = new DirectoryObjectSearch();
            final DirectoryObjectEntity result = dSearch.lookup(dn);
            final DirectoryObject dObjEnt = result.getDirectoryObject();
            name = dObjEnt.getName();
        }
        catch (final ObjectNotFoundException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getNameFromDN", e, "Failed to resolve subject name");
            // Falls back to the full DN string, e.g. "uid=a,ou=people" rather than a short name,
            // so the caller still gets a value.
            name = dn.getAsString();
        }
        catch (final ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getNameFromDN", e, "Failed to resolve subject name");
            name = dn.getAsString();
        }

        return name;
    }
}
