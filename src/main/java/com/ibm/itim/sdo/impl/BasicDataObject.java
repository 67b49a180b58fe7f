package com.ibm.itim.sdo.impl;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.InvalidIndex;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.SDORuntimeException;
import com.ibm.itim.sdo.reflect.TypeFactory;
import com.ibm.itim.sdo.util.FactoryList;
import com.ibm.itim.sdo.util.TypeMapper;
import com.ibm.itim.sdo.xpath.XPathContext;
import com.ibm.itim.sdo.xpath.XPathException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Sequence;
import commonj.sdo.Type;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * DataObject implementation. The DataObject implementation acts as a wrapper,
 * passing getter and setter methods through to the underlying Java object.
 */
public class BasicDataObject implements DataObject, Serializable {

    /**
     * The logger's class is looked up by name through classForName and cached in
     * basicDataObjectClass. A missing class surfaces as a NoClassDefFoundError while the class
     * initializes, not as a checked exception.
     */
    private static final PDLogger logger = JLogUtil.getTraceLogger(BasicDataObject.basicDataObjectClass==null ? BasicDataObject.basicDataObjectClass = classForName("com.ibm.itim.sdo.impl.BasicDataObject") : BasicDataObject.basicDataObjectClass);

    /**
     * The type is transient, so after deserialization it is null again. getType rebuilds it from
     * the underlying object on first use.
     */
    private transient Type type = null;
    
 	/**
 	 * {0} is the element name and {1} is the value, so name "id" with value x gives "<id>x</id>".
 	 */
 	private static final String TAG_FORMAT = "<{0}>{1}</{0}>";

    private Object obj; // the underlying object
    private XPathContext ctx; // the XPath context used to access obj's properties

    // the container and containment property
    private DataObject container;
    /**
     * The containment property is set only through the three-argument constructor. Wrappers made
     * inside this class leave it null even when they have a container.
     */
    private Property containmentProperty;
    
    /**
     * The graph is never set by a constructor. getDataGraph returns null until setGraph has been
     * called, and wrappers created by getDataObject or createDataObject do not inherit it.
     */
    private DataGraph graph = null;

    /**
     * Create a DataObject without a container.
     * @param obj the underlying object
     */
    public BasicDataObject(Object obj) {
        this(obj, null);
    }

    /**
     * Create a DataObject in a container.
     * @param obj the underlying object
     * @param container the container
     */
    public BasicDataObject(Object obj, DataObject container) {
        this(obj, container, null);
    }

    /**
     * Create a DataObject in a container with the containment property known.
     * @param obj the underlying object
     * @param container the container
     * @param containmentProperty the containment property
     */
    public BasicDataObject(Object obj, DataObject container, Property containmentProperty) {
        // The underlying object is kept by reference. Setters change it in place, and it is the
        // basis for toString, equals and hashCode, all of which require it to be non-null.
        this.obj = obj;
        // The XPath context is bound once to obj. Since obj is never reassigned, all reads and
        // writes for the life of this wrapper go through this single context.
        this.ctx = XPathContext.createContext(obj);
        this.container = container;
        this.containmentProperty = containmentProperty;
    }


    /**
     * Looks up a property of this object's type by its index. This is used
     * by all the index based DataObject methods to obtain access to the property.
     *
     * @param index
     *		the numeric index into a properties collection.
     */

    private Property getPropertyByIndex(int index) {
        // getType is called on every index lookup, but after the first call it only returns the
        // cached type.
        Type type=null;
        List propertiesSet=null;
        type = getType();
        propertiesSet = type.getProperties();
    	// Properties are addressed by their position in the type's property list. A null list
    	// yields null, which callers turn into InvalidIndex. An index outside the list range
    	// throws the List's own IndexOutOfBoundsException instead, not InvalidIndex.
    	return ((propertiesSet==null)? null : (Property)propertiesSet.get(index));
    }

	public void setGraph(DataGraph dg)
	{
		this.graph = dg;
	}

    // ---- getter methods ----------------------------------------------------

    public Object get(String path) {
        Object result = null;
        try {
            result = ctx.getValue(path);
            if (result!=null) {
                Class clzz = result.getClass();
                if (clzz.isArray()) {
                }
            }
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "get", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public void set(String path, Object value) {
        try {
            ctx.setValue(path, value);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "set", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public boolean isSet(String path) {
        // Being set means only that the path currently evaluates to a non-null value. A property
        // explicitly holding null is reported the same as one never assigned.
        return get(path)!=null;
    }

    /**
     * Unsetting by path stores null. unset(Property) stores the property's default instead, so the
     * two forms can leave different values.
     */
    public void unset(String path) {
        set(path, null);
    }

    public boolean getBoolean(String path) {
        boolean result = false;
        try {
            Object obj = ctx.getValue(path);
            // Only an exact Boolean counts. A null, a missing value or a value of another type,
            // such as the String "true", yields false rather than an error.
            if (obj!=null&&obj instanceof Boolean)
                result = ((Boolean)obj).booleanValue();
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getBoolean", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public byte getByte(String path) {
        byte result = 0;
        try {
            Object obj = ctx.getValue(path);
            // The primitive getters do no widening or parsing. A value of any other wrapper type
            // yields 0, so an Integer 7 read through getByte, getLong or getDouble returns 0, not
            // 7.
            if (obj!=null&&obj instanceof Byte) {
                result = ((Byte)obj).byteValue();
            }
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getByte", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public char getChar(String path) {
        try {
            Object value = ctx.getValue(path);
            if (value==null||!(value instanceof Character))
                return 0;
            return ((Character)value).charValue();
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getChar", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public double getDouble(String path) {
        try {
            Object value = ctx.getValue(path);
            if (value==null||!(value instanceof Double))
                return 0;
            return ((Double)value).doubleValue();
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getDouble", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public float getFloat(String path) {
        try {
            Object value = ctx.getValue(path);
            if (value==null||!(value instanceof Float))
                return 0;
            return ((Float)value).floatValue();
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getFloat", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public int getInt(String path) {
        try {
            Object value = ctx.getValue(path);
            if (value==null||!(value instanceof Integer))
                return 0;
            return ((Integer)value).intValue();
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getInt", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public long getLong(String path) {
        try {
            Object value = ctx.getValue(path);
            // An Integer 5 stored at this path returns 0 here, because only a Long is accepted.
            // The value must have been stored as a Long, for example through setLong.
            if (value==null||!(value instanceof Long))
                return 0;
            return ((Long)value).longValue();
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getLong", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public short getShort(String path) {
        try {
            Object value = ctx.getValue(path);
            if (value==null||!(value instanceof Short))
                return 0;
            return ((Short)value).shortValue();
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getShort", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public byte[] getBytes(String path) {
        byte[] result = null;
        try {
            // This cast is unchecked against the stored value. A non-byte[] value throws a
            // ClassCastException that escapes the XPathException handler and is not logged. The
            // same holds for the BigDecimal, BigInteger and Date getters below.
            result = (byte[])ctx.getValue(path);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getBytes", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public BigDecimal getBigDecimal(String path) {
        BigDecimal result = null;
        try {
            result = (BigDecimal)ctx.getValue(path);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getBigDecimal", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public BigInteger getBigInteger(String path) {
        BigInteger result = null;
        try {
            result = (BigInteger)ctx.getValue(path);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getBigInteger", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public DataObject getDataObject(String path) {
        DataObject result = null;
        try {
            Object obj = ctx.getValue(path);
            // A null path value gives null rather than a wrapper around null, which avoids
            // building an XPath context for a missing object.
            if (obj==null){
                return null;
            }
            // Each call wraps the value in a new BasicDataObject whose container is this object
            // and whose containment property is null. Repeated calls give distinct wrappers that
            // still compare equal through equals, because equality is based on the underlying
            // object.
            result = new BasicDataObject(obj, this);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getDataObject", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public Date getDate(String path) {
        Date result = null;
        try {
            result = (Date)ctx.getValue(path);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getDate", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public String getString(String path) {
        String result = null;
        try {
            Object obj = ctx.getValue(path);
            if (obj!=null){
                // Any non-null value is converted with toString, so an Integer 42 comes back as
                // "42" rather than failing.
                result = obj.toString();
            }
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getString", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public List getList(String path) {
        List result = null;
        try {
            // The level check is done once so the string concatenations in the trace calls below
            // are skipped when DEBUG_MAX is off.
            boolean logging = logger.isLoggable(Level.DEBUG_MAX);
            Object obj = ctx.getValue(path);
            if (obj!=null) {
                Class clzz = obj.getClass();
                if (logging) logger.text(Level.DEBUG_MAX, this, "getList()", "XPath returned type "+clzz.getName()+" for "+path);
                // The Collection class object is resolved on first use and kept in
                // collectionClass. Only collections become lists here; a collection that is not
                // a java.util.List is copied into one.
                if ((collectionClass == null ? collectionClass = classForName("java.util.Collection") : collectionClass).isAssignableFrom(clzz)) {
                    // path points to a collection and not a single element - return a FactoryList
                    if (logging) logger.text(Level.DEBUG_MAX, this, "getList()", "Creating a List...");
                    // A List returned by the path is wrapped directly rather than copied.
                    result = new FactoryList(obj instanceof List ? (List)obj : new ArrayList((Collection)obj));
                }
                else if (clzz.isArray()) {
                    // arrays are only logged, no list is returned for them
                    if(logging)logger.text(Level.DEBUG_MAX, this, "getList()", "Creating a List from an array...");
                }
            }else{
                if(logging)logger.text(Level.DEBUG_MAX, this, "getList()", "XPath returned null for  "+path);
            }
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "getList", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return result;
    }

    public Sequence getSequence(String path) {
        return null;
    }

    // ---- setter methods ----------------------------------------------------

    public void setBoolean(String path, boolean value) {
        try {
            // Primitives are boxed before being passed to the XPath context, so later reads see
            // Boolean, Byte and so on. The matching typed getter then finds the exact wrapper type
            // it requires.
            ctx.setValue(path, new Boolean(value));
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setBoolean", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setByte(String path, byte value) {
        try {
            ctx.setValue(path, new Byte(value));
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setByte", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setChar(String path, char value) {
        try {
            ctx.setValue(path, new Character(value));
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setChar", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setDouble(String path, double value) {
        try {
            ctx.setValue(path, new Double(value));
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setDouble", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setFloat(String path, float value) {
        try {
            ctx.setValue(path, new Float(value));
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setFloat", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setInt(String path, int value) {
        try {
            ctx.setValue(path, new Integer(value));
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setInt", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setLong(String path, long value) {
        try {
            ctx.setValue(path, new Long(value));
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setLong", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setShort(String path, short value) {
        try {
            ctx.setValue(path, new Short(value));
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setShort", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setBytes(String path, byte[] value) {
        try {
            // The array reference itself is handed to the context. Whether it is copied depends on
            // XPathContext.
            ctx.setValue(path, value);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setBytes", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setBigDecimal(String path, BigDecimal value) {
        try {
            ctx.setValue(path, value);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setBigDecimal", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setBigInteger(String path, BigInteger value) {
        try {
            ctx.setValue(path, value);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setBigInteger", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setDataObject(String path, DataObject value) {
        try {
            // A BasicDataObject is stored as its underlying object, so a later read of this path
            // returns that object rather than the wrapper.
            ctx.setValue(path, value instanceof BasicDataObject ? ((BasicDataObject)value).obj : value);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setDataObject", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setDate(String path, Date value) {
        try {
            ctx.setValue(path, value);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setDate", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setString(String path, String value) {
        try {
            ctx.setValue(path, value);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setString", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    public void setList(String path, List value) {
        try {
            ctx.setValue(path, value);
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "setList", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }


    /**
     * Method gets access to the property via the integer index
     * passed. Once access is available we can use the method get() which
     * relies on the string name of the property. So we don't have to duplicate the
     * code done for the method - we just overload it.
     */

    public Object get(int propertyIndex) {
        Property pro=null;
        // Index access resolves to a Property and then, through the Property overloads, to the
        // property's name used as an XPath path. Index and name access therefore reach the same
        // value.
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return get(pro);
        // This is reached only when the type has no property list. Out-of-range indexes fail
        // earlier in getPropertyByIndex.
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    /**
     * Method gets access to the property via the integer index
     * passed. Once access is available we can use the method set() which
     * relies on the string name of the property. So we don't have to duplicate the
     * code done for the ( set(String name, Object value) ) method - we just overload it.
     */
    public void set(int propertyIndex, Object value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            set(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public boolean isSet(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return isSet(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    /**
     * Method gets access to the property via the integer index
     * passed. Once access is available we can use the method unset() which
     * relies on the string name of the property. So we don't have to duplicate the
     * code done for the ( unset(String name) ) method - we just overload it.
     */

    public void unset(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            unset(pro);

        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    /**
     * Method gets access to the property via the integer index
     * passed. Once access is available we can use the method getBoolean() which
     * relies on the string name of the property. So we don't have to duplicate the
     * code done for the ( getBoolean(String name) ) method - we just overload it.
     */

    public boolean getBoolean(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getBoolean(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    /**
     * Method gets access to the property via the integer index
     * passed. Once access is available we can use the method setBoolean() which
     * relies on the string name of the property. So we don't have to duplicate the
     * code done for the setBoolean(String name, boolean value) method - we just overload it.
     */
    public void setBoolean(int propertyIndex, boolean value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setBoolean(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public byte getByte(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getByte(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setByte(int propertyIndex, byte value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setByte(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public char getChar(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getChar(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setChar(int propertyIndex, char value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setChar(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public double getDouble(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getDouble(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setDouble(int propertyIndex, double value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setDouble(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public float getFloat(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getFloat(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setFloat(int propertyIndex, float value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setFloat(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public int getInt(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getInt(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setInt(int propertyIndex, int value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setInt(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public long getLong(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getLong(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setLong(int propertyIndex, long value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setLong(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public short getShort(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getShort(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setShort(int propertyIndex, short value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setShort(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public byte[] getBytes(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getBytes(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setBytes(int propertyIndex, byte[] value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setBytes(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public BigDecimal getBigDecimal(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getBigDecimal(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setBigDecimal(int propertyIndex, BigDecimal value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setBigDecimal(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public BigInteger getBigInteger(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getBigInteger(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setBigInteger(int propertyIndex, BigInteger value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setBigInteger(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public DataObject getDataObject(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getDataObject(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setDataObject(int propertyIndex, DataObject value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setDataObject(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public Date getDate(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getDate(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setDate(int propertyIndex, Date value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setDate(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public String getString(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getString(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setString(int propertyIndex, String value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setString(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public List getList(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getList(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public void setList(int propertyIndex, List value) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            setList(pro, value);
        else
            throw new InvalidIndex("Bad index " + propertyIndex);
    }

    public Sequence getSequence(int propertyIndex) {
        Property pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return getSequence(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    /**
     * Get method for Property
     * @param property the property.
     * @return the value for the property
     */
    public Object get(Property property) {
        // TODO does the property include the name of the list property for which I need the nth value?
        if (property.isMany())
            return getList(property);
        try {
            // The property name is used directly as an XPath path relative to the underlying
            // object.
            return ctx.getValue(property.getName());
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "get", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Set method for Property
     * @param property the property.
     * @param value the new value.
     */
    public void set(Property property, Object value) {
        // TODO does the property include the name of the list property for which I need the nth value?
        set(property.getName(), value);
    }

    /**
     * Test if a property is set.
     * @param property the property.
     * @return true if the property is set
     */
    public boolean isSet(Property property) {
        // This follows the same null-means-unset rule as isSet(String).
        return isSet(property.getName());
    }

    /**
     * Unset method for Property
     * @param property the property.
     */
    public void unset(Property property) {
        set(property.getName(), property.getDefault());
    }

    /**
     * Get method for Boolean typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public boolean getBoolean(Property property) {
        return getBoolean(property.getName());
    }

    /**
     * Get method for Byte typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public byte getByte(Property property) {
        return getByte(property.getName());
    }

    /**
     * Get method for Character typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public char getChar(Property property) {
        return getChar(property.getName());
    }

    /**
     * Get method for Double typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public double getDouble(Property property) {
        return getDouble(property.getName());
    }

    /**
     * Get method for Float typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public float getFloat(Property property) {
        return getFloat(property.getName());
    }

    /**
     * Get method for Int typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public int getInt(Property property) {
        return getInt(property.getName());
    }

    /**
     * Get method for Long typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public long getLong(Property property) {
        return getLong(property.getName());
    }

    /**
     * Get method for Short typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public short getShort(Property property) {
        return getShort(property.getName());
    }

    /**
     * Get method for Bytes typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public byte[] getBytes(Property property) {
        return getBytes(property.getName());
    }

    /**
     * Get method for BigDecimal typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public BigDecimal getBigDecimal(Property property) {
        return getBigDecimal(property.getName());
    }

    /**
     * Get method for BigInteger typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public BigInteger getBigInteger(Property property) {
        return getBigInteger(property.getName());
    }

    /**
     * Get method for DataObject typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public DataObject getDataObject(Property property) {
        return getDataObject(property.getName());
    }

    /**
     * Get method for Date typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public Date getDate(Property property) {
        return getDate(property.getName());
    }

    /**
     * Get method for String typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public String getString(Property property) {
        return getString(property.getName());
    }

    /**
     * Get method for List typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public List getList(Property property) {
        // For a name that does not resolve to a collection this returns null rather than an empty
        // list.
        return getList(property.getName());
    }

    /**
     * Get method for Sequence typed properties.
     * @param property the property.
     * @return the value for the property
     */
    public Sequence getSequence(Property property) {
        return getSequence(property.getName());
    }

    /**
     * Set method for Boolean typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setBoolean(Property property, boolean value) {
        setBoolean(property.getName(), value);
    }

    /**
     * Set method for Byte typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setByte(Property property, byte value) {
        setByte(property.getName(), value);
    }

    /**
     * Set method for Character typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setChar(Property property, char value) {
        setChar(property.getName(), value);
    }

    /**
     * Set method for Double typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setDouble(Property property, double value) {
        setDouble(property.getName(), value);
    }

    /**
     * Set method for Float typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setFloat(Property property, float value) {
        setFloat(property.getName(), value);
    }

    /**
     * Set method for Int typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setInt(Property property, int value) {
        setInt(property.getName(), value);
    }

    /**
     * Set method for Long typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setLong(Property property, long value) {
        setLong(property.getName(), value);
    }

    /**
     * Set method for Short typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setShort(Property property, short value) {
        setShort(property.getName(), value);
    }

    /**
     * Set method for Bytes typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setBytes(Property property, byte[] value) {
        setBytes(property.getName(), value);
    }

    /**
     * Set method for BigDecimal typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setBigDecimal(Property property, BigDecimal value) {
        setBigDecimal(property.getName(), value);
    }

    /**
     * Set method for BigInteger typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setBigInteger(Property property, BigInteger value) {
        setBigInteger(property.getName(), value);
    }

    /**
     * Set method for DataObject typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setDataObject(Property property, DataObject value) {
        setDataObject(property.getName(), value);
    }

    /**
     * Set method for Date typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setDate(Property property, Date value) {
        setDate(property.getName(), value);
    }

    /**
     * Set method for String typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setString(Property property, String value) {
        setString(property.getName(), value);
    }

    /**
     * Set method for List typed property.
     * @param property the property.
     * @param value the new value.
     */
    public void setList(Property property, List value) {
        setList(property.getName(), value);
    }

    /**
     * Methods for creating a new containment DataObject. These should not be
     * called by the user if the Property is associated with a list i.e. where
     * many=true. If called on a list property, the DataObject will not be
     * added to the list, but will only be returned.
     * @param propertyName the property.
     * @return the DataObject that is created.
     */
    public DataObject createDataObject(String propertyName) {
        Object objNew;
        DataObject obj = null;
        try {
            // The empty first argument makes the new object relative to the root of this object's
            // context, with the property name as the path to create.
            objNew = ctx.create("", propertyName);
            if (objNew!=null) {
                // A null result from the context is passed back as null rather than wrapped. The
                // new wrapper has this object as its container but no containment property.
                obj = new BasicDataObject(objNew, this);
            }
        } catch (XPathException e) {
            logger.exception(Level.DEBUG_MIN, this, "createDataObject", e);
            throw new SDORuntimeException(e.getMessage(), e);
        }
        return obj;
    }

    public DataObject createDataObject(int propertyIndex) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return createDataObject(pro);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    /**
     * Methods for creating a new containment DataObject. These should not be
     * called by the user if the Property is associated with a list i.e. where
     * many=true. If called on a list property, the DataObject will not be
     * added to the list, but will only be returned.
     * @param property the property.
     * @return the DataObject that is created.
     */
    public DataObject createDataObject(Property property) {
        return createDataObject(property.getName());
    }

    /**
     * Methods for creating a new containment DataObject. These should not be
     * called by the user if the Property is associated with a list i.e. where
     * many=true. If called on a list property, the DataObject will not be
     * added to the list, but will only be returned.
     * @param propertyName the name of the Property
     * @param namespaceURI the namespace of the BasicDataObject type
     * @param typeName the name of the type representing the BasicDataObject to be created.
     * @return the DataObject that is created.
     */
    public DataObject createDataObject(String propertyName, String namespaceURI, String typeName) {
        Object obj = null;
        // TODO: find the type
        try {
            // Type lookup treats the namespace URI as a Java package name. For example, namespace
            // "com.acme.model" and type "Person" load the class "com.acme.model.Person". Only the
            // class's existence is checked; the loaded class is not otherwise used here.
            Class.forName(namespaceURI+"."+typeName);
        } catch (java.lang.ClassNotFoundException ce) {
            logger.exception(Level.DEBUG_MIN, this, "createDataObject", ce);
            // An unknown class becomes an unchecked SDORuntimeException because the DataObject
            // interface declares no checked exceptions.
            throw new SDORuntimeException(ce.getMessage(), ce);
        }
        // TODO: create the path for the type and update the value in the container
        // TODO: call setValue on XPathCtx
        return new BasicDataObject(obj, this);
    }

    public DataObject createDataObject(int propertyIndex, String namespaceURI, String typeName) {
        Property pro;
        pro = getPropertyByIndex(propertyIndex);
        if (pro!=null)
            return createDataObject(pro.getName(), namespaceURI, typeName);
        throw new InvalidIndex("Bad index " + propertyIndex);
    }

    /**
     * Methods for creating a new containment DataObject. These should not be
     * called by the user if the Property is associated with a list i.e. where
     * many=true. If called on a list property, the DataObject will not be
     * added to the list, but will only be returned.
     * @param property the property.
     * @param type, the type representing the new BasicDataObject
     * @return the DataObject that is created.
     */
    public DataObject createDataObject(Property property, Type type) {
        // Only the type's URI and name are passed on, so the Type must have a URI that reads as a
        // package name for the class lookup above to succeed.
        return createDataObject(property.getName(), type.getURI(), type.getName());
    }

    /**
     * Does nothing.
     */
    public void delete() {}

    /**
     * Getter method for container
     *
     * @return the container
     */
    public DataObject getContainer() {
        return container;
    }

    /**
     * Getter method for containmentProperty
     *
     * @return the containment property
     */
    public Property getContainmentProperty() {
        return containmentProperty;
    }

    public DataGraph getDataGraph()
    {
    	return this.graph;
    }

    /**
     * Like getSequence(String), there is no sequence for a wrapped object.
     */
    public Sequence getSequence() {
        return null;
    }

    /**
     * The instance properties are those of the type.
     */
    public List getInstanceProperties() {
        return getType().getProperties();
    }

    public Property getInstanceProperty(String propertyName) {
        return getType().getProperty(propertyName);
    }

    public Property getProperty(String propertyName) {
        return getType().getProperty(propertyName);
    }

    /**
     * Follows the containers up to the one that has none.
     */
    public DataObject getRootObject() {
        DataObject root = this;
        while (root.getContainer() != null) {
            root = root.getContainer();
        }
        return root;
    }

    /**
     * The change summary of the graph, or null when the object belongs to none.
     */
    public ChangeSummary getChangeSummary() {
        return graph == null ? null : graph.getChangeSummary();
    }

    /**
     * Removes the object from its container; the underlying object is left as it is.
     */
    public void detach() {
        this.container = null;
        this.containmentProperty = null;
    }
    
    /**
     * Get method for Type interface. This will create the type when it is
     * needed.
     * @return the type
     */
    public Type getType() {
        // The type is built lazily and then reused for the life of this wrapper. Nothing here ever
        // clears it, so changes to the underlying object's class after the first call are not
        // seen.
        if (type==null) {
            try {
                type = TypeFactory.createType(obj);
            } catch (SDOException e) {
                // A failure to build the type is logged at ERROR, unlike the DEBUG_MIN used for
                // path failures. It is then rethrown unchecked because the DataObject interface
                // declares no checked exception here.
                logger.exception(Level.ERROR, this, "getType", e);
                throw new SDORuntimeException(e.getMessage(), e);
            }
        }
        return type;
    }

    /**
     * Dump the object.
     * @throws SDOException on error
     * @return an XML-like string of the object's properties
     */
    public String dumpObj() throws SDOException {
        // This is only an initial capacity. The buffer grows as needed for larger objects.
        StringBuffer buffer=new StringBuffer(4096);
        // The properties are emitted in the type's property order, each as one element, with
        // nothing wrapping them.
        List properties=getType().getProperties();
        if (properties!=null) {
            int size=properties.size();
            for (int i=0; i<size; i++) {
                Property pro=((Property)properties.get(i));
                String proName=pro.getName();
                Type type=pro.getType();
                // Primitive-ness is decided from the property's declared type through TypeMapper,
                // not from the runtime value. A non-primitive single value is therefore always
                // read through getDataObject.
                boolean primative=TypeMapper.isPrimitive(type);
                // A many-valued property emits one element per list entry, so an empty list emits
                // nothing at all. A null list, meaning no collection at the path, emits a single
                // empty element.
                if (pro.isMany()) {
                    List list=getList(proName);
                    if (list==null) {
                        buffer.append("<"+proName+"/>");
                    }else{
                        Iterator listIter=list.iterator();
                        while (listIter.hasNext()) {
                            Object listObj=listIter.next();
                            // MessageFormat formats the values by locale, so a number such as
                            // 12345 may appear as "12,345". Other values appear through their
                            // toString.
                            buffer.append(MessageFormat.format(TAG_FORMAT, new Object[] {proName, listObj}));
                        }
                    }
                }else if (primative) {
                    Object obj=get(proName);
                    if (obj==null) {
                        buffer.append("<"+proName+"/>");
                    }else{
                        buffer.append(MessageFormat.format(TAG_FORMAT, new Object[] {proName, obj}));
                    }
                }else{
                    // A nested object is not dumped recursively. Its element content is the
                    // wrapper's toString, which is the underlying object's toString.
                    DataObject dobj=getDataObject(proName);
                    if (dobj==null) {
                        buffer.append("<"+proName+"/>");
                    }else{
                        buffer.append(MessageFormat.format(TAG_FORMAT, new Object[] {proName, dobj}));
                    }
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the String representation of the underlying object.
     */
    public String toString() {
        // The text is that of the wrapped object, not an SDO rendering. dumpObj relies on this for
        // nested values.
        return obj.toString();
    }

    /**
     * This overload is chosen only when the static argument type is DataObject. Collections and
     * other Object-typed callers reach equals(Object) below, which must keep the same rules.
     */
    public boolean equals(DataObject obj) {
        if (obj instanceof BasicDataObject)
            return this.obj.equals(((BasicDataObject)obj).obj);
        // Another DataObject implementation is compared by the root value its path "" resolves to.
        // The comparison is against this object's underlying value, not against the other wrapper.
        return this.obj.equals(obj.get(""));
    }

    public boolean equals(Object obj) {
        if (obj instanceof BasicDataObject)
            return this.obj.equals(((BasicDataObject)obj).obj);
        if (!(obj instanceof DataObject))
            return false;
        // Equality delegates to the underlying objects, so two wrappers around equal objects are
        // equal regardless of their container or graph.
        return this.obj.equals(((DataObject)obj).get(""));
    }
    
    /**
     * Returns the hashCode of the underlying object.
     */
    public int hashCode() {
        // The hash code comes from the underlying object, matching equals for pairs of
        // BasicDataObject wrappers.
        return obj.hashCode();
    }

	/**
	 * These caches are filled lazily without synchronization. A race only repeats the same
	 * Class.forName lookup.
	 */
	static Class basicDataObjectClass;

	static Class collectionClass;

	static Class classForName(String name) {
			try {
					return Class.forName(name);
			} catch (ClassNotFoundException e) {
					// ClassNotFoundException is checked, so it is rethrown as an Error. That lets
					// classForName be called from static field initializers and inline expressions
					// that cannot declare checked exceptions.
					throw new NoClassDefFoundError(e.getMessage());
			}
		}
	
}
