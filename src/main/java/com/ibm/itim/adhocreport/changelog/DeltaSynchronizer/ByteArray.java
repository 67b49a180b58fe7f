/*
 * Growable byte buffer in which only the first size bytes of the backing array are content. Every
 * append and prepend goes through insertAt, which grows the array through ensureCapacity and then
 * shifts the tail up to open a gap. getBytes copies a range out into a new array. Negative offsets
 * count back from the current size.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

class ByteArray
{
    private byte[] data;
    private int incr;
    private int size;

    /**
     * Growth example: with length 16 and incr 16, needing 17 gives max(17, 32) = 32 bytes, while
     * needing 40 gives 40; only the size bytes in use are copied across.
     */
    private void ensureCapacity(int capacity)
    {
        if (capacity > data.length)
        {
            byte[] olddata = data;
            // grow by the increment, or further if that is not enough
            data = new byte[Math.max(capacity, olddata.length + incr)];
            System.arraycopy(olddata, 0, data, 0,  size);
        }
    }

    public ByteArray()
    {
        this(16, 16);
    }

    public ByteArray(int initial_size)
    {
        this(initial_size, 16);
    }

    public ByteArray(int initial_size, int increment)
    {
        incr = increment;
        data = new byte[initial_size];
        size = 0;
    }

    public ByteArray(byte[] data)
    {
        this(data, 16);
    }

    public ByteArray(byte[] data, int increment)
    {
        incr = increment;
        // The caller's array is kept as the backing store without copying, and all of it counts as
        // content, so writes through either reference show in both until a growth replaces it.
        this.data = data;
        size = data.length;
    }

    public int size()
    {
        return size;
    }

    public byte byteAt(int offs)
    {
        return data[offs];
    }

    public byte[] getBytes(){
	return getBytes(0, size);
    }

    public byte[] getBytes(int offs){
	// A negative offset counts from the end: with size 10, an offset of -3 becomes 7 and returns
	// the last 3 bytes.
	if (offs < 0) offs += size;
	return getBytes(offs, size - offs);
    }

    public byte[] getBytes(int offs, int length){
	if (offs < 0) offs += size;
	byte[] out = new byte[length];
	// No checks are made beyond those of System.arraycopy, which throws if offs or length fall
	// outside the backing array.
	System.arraycopy(data, offs, out, 0, length);
	return out;
    }

    public void insertAt(byte val, int offs){

	if (offs < 0) offs += size;
	ensureCapacity(size + 1); // make room for the addition
	// Moving the bytes from offs onward up by one before writing keeps their order; when offs
	// equals size nothing moves, which is how append works.
	System.arraycopy(data, offs, data, offs + 1, size - offs);
	data[offs] = val;
	size++;
    }

    public void append(byte val){
	insertAt(val, size);
    }

    public void prepend(byte val){
	insertAt(val, 0);
    }

    public void insertAt(byte[] val, int offs, int length){
	if (offs < 0) offs += size;
	ensureCapacity(size + length); // make room for additional length
	// The tail is moved up by length first, then the new bytes are copied into the gap it leaves.
	System.arraycopy(data, offs, data, offs + length, size - offs);
	System.arraycopy(val, 0, data, offs, length);
	size += length;
    }

    public void insertAt(byte[] val, int offs){
	insertAt(val, offs, val.length);
    }

    public void append(byte[] val){
	insertAt(val, size);
    }

    public void prepend(byte[] val){
	insertAt(val, 0);
    }

    public void insertAt(ByteArray val, int offs){
	// Only the first val.size bytes of the other buffer are inserted, not its spare capacity.
	insertAt(val.data, offs, val.size);
    }

    public void append(ByteArray val){
	insertAt(val, size);
    }

    public void prepend(ByteArray val){
	insertAt(val, 0);
    }


}
