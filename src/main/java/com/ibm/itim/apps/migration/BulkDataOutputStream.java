package com.ibm.itim.apps.migration;

import com.ibm.itim.apps.ejb.migration.BulkDataBlock;
import com.ibm.itim.apps.ejb.migration.BulkDataDescriptor;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers everything written in memory and stores it in a single block only on close.
 */
public class BulkDataOutputStream extends OutputStream
{
	private BulkDataServiceManager manager = null;
	private BulkDataDescriptor descriptor = null; 
	private int itrOffset  = 0;
	private ByteArrayOutputStream os = null;
	private PDLogger traceLogger = JLogUtil.getTraceLogger(this);
	
	public BulkDataOutputStream( BulkDataServiceManager manager, BulkDataDescriptor descriptor )
	{
		this.manager = manager;
		this.descriptor = descriptor;
	}
	
    public void write(int b) throws IOException
    {
    	// The buffer is created lazily on the first byte.
    	if( os == null )
    		os = new ByteArrayOutputStream();
    	os.write(b);
   }

	/**
     * Closes this stream and releases any system resources 
     * associated with this stream. The general contract of <code>close</code>
     * is that it closes the output stream. A closed stream cannot perform
     * output operations and cannot be reopened. this need to save the data to the ejb.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public void close() throws IOException
    {
    	// Closing without any write still stores a zero-length item.
    	if( os == null )
    		os = new ByteArrayOutputStream();
    	// The descriptor size is set before the write so the stored item records its byte count.
    	descriptor.setSize( os.toByteArray().length );
    	BulkDataBlock dataBlock = new BulkDataBlock( os.toByteArray().length, os.toByteArray() );
    	
    	try{
    		// Nothing reaches the store before close, so an unclosed stream loses all of its data.
    		manager.write(descriptor, dataBlock);		
    	}catch(Exception e){
            traceLogger.exception(Level.DEBUG_MIN, this, "write", e);
			throw new IOException(e.getMessage());
    	}
	}	
}
