package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.parser.Attr;
import com.ibm.dsml2.parser.SearchResponse;
import com.ibm.dsml2.parser.SearchResultEntry;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.log.PDLogger;

import java.util.Collection;

import org.exolab.castor.xml.UnmarshalListener;

/**
 * This class implements the Castor UnmarshalListener interface. An instance of
 * this class should be set as an unmarshal listener to the Castor Unmarshaller
 * class. Each search result entry added to a search response is converted into
 * a SearchResult and added to the search results, and the search results are
 * marked as finished once the search response is added.
 */
public class DSMLUnmarshalListener implements UnmarshalListener
{
    public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$__TRC;
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( DSMLUnmarshalListener.class );

    private static final String CLASS_NAME = DSMLUnmarshalListener.class.getName();

    private static final String OBJECTCLASS = "objectclass";

    /**
     * A null search base becomes the empty string, so equalsIgnoreCase below never meets a null
     * base. An entry whose DN is empty is then treated as the base and skipped.
     */
    private static final String EMPTY_BASE = "";

    private final DSML2SearchResults dSML2SearchResults;

    private final DSML2AttributeConverter converter;

    private String searchBase;

    /**
     * Construct a DSML unmarshall listener for building search results.
     * 
     * @param dSML2SearchResults
     * @param converter
     * @param searchBase
     */
    DSMLUnmarshalListener( DSML2SearchResults dSML2SearchResults,
            DSML2AttributeConverter converter, String searchBase )
    {
        this.dSML2SearchResults = dSML2SearchResults;
        this.converter = converter;

        if ( searchBase == null )
        {
            this.searchBase = EMPTY_BASE;
        }
        else
        {
            this.searchBase = searchBase;
        }
    }

    /**
     * This method is invoked when the attributes of an object are processed.
     * 
     * @param object
     */
    public void attributesProcessed( Object object )
    {
        // nothing
    }

    /**
     * This method is notified each time a field of an object is set.
     * 
     * @param fieldName
     * @param parent
     * @param child
     */
    public void fieldAdded( String fieldName, Object parent, Object child )
    {
        // This runs no matter which parent holds the response. The results are marked finished
        // once the whole response is set on its parent, which comes after its entries have been
        // added.
        if ( child instanceof SearchResponse )
        {
            dSML2SearchResults.setFinnished();
        }

        if ( parent instanceof SearchResponse && child instanceof SearchResultEntry )
        {
            SearchResponse searchResponse = (SearchResponse) parent;
            SearchResultEntry entry = (SearchResultEntry) child;
            Attr[] attr = entry.getAttr();

            // the search base entry itself is not reported as a result
            if ( !searchBase.equalsIgnoreCase( entry.getDn() ) )
            {
                AttributeValues attributes = new AttributeValues();
                Collection objectClasses = null;
                // An entry with no attributes still gives a result, with null object classes and
                // empty attributes.
                if ( attr != null )
                {
                    for ( int i = 0; i < attr.length; i++ )
                    {
                        // Object class is matched without regard to case and kept apart from the
                        // other attributes. If it shows up more than once, the last one wins.
                        if ( attr[i].getName().equalsIgnoreCase( OBJECTCLASS ) )
                        {
                            objectClasses = converter.getValues( attr[i] );
                        }
                        else
                        {
                            attributes.put( converter.getAttributeValue( attr[i] ) );
                        }
                    }
                }

                // Create the SearchResult object
                SearchResult searchResult = new SearchResult( entry.getDn(), objectClasses,
                        attributes );

                // And add it to the search results
                dSML2SearchResults.add( searchResult );
                // the entry has been consumed, so drop it from the response
                searchResponse.clearSearchResultEntry();
            }
        }

    }

    public void initialized( Object object )
    {
        // nothing
    }

    /**
     * This method is invoked when the object is completely unmarshalled.
     * 
     * @param obj
     */
    public void unmarshalled( Object obj )
    {
        // nothing
    }

}
