package com.ibm.itim.systemConfig.wf44;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manual activity, RFI or approval by the TYPE attribute, with 4.0-to-4.5 conversion.
 */
public class ActivityDefinitionManual extends ActivityDefinition {

    public static final String IMPLEMENTATION = "MANUAL";
    public static final String TYPE_RFI = "RFI";
    public static final String TYPE_APPROVAL = "APPROVAL";
    public static final String RFIFIELD = "RFIFIELD";
    public static final String FIELDNAME = "FIELDNAME";

    // New 4.5 parameters
    static final String ENTITY = "entity";
    static final String SERVICE = "service";
    static final String OWNER = "owner";
    static final String ENTITYTYPE = "Account";
    static final String SERVICETYPE = "Service";
    static final String OWNERTYPE = "Person";

    // This set holds the names of the request form variables. This is to
    // support conversion of 4.0 style RFIs into 4.5 style RFIs.
    private Collection rfiFieldNames = new ArrayList(256);

    /**
     * A convenience constructor that parses both the activity and imple
     * pieces of a manual activity.
     *
     * @param ActivityNode
     *            is the activity itself
     * @param ManualImplementation
     *            is the implemenation of this activity. RFI field names
     *            are read from it.
     *
     */
    public ActivityDefinitionManual(Node ActivityNode, Node ManualImplementation) {
        // RFI field names stored in the implementation node are loaded here;
        // convertTo45 fills rfiFieldNames for 4.0 definitions.
        super(ActivityNode);
        if (ManualImplementation instanceof Element) {
            NodeList fields = ((Element) ManualImplementation).getElementsByTagName(RFIFIELD);
            for (int j = 0; j < fields.getLength(); j++) {
                rfiFieldNames.add(((Element) fields.item(j)).getAttribute(FIELDNAME));
            }
        }
    }

    protected Element getImplElement(Document factory) {
        Element implType = factory.createElement("IMPLEMENTATION_TYPE");
        Element subflow = factory.createElement(IMPLEMENTATION);

        // Serialize any RFI field name information we may have. These are
        // populated by the constructor or the convertTo45() method.
        if ((type != null) && (type.equalsIgnoreCase(TYPE_RFI))) {
            Element rfi = factory.createElement("RFI");
            Iterator i = rfiFieldNames.iterator();
            while (i.hasNext()) {
                Element rfiField = factory.createElement(RFIFIELD);
                DOMHelper.setAttrString(rfiField, FIELDNAME, (String) i.next());
                rfi.appendChild(rfiField);
            }
            subflow.appendChild(rfi);
        }
        implType.appendChild(subflow);
        return implType;
    }

    /**
     * This method overrides the default implementation of convertTo45() to do
     * work required to convert a manual activity from 4.0 to 4.5 format.
     *
     * 1. For RFI activities, remove the onComplete script and post script.
     *
     * 2. For RFI activities, remove the 4.0 style relevant data and remember
     * their default values as RFI field names.
     *
     * 3. Replace the input parameters with the 4.5 style input parameters
     * identified at the top of this class and clear the output parameters.
     */
    public void convertTo45(ProcessDefinition processDef) {
        Parameter p;
        // Cleared first so that running the conversion twice does not keep stale field names.
        rfiFieldNames.clear();

        if ((type != null) && (type.equalsIgnoreCase(TYPE_RFI))) {

            // Because the 4.5 RFI implementation is completely different
            // than the 4.0 implementation, we need to remove the relevant
            // data and remember what they were. These will be used to
            // populate the set of returned field names in the serialized
            // RequestFormActions.
            this.clearOnCompleteScript();

            // An input parameter that names no existing relevant data gives a null relData and
            // is skipped. The relevant data is removed from the process as it is read.
            for (Iterator i = this.inputParameters.iterator(); i.hasNext();) {
                p = (Parameter) i.next();
                RelevantDataDefinition relData = processDef.removeRelevantData(p.getRelevantDataId());
                if (relData == null) {
                    continue;
                }
                // The default value of the old relevant data becomes the field name, so three RFI
                // inputs give three RFIFIELD entries.
                String fieldName = relData.getDefaultValue();
                rfiFieldNames.add(fieldName);
            }
        }

        // Remove all of our current input params and add the new 4.5 style
        // input parameters we need. These are the same for all manual activities,
        // RFI and Approval.
        this.inputParameters.clear();
        p = new Parameter(Parameter.INPUT_PARAMETER, ENTITY, ENTITYTYPE, null, ENTITY);
        this.inputParameters.add(p);
        p = new Parameter(Parameter.INPUT_PARAMETER, SERVICE, SERVICETYPE, null, SERVICE);
        this.inputParameters.add(p);
        p = new Parameter(Parameter.INPUT_PARAMETER, OWNER, OWNERTYPE, null, OWNER);
        this.inputParameters.add(p);

        // Clear our output parameters also.
        this.outputParameters.clear();
    }
}
