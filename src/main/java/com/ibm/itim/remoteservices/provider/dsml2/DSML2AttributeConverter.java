package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.parser.Attr;
import com.ibm.dsml2.parser.Modification;
import com.ibm.dsml2.parser.types.DsmlModificationOperationType;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaEntryNotFoundException;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import java.util.Base64;

class DSML2AttributeConverter {
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$__TRC;

	/** Schema definition */
	private final LDAPSchema lDAPSchema;

	/**
	 * Constructor
	 */
	DSML2AttributeConverter() {
		super();
		this.lDAPSchema = new LDAPSchema();
	}

	/**
	 * Converts {@link Attr} into a {@link AttributeValue}.
	 * 
	 * @param attr {@link Attr}
	 * @return AttributeValue
	 */
	AttributeValue getAttributeValue(final Attr attr) {
		
		AttributeValue attrValue = null;
		
		// Only a single-valued attribute with binary syntax is decoded to bytes; a multi-valued
		// binary attribute keeps its values as the received Base64 strings.
		if ((attr.getValueCount() == 1) && this.isBinary(attr.getName())) {
			final byte[] binValue = base64Decode(attr.getValue(0));
			attrValue = new AttributeValue(attr.getName(), binValue);
		} else {
			// An attribute with no values gives an AttributeValue holding an empty list.
			Collection values = new ArrayList();
			int cnt = attr.getValueCount();
			for (int j = 0; j < cnt; j++) {
				values.add(attr.getValue(j));
			}
			attrValue = new AttributeValue(attr.getName(), values);
		}
		
		return attrValue;
	}

	/**
	 * Converts AttributeValues into a {@link Attr} array.
	 * 
	 * @param attributeValues AttributeValues
	 * @return Attr[]
	 */
	Attr[] getAttrArray(final AttributeValues attributeValues) {
		
		// The array is sized from size(), so the iterator must yield exactly that many entries.
		Attr[] attrArray = new Attr[attributeValues.size()];
		
		int i = 0;
		
		AttributeValueIterator valueIter = attributeValues.iterator();
				
		while (valueIter.hasNext()) {
			AttributeValue av = valueIter.next();
			
			Attr attr = new Attr();
			attr.setName(av.getName());
			
			Collection values = av.getValues();
			Iterator valIter = values.iterator();
			String[] vals = new String[values.size()];
			int j = 0;
			while (valIter.hasNext()) {
				Object value = valIter.next();
				
				if (value instanceof byte[]) {
					// Byte values are Base64-encoded because DSML carries text, and every other
					// value is sent through toString(), so each value must be non-null.
					vals[j++] = base64((byte[])value);
				} else {
					vals[j++] = value.toString();
				}
			}
			attr.setValue(vals);
			
			attrArray[i++] = attr;
		}
		
		return attrArray;
	}

	/**
	 * Converts AttributeChanges into a {@link Modification} array.
	 * 
	 * @param attributeChanges AttributeChanges
	 * @return Modification[]
	 */
	Modification[] getModificationArray(final AttributeChanges attributeChanges) {
		
		Collection modifications = new ArrayList();
		
		final AttributeChangeIterator attrIter = attributeChanges.iterator();
		while (attrIter.hasNext()) {
			final AttributeChangeOperation attrChangeOperation = attrIter.next();

			final Collection changeData = attrChangeOperation.getChangeData();
			Iterator changeIter = changeData.iterator();
			while (changeIter.hasNext()) {
				AttributeValue attrVal = (AttributeValue)changeIter.next();
				// One Modification is built per AttributeValue in the change data, and all of them
				// share the operation's action.
				Modification mod = new Modification();
				mod.setName(attrVal.getName());
				
				// 1 = add, 2 = replace, 3 = remove
				switch (attrChangeOperation.getModificationAction()) {
	                // An action code other than 1, 2 or 3 matches no case, so the modification's
	                // operation is left unset but it is still added.
	                case AttributeChangeOperation.ADD_ACTION:
	                	mod.setOperation(DsmlModificationOperationType.ADD);
	                    break;
	                case AttributeChangeOperation.REPLACE_ACTION:
	                	mod.setOperation(DsmlModificationOperationType.REPLACE);
	                    break;
	                case AttributeChangeOperation.REMOVE_ACTION:
	                	mod.setOperation(DsmlModificationOperationType.DELETE);
	                    break;
	            }

				Collection values = attrVal.getValues();
				String[] vals = new String[values.size()];
				Iterator valIterator = values.iterator();
				int i = 0;
				while (valIterator.hasNext()) {
					Object object = valIterator.next();
					if (object instanceof byte[]) {
						vals[i++] = base64((byte[])object);
					} else {
						vals[i++] = object.toString();
					}
				}
				
				mod.setValue(vals);
				modifications.add(mod);
			}
			
		}
		
		// The list is copied in iteration order, and no changes give an empty array.
		final Modification[] modArray = new Modification[modifications.size()];
		final Iterator iterator = modifications.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			modArray[i++] = ((Modification)iterator.next());
		}
		
		return modArray;
	}

	/**
	 * Gets the values for the parsed attribute.
	 * 
	 * @param attr {@link Attr}
	 * @return Collection (list)
	 */
	Collection getValues(final Attr attr) {
		// Values are returned as the parsed strings, without the binary decoding done in
		// getAttributeValue.
		Collection values = new ArrayList();
		int cnt = attr.getValueCount();
		for (int j = 0; j < cnt; j++) {
			values.add(attr.getValue(j));
		}

		return values;
	}	

	
	/**
	 * Checks if the give name has a binary syntax.
	 * 
	 * @param attributeName name.
	 * @return boolean
	 */
	private boolean isBinary(String attributeName) {
		boolean isBinary = false;
		try {
			// A failed schema lookup is logged and treated as non-binary, so the value passes
			// through as text.
			final SchemaAttribute schema = lDAPSchema.getAttributeSchema(attributeName);
			final String syntax = schema.getSyntax();
			
			// Binary or certificate syntax
			isBinary = (syntax != null) && (syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.5") || //$NON-NLS-1$ 
					syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.8")); //$NON-NLS-1$  
			
		} catch (SchemaEntryNotFoundException e) {
			// Assume the attribute value is not binary
			SystemLog.getInstance().logError(this, "[isBinary] SchemaEntryNotFoundException message: "+ e.getMessage());
		    
		} catch (SchemaException e) {
			// Assume the attribute value is not binary
			SystemLog.getInstance().logError(this, "[isBinary] SchemaEntryNotFoundException message: "+ e.getMessage());	
		
		}
		
		return isBinary;
	}

	/**
	 * Encodes a byte array into a string using Base64 encoding.
	 * 
	 * @param value to encode.
	 * @return String base64 string.
	 */
	String base64(byte[] value) {
		// The MIME encoder breaks its output into lines of 76 characters, so input longer than 57
		// bytes yields a string containing line breaks.
		Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] {'\n'});
		return encoder.encodeToString(value);
	}
		
	/**
	 * Decodes a base-64 encoded string (value) into a byte array.
	 * 
	 * @param value  the base-64 encoded string
	 * @return byte[]
	 */
	private byte[] base64Decode(final String value) {
		byte[] bytes = null;
		try {
			final Base64.Decoder decoder = Base64.getMimeDecoder();
			// When decoding fails, the error is traced and null is returned instead of throwing.
			bytes = decoder.decode(value);
		} catch (IllegalArgumentException ie) {
			traceLogger.exception(Level.ERROR, CLASS_NAME, "base64Decode", ie);	 //$NON-NLS-1$
		}
		
		return bytes;
	}


	/** JLOG tracing */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DSML2AttributeConverter.class);

	/** JLOG tracing */
	private static final String CLASS_NAME = DSML2AttributeConverter.class.getName();
	
}
