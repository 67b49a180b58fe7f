package com.ibm.itim.apps.migration;

import com.ibm.itim.apps.ejb.migration.BulkDataBlock;
import com.ibm.itim.apps.ejb.migration.BulkDataDescriptor;
import com.ibm.itim.apps.ejb.migration.BulkDataIterator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one bulk data item. The first single-byte read fetches the whole item into memory through
 * block requests.
 */
public class BulkDataInputStream extends InputStream
{
	private BulkDataServiceManager manager = null;
	private BulkDataDescriptor descriptor = null; 
	/**
	 * Position in the stored item of the next block request; it advances by the length of each
	 * block returned.
	 */
	private int itrOffset = 0;
	private int offset = 0;
	private ByteArrayInputStream in;
	private PDLogger traceLogger = JLogUtil.getTraceLogger(this);
	
	public BulkDataInputStream( BulkDataServiceManager manager, BulkDataDescriptor descriptor )
	{
		this.manager = manager;
		this.descriptor = descriptor;
	}
	/**
	 *
	 * @return The next byte of data, or -1 if the end of the stream is
	 *          reached.
	 * @exception IOException If an I/O error has occurred.
	 */	
	public int read() throws IOException
	{
		if(in==null){
			// The buffer is sized to the whole item; block calls are repeated until it is full or
			// the end of the stream is reached.
			byte[] buf = new byte[descriptor.getSize()];
			int total = 0;
			while(total < buf.length){
				byte[] part = new byte[buf.length - total];
				int n = read(part);
				if(n <= 0){
					break;
				}
				System.arraycopy(part, 0, buf, total, n);
				total += n;
			}
			in = new ByteArrayInputStream(buf, 0, total);
		}
		return in.read();
	}
	
	/**
	 *
	 * Reads some number of bytes from the input stream and stores them into
	 * the buffer array <code>buf</code>. The number of bytes actually read is
	 * returned as an integer.
	 *
	 * @param      buf   the buffer into which the data is read.
	 * @return     the total number of bytes read into the buffer, or
	 *             <code>-1</code> is there is no more data because the end of
	 *             the stream has been reached.
	 */
	public int read(byte[] buf) throws IOException
	{
		if(in != null && in.available() > 0){
			return in.read(buf);
		}
		int bytesRead = -1;
		try{
			// Once itrOffset reaches the item size, -1 is returned without contacting the manager.
			if(itrOffset < descriptor.getSize()){
				BulkDataIterator itr = new BulkDataIterator(itrOffset, buf.length);
				BulkDataBlock dataBlock = manager.read(descriptor, itr);
				// Copies only the returned length, so a block longer than buf throws an index
				// exception, which is wrapped as an IOException.
				System.arraycopy(dataBlock.getBytes(), 0, buf, 0, dataBlock.getLength());
				bytesRead = dataBlock.getLength();
				itrOffset += dataBlock.getLength();
			}
		}catch(Exception e){
			traceLogger.exception(Level.DEBUG_MIN, this, "read", e);
			// All failures, including remote ones, come out as IOException with only the message
			// kept.
			throw new IOException(e.getMessage());
		}
		return bytesRead;
	}	
}
