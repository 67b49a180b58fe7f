// Part of the stand-in for the DSML v2 library's com.ibm.dsml2.parser classes: the Castor class
// descriptor that tells Castor (served, org.exolab.castor.xml) how each class maps to its DSML v2
// element. Castor finds a class's descriptor by the name <Class>Descriptor; each of those extends
// this one and lists its fields:
//   "@name:prop"          attribute, bean property prop (a types.* class is an enumeration)
//   "name:prop:Type"      child element (Type: String or a class of this package)
//   "name:prop:Type*"     repeated child element (read through getProp(), written through addProp)
//   "name:list/path:Type" repeated child element kept in a choice list: each value is one element of
//                         the list property (added through addList), reached by the dotted path
// A dotted prop is a path of bean properties; missing objects on it are created when setting.
package com.ibm.dsml2.parser;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class DsmlDescriptor extends XMLClassDescriptorImpl {

    public static final String NAMESPACE = "urn:oasis:names:tc:DSML:2:0:core";

    /** Fields every LDAPResult element has. */
    static final String[] RESULT = {"@matchedDN:matchedDN",
            "resultCode:resultCode:ResultCode", "errorMessage:errorMessage:String"};

    protected DsmlDescriptor(Class javaClass, String xmlName, String[] fields) {
        super(javaClass, xmlName);
        setNameSpaceURI(NAMESPACE);
        try {
            for (int i = 0; i < fields.length; i++) {
                addField(javaClass, fields[i]);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    private void addField(Class javaClass, String spec) throws ClassNotFoundException {
        String[] part = spec.split(":");
        XMLFieldDescriptorImpl field;
        if (part[0].startsWith("@")) {
            String prop = part[1];
            Class type = new PropertyHandler(javaClass, prop, false).propertyType();
            FieldHandler handler = new PropertyHandler(javaClass, prop, false);
            if (type.getName().startsWith("com.ibm.dsml2.parser.types.")) {
                handler = new EnumFieldHandler(type, handler);
                type = String.class;
            }
            field = new XMLFieldDescriptorImpl(type, prop, part[0].substring(1), NodeType.Attribute);
            field.setHandler(handler);
            field.setImmutable(true);
        } else {
            boolean multi = part[2].endsWith("*");
            String typeName = multi ? part[2].substring(0, part[2].length() - 1) : part[2];
            Class type = "String".equals(typeName) ? String.class
                    : Class.forName("com.ibm.dsml2.parser." + typeName);
            FieldHandler handler;
            if (part[1].indexOf('/') > 0) {
                handler = new ChoiceListHandler(part[1]);
                multi = true;
            } else {
                handler = new PropertyHandler(javaClass, part[1], multi);
            }
            field = new XMLFieldDescriptorImpl(type, part[1], part[0], NodeType.Element);
            field.setHandler(handler);
            field.setMultivalued(multi);
            field.setNameSpaceURI(NAMESPACE);
            if (type == String.class) {
                field.setImmutable(true);
            }
        }
        addFieldDescriptor(field);
    }

    static Method method(Class cls, String name, int args) {
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args
                    && (args == 0 || !methods[i].getParameterTypes()[0].isArray())) {
                return methods[i];
            }
        }
        throw new IllegalStateException("No method " + name + " in " + cls.getName());
    }

    static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static Object invoke(Method m, Object target, Object[] args) {
        try {
            return m.invoke(target, args);
        } catch (Exception e) {
            throw new IllegalStateException(m.getName() + ": " + e);
        }
    }

    /** Reads through the getters of a dotted path; null when an object on it is missing. */
    static Object get(Object target, String[] path, int steps) {
        for (int i = 0; i < steps && target != null; i++) {
            target = invoke(method(target.getClass(), "get" + cap(path[i]), 0), target, new Object[0]);
        }
        return target;
    }

    /** The object a dotted path leads to, creating missing ones through their setters. */
    static Object reach(Object target, String[] path, int steps) {
        for (int i = 0; i < steps; i++) {
            Method getter = method(target.getClass(), "get" + cap(path[i]), 0);
            Object next = invoke(getter, target, new Object[0]);
            if (next == null) {
                try {
                    next = getter.getReturnType().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e.toString());
                }
                invoke(method(target.getClass(), "set" + cap(path[i]), 1), target, new Object[] {next});
            }
            target = next;
        }
        return target;
    }

    /** A bean property (possibly a dotted path); when multivalued, set adds one value. */
    static class PropertyHandler extends XMLFieldHandler {

        private final Class owner;
        private final String[] path;
        private final boolean multi;

        PropertyHandler(Class owner, String prop, boolean multi) {
            this.owner = owner;
            this.path = prop.split("\\.");
            this.multi = multi;
        }

        Class propertyType() {
            Class cls = owner;
            for (int i = 0; i < path.length; i++) {
                cls = method(cls, "get" + cap(path[i]), 0).getReturnType();
            }
            return cls;
        }

        public Object getValue(Object target) {
            return get(target, path, path.length);
        }

        public void setValue(Object target, Object value) {
            Object holder = reach(target, path, path.length - 1);
            String name = (multi ? "add" : "set") + cap(path[path.length - 1]);
            Method m = method(holder.getClass(), name, 1);
            if (value == null && m.getParameterTypes()[0].isPrimitive()) {
                return;
            }
            invoke(m, holder, new Object[] {value});
        }
    }

    /**
     * Values kept one per element of a choice list: "list/a.b" reads b of a of each element of
     * getList(), and writes by adding a new element whose a.b is the value.
     */
    static class ChoiceListHandler extends XMLFieldHandler {

        private final String list;
        private final String[] path;

        ChoiceListHandler(String spec) {
            this.list = spec.substring(0, spec.indexOf('/'));
            this.path = spec.substring(spec.indexOf('/') + 1).split("\\.");
        }

        public Object getValue(Object target) {
            Object all = invoke(method(target.getClass(), "get" + cap(list), 0), target, new Object[0]);
            List values = new ArrayList();
            int n = all == null ? 0 : Array.getLength(all);
            for (int i = 0; i < n; i++) {
                Object value = get(Array.get(all, i), path, path.length);
                if (value != null) {
                    values.add(value);
                }
            }
            return values.isEmpty() ? null : values.toArray();
        }

        public void setValue(Object target, Object value) {
            if (value == null) {
                return;
            }
            Method adder = method(target.getClass(), "add" + cap(list), 1);
            Object element;
            try {
                element = adder.getParameterTypes()[0].newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e.toString());
            }
            Object holder = reach(element, path, path.length - 1);
            invoke(method(holder.getClass(), "set" + cap(path[path.length - 1]), 1), holder, new Object[] {value});
            invoke(adder, target, new Object[] {element});
        }
    }
}
