/*
 * Adapts a Kerberos GSSContext, created by the standard GSSManager, to this library's
 * GSSContextSpi. Incoming context tokens arrive as a stream that holds only the mechanism token.
 * framed reads exactly that many bytes and wraps them in a TokenHeader carrying the Kerberos
 * mechanism OID, so the delegate receives a whole GSS-API token. unframed then strips the header
 * from the delegate's reply. Every other operation is forwarded to the single delegate context:
 * per-message wrap and MIC calls, flag requests and state queries. Names and credentials that come
 * back are wrapped again as KrbName and KrbCredential.
 */
package com.ibm.security.jgss.mech.krb5;

import com.ibm.security.jgss.TokenHeader;
import com.ibm.security.jgss.spi.GSSContextSpi;
import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * A Kerberos security context. The Kerberos protocol work is done by a
 * context of the Kerberos mechanism of the Java runtime; this class adds
 * and removes the GSS-API token header that the caller handles itself.
 */
final class KrbContext implements GSSContextSpi {

    /**
     * The delegate holds all protocol state. Only the constructors assign it, so every method
     * works on the context chosen at construction.
     */
    private GSSContext context;

    /**
     * Initiator side: the peer's GSSName and the Kerberos mechanism OID choose the delegate, and a
     * null cred is passed on as null so the default credential is used.
     */
    KrbContext(KrbName peer, KrbCredential cred, int lifetime) throws GSSException {
        context = GSSManager.getInstance().createContext(peer.getName(), Krb5MechFactory.getMechOid(),
                                                         cred == null ? null : cred.getCredential(), lifetime);
    }

    /**
     * Acceptor side: the standard GSSManager builds the context from the credential alone, and a
     * null cred is passed on as null.
     */
    KrbContext(KrbCredential cred) throws GSSException {
        context = GSSManager.getInstance().createContext(cred == null ? null : cred.getCredential());
    }

    KrbContext(KrbCredential cred, GSSContext initiatorCtx) throws GSSException {
        this(cred);
    }

    /**
     * Rebuilds a context from the token a previously exported context produced.
     */
    KrbContext(byte[] exportedContext) throws GSSException {
        context = GSSManager.getInstance().createContext(exportedContext);
    }

    // the whole token: the header and the mechanism token read from the stream
    private byte[] framed(InputStream is, int mechTokenLen) throws GSSException {
        // The buffer is sized to exactly the mechanism token length, so mechTokenLen must not be
        // negative or creating the array fails.
        byte[] token = new byte[mechTokenLen];
        try {
            int read = 0;
            // read may return fewer bytes than asked for, so the loop repeats until mechTokenLen
            // bytes are in; for example, with 100 expected and reads of 60 and then 40, the second
            // call asks for 40 bytes at offset 60.
            while (read < mechTokenLen) {
                int n = is.read(token, read, mechTokenLen - read);
                // End of stream before the full token has arrived means the token is truncated,
                // and this is reported as DEFECTIVE_TOKEN; an IOException is reported the same
                // way.
                if (n < 0)
                    throw new GSSException(GSSException.DEFECTIVE_TOKEN);
                read += n;
            }
        } catch (IOException e) {
            throw new GSSException(GSSException.DEFECTIVE_TOKEN);
        }
        // The header uses getMech, so it carries the same Kerberos OID that this context reports.
        return new TokenHeader(getMech(), token).asn1Encode();
    }

    private static byte[] unframed(byte[] token) throws GSSException {
        // Parses the delegate's output as a header plus a mechanism token and returns only the
        // mechanism token. A null output, meaning there is nothing to send, stays null.
        return token == null ? null : new TokenHeader(token, true).getMechToken();
    }

    public void setNegMechs(Oid[] mechs, GSSCredential cred) throws GSSException {
    }

    public byte[] initSecContext(InputStream is, int mechTokenLen) throws GSSException {
        // With a null stream the exchange starts with an empty token, and no input is read.
        byte[] in = is == null ? new byte[0] : framed(is, mechTokenLen);
        return unframed(context.initSecContext(in, 0, in.length));
    }

    public byte[] acceptSecContext(InputStream is, int mechTokenLen) throws GSSException {
        // The acceptor must be given a stream, because framed reads from it directly.
        byte[] in = framed(is, mechTokenLen);
        return unframed(context.acceptSecContext(in, 0, in.length));
    }

    public boolean isEstablished() {
        return context.isEstablished();
    }

    public void dispose() throws GSSException {
        context.dispose();
    }

    public int getWrapSizeLimit(int qop, boolean confReq, int maxTokenSize) throws GSSException {
        return context.getWrapSizeLimit(qop, confReq, maxTokenSize);
    }

    public byte[] wrap(byte[] inBuf, int offset, int len, MessageProp msgProp) throws GSSException {
        return context.wrap(inBuf, offset, len, msgProp);
    }

    public void wrap(InputStream is, OutputStream os, MessageProp msgProp) throws GSSException {
        context.wrap(is, os, msgProp);
    }

    public byte[] unwrap(byte[] inBuf, int offset, int len, MessageProp msgProp) throws GSSException {
        return context.unwrap(inBuf, offset, len, msgProp);
    }

    public void unwrap(InputStream is, OutputStream os, MessageProp msgProp) throws GSSException {
        context.unwrap(is, os, msgProp);
    }

    public byte[] getMIC(byte[] inMsg, int offset, int len, MessageProp msgProp) throws GSSException {
        return context.getMIC(inMsg, offset, len, msgProp);
    }

    public void getMIC(InputStream is, OutputStream os, MessageProp msgProp) throws GSSException {
        context.getMIC(is, os, msgProp);
    }

    public void verifyMIC(byte[] inTok, int tokOffset, int tokLen, byte[] inMsg, int msgOffset,
                          int msgLen, MessageProp msgProp) throws GSSException {
        context.verifyMIC(inTok, tokOffset, tokLen, inMsg, msgOffset, msgLen, msgProp);
    }

    public void verifyMIC(InputStream tokStream, InputStream msgStream, MessageProp msgProp)
        throws GSSException {
        context.verifyMIC(tokStream, msgStream, msgProp);
    }

    public void requestMutualAuth(boolean state) throws GSSException {
        context.requestMutualAuth(state);
    }

    public void requestReplayDet(boolean state) throws GSSException {
        context.requestReplayDet(state);
    }

    public void requestSequenceDet(boolean state) throws GSSException {
        context.requestSequenceDet(state);
    }

    public void requestCredDeleg(boolean state) throws GSSException {
        context.requestCredDeleg(state);
    }

    public void requestAnonymity(boolean state) throws GSSException {
        context.requestAnonymity(state);
    }

    public void requestConf(boolean state) throws GSSException {
        context.requestConf(state);
    }

    public void requestInteg(boolean state) throws GSSException {
        context.requestInteg(state);
    }

    public void requestLifetime(int lifetime) throws GSSException {
        context.requestLifetime(lifetime);
    }

    public void setChannelBinding(ChannelBinding cb) throws GSSException {
        context.setChannelBinding(cb);
    }

    public boolean getCredDelegState() {
        return context.getCredDelegState();
    }

    public boolean getMutualAuthState() {
        return context.getMutualAuthState();
    }

    public boolean getReplayDetState() {
        return context.getReplayDetState();
    }

    public boolean getSequenceDetState() {
        return context.getSequenceDetState();
    }

    public boolean getAnonymityState() {
        return context.getAnonymityState();
    }

    public boolean isTransferable() throws GSSException {
        return context.isTransferable();
    }

    public boolean isProtReady() {
        return context.isProtReady();
    }

    public boolean getConfState() {
        return context.getConfState();
    }

    public boolean getIntegState() {
        return context.getIntegState();
    }

    public int getLifetime() {
        return context.getLifetime();
    }

    public GSSNameSpi getSrcName() throws GSSException {
        // A null name from the delegate stays null; any other name is wrapped so that callers
        // receive a GSSNameSpi.
        return context.getSrcName() == null ? null : new KrbName(context.getSrcName());
    }

    public GSSNameSpi getTargName() throws GSSException {
        return context.getTargName() == null ? null : new KrbName(context.getTargName());
    }

    /**
     * Returns the fixed OID from Krb5MechFactory instead of asking the delegate.
     */
    public Oid getMech() throws GSSException {
        return Krb5MechFactory.getMechOid();
    }

    public GSSCredentialSpi getDelegCred() throws GSSException {
        GSSCredential cred = context.getDelegCred();
        // A null delegated credential stays null; any other is wrapped as a KrbCredential.
        return cred == null ? null : new KrbCredential(cred);
    }
}
