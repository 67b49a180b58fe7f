/*
 * Walks a changelog search result in change number order. It keeps only entries under the base DN
 * that lie outside a fixed set of branches, and it records in an EntityUpdates collection each
 * target DN that at least one ChangeSynchronizer wants. The first change seen for a DN is offered
 * to every synchronizer through updateIfRequired; later changes for the same DN go through
 * reConfirm and are merged with updateToOperation. For entities that stay live, the profile is
 * looked up in the directory. Added, modified or replaced entries have their changes text passed
 * to the shared ChangeParser. Reaching the directory size limit ends the batch early and sets the
 * flag that hasMoreChangeLogs reports.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.SQLException;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * <p>Description: Iterates over all the changelog entries and creates a list
 * of DN of the affected entries</p>
 */
public class ChangeAnalyzer
{
    /**
     * One parser is made by the constructor and used for every entry of every call.
     */
    protected ChangeParser parser;

    // Whether more change logs remain to be analyzed.
    protected boolean m_moreLogs;
    private static final String CLASS_NAME = ChangeAnalyzer.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ChangeAnalyzer.class);
    /**
     * Names of the changelog attributes read from each search result; changenumber and targetdn
     * must be present on every entry, or the get chain throws a NullPointerException.
     */
    private static final String FIELD_CHANGENUMBER = "changenumber";
    private static final String FIELD_CHANGETYPE = "changetype";
    private static final String FIELD_TARGETDN = "targetdn";
    private static final String FIELD_CHANGES = "changes";

    public ChangeAnalyzer()
    {
        parser = new ChangeParser();
    }

    /**
     * True only when the latest call ended because the directory size limit was exceeded, not
     * because the entries ran out.
     */
    public boolean hasMoreChangeLogs()
    {
        return m_moreLogs;
    }

    /**
     * Consumes nEnum, adds to or changes entries in updates, and returns how many entries carried
     * the expected change number, counting those later skipped by the DN filters. The entries must
     * arrive in ascending consecutive change numbers starting at expectedCLN.
     */
    public int analyzeChangeLogs(
            NamingEnumeration nEnum,
            ChangeSynchronizer[] syncs,
            EntityUpdates updates,
            int expectedCLN,
            String baseDN) throws NamingException, InvalidOperationException,
            AttributeParsingException, SQLException, LdapException, MissingChangeLogException
    {
        String thisMethod = "analyzeChangeLogs";

        // Reset first, so a call that runs to the end of the enumeration reports no remaining
        // logs.
        m_moreLogs = false;

        int analyzedCount = 0;

        SearchResult result = null;
        Attributes fields = null;
        UpdatedEntity uEntity = null;
        String changes = null;

        boolean createNew = true;
        // The synchronizer count is held in a byte, so the loops below work only when there are at
        // most 127 synchronizers.
        byte syncCount = (byte) syncs.length;

        try
        {
            // hasMore and next may throw SizeLimitExceededException partway through, which the
            // catch at the end turns into a partial result.
            while (nEnum.hasMore())
            {
                result = (SearchResult) nEnum.next();

                fields = result.getAttributes();
                // A gap in the numbering stops the whole call: starting at 100 with entries 100,
                // 101 and then 103, the third entry throws MissingChangeLogException for 102, and
                // the entities already added for 100 and 101 stay in updates.
                if (expectedCLN != Integer.parseInt(fields.get(FIELD_CHANGENUMBER).
                                                    get().toString()))
                    //if result isn't as expected ...
                {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
                            new StringBuffer()
                            .append("Missing change log number ")
                            .append(expectedCLN)
                            .toString()
                            );

                    MissingChangeLogException e = new MissingChangeLogException(
                            expectedCLN);
                    throw e;
                }
                // The counter moves on before the entry is processed, so the next entry is checked
                // against the next number and the log below prints expectedCLN - 1 for this one.
                expectedCLN++;

                // Counted before the DN filters, so skipped entries still count toward the
                // returned total.
                analyzedCount++;

                String targetDN = fields.get(FIELD_TARGETDN).get().toString();

                // Filtering that follows: a target is dropped if ou=recycleBin appears after its
                // first character, if it does not end with baseDN (compared ignoring case), if it
                // equals baseDN, or if it starts with one of the listed ou= prefixes, which are
                // compared case-sensitively.
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
                        new StringBuffer()
                        .append("Analyzing ")
                        .append(targetDN)
                        .append(" ->")
                        .append(expectedCLN - 1)
                        .toString()               
                );

                //Check if the target belongs in the recycle bin.
                //Ignore that.
                if (targetDN.indexOf("ou=recycleBin") <= 0)
                {
                    //Check if the target belongs to the directory information tree.
                    //If target belongs to some other branch, ignore.
                    if (targetDN.toLowerCase().endsWith(baseDN.toLowerCase())
                    )
                    {
                        //Check if the target is the baseDN
                        if (!targetDN.toLowerCase().equalsIgnoreCase(baseDN.toLowerCase()) &&
                    //Ignore everything under ou=orgChart
                                !targetDN.startsWith("ou=orgChart") &&
                    //Ignore everything under ou=people
                                !targetDN.startsWith("ou=people") &&
                    //Ignore everything under ou=0,ou=people
                                !targetDN.startsWith("ou=0,ou=people") &&
                    //Ignore everything under ou=roles
                                !targetDN.startsWith("ou=roles") &&
                    //Ignore everything under ou=sysRoles
                                !targetDN.startsWith("ou=sysRoles") &&
                    //Ignore everything under ou=workflow
                                !targetDN.startsWith("ou=workflow") &&

                    //Ignore everything under ou=services
                                !targetDN.startsWith("ou=services") &&

                    //Ignore everything under ou=policies
                                !targetDN.startsWith("ou=policies") &&
                    //Ignore everything under ou=orphans
                                !targetDN.startsWith("ou=orphans") &&
                    //Ignore everything under ou=accounts
                                !targetDN.startsWith("ou=accounts") &&
                    //Ignore everything under ou=0,ou=accounts
                                !targetDN.startsWith("ou=0,ou=accounts")
                        )
                        {

                            // Reached only for targets that pass every filter; for example with
                            // baseDN ou=org,dc=x, cn=a,ou=groups,ou=org,dc=x passes, while
                            // ou=roles,ou=org,dc=x does not.
                            EntityOperation operation = EntityOperation.
                                    getObject(fields.get(FIELD_CHANGETYPE).get().toString());

                            //If updates doesn't contain the dn yet...
                            if (!updates.contains(targetDN))
                            {
                                //If uEntity isn't created yet then,
                                if (uEntity == null)
                                    //create it
                                {
                                    // A single UpdatedEntity is allocated and then reused: when no
                                    // synchronizer wants a DN, the loop continues with uEntity
                                    // still set, and the next new DN reinitializes that object
                                    // instead of allocating.
                                    uEntity = new UpdatedEntity(targetDN,
                                            operation);
                                    createNew = false;
                                }
                                else
                                    //if exists reintialize
                                {
                                    uEntity.reInitialize(targetDN, operation);
                                }

                                //Ask each synchronizer if it is interested
                                //in the updated target.
                                boolean anyOneRequires = false;
                                // Every synchronizer is asked, even after one has said yes, and
                                // the index of each interested one is recorded on the entity.
                                for (byte i = 0; i < syncCount; i++)
                                {
                                    if (syncs[i].updateIfRequired(uEntity,
                                            operation))
                                        //If it is required by any synchronizer,
                                        //consider the entity to be updated.
                                    {
                                        uEntity.requiredForSync(i);
                                        anyOneRequires = true;
                                    }
                                }
                                //If it is required, then add it to the updates
                                if (anyOneRequires)
                                {
                                    //Add the entity to updates
                                    updates.add(uEntity);
                                    createNew = true;

                                    //Set the profile on the entity
                                    if ((uEntity.getProfile() == null) &&
                                            (uEntity.getOperation() !=
                                            EntityOperation.DELETE) &&
                                            (uEntity.getOperation() !=
                                            EntityOperation.DROPPED) &&
                                            (uEntity.getOperation() !=
                                            EntityOperation.UNMAPPED))
                                    {
                                        try
                                        {
                                            // The profile is looked up only while the entity is
                                            // still live, not when it is deleted, dropped or
                                            // unmapped.
                                            uEntity.setProfile(DirectoryUtility.getProfileOf(
                                                    uEntity.getDN()));
                                        }
                                        catch (NameNotFoundException nnfe)
                                        {
                                            traceLogger.exception(Level.DEBUG_MIN,
                                                    CLASS_NAME, thisMethod, nnfe,
                                                    new StringBuffer()
                                                    .append(nnfe.getMessage())
                                                    .append("Entity ")
                                                    .append(uEntity.getDN())
                                                    .append(" not found. ")
                                                    .append("Entity will be unmapped or dropped")
                                                    .toString()
                                                    );

                                            // A target missing from the directory is unmapped if
                                            // this change added it and dropped for any other
                                            // change, and its profile is cleared.
                                            if (operation ==
                                                    EntityOperation.ADD)
                                                uEntity.unmap();
                                            else
                                                uEntity.drop();
                                            uEntity.setProfile(null);
                                        }
                                        catch (ITIMException e)
                                        {
                                            traceLogger.exception(Level.DEBUG_MIN,
                                                    CLASS_NAME, thisMethod, e,
                                                    new StringBuffer()
                                                    .append(e.getMessage())
                                                    .append("Entity ")
                                                    .append(uEntity.getDN())
                                                    .append(" not found. ")
                                                    .append("Entity will be unmapped or dropped")
                                                    .toString()
                                                    );
                                            // Other ITIM failures get the same unmap or drop
                                            // handling and are also written to the system log with
                                            // their message id.
                                            SystemLog.getInstance().logError(
                                                    this, thisMethod,
                                                    e.getMessageId());

                                            if (operation ==
                                                    EntityOperation.ADD)
                                                uEntity.unmap();
                                            else
                                                uEntity.drop();
                                            uEntity.setProfile(null);
                                        }
                                    }
                                }
                                else
                                {
                                    //Not required by any synchronizer; keep the
                                    //entity for reuse with the next change log.
                                    continue;
                                }
                            }
                            else
                            //Dn is already marked as updated,
                            //Reconfirm with all the sync objects.
                            {
                                // For a DN already in updates, the stored entity is used, and each
                                // synchronizer that no longer wants it is unmapped from it by
                                // index.
                                uEntity = updates.get(targetDN);
                                for (byte i = 0; i < syncCount; i++)
                                {
                                    if (!syncs[i].reConfirm(uEntity, operation))
                                    {
                                        uEntity.unmap(i);
                                    }
                                    //Set the profile on the entity
                                    else if ((uEntity.getProfile() == null) &&
                                            (uEntity.getOperation() !=
                                            EntityOperation.DELETE) &&
                                            (uEntity.getOperation() !=
                                            EntityOperation.DROPPED) &&
                                            (uEntity.getOperation() !=
                                            EntityOperation.UNMAPPED))
                                    {
                                        try
                                        {
                                            uEntity.setProfile(DirectoryUtility.getProfileOf(
                                                    uEntity.getDN()));
                                        }
                                        catch (NameNotFoundException nnfe)
                                        {
                                            traceLogger.exception(Level.DEBUG_MIN,
                                                    CLASS_NAME, thisMethod, nnfe,
                                                    new StringBuffer()
                                                    .append(nnfe.getMessage())
                                                    .append("Entity ")
                                                    .append(uEntity.getDN())
                                                    .append(" not found. ")
                                                    .append("Entity will be unmapped or dropped")
                                                    .toString()
                                                    );

                                            if (operation ==
                                                    EntityOperation.ADD)
                                                uEntity.unmap();
                                            else
                                                uEntity.drop();
                                            uEntity.setProfile(null);
                                        }
                                        catch (ITIMException e)
                                        {
                                            traceLogger.exception(Level.DEBUG_MIN,
                                                    CLASS_NAME, thisMethod, e,
                                                    new StringBuffer()
                                                    .append(e.getMessage())
                                                    .append("Entity ")
                                                    .append(uEntity.getDN())
                                                    .append(" not found. ")
                                                    .append("Entity will be unmapped or dropped")
                                                    .toString()
                                                    );
                                            SystemLog.getInstance().logError(
                                                    this, thisMethod,
                                                    e.getMessageId());

                                            if (operation ==
                                                    EntityOperation.ADD)
                                                uEntity.unmap();
                                            else
                                                uEntity.drop();
                                            uEntity.setProfile(null);
                                        }
                                    }

                                }
                                // The stored operation is merged with this change's operation only
                                // after every synchronizer has reconfirmed, so reConfirm and the
                                // profile checks still see the earlier operation.
                                uEntity.updateToOperation(operation);

                            }

                            // Attributes are parsed according to the entity's resulting operation,
                            // which a failed profile lookup may have changed, while the parser
                            // receives this change's own operation; such entries must carry a
                            // changes attribute.
                            if ((uEntity.getOperation() == EntityOperation.ADD) ||
                                    (uEntity.getOperation() ==
                                    EntityOperation.MODIFY) ||
                                    (uEntity.getOperation() ==
                                    EntityOperation.REPLACE))
                            {
                                changes = fields.get(FIELD_CHANGES).get().toString();
                                parser.parseAttributes(uEntity, operation,
                                        changes);
                            }
                            // Cleared after each processed entry so that an entity now held in
                            // updates is never reinitialized by the next change; only the continue
                            // path above keeps the object for reuse.
                            uEntity = null;
                        }
                    }
                }
            }
        }
        catch (SizeLimitExceededException e)
        {
            // The size limit ends the batch without error, keeping every update made so far.
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
                             "Current batch size limit has been exceeded, there are more changelogs to be analyzed.");
            m_moreLogs = true;
            // Each counted entry advanced the expected number, so the next batch starts at
            // expectedCLN plus this count; for example, starting at 100 with 50 analyzed, the next
            // expected number is 150.
            return analyzedCount;
        }

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
                         new StringBuffer()
                         .append("Analyzed ")
                         .append(analyzedCount)
                         .append(" change log entries.")
                         .toString()
        );
        // Normal end of the enumeration; m_moreLogs stays false.
        return analyzedCount;
    }
}
