package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class constructs the JavaScript object corresponding to a Java collection.
 *
 * It does it by creating a wrapper around the Java object and then instantiate
 * the corresponding JavaScript object through the script's global object.
 */
public class JSListObjectFactory implements JSObjectFactory
{
    //============================= CONSTANTS ======================================
    private static final String SCRIPT_OBJECT_CREATION_ERROR =
                "com.ibm.itim.util.ScriptEvaluator.SCRIPT_OBJECT_CREATION_ERROR"; //$NON-NLS-1$

    // trace logger, set by JSListObjectFactoryEntryExit
    public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$__TRC;

    // static join points for the traced methods
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;

    /**
     * The join points are built before the trace logger is installed. Any failure is rethrown
     * unchanged, so the class fails to load.
     */
    static
    {
        try
        {
            Factory factory = new Factory("JSListObjectFactory.java",
                    Class.forName("com.ibm.itim.fesiextensions.JSListObjectFactory"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-createScriptObject-com.ibm.itim.fesiextensions.JSListObjectFactory-FESI.jslib.JSGlobalObject:FESI.jslib.JSObject:java.lang.String:java.lang.Object:-go:parent:name:item:-FESI.jslib.JSException:-FESI.jslib.JSObject-"),
                    58);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-createObjectWrapper-com.ibm.itim.fesiextensions.JSListObjectFactory-java.lang.Object:-item:--java.lang.Object-"),
                    82);
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-createJavaObject-com.ibm.itim.fesiextensions.JSListObjectFactory-java.lang.String:FESI.jslib.JSObject:-name:o:--java.lang.Object-"),
                    103);
            // Fills __TRC through the companion aspect. This must happen before any advised method
            // runs.
            JSListObjectFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC();
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

	/**
     * Creates the JavaScript object corresponding to the Java object object.
     * The returned JavaScript object has public properties and methods to
     * access or modify the Java object.
     *
     * @param go the global object for this script.
     * @param parent the parent of the object being created.
     * @param name the name of this object.
     * @param item the java object for which a JS object must be created.
     * @return a JS object for the given Java object.
     * @throws JSException if the JS object cannot be created.
     */
	public JSObject createScriptObject( JSGlobalObject go, JSObject parent, String name, Object item ) throws JSException
	{
		// The entry advice runs before the null checks, so calls that are rejected are still
		// traced on entry.
		JoinPoint joinPoint = Factory.makeJP( ajc$tjp_0, this, this, new Object[] { go, parent, name, item } );
		JSListObjectFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$1$cd102c33( joinPoint );

		// A null global object or a null item is rejected before any wrapper is built.
		if( go == null || item == null )
		{
			throw new JSException( SCRIPT_OBJECT_CREATION_ERROR );
		}

		// create an object wrapper around the Java object.
		Object javaObjectWrapper = this.createObjectWrapper( item );

		// create and return the JS object corresponding to the Java object.
		JSObject jsObject = go.makeObjectWrapper( javaObjectWrapper );

		// if this is not the global object, assign the new object created
		// to the name specified in the parent.
		if ( parent != null )
		{
			parent.setMember( name, jsObject );
		}
		else if ( jsObject == null )
		{
			// error creating the object, throw a JS exception.
			throw new JSException( SCRIPT_OBJECT_CREATION_ERROR );
		}

		// The exit is logged only if the entry was logged. The flag is static, so this depends on
		// no other traced call running in between.
		if ( JSListObjectFactoryEntryExit.ajc$if_3150() )
		{
			JSListObjectFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$2$c29bdfb4( jsObject, ajc$tjp_0 );
		}
		return jsObject;
	}

    /**
     * Creates an array holding a script wrapper for each element of the collection.
     *
     * @param object The Java collection to create wrappers for.
     * @return The array of script wrappers.
     * @throws UnsupportedOperationException if the object is not a Collection.
     */
    public Object createObjectWrapper(Object object)
    {
        // The single argument is passed as is, so it is traced even when it is not a Collection.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, object);
        JSListObjectFactoryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$1$cd102c33(joinPoint);

        if (object instanceof Collection)
        {
            Collection items = (Collection) object;
            Iterator iterator = items.iterator();
            // The array is sized from size() before iterating. If the collection changes in
            // between, the loop may index past the end or leave trailing nulls. An empty
            // collection yields an empty array.
            Object[] ret = new Object[items.size()];

            int i = 0;
            while (iterator.hasNext())
            {
                // A new DataMapper is made for each element. Elements are converted in iteration
                // order.
                DataMapper dataMapper = new DataMapper();
                Object element = iterator.next();
                Object wrapper = dataMapper.javaToScriptWrapper(element);
                ret[i++] = wrapper;
            }

            if (JSListObjectFactoryEntryExit.ajc$if_3150())
            {
                JSListObjectFactoryEntryExit.aspectOf()
                        .ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$2$c29bdfb4(ret, ajc$tjp_1);
            }
            return ret;
        }
        else
        {
            // Non-Collection input, including null, is rejected. No exit trace is logged in that
            // case.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Not supported by this factory.
     *
     * @param memberName the name of this member in the parent
     * @param parentObject the parent object
     * @return never returns normally.
     * @throws UnsupportedOperationException always.
     */
    public Object createJavaObject( String memberName, JSObject parentObject )
    {
        JoinPoint joinPoint = Factory.makeJP( ajc$tjp_2, this, this, memberName, parentObject );
        JSListObjectFactoryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$1$cd102c33( joinPoint );
        // Only the entry is traced. The exception means no exit advice runs.
        throw new UnsupportedOperationException();
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
