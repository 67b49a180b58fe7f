package com.ibm.itim.webclient.workflow.designer.template;

import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Provides functions to generate elements used in operation workflows.
 *
 */
public class OpWfTemplate {


    public static final String REL_DATA_ID_ENTITY = "Entity";

    /**
     * Generates a relevant data definition for an operation process.
     *
     * @param entityType the entity type
     * @param entity the entity object to set - may be null
     * @return the new relevant data definition
     */
    public static RelevantDataDefinition generateEntityRelData(String entityType, String entity) {
        final String id = REL_DATA_ID_ENTITY;
        String context = "Subject";
        // Only person types get the Requestee context; every other type gets Subject. A null
        // entityType throws NullPointerException.
        if (entityType.equals("Person") || entityType.equals("BPPerson")) {
            context = "Requestee";

        }

        return RelevantDataDefinition.create(
            id,
            null,
            entityType,
            null,
            entity,
            null,
            null,
            context);
    }

    /**
     * Clear the requestee parameter in the context of relevant data
     * from the relDataCol.
     *
     * @param relDataCol the relevant data collection
     * @return the cleared relevant data collection; null if the input is null
     */
    public static Vector clearRequesteeRelData(Collection relDataCol) {
        if (relDataCol == null)
            return null;

        Vector clearedRelDataCol = new Vector(relDataCol.size());
        for (Iterator i = relDataCol.iterator(); i.hasNext(); ){
            RelevantDataDefinition relData = (RelevantDataDefinition)i.next();
            String context = relData.getContext();
            // The elements are changed in place and are not copied, so the input collection sees
            // the cleared context too. "Both" keeps only its Subject part.
            if (context != null
                && context.equalsIgnoreCase("Both")) {
                relData.setContext("Subject");
            } else if (context != null
                && context.equalsIgnoreCase("Requestee")) {
                relData.setContext(null);
            }
            clearedRelDataCol.add(relData);
        }

        return clearedRelDataCol;
    }

    /**
     * Clear the subject parameter in the context of relevant data
     * from the relDataCol.
     *
     * @param relDataCol the relevant data collection
     * @return the cleared relevant data collection; null if the input is null
     */
    public static Vector clearSubjectRelData(Collection relDataCol) {
        if (relDataCol == null)
            return null;

        Vector clearedRelDataCol = new Vector(relDataCol.size());
        for (Iterator i = relDataCol.iterator(); i.hasNext(); ){
            RelevantDataDefinition relData = (RelevantDataDefinition)i.next();
            String context = relData.getContext();
            // As above, the change is made in place. "Both" keeps only its Requestee part.
            if (context != null
                && context.equalsIgnoreCase("Both")) {
                relData.setContext("Requestee");
            } else if (context != null
                && context.equalsIgnoreCase("Subject")) {
                relData.setContext(null);
            }
            clearedRelDataCol.add(relData);
        }

        return clearedRelDataCol;
    }



    /**
     * Removes the Entity relevant data if it exists
     *
     * @param relData the collection of relevant data
     * @return the cleared relevant data collection
     */
    public static Vector removeEntityRelData(Collection relData) {
        if (relData == null)
            return null;

        Vector clearedRelData = new Vector(relData.size());
            for (Iterator i = relData.iterator(); i.hasNext(); ){
                RelevantDataDefinition def = (RelevantDataDefinition)i.next();
                String defId = def.getId();
                // Keeps every item except the one whose id is exactly "Entity", and keeps their
                // order. A definition with a null id throws NullPointerException.
                if (!defId.equals(REL_DATA_ID_ENTITY))
                    clearedRelData.add(def);
            }

        return clearedRelData;
    }
}
