/*
 * Declares what a single mechanism's security context must supply. Establishment runs through
 * repeated initSecContext or acceptSecContext calls. Per-message protection comes from wrap,
 * unwrap, getMIC and verifyMIC, each in a byte-array form and a stream form. The remaining methods
 * request service flags and query the resulting state. Context tokens cross this interface without
 * the GSS-API header, so the caller handles the header and passes in only the mechanism token's
 * length.
 */
package com.ibm.security.jgss.spi;

import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * A security context of one mechanism. The context tokens passed in and
 * out are the mechanism's tokens, without the GSS-API token header.
 */
public interface GSSContextSpi {

    /**
     * Supplies a set of mechanisms and a credential to a context that negotiates among mechanisms.
     */
    public void setNegMechs(Oid[] mechs, GSSCredential cred) throws GSSException;

    /**
     * is must be positioned at the mechanism token, and mechTokenLen is its length in bytes. The
     * result is the next mechanism token to send and may be null.
     */
    public byte[] initSecContext(InputStream is, int mechTokenLen) throws GSSException;

    /**
     * Takes the same stream-and-length input as initSecContext, seen from the accepting side.
     */
    public byte[] acceptSecContext(InputStream is, int mechTokenLen) throws GSSException;

    public boolean isEstablished();

    public void dispose() throws GSSException;

    /**
     * maxTokenSize bounds the output token. The result is the largest input length whose wrap
     * output fits, given the same qop and confidentiality choice.
     */
    public int getWrapSizeLimit(int qop, boolean confReq, int maxTokenSize) throws GSSException;

    public byte[] wrap(byte[] inBuf, int offset, int len, MessageProp msgProp) throws GSSException;

    public void wrap(InputStream is, OutputStream os, MessageProp msgProp) throws GSSException;

    public byte[] unwrap(byte[] inBuf, int offset, int len, MessageProp msgProp) throws GSSException;

    public void unwrap(InputStream is, OutputStream os, MessageProp msgProp) throws GSSException;

    public byte[] getMIC(byte[] inMsg, int offset, int len, MessageProp msgProp) throws GSSException;

    public void getMIC(InputStream is, OutputStream os, MessageProp msgProp) throws GSSException;

    public void verifyMIC(byte[] inTok, int tokOffset, int tokLen, byte[] inMsg, int msgOffset,
                          int msgLen, MessageProp msgProp) throws GSSException;

    public void verifyMIC(InputStream tokStream, InputStream msgStream, MessageProp msgProp)
        throws GSSException;

    /**
     * The request methods record the services the caller asks for, and the matching get...State
     * methods report what the context actually has.
     */
    public void requestMutualAuth(boolean state) throws GSSException;

    public void requestReplayDet(boolean state) throws GSSException;

    public void requestSequenceDet(boolean state) throws GSSException;

    public void requestCredDeleg(boolean state) throws GSSException;

    public void requestAnonymity(boolean state) throws GSSException;

    public void requestConf(boolean state) throws GSSException;

    public void requestInteg(boolean state) throws GSSException;

    public void requestLifetime(int lifetime) throws GSSException;

    public void setChannelBinding(ChannelBinding cb) throws GSSException;

    public boolean getCredDelegState();

    public boolean getMutualAuthState();

    public boolean getReplayDetState();

    public boolean getSequenceDetState();

    public boolean getAnonymityState();

    public boolean isTransferable() throws GSSException;

    public boolean isProtReady();

    public boolean getConfState();

    public boolean getIntegState();

    public int getLifetime();

    public GSSNameSpi getSrcName() throws GSSException;

    public GSSNameSpi getTargName() throws GSSException;

    public Oid getMech() throws GSSException;

    /**
     * Returns the credential the peer delegated, which may be null.
     */
    public GSSCredentialSpi getDelegCred() throws GSSException;
}
