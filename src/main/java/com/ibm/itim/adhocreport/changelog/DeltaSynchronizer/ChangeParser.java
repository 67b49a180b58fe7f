/*
 * Parses an LDIF-style change text into value updates on an UpdatedEntity's tracked attributes.
 * Lines have the form "name: value" or "name:: base64 value", a line starting with a space
 * continues the previous value, and blocks end with "-\n". For MODIFY, each block starts with an
 * operation line naming one attribute. For ADD, consecutive lines with the same name feed one ADD
 * update. Untracked attributes are skipped, except the profile's mapped last-access-date
 * attribute, whose operation and last value are then copied onto "erlastaccessdate". Any exception
 * while parsing is logged and rethrown as AttributeParsingException.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.util.DateAttributeHelper;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class ChangeParser
{
  private static Class parserClass;
  /**
   * By the time an instance is built, the static initializer of CLASS_NAME has already filled
   * parserClass, so this normally reuses the cached class object.
   */
  PDLogger traceLogger = JLogUtil.getTraceLogger(parserClass == null ? (parserClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.ChangeParser")) : parserClass);
  private static final String CLASS_NAME = (parserClass == null ? (parserClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.ChangeParser")) : parserClass).getName();
  
  private DistinguishedName m_tenantDN = null;
  
  public ChangeParser()
  {
    // The tenant DN is looked up once per parser and used for every per-profile mapped-attribute
    // lookup in parseAttributes.
    m_tenantDN = SynchronizationHelper.getTenantDN();
  }
  
  public void parseAttributes(UpdatedEntity entry, EntityOperation operation, String changes) throws AttributeParsingException {
    UpdatedAttribute attr = null;
    ValueUpdate vUpdate = null;
    UpdatedAttributes attrs = entry.attributes();
    // The loops run only while index+3 <= lastIndex, that is, while at least four characters
    // remain, so a short trailing fragment such as "-\n" ends parsing.
    int lastIndex = changes.length() - 1;
    int index = 0;
    String thisMethod = "parseAttributes";
    
    String lastAccessDateMappedAttribute = null;
    Profile profile = entry.getProfile();
    String lastAccessDateMappedValue = null;
    String lastAccessDateMappedCmd = null;
    if (profile != null) {
    	lastAccessDateMappedAttribute = DateAttributeHelper.getMappedAttributeForLastaccessdate(m_tenantDN, profile.getName());
    	// When the mapping points at erlastaccessdate itself, it is cleared so the value is not
    	// copied onto its own attribute a second time.
    	if ("erlastaccessdate".equalsIgnoreCase(lastAccessDateMappedAttribute))
    		lastAccessDateMappedAttribute = null;
    }
    
    try
		{
			if( operation == EntityOperation.MODIFY )
			{
			  // An empty or all-blank changes string makes charAt throw here, which reaches the
			  // caller as AttributeParsingException through the catch below.
			  for(; changes.charAt(index) == ' '; index++);
      
			  for(; (index+3) <= lastIndex; )
			  {
          // For the block "replace: cn\n", cmd becomes "replace", var becomes "cn", and index ends
          // just past the newline.
          int tempIndex = changes.indexOf(':', index);
          String cmd = changes.substring(index, tempIndex);
          for(index = tempIndex + 1; changes.charAt(index) == ' '; index++);
          tempIndex = changes.indexOf('\n', index);
          String var = changes.substring(index, tempIndex);
          index = tempIndex+1;
        
          if( !( attrs.contains(var) || var.equalsIgnoreCase(lastAccessDateMappedAttribute) ) )
          {
        	// If the attribute is not one of the mappings, then we should skip this attribute
        	// If there are no other attributes, then break from the "for" loop
            index = changes.indexOf("-\n", index)+2;
            if (index>=2)
              continue;
            
            break;
          }
      
          attr = attrs.get(var);
          if (attr != null) 
          {
	        attr.attributeUpdated();
	        // The command text of the block, such as "replace", is turned into a ValueOperation
	        // through getObject.
	        vUpdate = attr.getUpdates().newUpdate(
		      ValueOperation.getObject(cmd));
		  }
          // check if the attribute for the last access date has been modified.
          // if yes, preserve the operation. 
          if ( var.equalsIgnoreCase(lastAccessDateMappedAttribute) ) {
        	  // Only the operation is kept here, because the value lines have not been read yet.
        	  lastAccessDateMappedCmd = cmd;
          }
      
          // Value lines repeat the attribute name, so a line whose first character matches var
          // starts a value for this block, for example "cn: John\n".
          if( changes.charAt(index) == var.charAt(0) )
          {
            while( ((index+3) <= lastIndex) && (changes.charAt(index) == var.charAt(0)))
            {
              boolean convertTo64=false;
              tempIndex = changes.indexOf(':', index);
              // A second colon ("cn:: ...") marks a base64 value, and the index skips it so the
              // value starts after both colons.
              if(changes.charAt(tempIndex+1)==':')
              {
                convertTo64 = true;
                tempIndex++;
              }
        
              for(index = tempIndex + 1; changes.charAt(index) == ' '; index++);
              tempIndex = changes.indexOf('\n', index);
              String val = changes.substring(index, tempIndex);
        
              // An empty value, as in "cn:\n", adds nothing; the index moves past the newline and
              // the next line is tried.
              if( tempIndex==index )
              {
                index = tempIndex+1;
                continue;
              }
        
              // Continuation lines start with one space that is dropped, so "description: abc\n
              // def\n" yields "abcdef".
              for( index = tempIndex + 1;
                   ((index+3) <= lastIndex) && (changes.charAt(index) == ' ');
                   index = tempIndex + 1)
              {
                tempIndex = changes.indexOf('\n', index);
                val = val + changes.substring(index+1,tempIndex);
              }
              if (attr != null) {
            	  // Decoding happens only after all continuation lines are joined, so a folded
            	  // base64 value is decoded whole.
            	  val= !convertTo64
            	  ? val
                      : Base64.decodeString(val);
                  vUpdate.setValue(val);
              }
              
              if ( var.equalsIgnoreCase(lastAccessDateMappedAttribute) ) {
            	  // With several values, the last one read is the one copied to erlastaccessdate.
            	  lastAccessDateMappedValue = val;
              }
            }
        
            // After the value lines, parsing jumps to the end of this block.
            index = changes.indexOf("-\n", index)+2;
            if (index>=2)
              continue;
        
            break;
          }
      
          // Reached when the line after the operation does not start with the attribute's first
          // character, so the block is skipped with no value set.
          index = changes.indexOf("-\n", index)+2;
          if (index>=2)
            continue;
          
          break;
			  }
			  // The copy gets the same operation as the mapped attribute, and it gets a value only
			  // if one was read; a command with no value lines adds an update with no value.
			  if (lastAccessDateMappedAttribute != null && lastAccessDateMappedCmd != null) {
				  // If lastAccessDate mapped attribute was modified, but last access date itself was not modified, 
				  // we need to preserve the operation.
				  attr = attrs.get("erlastaccessdate");
				  if (attr != null) {
					  attr.attributeUpdated();
					  vUpdate = attr.getUpdates().newUpdate(
		    				  ValueOperation.getObject(lastAccessDateMappedCmd));
					  
					  if (lastAccessDateMappedValue != null) {
						  vUpdate.setValue(lastAccessDateMappedValue);
					  }
				  }
			  }
			}
			else if( operation == EntityOperation.ADD )
			{
			  String tempStr = null;
			  String var = null;
			  boolean skipVariable = false;
      
			  for(; changes.charAt(index) == ' '; index++);
      
			  for(; (index+3) <= lastIndex; )
			  {
          // tempStr is the attribute name before the first colon, and index is left just after
          // that colon.
          int tempIndex = changes.indexOf(':',index);
          tempStr = changes.substring(index,tempIndex);
          index = tempIndex+1;
        
          // A repeated name such as "mail: a\nmail: b\n" keeps the same vUpdate, so both values go
          // into one ADD update.
          if( !tempStr.equals(var) )
          {
            var = tempStr;
          
            if( !( attrs.contains(var) || var.equalsIgnoreCase(lastAccessDateMappedAttribute) ) )
            {
            	skipVariable = true;
            }
            else
            {
              attr = attrs.get(var);
            	skipVariable = false;
              
              if (attr != null) {
            	  attr.attributeUpdated();
            	  vUpdate = attr.getUpdates().newUpdate(
					      ValueOperation.ADD);
              }
              if ( var.equalsIgnoreCase(lastAccessDateMappedAttribute) ) {
            	  // The operation is kept as text so that the shared copy step after the loop can
            	  // turn it back with getObject.
            	  lastAccessDateMappedCmd = ValueOperation.ADD.toString();
              }
            }
          }
          
          if( !skipVariable )
          {
            boolean convertTo64;
        		convertTo64 = false;
        		// A colon right after the first one marks a base64 value, as in "photo:: ...".
        		if(changes.charAt(index)==':')
        		{
        			convertTo64 = true;
        			index++;
        		}
            
            for(; changes.charAt(index) == ' '; index++);
            tempIndex = changes.indexOf('\n',index);
            String val = changes.substring(index,tempIndex);
        
            if( tempIndex==index )
            {
              index = tempIndex+1;
              continue;
            }
        
            for( index = tempIndex + 1;
              ((index+3) <= lastIndex) && (changes.charAt(index) == ' ');
              index = tempIndex + 1)
            {
              tempIndex = changes.indexOf('\n',index);
            	// A continuation with no closing newline ends the continuation loop, and the check
            	// below then ends the whole parse.
            	if(tempIndex==-1)
            		break;
            	val = val + changes.substring(index+1,tempIndex);
            }
            
            if(tempIndex==-1)
            	break;
            if (attr != null)
            {
              val= !convertTo64
              ? val
                      : Base64.decodeString(val);
              vUpdate.setValue(val);
            }
            if ( var.equalsIgnoreCase(lastAccessDateMappedAttribute) ) {
                lastAccessDateMappedValue = val;
            }
            continue;
          }
      
          // For a skipped attribute, index moves past its line; indexOf returning -1 makes index
          // 0, which means no newline is left.
          index = changes.indexOf('\n',index)+1;
          if( index==0 )
            break;
        
          // This also steps over the continuation lines of the skipped value.
          while( ((index+3) <= lastIndex) && (changes.charAt(index) == ' '))
          {
            index = changes.indexOf('\n',index)+1;
            if( index==0 )
              break;
          }
			  }
			  if (lastAccessDateMappedAttribute != null && lastAccessDateMappedCmd != null) {
				  attr = attrs.get("erlastaccessdate");
				  if (attr != null) {
					  attr.attributeUpdated();
					  vUpdate = attr.getUpdates().newUpdate(
		    				  ValueOperation.getObject(lastAccessDateMappedCmd));
					  if (lastAccessDateMappedValue != null) {
						  vUpdate.setValue(lastAccessDateMappedValue);
					  }
				  }
			  }
			}
		}
		catch(Exception e)
		{
		  // Every failure, including index errors from badly formed text, is logged with the full
		  // change text and wrapped under a single message key.
		  traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, "Error parsing changes - " + changes + ", for entry - " + entry);
		  String key = "com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.ATTRIB_PARSE_ERROR";
		  throw new AttributeParsingException(key, e);
		}
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e){
      // used from static initializers, so fail with an error
      throw new NoClassDefFoundError (e.getMessage());
    }
  }
}
