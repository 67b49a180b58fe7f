package com.ibm.itim.logging;

import com.ibm.log.Level;
import com.ibm.log.LogEvent;
import com.ibm.log.PDXMLFormatter;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * XML output format for log events
 * 
 */
public class LogXMLFormatter extends PDXMLFormatter {
    
    /**
     * The product header is written only once per formatter instance, before the first event.
     */
    private boolean isFirstRecord = true;
    private boolean forceAsMessage = false;
    private boolean forceAsTrace = false;
    
    /**
     * Default constructor
     */
    public LogXMLFormatter()
    {
        super();
    }
    
    
    /**
     * Constructor
     * 
     * @param name name of the formatter
     */
    public LogXMLFormatter(String name)
    {
        super(name);
    }
    
    
    /**
     * Returns all the config parameters for this formatter
     * 
     * @return the formatter config
     */
      public Properties getConfig() 
      {
          Properties props = super.getConfig();
          
          // Saved as "true" or "false", which setConfig parses back with Boolean.
          props.put("forceAsMessage", new Boolean(forceAsMessage).toString());
          props.put("forceAsTrace", new Boolean(forceAsTrace).toString());
          
          return props;
      }

      
      /**
       * Applies the inherited config and reads the forceAsMessage and
       * forceAsTrace entries.
       * 
       * @param props Set of config properties
       */
      public void setConfig(Properties props) 
      {
          super.setConfig(props);
          String prop = null;
          
          // A value other than "true", case-insensitive, sets the flag to false.
          if ((prop = props.getProperty("forceAsMessage")) != null) //$NON-NLS-1$
              forceAsMessage = (new Boolean(prop)).booleanValue();          
          if ((prop = props.getProperty("forceAsTrace")) != null) //$NON-NLS-1$
              forceAsTrace = (new Boolean(prop)).booleanValue();
      }          
      

      /**
       * {@inheritDoc}
       */
    public String format( LogEvent event )
    {
        // Fields that are the same for all events are written once in the header; the rest are
        // repeated in every record.
        boolean singleComponent = isSingleComponent();
        boolean singleProductId = isSingleProductId();
        boolean singleProductInstance = isSingleProductInstance();
        boolean singleServer = isSingleServer();        
        StringBuffer bfr = new StringBuffer(256);
        
        if (isFirstRecord) {
            getProductInfo(bfr, event, singleComponent, singleProductId,  singleProductInstance,  singleServer);
            isFirstRecord = false;
        } 
        
        boolean formatAsMsg;        
        // Setting both flags or neither disables forcing; an event then counts as a message when
        // it carries a message file.
        if (forceAsMessage == forceAsTrace)                                    
            formatAsMsg = (event.getMessageFile() != null);
        else
            formatAsMsg = forceAsMessage;

        String logText = getMessage(event);
        Level level = event.getLevel();
        
        if (formatAsMsg)
        {
          //	Started message.
            bfr.append("<Message Id=\"");
            String msgId = event.getMessageId(); 
            // With no message id on the event, one is taken from the text, and "None" is used as a
            // last resort.
            if(msgId==null)
            {
                msgId = getMessageId(logText);
                if(msgId==null)
                    msgId="None";
            }
            else if(msgId.length()==0)
                msgId="None";
            bfr.append(msgId);            
            if (level != null) {
                bfr.append("\" Severity=\"");
                // Severity is derived from the numeric value of the level through getLevel.
                bfr.append( getLevel( level.getValue()) );            
            }
            bfr.append("\">\n");
        }
        else
        {
            //	Started trace.
            if (level != null) {
                bfr.append("<Trace Level=\"");
                bfr.append(getLevel(level.getValue()));
                bfr.append("\">\n");
            }
            else
                bfr.append("<Trace>\n");
        }
        bfr.append(" <Time Millis=\"");
        long timeStamp = event.getTimeStamp();
        bfr.append(timeStamp);
        bfr.append("\"> ");
        bfr.append(getDate(timeStamp));
        bfr.append(" ");
        bfr.append(getTime(timeStamp));
        bfr.append("</Time>\n");
        
        // The inverted flags write only the per-event fields the header left out.
        getProductInfo(bfr, event, !singleComponent, !singleProductId,  !singleProductInstance,  !singleServer);
        
        bfr.append(" <LogText><![CDATA[");
        // Text containing "]]>" would end the CDATA section early, because it is not escaped.
        bfr.append(logText);
        bfr.append("]]></LogText>\n");
        Iterator it = event.getKeysAndValues();
        if ( it != null ) {
            bfr.append(" <LogAttribs>");
            while( it.hasNext() )
            {
                Map.Entry entry = (Map.Entry)it.next();
                bfr.append(" <Key>");
                bfr.append(entry.getKey());
                bfr.append("</Key>");
                bfr.append(" <Value>");
                bfr.append(entry.getValue());
                bfr.append("</Value>\n");
                
            }
            bfr.append(" </LogAttribs>\n");
        }
        
        if (formatAsMsg) {
            getSource(bfr, event);
            // A forced message without a message file writes Catalog="null".
            getTranslationInfo(bfr, event, event.getMessageFile());
        }
        else {
            //	No source info found? Then put some default read-able text.
            if(!getSource(bfr, event))
                bfr.append(" <Source FileName=\"None\" Method=\"None\"/>");
            bfr.append(" <Thread>");
            bfr.append(event.getThreadName());
            bfr.append("</Thread>\n");    
            String stackTrace = event.getStackTrace();
            if (stackTrace != null)
            {
                bfr.append(" <Exception><![CDATA[");
                bfr.append(stackTrace);
                bfr.append("]]></Exception>\n");            
            }
        }

        String correlationId = event.getCorrelationId();
        if (correlationId != null && correlationId.length() > 0) {
            bfr.append(" <CorrelationId>");
            bfr.append(correlationId);
            bfr.append("</CorrelationId>\n");
        }
        String client = event.getClient();
        if (client != null && client.length() > 0) {
            bfr.append(" <Principal>");
            bfr.append(client);
            bfr.append("</Principal>\n");
        }
        if (formatAsMsg)
            bfr.append("</Message>\n");
        else
            bfr.append("</Trace>\n");
        

        return bfr.toString();
    }

    private String getLevel(int val)
    {
        switch(val)
        {
        // JLog level values: 1000 to 3000 are debug MAX, MID and MIN; 6000 and 7000 both print as
        // ERROR.
        case 1000:
            return "MAX";
        case 2000:
            return "MID";
        case 3000:
            return "MIN";
        case 4000:
            return "INFO";
        case 5000:
            return "WARN";
        case 6000:
        case 7000:
            return "ERROR";
        }
        return "OTHER";
    }
    
	/**
	 * This method will print server, product id, component and product instance
	 * information to the log message
	 * 
	 * @param bfr The buffer to append to
	 * @param event The log event
	 * @param appendComponent True will print the Component information
	 * @param appendProductId True will print the ProductId information
	 * @param appendProductInstance True will print the ProductInstance information
	 * @param appendServer True will print the Server information
	 */
	private void getProductInfo(StringBuffer bfr, LogEvent event, boolean appendComponent, 
	        boolean appendProductId,  boolean appendProductInstance,  boolean appendServer)
	{		      
        if (appendServer && event.getServer() != null) {
            bfr.append(" <Server Format=\"");
            bfr.append(event.getServerFormat());
            bfr.append("\">");
            bfr.append(event.getServer());
            bfr.append("</Server>\n");
        }
        if (appendProductId && event.getProduct() != null) {
            bfr.append(" <ProductId>");
            bfr.append(event.getProduct());
            bfr.append("</ProductId>\n");
        }
        if (appendComponent && event.getComponent() != null) {
            bfr.append(" <Component>");
            bfr.append(event.getComponent());
            bfr.append("</Component>\n");
        }
        if (appendProductInstance && event.getProductInstance() != null) {
            bfr.append(" <ProductInstance>");
            bfr.append(event.getProductInstance());
            bfr.append("</ProductInstance>\n");
        }
                
        // Also cleared here, so a call from any path prevents a second header.
        isFirstRecord = false;
	}    

    /**
	 * This method will print the source information to the message
	 * 
	 * @param bfr The buffer to append to
	 * @param event The log event
	 * @return true if source information was appended, false otherwise
	 */
	private boolean getSource(StringBuffer bfr, LogEvent event)
	{
	    // Reports false when there is no logging class, so trace records can put a placeholder in
	    // its place.
	    boolean source = true;
		String loggingClass = event.getLoggingClass();
		if (loggingClass != null && loggingClass.length() > 0)
		{
			bfr.append(" <Source FileName=\"");
			bfr.append(loggingClass);
			bfr.append("\" Method=\"");
			bfr.append(event.getLoggingMethod());
			bfr.append("\"/>\n");
		}
		else
		    source = false;
		return source;
	}
			
	/**
	 * This method will print the message catalog, message key and inserts
	 * to the message
	 * 
	 * @param bfr The buffer to append to
	 * @param event The log event
	 * @param messageFile The message catalog name
	 */
	private void getTranslationInfo(StringBuffer bfr, LogEvent event, String messageFile)
	{
	    bfr.append(" <TranslationInfo Type=\"JAVA\"");
	    bfr.append(" Catalog=\"");
	    bfr.append(messageFile);
	    bfr.append("\" MsgKey=\"");
	    bfr.append(event.getMessageKey());
	    bfr.append("\">");
	    Object[] inserts = event.getInserts();
	    if( inserts != null )
	    {
	        for( int i = 0; i < inserts.length; i++ )
	        {
	            bfr.append("<Param><![CDATA[");
	            // A null insert still writes an empty Param element, so insert positions are kept.
	            if( inserts[i] != null)
	                bfr.append(inserts[i].toString());
	            bfr.append("]]></Param>");
	        }
	    }	    
        bfr.append("</TranslationInfo>\n");
	}	
}
