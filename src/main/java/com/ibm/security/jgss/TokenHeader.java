package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * This class provides methods for parsing and encoding the header portion of
 * the GSS-API (de)initial context tokens.
 *
 */
public class TokenHeader {

  private static final byte ZERO = 0x00;
  private static final byte TOKEN_TAG = 0x60;

  private Oid mechanism = null;
  private byte[] mechToken = null;
  private int mechTokenLen = 0;
  private int encodedLength = 0;

  // Debug stream
  private Debug debug = new Debug();

  /**
   * Constructs a GSS-API header with the OID, mechToken and mechTokenLen data
   * members initialized with data parsed from an array of bytes. This method
   * assumes that the array contains just the GSS-API header.
   *
   * @param buf An array of bytes containing a GSS-API header.
   * @throws GSSException if there is an error parsing the GSS-API header.
   */
  public TokenHeader(byte buf[]) throws GSSException {
    if (buf == null)
      I18NException.throwGSSException(GSSException.FAILURE, ZERO, decodeString(""));
    parse(new ByteArrayInputStream(buf), false);
  }

  /**
   * Constructs a GSS-API header with the OID, mechToken and mechTokenLen data
   * members initialized with data parsed from an array of bytes.
   *
   * @param buf An array of bytes containing a GSS-API header.
   * @param verify If true, also read the mechanism token.
   * @throws GSSException if there is an error parsing the GSS-API header.
   */
  public TokenHeader(byte buf[], boolean verify) throws GSSException {
    if (buf == null)
      I18NException.throwGSSException(GSSException.FAILURE, ZERO, decodeString(""));
    parse(new ByteArrayInputStream(buf), verify);
  }

  /**
   * Constructs a GSS-API header with the OID, mechToken and mechTokenLen data
   * members initialized with data parsed from an InputStream which must contain
   * only the GSS-API header.
   *
   * @param is An InputStream that supplies a GSS-API header.
   * @throws GSSException if there is an error parsing the GSS-API header.
   */
  public TokenHeader(InputStream is) throws GSSException {
    parse(is, false);
  }

  /**
   * Constructs a GSS-API header with the OID, mechToken and mechTokenLen data
   * members initialized with data parsed from an InputStream.
   *
   * @param is An InputStream that supplies a GSS-API header.
   * @param verify If true, also read the mechanism token.
   * @throws GSSException if there is an error parsing the GSS-API header.
   */
  public TokenHeader(InputStream is, boolean verify) throws GSSException {
    parse(is, verify);
  }

  /**
   * Utility method called by the class constructors to parse the GSS-API
   * header.
   *
   * @param is An InputStream that supplies a GSS-API header.
   * @param verify If true, also read the mechanism token.
   * @throws GSSException if there is an error parsing the GSS-API header.
   */
  private void parse(InputStream is, boolean verify) throws GSSException {

    parseHeader(is);

    if (verify)
      readMechToken(is);
  }

  /**
   * Constructs a GSS-API header from a mechanism OID and a mechanism-specific
   * token.
   *
   * @param oid The mechanism OID.
   * @param token The mechanism-specific token.
   * @throws GSSException
   */
  public TokenHeader(Oid oid, byte token[]) throws GSSException {
    this.mechanism = oid;
    this.mechToken = token;
  }

  /**
   * Writes a GSS-API header to an OutputStream.
   *
   * @param os An OutputStream into which a GSS-API header will be written.
   * @throws GSSException if there is an error encoding the GSS-API header.
   */
  public void asn1Encode(OutputStream os) throws GSSException {
    if (os == null)
      I18NException.throwGSSException(GSSException.FAILURE, ZERO, decodeString(""));

    byte bytes[] = asn1Encode();
    if (bytes != null) {
      try {
        encodedLength = bytes.length;
        os.write(bytes);
        os.flush();
      }
      catch (Exception e) {
        I18NException.throwGSSException(GSSException.FAILURE, ZERO, decodeString(""), new String[] { e.toString() });
      }
    }
  }

  /**
   * Creates a GSS-API header.
   *
   * @return An array of bytes containing the GSS-API header.
   * @throws GSSException if there is an error creating the GSS-API header.
   */
  public byte[] asn1Encode() throws GSSException {

    byte oidDER[] = null;

    // The content of the GSS-API header is an OID followed by
    // a mechanism specific token. Both of these fields are required.
    if (mechanism == null)
      throw new GSSException(GSSException.FAILURE, ZERO, decodeString(""));
    if (mechToken == null)
      throw new GSSException(GSSException.FAILURE, ZERO, decodeString(""));

    try {
      // Get the DER encoding of the OID.
      oidDER = mechanism.getDER();
      debug.out(Debug.OPTS_CAT_MARSHAL, decodeString(""));
      debug.out(Debug.OPTS_CAT_MARSHAL, oidDER);

      // Append the mechanism specific token.
      debug.out(Debug.OPTS_CAT_MARSHAL, decodeString(""));
      debug.out(Debug.OPTS_CAT_MARSHAL, mechToken);
      byte content[] = new byte[oidDER.length + mechToken.length];
      System.arraycopy(oidDER, 0, content, 0, oidDER.length);
      System.arraycopy(mechToken, 0, content, oidDER.length,
                       mechToken.length);

      // Write the content into a DerOutputStream as an APPLICATION (0x40)
      // 0 tagged constructed value. Finally, return the results.
      DerOutputStream out = new DerOutputStream();
      out.write(DerValue.createTag((byte) 0x40, true,
                                   ZERO), content);
      byte bytes[] = out.toByteArray();
      debug.out(Debug.OPTS_CAT_MARSHAL, decodeString(""));
      debug.out(Debug.OPTS_CAT_MARSHAL, bytes);
      encodedLength = bytes.length;
      return bytes;
    }
    catch (Exception e) {
      I18NException.throwGSSException(GSSException.FAILURE, ZERO, decodeString(""), new String[] { e.toString() });
    }
    return null;
  }

  /**
   * Returns the mechanism OID from the GSS-API header. The mechanism OID
   * identifies which GSS-API mechanism will interpret the mechanism-specific
   * token bytes in the GSS-API header.
   *
   * @return The mechanism identification OID.
   */
  public Oid getMechanism() {
    return mechanism;
  }

  /**
   * Returns the length of the mechanism-specific token. The length is computed
   * by subtracting the overhead from the overall length of the GSS-API header.
   *
   * @return The length of the mechanism-specific token.
   */
  public int getMechTokenLen() {
    return mechTokenLen;
  }

  /**
   * Returns the mechanism-specific bytes from the GSS-API header.
   *
   * @return The mechanism-specific bytes from the GSS-API header.
   */
  public byte[] getMechToken() {
    return mechToken;
  }

  /**
   * Computes the length in bytes for a GSS-API header. This utility method is
   * used by GSS-API mechanisms which need to know in advance the length of the
   * GSS-API header in order to preallocate buffers.
   *
   * @param mechOid The mechanism OID.
   * @param bodySize The length of the mechanism-spcific token.
   * @return The length in bytes for a GSS-API header.
   * @throws GSSException if the length cannot be computed.
   */
  static int totalEncodedLength(Oid mechOid, int bodySize)
    throws GSSException
  {
    int overhead = mechOid.getDER().length;
    int tokenSize = bodySize + overhead;
    return tokenSize + lengthFieldSize(tokenSize) + 1;
  }

  /**
   * Utility method used to compute the length of a length field encoded using
   * ASN.1 DER encoding.
   *
   * @param dataLen The length of the data field.
   * @return The length in bytes of the length field.
   */
  private static int lengthFieldSize(int dataLen) {
    if (dataLen < 128)
      return 1;
    else if (dataLen < 256)
      return 2;
    else if (dataLen < 65536)
      return 3;
    else if (dataLen < 1 << 24)
      return 4;
    else
      return 5;
  }

  /**
   * Parses the GSS-API header (i.e. tag0, length, OID) and saves the OID and
   * mechanism-specific token length for future use.
   *
   * @param is An InputStream that supplies token data.
   * @throws GSSException if there is an error parsing the header.
   */
  private void parseHeader(InputStream is) throws GSSException {

    if (is == null)
      I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO, decodeString(""));

    int length = -1;

    try {
      // First check to see if the tag is present and correct.
      int tag0 = is.read();
      if (tag0 != TOKEN_TAG) {
        I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO, decodeString(""), new String[] { Byte.toString((byte)tag0) });
      }

      // Read the token length.
      length = readEncodedLength(is);
      debug.out(Debug.OPTS_CAT_UNMARSHAL, decodeString("") + length);

      // Save the DER encoded OID bytes and then use them to create the GSS-API
      // mechanism OID.
      byte oidBytes[] = new DerValue(is).toByteArray();
      mechanism = new Oid(oidBytes);
      debug.out(Debug.OPTS_CAT_UNMARSHAL, decodeString("") + mechanism);
      if (length < 0 || length < oidBytes.length) {
        I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO, decodeString(""), new String[] { Integer.toString(length) });
      }
      mechTokenLen = length - oidBytes.length;
      debug.out(Debug.OPTS_CAT_UNMARSHAL, decodeString("") + mechTokenLen);
    }
    catch (GSSException e) {
      throw e;
    }
    catch (Exception e) {
      I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO, decodeString(""), new String[] { e.toString() });
    }
  }

  /**
   * Reads the mechanism token (the fields that come after the mechanism's OID
   * in the header) and checks that all of its bytes are present.
   *
   * @param is An InputStream that supplies the mechanism token data.
   * @throws GSSException if the mechanism token cannot be read completely.
   */
  private void readMechToken(InputStream is) throws GSSException {

    int bytesRead = 0;
    int chunkSize = Math.min(mechTokenLen, 4096);
    ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
    byte chunk[] = new byte[chunkSize];

    try {
      while (bytesRead < mechTokenLen) {
        int n = is.read(chunk, 0, Math.min(chunk.length, mechTokenLen - bytesRead));
        if (n < 0)
          break;
        received.write(chunk, 0, n);
        bytesRead += n;
      }
    }
    catch (Exception e) {
      I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO, decodeString(""), new String[] { e.toString() });
    }

    mechToken = received.toByteArray();

    if (bytesRead != mechTokenLen) {
      I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO, decodeString(""),
                                      new Integer[] {
                                        new Integer(mechTokenLen),
                                        new Integer(bytesRead)
                                      });
    }

    debug.out(Debug.OPTS_CAT_MARSHAL, decodeString(""));
    debug.out(Debug.OPTS_CAT_MARSHAL, mechToken);
  }

  /**
   * Checks to see if a DER encoded value's tag is the expected value. The class
   * field is ignored.
   *
   * @return True if the tag is the expected value.
   */
  private boolean hasTag(DerValue derval, byte expectedTag) {

    return ((byte)(derval.getTag() & 0x1F) == expectedTag);
  }

  /**
   * Reads an ASN.1 DER encoded length from an input stream. If the
   * length is encoded in multiple bytes, these bytes are concatenated to compute
   * the length field.
   *
   * <p>The read method of the input stream will block until either the input is
   * available or the end of the stream is reached.</p>
   *
   * <p>Note: This implementation can only parse lengths encoded in at most
   * four bytes.</p>
   *
   * @return The value of the length field.
   * @throws GSSException if there is an error reading the ASN.1 DER encoded
   *                      length field.
   */
  private int readEncodedLength(InputStream is) throws GSSException {
    try {
      return readLength(is.read(), is);
    }
    catch (GSSException e) {
      throw e;
    }
    catch (Exception e) {
      I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO, decodeString(""), new String[] { e.toString() });
    }
    return -1;
  }

  /**
   * Parses a length that has already read.
   *
   * @param read The result returned from calling InputStream.read() which has
   *        already been read to indicate the length is next in the stream.
   * @param is An InputStream that supplies the token data.
   * @return The length as an int.
   * @throws GSSException if there is an error parsing the length.
   */
  private int readLength(int read, InputStream is) throws GSSException {

    int i = -1;
    int nooctets = -1;

    if ((read & 0x80) == 0) {
      // High order bit is not set, so the remaining bits represent
      // the length.
      i = read;
    }
    else {
      // High order bit is set, so the lower 7 bits of the byte
      // represents the number of octets which follow and which
      // are to be concatenated to form the length field.
      if ((nooctets = read & 0x7F) == 0)
        return -1; // Indefinite length encoding
      else if (nooctets < 0 || nooctets > 4)
        I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO, decodeString(""),
                                        new Integer[] { new Integer(nooctets) });
      try {
        i = 0;
        while (nooctets > 0) {
          i <<= 8;
          i += 0x000000FF & is.read();
          nooctets--;
        }
      }
      catch (Exception e) {
        I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, ZERO, decodeString(""), new String[] { e.toString() });
      }
    }
    return i;
  }

  /**
   * Returns the length of the most recent encoding of this GSS-API header.
   */
  public int getEncodedLength() {
    return encodedLength;
  }

  private static String decodeString(String value) {
    char valueArray[] = value.toCharArray();
    int i = 0;
    int length = valueArray.length;
    while (i < length) {
      valueArray[i] = ((char)(valueArray[i] ^ (i % 5 == 0 ? 39 : (i % 5 == 1 ? 72 : (i % 5 == 2 ? 113 : (i % 5 == 3 ? 65 : 82))))));
      i = i + 1;
    }
    return new String(valueArray);
  }

} // End of class TokenHeader
