package com.ibm.itim.apps.impl;

import com.ibm.itim.apps.util.DataHelper;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.schema.DirectoryObjectSchema;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaClass;
import com.ibm.itim.dataservices.schema.SchemaException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Checks directory object attributes against the LDAP class schema and against an object profile
 * schema, reporting offending attribute names instead of throwing.
 */
public class SchemaValidator
{
	/**
	 * Validates the required attributes for the objectClass and returns the list of the required attributes that are not set or is set with empty values. 
	 * @param dirObj The directory object to validate the schema attributes.
	 * @param customClass The objectClass whose required attributes are checked.
	 * @return Returns the list of required attributes that are not defined. Returns an empty collection if all the required attributes are defined.
	 * @throws SchemaException If the validation is fails due to some schema related problems.
	 */
   public Collection validateRequiredAttrs( DirectoryObject dirObj, String customClass ) throws SchemaException
   {
	   AttributeValues attrVals = dirObj.getAttributes();
	   Map attrMap = attrVals.getMap();
	   
	   // A set, so a required attribute listed twice by the schema is reported only once.
	   Collection missingReqAttrs = new HashSet();
	   
	   LDAPSchema ldapSchema = new LDAPSchema();
	   SchemaClass schemaClass = ldapSchema.getClassSchema( customClass );
	   Collection reqAttrs = schemaClass.getRequiredAttributes();

	   for( Iterator it = reqAttrs.iterator(); it.hasNext(); )
	   {
		   String attrName = ( String )it.next();
		   // Lookup is by exact key, so an attribute stored under a differently cased name counts
		   // as missing.
		   Object val = attrMap.get(attrName);
		   if( val == null )
			   missingReqAttrs.add( attrName );
		   else
		   {
			   String value = ( ( AttributeValue )val ).getValueString();
			   // A value of only whitespace counts as missing, the same as an attribute that is
			   // absent.
			   if( value == null || value.trim().equals("") )
				   missingReqAttrs.add( attrName );
		   }
	   }
	   return missingReqAttrs;
   }
   
	/*Validates the attributes values with the schema. Returns the list of attributes that are not defined based on the schema. If all are defined returns an empty collection*/
   public Collection validateSchemaAttrs( DistinguishedName tenantDN, DirectoryObject dirObj, String profileName ) throws SchemaException
   {
	   // A null or empty profile name is rejected before any schema lookup.
	   if( profileName == null || profileName.length() == 0 )
		   throw new IllegalArgumentException();

	   Map attrMap = null;
	   DistinguishedName dn = dirObj.getDistinguishedName();
	   // No DN means a new object, so all of its attributes are checked; with a DN only the
	   // pending changes are checked.
	   if( dn == null )
	   {
		   // if the dirObj is a add request
		   AttributeValues attrVals = dirObj.getAttributes();
		   attrMap = attrVals.getMap();
	   }
	   else
	   {
		   //for modify request
		   attrMap = DataHelper.getChangeAttributes( dirObj.getChanges() );
	   }
	   Collection undefinedAttrs = new HashSet();
	   
	   ModelSchema modelSchema = new ModelSchema();
	   DirectoryObjectSchema dirSchema = modelSchema.getObjectProfileSchema( tenantDN, profileName );
	   Map schemaAttrsMap  = dirSchema.getAllAttributes();
	   
	   Set keySet = attrMap.keySet();
	   for( Iterator it = keySet.iterator(); it.hasNext(); )
	   {
		   String sAttrName = ( String )it.next();
		   // An attribute the profile schema does not know is reported as undefined.
		   SchemaAttribute sAtr = ( SchemaAttribute )schemaAttrsMap.get( sAttrName );
		   if( sAtr == null )
			   undefinedAttrs.add( sAttrName );
		   else
		   {
			   AttributeValue av = ( AttributeValue )attrMap.get( sAttrName );
			   Collection col = av.getValues();
			   // An attribute whose value collection is null is accepted without any check.
			   if( col != null )
			   {
				   // More than one value on a single-valued attribute is reported under the same
				   // name as an undefined one.
				   if( sAtr.isSingleValued() && col.size() > 1 )
				   {
					   undefinedAttrs.add( sAttrName );
				   }
				   else
				   {
					   //validate the syntax of the attribute values
					   for( Iterator e = col.iterator(); e.hasNext(); )
					   {
						   // Each value is checked as its toString form, so non-string values are
						   // checked as text.
						   String s = e.next().toString();
						   // Syntax OIDs not matched below pass without a check.
						   if( sAtr.getSyntax().equals( "1.3.6.1.4.1.1466.115.121.1.27" ) )
						   {
							   // Integer
							   try
							   {
								   // The value must fit a Java int, so "2147483648" is reported
								   // even though it is a valid integer string.
								   Integer.parseInt(s);
							   }
							   catch( NumberFormatException ex )
							   {
								   undefinedAttrs.add( sAttrName );
								   // One bad value is enough, so the remaining values of this
								   // attribute are skipped.
								   break;
							   }
						   }
						   else if( sAtr.getSyntax().equals( "1.3.6.1.4.1.1466.115.121.1.12" ) )
						   {
							   // DN
							   if( !DistinguishedName.isDN(s) )
							   {
								   undefinedAttrs.add( sAttrName );
								   break;
							   }
						   }
						   else if( sAtr.getSyntax().equals( "1.3.6.1.4.1.1466.115.121.1.7" ) )
						   {
							   // Boolean
							   boolean booleanVal = false;
							   // Only "true" or "false" in any letter case pass; "1" or "yes" are
							   // reported.
							   if( s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false") )
								   booleanVal = true;
							   else
								   undefinedAttrs.add( sAttrName );
							   if( !booleanVal )
								   break;
						   }
					   }
				   }
			   }
		   }
	   }
	   return undefinedAttrs;
   }
}
