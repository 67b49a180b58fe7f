/*
 * Base for axes that read object properties. It uses the PropertyIntrospector registered in
 * PropertyIntrospectorFactory for the object's class, or a shared DefaultPropertyIntrospector when
 * none is found or the object is null.
 */
package com.ibm.itim.sdo.xpath;

import com.ibm.itim.sdo.reflect.DefaultPropertyIntrospector;
import com.ibm.itim.sdo.reflect.PropertyIntrospector;
import com.ibm.itim.sdo.reflect.PropertyIntrospectorFactory;

public abstract class IntrospectionAxis implements XPathExpression {
    private static PropertyIntrospector defaultIntrospector = new DefaultPropertyIntrospector();
    

    protected PropertyIntrospector getIntrospector(Object obj) {
        PropertyIntrospector introspector = null;
        if (obj != null) {
            introspector = PropertyIntrospectorFactory.getIntrospector(obj.getClass());
        }
        if (introspector == null) {
            introspector = defaultIntrospector;            
        }
        return introspector;
    }    
}
