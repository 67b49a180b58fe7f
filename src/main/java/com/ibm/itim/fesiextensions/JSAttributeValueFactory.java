package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.common.AttributeValue;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * A <code>JSObjectFactory</code> used to convert an {@link AttributeValue} into a JavaScript array
 * and to convert it back into an {@link AttributeValue} again.
 */
public class JSAttributeValueFactory implements JSObjectFactory {
	/**
	 * Message thrown when creating a scripting object from an {@link AttributeValue} fails
	 */
	private static final String SCRIPT_OBJECT_CREATION_ERROR = "com.ibm.itim.util.ScriptEvaluator.SCRIPT_OBJECT_CREATION_ERROR";
	
	/**
	 * Trace logger of this class, initialized by {@link JSAttributeValueFactoryEntryExit}.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$__TRC;

	/**
	 * Static join point data for the two traced methods, built once in the static initializer and
	 * reused on every call.
	 */
	private static final JoinPoint.StaticPart createScriptObjectStaticPart;

	private static final JoinPoint.StaticPart createJavaObjectStaticPart;

	static {
		try {
			Factory factory = new Factory("JSAttributeValueFactory.java",
					Class.forName("com.ibm.itim.fesiextensions.JSAttributeValueFactory"));
			createScriptObjectStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-createScriptObject-com.ibm.itim.fesiextensions.JSAttributeValueFactory-FESI.jslib.JSGlobalObject:FESI.jslib.JSObject:java.lang.String:java.lang.Object:-go:parent:name:item:-FESI.jslib.JSException:-FESI.jslib.JSObject-"),
					58);
			createJavaObjectStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-createJavaObject-com.ibm.itim.fesiextensions.JSAttributeValueFactory-java.lang.String:FESI.jslib.JSObject:-name:o:-FESI.jslib.JSException:-java.lang.Object-"),
					104);
			// Sets up the trace logger only after the static parts exist, because the advice in
			// the methods below uses both.
			JSAttributeValueFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC();
		} catch (Throwable t) {
			// Rethrows without wrapping, so the original Throwable reaches the caller of class
			// initialization.
			throw rethrow(t);
		}
	}

	/**
	 * Create a JavaScript array of all attribute values, add the name as a JavaScript member and return the scripting object. Example: If the <code>item</code> parameter contains the value "Peter", then the returned JavaScript object is:
	 * <CODE>["Peter"]</CODE>.
	 * If the <code>item</code> parameter has the values "Peter" and "Paul", then the returned JavaScript object is:
	 * <CODE>["Peter", "Paul"]</CODE>.
	 *
	 *
	 * @see com.ibm.itim.fesiextensions.JSObjectFactory#createScriptObject(FESI.jslib.JSGlobalObject,
	 *      FESI.jslib.JSObject, java.lang.String, java.lang.Object)
	 */
	public JSObject createScriptObject(JSGlobalObject go, JSObject parent, String name, Object item) throws JSException {
		JoinPoint joinPoint = Factory.makeJP(createScriptObjectStaticPart, this, this, new Object[] { go, parent, name, item });
		JSAttributeValueFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$1$cd102c33(joinPoint);
		if (item instanceof AttributeValue) {
			final Collection objs = ((AttributeValue) item).getValues();
			final JSObject object;
			try
			{
				// The member below records the Java type this array came from; its name contains a
				// dot, so it cannot clash with an ordinary identifier property.
				object = go.makeJSArrayObject();
				object.setMember("JSObjectFactory.className", "com.ibm.itim.common.AttributeValue");
				Iterator iter = objs.iterator();
				int i = 0;
				// Each value is converted through the global factory, so a value of any type uses
				// the factory registered for that type; the empty name means nothing is set on the
				// parent for the slot.
				JSObjectFactory factory = (JSObjectFactory)go.getMember("globalFactory");
				while(iter.hasNext())
				{
					// The slots are filled from 0 in the order of the collection, e.g. values
					// "Peter" and "Paul" go to slots 0 and 1.
					object.setSlot(i++, factory.createScriptObject(go, object, "", iter.next()));	
				}
				// The array is attached to the parent under the given name only after every slot
				// has been filled.
				parent.setMember(name, object);
			}
			catch (JSException e) {
				throw new CustomJSException(SCRIPT_OBJECT_CREATION_ERROR, e);
			}
			if (JSAttributeValueFactoryEntryExit.ajc$if_3220()) {
				JSAttributeValueFactoryEntryExit.aspectOf()
						.ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$2$c29bdfb4(object,
						createScriptObjectStaticPart);
			}
			return object;
		}
		
		// Reached for any item that is not an AttributeValue, including null.
		throw new JSException(SCRIPT_OBJECT_CREATION_ERROR);
	}
	

	/**
	 * Create the {@link AttributeValue} object from the objects in the JavaScript array, and set the name of the {@link AttributeValue}.
	 *
	 * @see com.ibm.itim.fesiextensions.JSObjectFactory#createJavaObject(java.lang.String,
	 *      FESI.jslib.JSObject)
	 */
	public Object createJavaObject(String name, JSObject object) throws JSException {
		JoinPoint joinPoint = Factory.makeJP(createJavaObjectStaticPart, this, this, name, object);
		JSAttributeValueFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$1$cd102c33(joinPoint);
		JSObjectFactory factory = (JSObjectFactory)object.getGlobalObject().getMember("globalFactory");
		
		AttributeValue attributeValue = new AttributeValue();
		
		
		attributeValue.setName(name);
		
		// Read the array slots until the first empty one.
		int i = 0;
		// A null slot ends the loop, so a null value inside the array cuts off every value after
		// it; an empty array gives an AttributeValue with no values.
		for (Object slot = object.getSlot(i); slot != null; slot = object.getSlot(i)) {
			// Nested script objects go back through the global factory, and primitives are added
			// as they are.
			if (slot instanceof JSObject)
			{
				attributeValue.addValue(factory.createJavaObject("", (JSObject)slot));
			}
			else
			{
				attributeValue.addValue(slot);
			}
			i++;
		}

		if (JSAttributeValueFactoryEntryExit.ajc$if_3220()) {
			JSAttributeValueFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$2$c29bdfb4(attributeValue,
					createJavaObjectStaticPart);
		}
		return attributeValue;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
