/*
 * Lets the SDO layer read and edit a lifecycle rule held by a service profile's account profile,
 * by an object profile, or by a named category. Getters mostly read the wrapped LifecycleRule,
 * while setters only store pending values in fields. update then builds a rule from those values,
 * adds or replaces it in its container, and swaps the rule's scheduled messages for the ones in
 * the schedules XML. Schedules travel as an XML string of serialized ScheduledMessage objects,
 * read from and submitted to the scheduler EJB under the rule's ID, and are rebuilt only after
 * every class named in them passes a fixed pattern.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.Scheduler;
import com.ibm.itim.scheduling.SchedulerHome;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.itim.util.xml.objectstream.DefaultXMLSerializer;
import com.ibm.itim.util.xml.objectstream.XMLObjectStreamException;
import com.ibm.itim.util.xml.objectstream.XMLSerializer;
import com.ibm.itim.util.xml.stream.XMLElement;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.InvalidClassException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.impl.dv.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p>
 * This class implements the SDO operations for a lifecycle
 * rule.
 * </p>
 * @SDOEnableInheritance
 * 
 */
public class ITIMLifecycleRule extends ITIMContainedObject {

    // the rule to update
    private LifecycleRule rule;

    // the object profile parent of this rule
    private ITIMObjectProfile objectProfile;

    // the service profile parent of this rule
    private ITIMServiceProfile serviceProfile;

    // the rule's properties applied to the rule on update
    private String name;

    /**
     * Pending description; createDirectoryObject copies it into the rule on update.
     */
    private String description;

    /**
     * Pending filter in plain text, already decoded from the Base64 form that setFilter receives.
     */
    private String filter;

    /**
     * Pending operation name, written into the rule on update.
     */
    private String operation;

    /**
     * Name of the category looked up in the tenant's category table; update uses it only when
     * neither profile container is set.
     */
    private String category;

    /**
     * Cached operation; getLifecycleOperation fills it lazily from the rule's container.
     */
    private ITIMLifecycleOperation lifecycleOperation;

    /**
     * Schedules XML; getSchedules caches it here and update hands it to parseXML.
     */
    private String schedulesXML;

    // PDLogging initialization
    private static final String CLASS_NAME = (ITIMLifecycleRule.ruleClass == null ? ITIMLifecycleRule.ruleClass = loadClass("com.ibm.itim.sdo.store.itim.model.ITIMLifecycleRule") : ITIMLifecycleRule.ruleClass).getName();

    /**
     * The class is loaded by name on first use and cached in ruleClass. Because ruleClass has no
     * initializer, the value stored during class initialization is kept.
     */
    protected static PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMLifecycleRule.ruleClass == null ? ITIMLifecycleRule.ruleClass = loadClass("com.ibm.itim.sdo.store.itim.model.ITIMLifecycleRule") : ITIMLifecycleRule.ruleClass);

    /**
     * Wraps an existing lifecycle rule
     * 
     */
    public ITIMLifecycleRule(LifecycleRule rule) {
        // Getters read this rule directly, and update rebuilds it from the pending fields.
        this.rule = rule;
        this.type = "lifecycleRule";
    }

    /**
     * Default constructor for SDO infrastructure
     * 
     */
    public ITIMLifecycleRule() {
        // Marking the object new makes update add the rule to its container instead of replacing
        // an existing one.
        this.isNew = true;
        this.type = "lifecycleRule";
    }

    public String getName() throws SDOException {
        // Comes from the wrapped rule, not from the value stored by setName, so a new name shows
        // only after the rule is rebuilt.
        return rule.getName();
    }

    public void setName(String name) throws SDOException {
        // Held until update; createDirectoryObject writes it into the rule.
        this.name = name;
    }

    public String getCategory() throws SDOException {
        // Unlike the other getters, this returns the stored field, which is null until setCategory
        // is called.
        return category;
    }

    public void setCategory(String category) throws SDOException {
        this.category = category;
    }

    public String getDescription() throws SDOException {
        return rule.getDescription();
    }

    public void setDescription(String description) throws SDOException {
        this.description = description;
    }

    /**
     * Returns the rule's filter, Base64 encoded
     */
    public String getFilter() throws SDOException {
        // The raw filter is encoded with the platform default charset. For example, "abc" becomes
        // "YWJj", while null or an empty filter is returned unchanged.
        String result = rule.getFilter();
        if (result != null && result.length() > 0)
            result = new String(Base64.encode(result.getBytes()));
        return result;
    }

    /**
     * Sets the filter from a Base64 encoded value
     */
    public void setFilter(String filter) throws SDOException {
        // A null or empty value is ignored, so the field keeps its earlier value, which is null on
        // a fresh object.
        if (filter != null && filter.length() > 0)
            this.filter = new String(Base64.decode(filter));
    }

    public String getOperation() throws SDOException {
        return rule.getOperation();
    }

    public void setOperation(String operation) throws SDOException {
        this.operation = operation;
    }

    public ITIMLifecycleOperation getLifecycleOperation() throws SDOException {
        // Built once and then cached. If the operation is not found, the field stays null and the
        // lookup runs again on the next call.
        if (lifecycleOperation == null) {
            // A service profile takes precedence: the operation is looked up in its account
            // profile, and the object profile is checked only when no service profile is set.
            if (serviceProfile != null) {
                ObjectProfile accountProfile = serviceProfile.accountProfileObject();
                // The name comes from the wrapped rule, not from the pending operation field.
                ObjectProfileOperation profileOperation = accountProfile.getOperation(rule.getOperation());
                if (profileOperation != null) {
                    lifecycleOperation = new ITIMLifecycleOperation(profileOperation);
                    lifecycleOperation.setServiceProfile(serviceProfile);
                    // init runs after the container is set, so the wrapper knows which profile it
                    // belongs to.
                    lifecycleOperation.init();
                }
            } else if (objectProfile != null) {
                ObjectProfile profile = objectProfile.profileObject();
                ObjectProfileOperation profileOperation = profile.getOperation(rule.getOperation());
                if (profileOperation != null) {
                    lifecycleOperation = new ITIMLifecycleOperation(profileOperation);
                    lifecycleOperation.setObjectProfile(objectProfile);
                    lifecycleOperation.init();
                }
            }
        }
        return lifecycleOperation;
    }

    public void setLifecycleOperation(ITIMLifecycleOperation lifecycleOperation) throws SDOException {
        this.lifecycleOperation = lifecycleOperation;
    }

    /**
     * @SDOTarget accessor "lifecycleOperation"
     */
    public ITIMLifecycleOperation createLifecycleOperation() throws SDOException {
        return new ITIMLifecycleOperation();
    }

    public ITIMObjectProfile getObjectProfile() throws SDOException {
        return objectProfile;
    }

    /**
     * @SDOTarget container objectProfile
     * 
     * @SDOType container
     */
    public void setObjectProfile(ITIMObjectProfile objectProfile) throws SDOException {
        this.objectProfile = objectProfile;
    }

    public ITIMServiceProfile getServiceProfile() throws SDOException {
        return serviceProfile;
    }

    /**
     * @SDOTarget container serviceProfile
     * 
     * @SDOType container
     */
    public void setServiceProfile(ITIMServiceProfile serviceProfile) throws SDOException {
        this.serviceProfile = serviceProfile;
    }

    /**
     * @SDOTarget accessor "serviceProfile"
     */
    public ITIMServiceProfile createServiceProfile() throws SDOException {
        return new ITIMServiceProfile();
    }

    /**
     * @SDOTarget accessor "objectProfile"
     */
    public ITIMObjectProfile createObjectProfile() throws SDOException {
        return new ITIMObjectProfile();
    }

    /**
     * Returns the rule's scheduled messages as serialized XML
     */
    public String getSchedules() throws SDOException {
        // Only a non-null result is cached. When the rule has no messages, null is returned and
        // the scheduler is queried again on the next call.
        if (schedulesXML == null) {
            StringBuffer bufSchedules = null;
            Scheduler manager = null;
            try {
                SchedulerHome home = (SchedulerHome) EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome", schedulerHomeClass == null
                    ? schedulerHomeClass = loadClass("com.ibm.itim.scheduling.SchedulerHome")
                    : schedulerHomeClass);
                manager = home.create();
                // Messages are keyed by the rule's ID, the same key parseXML uses to cancel and
                // submit.
                Collection schedules = manager.getAllMsgByRef(rule.getID());
                Iterator itr = schedules.iterator();
                while (itr.hasNext()) {
                    // The root element is opened only when the first message arrives. For example,
                    // two messages give
                    // "<XML><schedule>s1</schedule><schedule>s2</schedule></XML>", with each s
                    // being the serialized message string.
                    if (bufSchedules == null)
                        bufSchedules = new StringBuffer("<XML>");
                    ScheduledMessage message = (ScheduledMessage) itr.next();
                    bufSchedules.append("<schedule>").append(ObjectSerializer.objectToString(message)).append("</schedule>");
                }
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "getSchedules", e, e.getMessage());
                // Any lookup, creation, query or serialization failure is logged and rethrown as
                // an SDOException.
                throw new SDOException(e.getMessage(), e);
            }
            if (bufSchedules != null) {
                bufSchedules.append("</XML>");
                schedulesXML = bufSchedules.toString();
            }
        }
        return schedulesXML;
    }

    public void setSchedules(String schedules) {
        // The string is stored as is; it is parsed and applied to the scheduler only when update
        // calls parseXML.
        this.schedulesXML = schedules;
    }

    /**
     * Reads a schedule only when each object in it is of a class that a rule's schedules hold: the
     * scheduling classes, the rule's message, its destinations and tenant DN, and the java.lang and
     * java.util values and time zone in them.
     */
    private static final XMLSerializer SCHEDULE_SERIALIZER = new DefaultXMLSerializer() {
        // The whole element tree is checked before any object is built, so one rejected class
        // anywhere stops the whole value.
        public Object deserialize(XMLElement xmlElement, Object object) throws XMLObjectStreamException, ClassNotFoundException {
            checkScheduleClasses(xmlElement);
            return super.deserialize(xmlElement, object);
        }
    };

    /**
     * matches() needs the whole name to fit. Accepted forms are the literal "(null)",
     * all-lowercase names such as int or boolean, primitive arrays such as "[I" or "[[B", any
     * java.lang or java.util class, the calendar ZoneInfo, any class directly in the scheduling
     * package, the two lifecycle rule message classes, and DistinguishedName.
     */
    private static final Pattern SCHEDULE_CLASSES = Pattern.compile("\\(null\\)|[a-z]+|\\[+[ZBCSIJFD]|java\\.(lang|util)\\.[\\w$]+|sun\\.util\\.calendar\\.ZoneInfo"
        + "|com\\.ibm\\.itim\\.scheduling\\.\\w+|com\\.ibm\\.itim\\.orchestration\\.lifecycle\\.LifecycleRuleMessage(Object|Destination)|com\\.ibm\\.itim\\.dataservices\\.model\\.DistinguishedName");

    private static void checkScheduleClasses(XMLElement element) throws XMLObjectStreamException {
        // An element with no class attribute passes, but its children are still checked.
        String className = element.getAttributeValue("class");
        if (className != null && !SCHEDULE_CLASSES.matcher(className).matches()) {
            throw new XMLObjectStreamException(new InvalidClassException(className, "unexpected class in serialized value"));
        }
        // Depth-first recursion over every nested element; the first class that fails stops the
        // walk.
        for (int i = 0; i < element.getElementCount(); i++) {
            checkScheduleClasses(element.getElement(i));
        }
    }

    private void parseXML(String xml) throws SDOException {
        Scheduler manager = null;
        SchedulerHome home = null;
        try {
            home = (SchedulerHome) EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome", schedulerHomeClass == null ? schedulerHomeClass = loadClass("com.ibm.itim.scheduling.SchedulerHome")
                : schedulerHomeClass);
            // Existing messages for the rule are cancelled before any new ones are read. A null or
            // empty xml therefore clears all of the rule's schedules.
            manager = home.create();
            // delete previous messages
            if (manager.existsByRef(rule.getID())) {
                manager.cancelByRef(rule.getID());
            }
        } catch (Exception e) {
            throw new SDOException(e.getMessage(), e);
        }
        if (xml != null && xml.length() > 0) {
            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                // the schedules XML never needs a DOCTYPE; refuse it to block external entities
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

                // The string is wrapped in a reader, so the document comes only from the given
                // text.
                Document parameterDef = builderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

                // Schedule elements are found at any depth and processed in document order.
                NodeList nlSchedules = parameterDef.getElementsByTagName("schedule");

                for (int i = 0; i < nlSchedules.getLength(); i++) {
                    Node nschedule = nlSchedules.item(i);
                    // The serialized message is taken as the first child's text. A schedule
                    // element with no child is skipped.
                    Node node = nschedule.getFirstChild();
                    if (node != null) {
                        String data = node.getNodeValue();
                        // Deserialized through SCHEDULE_SERIALIZER, so the class check runs before
                        // the message object is built.
                        ScheduledMessage message = (ScheduledMessage) ObjectSerializer.stringToObject(data, SCHEDULE_SERIALIZER);
                        // Messages are submitted one at a time. If a later one fails, earlier ones
                        // stay submitted, and the old ones are already cancelled.
                        manager.submit(message, rule.getID());
                    }
                }
            } catch (Exception e) {
                throw new SDOException(e.getMessage(), e);
            }
        }
    }

    private void createDirectoryObject() throws SDOException {
        // A new object has no rule yet. An existing rule is rebuilt from its string form, so the
        // pending values are applied to a separate LifecycleRule instance.
        if (rule == null) {
            rule = new LifecycleRule();
        } else {
            rule = new LifecycleRule(rule.toString());
        }
        // All four pending values are written, including ones never set, which are null at that
        // point.
        rule.setDescription(description);
        rule.setName(name);
        rule.setFilter(filter);
        rule.setOperation(operation);
    }

    public void update(Object logicalContext) throws SDOException {
        ObjectProfile profile;
        DirectorySystemSearch systemSearch;
        CategoryTable table;
        ObjectProfileCategory category;
        try {
            // The rule must be rebuilt first, because both the add and the replace branches pass
            // the new instance to the container.
            createDirectoryObject();
            // New rules are added with addRule, and existing ones are replaced with setRule. The
            // container is chosen in the same order in both branches: service profile, then object
            // profile, then category.
            if (this.isNew) {
                // adding rule to appropriate object profile
                if (serviceProfile != null) {
                    profile = serviceProfile.accountProfileObject();
                    profile.addRule(rule);
                    ObjectProfileEntity entity = new ObjectProfileEntity(profile);
                    // The changed profile is saved through an ObjectProfileEntity built around it.
                    entity.update();
                } else if (objectProfile != null) {
                    profile = objectProfile.profileObject();
                    profile.addRule(rule);
                    ObjectProfileEntity entity = new ObjectProfileEntity(profile);
                    entity.update();
                } else if (this.category != null) {
                    systemSearch = new DirectorySystemSearch();
                    // The category table belongs to the default tenant, found through a directory
                    // system search.
                    String tenantDN = systemSearch.lookupDefault().getDistinguishedName().getAsString();
                    table = CategoryTable.getInstance(new DistinguishedName(tenantDN));
                    category = table.getCategory(this.category);
                    category.addRule(rule);
                    try {
                        table.updateCategory(category);
                    } catch (ModelIntegrityException e) {
                        throw e;
                    }
                }
            } else {
                if (serviceProfile != null) {
                    profile = serviceProfile.accountProfileObject();
                    profile.setRule(rule);
                    ObjectProfileEntity entity = new ObjectProfileEntity(profile);
                    entity.update();
                } else if (objectProfile != null) {
                    profile = objectProfile.profileObject();
                    profile.setRule(rule);
                    ObjectProfileEntity entity = new ObjectProfileEntity(profile);
                    entity.update();
                } else if (this.category != null) {
                    systemSearch = new DirectorySystemSearch();
                    String tenantDN = systemSearch.lookupDefault().getDistinguishedName().getAsString();
                    table = CategoryTable.getInstance(new DistinguishedName(tenantDN));
                    category = table.getCategory(this.category);
                    category.setRule(rule);
                    try {
                        table.updateCategory(category);
                    } catch (ModelIntegrityException e) {
                        throw e;
                    }
                }
            }
            // Schedules are replaced after the rule is stored. This runs even when no container
            // was set and nothing was saved.
            parseXML(schedulesXML);
        } catch (ModelIntegrityException e) {
            // The three model exceptions are logged and rethrown as SDOException. Failures from
            // parseXML are already SDOExceptions and pass through unchanged.
            traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
            throw new SDOException(e.getMessage(), e);
        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
            throw new SDOException(e.getMessage(), e);
        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
            throw new SDOException(e.getMessage(), e);
        }
    }

    /**
     * Loads a class 
     */
    static Class loadClass(String className) {
        try {
            // A missing class becomes a NoClassDefFoundError, so callers need not handle a checked
            // exception.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /** Class object for com.ibm.itim.sdo.store.itim.model.ITIMLifecycleRule  */
    static Class ruleClass;

    /** Class object for com.ibm.itim.scheduling.SchedulerHome  */
    static Class schedulerHomeClass;

}
