/*
 * Implements the org.ietf.jgss GSSContext contract as a front end over a mechanism-specific
 * GSSContextSpi, which the manager creates and which does the actual token and message work. An
 * initiator resolves its credential, target name and mechanism context in the constructor. An
 * acceptor builds its mechanism context only when the first incoming token names the mechanism.
 * Context-establishment tokens pass through TokenHeader, which reads and writes a mechanism-tagged
 * framing around the mechanism's own token. Per-message calls and status queries go straight to
 * the mechanism context after checkState confirms the context is not disposed, has a mechanism
 * context and, where needed, has not expired.
 */
package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.jgss.spi.GSSContextSpi;
import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * An instance plays one role, initiator or acceptor, fixed at construction, and moves from no
 * mechanism context to a live one to disposed; no method returns a disposed instance to use.
 */
public class GSSContextImpl implements GSSContext {
    /**
     * Credential for this context's role, either supplied by the caller or acquired in initialize;
     * its mechanism list also feeds the negotiation list.
     */
    private GSSCredentialImpl credentialImpl;
    /**
     * Element of credentialImpl for the chosen mechanism; for an acceptor it is chosen only when
     * the first token arrives.
     */
    private GSSCredentialSpi credentialSpi;
    /**
     * Mechanism name of the target; only the initiator path sets it.
     */
    private GSSNameSpi nameSpi;
    private GSSManagerImpl manager;
    /**
     * Mechanism context doing the real work; null for an acceptor until its first token and null
     * again after dispose, and either case makes checkState throw UNAVAILABLE.
     */
    private GSSContextSpi contextSpi;
    /**
     * Context lifetime in seconds counted from startTime; -1 until computed, and Integer.MAX_VALUE
     * makes getRemainingLifetime report no expiry.
     */
    private int lifetime;
    /**
     * Seconds since the epoch when initialize ran; an acceptor's lifetime is set on its first
     * token but is still counted from this construction time.
     */
    private long startTime;
    /**
     * Set from the constructor argument for an initiator and from the first token header for an
     * acceptor; every later context token must carry the same mechanism.
     */
    private Oid mech;
    private final Oid defaultMech;
    private boolean initiator;
    private boolean disposed;
    /**
     * The values 0 and 1 serve as state values, as the numeric 0 passed with each thrown
     * exception, and as credential usage values, where they equal
     * GSSCredential.INITIATE_AND_ACCEPT and INITIATE_ONLY.
     */
    private final int flagOff;
    private final int flagOn;
    /**
     * Becomes flagOn once a mechanism context exists: at the end of initialize for an initiator,
     * on the first accepted token for an acceptor.
     */
    private int state;
    /**
     * Shared by all instances and created once in the static initializer.
     */
    private static Debug debug;
    /**
     * Stored by setNegMechs and handed to the mechanism context only on the first initSecContext
     * or first acceptSecContext call.
     */
    private GSSCredential negMechCredential;
    private Oid[] negMechs;
    /**
     * Never rises above 1; the synchronized check in initSecContext lets exactly one call be
     * treated as the first.
     */
    private int initCount;
    
    /**
     * Builds an initiator; a null mechanism is replaced by the manager's default, and a requested
     * lifetime of 0 later means the credential's own lifetime.
     */
    GSSContextImpl(final GSSManagerImpl manager, final GSSName gssName, Oid mechOid, final GSSCredential gssCredential, final int requestedLifetime) throws GSSException {
        this.credentialImpl = null;
        this.credentialSpi = null;
        this.nameSpi = null;
        this.manager = null;
        this.contextSpi = null;
        this.lifetime = -1;
        this.startTime = 0L;
        this.mech = null;
        this.defaultMech = GSSManagerImpl.getDefaultMechType();
        this.initiator = true;
        this.disposed = false;
        this.flagOff = 0;
        this.flagOn = 1;
        this.state = this.flagOff;
        this.initCount = 0;
        if (mechOid == null) {
            mechOid = this.defaultMech;
        }
        this.initialize(manager, true, gssName, mechOid, gssCredential, requestedLifetime);
    }
    
    /**
     * Builds an acceptor with no target name or mechanism, since both come from the initiator's
     * first token; the lifetime argument 0 is not used on this path.
     */
    GSSContextImpl(final GSSManagerImpl gssManagerImpl, final GSSCredential gssCredential) throws GSSException {
        this.credentialImpl = null;
        this.credentialSpi = null;
        this.nameSpi = null;
        this.manager = null;
        this.contextSpi = null;
        this.lifetime = -1;
        this.startTime = 0L;
        this.mech = null;
        this.defaultMech = GSSManagerImpl.getDefaultMechType();
        this.initiator = true;
        this.disposed = false;
        this.flagOff = 0;
        this.flagOn = 1;
        this.state = this.flagOff;
        this.initCount = 0;
        this.initialize(gssManagerImpl, false, null, null, gssCredential, 0);
    }
    
    // Importing an exported context is not supported.
    GSSContextImpl(final GSSManagerImpl gssManagerImpl, final byte[] exportedContext) throws GSSException {
        this.credentialImpl = null;
        this.credentialSpi = null;
        this.nameSpi = null;
        this.manager = null;
        this.contextSpi = null;
        this.lifetime = -1;
        this.startTime = 0L;
        this.mech = null;
        this.defaultMech = GSSManagerImpl.getDefaultMechType();
        this.initiator = true;
        this.disposed = false;
        this.flagOff = 0;
        this.flagOn = 1;
        this.state = this.flagOff;
        this.initCount = 0;
        I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
    }
    
    /**
     * Resolves the role's credential and, for an initiator, everything needed to produce the first
     * token; any failed check throws, leaving the context unusable.
     */
    private void initialize(final GSSManagerImpl manager, final boolean initiator, final GSSName gssName, final Oid mechOid, GSSCredential acquireCredential, final int requestedLifetime) throws GSSException {
        this.manager = manager;
        GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString("") + (initiator ? decodeString("") : decodeString("")) + decodeString("") + ((acquireCredential != null) ? decodeString("") : decodeString("")));
        // Without a caller credential a default one is acquired for the role.
        if (acquireCredential == null) {
            if (initiator) {
                GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString(""));
                // Usage flagOn is INITIATE_ONLY, asked for the chosen mechanism and the requested
                // lifetime.
                acquireCredential = manager.createCredential(null, requestedLifetime, mechOid, this.flagOn);
            }
            else {
                GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString(""));
                // The acceptor's default credential carries no mechanism, because the mechanism is
                // known only from the first token.
                acquireCredential = manager.createCredential(GSSCredential.ACCEPT_ONLY);
            }
            this.credentialImpl = (GSSCredentialImpl)acquireCredential;
        }
        else {
            // Only GSSCredentialImpl is accepted, because getCred and getName on the
            // implementation class are used below; other implementations fail as
            // DEFECTIVE_CREDENTIAL.
            if (!(acquireCredential instanceof GSSCredentialImpl)) {
                I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL, this.flagOff, decodeString(""));
            }
            this.credentialImpl = (GSSCredentialImpl)acquireCredential;
            if (this.credentialImpl.getName() == null) {
                I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL, this.flagOff, decodeString(""));
            }
            final int usage = this.credentialImpl.getUsage();
            // Role checks: an initiator rejects accept-only credentials and an acceptor rejects
            // initiate-only ones (usage 1), while INITIATE_AND_ACCEPT passes both.
            if (initiator && usage == GSSCredential.ACCEPT_ONLY) {
                I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL, this.flagOff, decodeString(""));
            }
            if (!initiator && usage == this.flagOn) {
                I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL, this.flagOff, decodeString(""));
            }
        }
        GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString("") + this.credentialImpl.getUsage());
        if (initiator) {
            // An initiate-only element for the mechanism is preferred, then one with usage 0
            // (initiate and accept); neither present gives NO_CRED.
            this.credentialSpi = this.credentialImpl.getCred(mechOid, this.flagOn);
            if (this.credentialSpi == null) {
                this.credentialSpi = this.credentialImpl.getCred(mechOid, this.flagOff);
            }
            if (this.credentialSpi == null) {
                I18NException.throwGSSException(GSSException.NO_CRED, this.flagOff, decodeString(""), new String[] { mechOid.toString() });
            }
            final int initLifetime = this.credentialSpi.getInitLifetime();
            // A credential with no initiate lifetime left stops construction before any mechanism
            // context is created.
            if (initLifetime <= 0) {
                I18NException.throwGSSException(GSSException.CREDENTIALS_EXPIRED, this.flagOff, decodeString(""));
            }
            // For example, requesting 600 seconds with 3600 left on the credential gives 600;
            // requesting 0 gives 3600.
            this.lifetime = this.computeLifetime(requestedLifetime, initLifetime);
            if (gssName == null) {
                I18NException.throwGSSException(GSSException.BAD_NAME, this.flagOff, decodeString(""));
            }
            // Only a GSSNameImpl can already hold a mechanism name; any other name, or one without
            // an element for this mechanism, is rebuilt below.
            if (gssName instanceof GSSNameImpl) {
                this.nameSpi = ((GSSNameImpl)gssName).getMechName(mechOid);
            }
            if (this.nameSpi == null) {
                final String nameString = gssName.toString();
                final Oid stringNameType = gssName.getStringNameType();
                GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString("") + nameString + decodeString("") + stringNameType + decodeString("") + mechOid);
                GSSNameImpl gssNameImpl;
                // Export-type names are rebuilt from their exported bytes, all others from their
                // string form and name type, both bound to this mechanism.
                if (stringNameType.equals(GSSName.NT_EXPORT_NAME)) {
                    gssNameImpl = (GSSNameImpl)manager.createName(gssName.export(), stringNameType, mechOid);
                }
                else {
                    gssNameImpl = (GSSNameImpl)manager.createName(nameString, stringNameType, mechOid);
                }
                this.nameSpi = gssNameImpl.getMechName(mechOid);
            }
            this.contextSpi = manager.createMechContext(this.nameSpi, this.credentialSpi, this.lifetime, mechOid);
            if (this.contextSpi == null) {
                I18NException.throwGSSException(GSSException.NO_CONTEXT, this.flagOff, decodeString(""), new String[] { mechOid.toString() });
            }
            // The initial negotiation list is the credential's mechanisms followed by the
            // manager's other mechanisms; failing to set it is ignored so construction still
            // succeeds.
            try {
                this.contextSpi.setNegMechs(this.getNegMechsFor(this.credentialImpl), this.credentialImpl);
            }
            catch (GSSException ex) {}
            this.state = this.flagOn;
        }
        // For an acceptor mechOid is null, so mech stays null until the first token.
        this.mech = mechOid;
        this.startTime = System.currentTimeMillis() / 1000L;
        this.initiator = initiator;
    }
    
    /**
     * Adapts the byte-array form to the stream form; with a null buffer or len of 0 no input
     * stream is made, which suits the first call since it reads no input.
     */
    public byte[] initSecContext(final byte[] inputBuf, final int offset, final int len) throws GSSException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = null;
        if (inputBuf != null && len > 0) {
            // Bounds check: length 25, offset 10 and len 20 leave 15 bytes, fewer than 20, so the
            // token is rejected as DEFECTIVE_TOKEN.
            if (inputBuf.length - offset < len) {
                I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, this.flagOff, decodeString(""), new Integer[] { new Integer(inputBuf.length), new Integer(offset), new Integer(len) });
            }
            GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString("") + len + decodeString("") + offset + "");
            GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, inputBuf);
            byteArrayInputStream = new ByteArrayInputStream(inputBuf, offset, len);
        }
        this.initSecContext(byteArrayInputStream, byteArrayOutputStream);
        // An empty output yields null rather than an empty array, telling the caller there is
        // nothing to send.
        if (byteArrayOutputStream.size() > 0) {
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString("") + byteArray.length);
            return byteArray;
        }
        GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString(""));
        return null;
    }
    
    /**
     * The first call emits the initial token without reading input; later calls strip the framing
     * header from the peer's reply, check its mechanism and pass the body length on. Output is
     * framed with this context's mechanism, and the framed length, or 0 when there is no token, is
     * returned.
     */
    public int initSecContext(final InputStream inputStream, final OutputStream outputStream) throws GSSException {
        // Runs before the role check, so a disposed or expired context fails with its own status
        // first.
        this.checkState(false);
        if (!this.initiator) {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
        byte[] token = null;
        boolean firstCall = false;
        // Claims the first call atomically so two concurrent callers cannot both emit an initial
        // token.
        synchronized (this) {
            if (this.initCount == 0) {
                ++this.initCount;
                firstCall = true;
            }
        }
        GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString("") + firstCall);
        if (firstCall) {
            // A list given through setNegMechs replaces the one set in initialize, and it is
            // applied once, just before the initial token.
            if (this.negMechs != null) {
                try {
                    this.contextSpi.setNegMechs(this.negMechs, this.negMechCredential);
                }
                catch (GSSException ex) {}
            }
            // A null stream with length 0 asks the mechanism for its opening token.
            token = this.contextSpi.initSecContext(null, this.flagOff);
        }
        else {
            final TokenHeader tokenHeader = new TokenHeader(inputStream);
            final Oid mechanism = tokenHeader.getMechanism();
            // A reply framed for another mechanism is rejected as BAD_MECH before the mechanism
            // context sees it.
            if (!mechanism.equals(this.mech)) {
                I18NException.throwGSSException(GSSException.BAD_MECH, this.flagOff, decodeString(""), new String[] { mechanism.toString(), this.mech.toString() });
            }
            token = this.contextSpi.initSecContext(inputStream, tokenHeader.getMechTokenLen());
        }
        if (token != null) {
            GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString("") + token.length);
            final TokenHeader outputHeader = new TokenHeader(this.mech, token);
            outputHeader.asn1Encode(outputStream);
            return outputHeader.getEncodedLength();
        }
        GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString(""));
        return this.flagOff;
    }
    
    /**
     * Unlike the initiator form, a null token is rejected at once, because an acceptor always
     * needs input.
     */
    public byte[] acceptSecContext(final byte[] inToken, final int offset, final int len) throws GSSException {
        if (inToken == null) {
            I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, this.flagOff, decodeString(""));
        }
        // Same bounds rule as initSecContext: the bytes from offset to the array end must cover
        // len.
        if (inToken.length - offset < len) {
            I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN, this.flagOff, decodeString(""), new Integer[] { new Integer(inToken.length), new Integer(offset), new Integer(len) });
        }
        GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString("") + len + decodeString("") + offset);
        GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, inToken);
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(inToken, offset, len);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        this.acceptSecContext(byteArrayInputStream, byteArrayOutputStream);
        if (byteArrayOutputStream.size() > 0) {
            return byteArrayOutputStream.toByteArray();
        }
        return null;
    }
    
    /**
     * The first token fixes the mechanism and builds the mechanism context; later tokens must
     * match it, and any reply is framed with the same mechanism.
     */
    public void acceptSecContext(final InputStream inputStream, final OutputStream outputStream) throws GSSException {
        if (this.initiator) {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
        final TokenHeader tokenHeader = new TokenHeader(inputStream);
        final Oid mechanism = tokenHeader.getMechanism();
        // No checkState here: before the first token contextSpi is still null, so the state flag
        // alone marks the first call.
        if (this.state == this.flagOff) {
            // The first token decides the mechanism used by the acceptor.
            this.mech = mechanism;
            // An accept-only element for the mechanism is preferred, then one with usage 0;
            // neither present gives NO_CRED.
            this.credentialSpi = this.credentialImpl.getCred(this.mech, GSSCredential.ACCEPT_ONLY);
            if (this.credentialSpi == null) {
                this.credentialSpi = this.credentialImpl.getCred(this.mech, this.flagOff);
            }
            if (this.credentialSpi == null) {
                I18NException.throwGSSException(GSSException.NO_CRED, this.flagOff, decodeString(""), new String[] { this.mech.toString() });
            }
            final int acceptLifetime = this.credentialSpi.getAcceptLifetime();
            if (acceptLifetime <= 0) {
                I18NException.throwGSSException(GSSException.CREDENTIALS_EXPIRED, this.flagOff, decodeString(""));
            }
            // Passing 0 as the request makes the lifetime equal the credential's full accept
            // lifetime.
            this.lifetime = this.computeLifetime(this.flagOff, acceptLifetime);
            // This context itself is passed to the manager along with the credential element and
            // mechanism.
            this.contextSpi = this.manager.createMechContext(this.credentialSpi, this.mech, this);
            if (this.contextSpi == null) {
                I18NException.throwGSSException(GSSException.NO_CRED, this.flagOff, decodeString(""), new String[] { this.mech.toString() });
            }
            // An explicit list from setNegMechs wins over the derived list; failures to set either
            // are ignored.
            try {
                if (this.negMechs != null) {
                    this.contextSpi.setNegMechs(this.negMechs, this.negMechCredential);
                }
                else {
                    this.contextSpi.setNegMechs(this.getNegMechsFor(this.credentialImpl), this.credentialImpl);
                }
            }
            catch (GSSException ex) {}
            this.state = this.flagOn;
        }
        else {
            // Later tokens are checked for disposal and expiry and must carry the mechanism fixed
            // by the first token.
            this.checkState(false);
            if (!mechanism.equals(this.mech)) {
                I18NException.throwGSSException(GSSException.BAD_MECH, this.flagOff, decodeString(""), new String[] { mechanism.toString(), this.mech.toString() });
            }
        }
        // The body length from the header bounds how much of the stream the mechanism context
        // reads.
        final byte[] outToken = this.contextSpi.acceptSecContext(inputStream, tokenHeader.getMechTokenLen());
        if (outToken != null) {
            new TokenHeader(mechanism, outToken).asn1Encode(outputStream);
        }
    }
    
    /**
     * Reports false instead of throwing when the context is disposed, lacks a mechanism context or
     * has expired.
     */
    public boolean isEstablished() {
        try {
            this.checkState(false);
        }
        catch (Exception ex) {
            return false;
        }
        return this.contextSpi.isEstablished();
    }
    
    /**
     * The flag is set first so later checkState and isInitiator calls throw UNAVAILABLE; a second
     * call skips the mechanism disposal because contextSpi is already null.
     */
    public void dispose() throws GSSException {
        this.disposed = true;
        if (this.contextSpi != null) {
            this.contextSpi.dispose();
            this.contextSpi = null;
        }
        this.manager = null;
        this.mech = null;
        this.credentialImpl = null;
        this.credentialSpi = null;
        this.nameSpi = null;
        this.negMechCredential = null;
        this.negMechs = null;
    }
    
    /**
     * Asks the mechanism for its limit, adds the framing overhead for this mechanism through
     * TokenHeader.totalEncodedLength, and returns what is left of maxTokenSize; if that total
     * exceeds maxTokenSize it throws FAILURE.
     */
    public int getWrapSizeLimit(final int qop, final boolean confReq, final int maxTokenSize) throws GSSException {
        this.checkState(false);
        final int wrapSizeLimit = this.contextSpi.getWrapSizeLimit(qop, confReq, maxTokenSize);
        final int totalEncodedLength = TokenHeader.totalEncodedLength(this.mech, wrapSizeLimit);
        if (maxTokenSize < totalEncodedLength) {
            I18NException.throwGSSException(GSSException.FAILURE, this.flagOff, decodeString(""), new Object[] { new Integer(maxTokenSize), new Integer(totalEncodedLength) });
        }
        return maxTokenSize - totalEncodedLength;
    }
    
    /**
     * Per-message calls go straight to the mechanism context without the framing used for context
     * tokens; an expired context fails with CONTEXT_EXPIRED.
     */
    public byte[] wrap(final byte[] inBuf, final int offset, final int len, final MessageProp messageProp) throws GSSException {
        this.checkState(false);
        return this.contextSpi.wrap(inBuf, offset, len, messageProp);
    }
    
    public void wrap(final InputStream inputStream, final OutputStream outputStream, final MessageProp messageProp) throws GSSException {
        this.checkState(false);
        this.contextSpi.wrap(inputStream, outputStream, messageProp);
    }
    
    /**
     * Logs the input length, offset and bytes under the wrap category before delegating.
     */
    public byte[] unwrap(final byte[] inBuf, final int offset, final int len, final MessageProp messageProp) throws GSSException {
        this.checkState(false);
        GSSContextImpl.debug.out(Debug.OPTS_CAT_WRAP, decodeString("") + len + decodeString("") + offset + decodeString(""));
        GSSContextImpl.debug.out(Debug.OPTS_CAT_WRAP, inBuf);
        return this.contextSpi.unwrap(inBuf, offset, len, messageProp);
    }
    
    public void unwrap(final InputStream inputStream, final OutputStream outputStream, final MessageProp messageProp) throws GSSException {
        this.checkState(false);
        this.contextSpi.unwrap(inputStream, outputStream, messageProp);
    }
    
    public byte[] getMIC(final byte[] inMsg, final int offset, final int len, final MessageProp messageProp) throws GSSException {
        this.checkState(false);
        return this.contextSpi.getMIC(inMsg, offset, len, messageProp);
    }
    
    public void getMIC(final InputStream inputStream, final OutputStream outputStream, final MessageProp messageProp) throws GSSException {
        this.checkState(false);
        this.contextSpi.getMIC(inputStream, outputStream, messageProp);
    }
    
    public void verifyMIC(final byte[] inToken, final int tokOffset, final int tokLen, final byte[] inMsg, final int msgOffset, final int msgLen, final MessageProp messageProp) throws GSSException {
        this.checkState(false);
        this.contextSpi.verifyMIC(inToken, tokOffset, tokLen, inMsg, msgOffset, msgLen, messageProp);
    }
    
    public void verifyMIC(final InputStream tokStream, final InputStream msgStream, final MessageProp messageProp) throws GSSException {
        this.checkState(false);
        this.contextSpi.verifyMIC(tokStream, msgStream, messageProp);
    }
    
    /**
     * Exporting always throws UNAVAILABLE, so the return below is never reached.
     */
    public byte[] export() throws GSSException {
        I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        return null;
    }
    
    /**
     * Request flags are passed on only for an initiator; an acceptor gets UNAVAILABLE, and a
     * disposed or expired context fails in checkState first.
     */
    public void requestMutualAuth(final boolean enabled) throws GSSException {
        this.checkState(false);
        if (this.initiator) {
            this.contextSpi.requestMutualAuth(enabled);
        }
        else {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
    }
    
    public void requestReplayDet(final boolean enabled) throws GSSException {
        this.checkState(false);
        if (this.initiator) {
            this.contextSpi.requestReplayDet(enabled);
        }
        else {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
    }
    
    public void requestSequenceDet(final boolean enabled) throws GSSException {
        this.checkState(false);
        if (this.initiator) {
            this.contextSpi.requestSequenceDet(enabled);
        }
        else {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
    }
    
    public void requestCredDeleg(final boolean enabled) throws GSSException {
        this.checkState(false);
        if (this.initiator) {
            this.contextSpi.requestCredDeleg(enabled);
        }
        else {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
    }
    
    public void requestAnonymity(final boolean enabled) throws GSSException {
        this.checkState(false);
        if (this.initiator) {
            this.contextSpi.requestAnonymity(enabled);
        }
        else {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
    }
    
    public void requestConf(final boolean enabled) throws GSSException {
        this.checkState(false);
        if (this.initiator) {
            this.contextSpi.requestConf(enabled);
        }
        else {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
    }
    
    public void requestInteg(final boolean enabled) throws GSSException {
        this.checkState(false);
        if (this.initiator) {
            this.contextSpi.requestInteg(enabled);
        }
        else {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
    }
    
    /**
     * The seconds go only to the mechanism context; this object's lifetime field, which checkState
     * uses for expiry, stays unchanged.
     */
    public void requestLifetime(final int seconds) throws GSSException {
        this.checkState(false);
        if (this.initiator) {
            this.contextSpi.requestLifetime(seconds);
        }
        else {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
    }
    
    /**
     * Channel bindings follow the same rule as the request flags: initiator only.
     */
    public void setChannelBinding(final ChannelBinding channelBinding) throws GSSException {
        this.checkState(false);
        if (this.initiator) {
            this.contextSpi.setChannelBinding(channelBinding);
        }
        else {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
    }
    
    /**
     * Checks that every requested mechanism is offered by the credential, then stores them in
     * order with SPNEGO and duplicates dropped, together with the credential to use.
     */
    public void setNegMechs(final Oid[] mechs, final GSSCredential gssCredential) throws GSSException {
        if (mechs == null || mechs.length == 0) {
            I18NException.throwGSSException(GSSException.FAILURE, this.flagOff, decodeString(""));
        }
        // A list holding only SPNEGO itself leaves the negotiation list unchanged.
        if (mechs.length == this.flagOn && mechs[0].equals(GSSManagerImpl.MECH_TYPE_SPNEGO)) {
            return;
        }
        final LinkedList<Oid> selected = new LinkedList<Oid>();
        Oid[] availableMechs = null;
        // A null credential means this context's own credential.
        if (gssCredential == null) {
            availableMechs = this.credentialImpl.getMechs();
        }
        else {
            availableMechs = gssCredential.getMechs();
        }
        final List availableList = Arrays.asList(availableMechs);
        // For example, with a credential offering A and SPNEGO, the request [A, SPNEGO, A] stores
        // [A]; a request naming a mechanism the credential lacks throws FAILURE and stores
        // nothing.
        for (int i = 0; i < mechs.length; ++i) {
            if (!availableList.contains(mechs[i])) {
                I18NException.throwGSSException(GSSException.FAILURE, this.flagOff, decodeString(""));
            }
            else if (!mechs[i].equals(GSSManagerImpl.MECH_TYPE_SPNEGO) && !selected.contains(mechs[i])) {
                selected.addLast(mechs[i]);
            }
        }
        this.negMechs = new Oid[selected.size()];
        selected.toArray(this.negMechs);
        // The credential is stored alongside the list so the mechanism context later receives the
        // pair together.
        if (gssCredential != null) {
            this.negMechCredential = gssCredential;
        }
        else {
            this.negMechCredential = this.credentialImpl;
        }
    }
    
    /**
     * Status getters call checkState(true), so they still answer after expiry, and they turn any
     * failure into false.
     */
    public boolean getCredDelegState() {
        try {
            this.checkState(true);
            return this.contextSpi.getCredDelegState();
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public boolean getMutualAuthState() {
        try {
            this.checkState(true);
            return this.contextSpi.getMutualAuthState();
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public boolean getReplayDetState() {
        try {
            this.checkState(true);
            return this.contextSpi.getReplayDetState();
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public boolean getSequenceDetState() {
        try {
            this.checkState(true);
            return this.contextSpi.getSequenceDetState();
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public boolean getAnonymityState() {
        try {
            this.checkState(true);
            return this.contextSpi.getAnonymityState();
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Unlike the other status getters, this one throws instead of returning false.
     */
    public boolean isTransferable() throws GSSException {
        this.checkState(true);
        return this.contextSpi.isTransferable();
    }
    
    public boolean isProtReady() {
        try {
            this.checkState(true);
            return this.contextSpi.isProtReady();
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public boolean getConfState() {
        try {
            this.checkState(true);
            return this.contextSpi.getConfState();
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public boolean getIntegState() {
        try {
            this.checkState(true);
            return this.contextSpi.getIntegState();
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Reports the mechanism context's lifetime, not the local lifetime field, and 0 when the state
     * check or the call fails.
     */
    public int getLifetime() {
        try {
            this.checkState(true);
            return this.contextSpi.getLifetime();
        }
        catch (Exception ex) {
            return this.flagOff;
        }
    }
    
    /**
     * A missing peer name from the mechanism becomes BAD_NAME; a present one is wrapped by the
     * manager as a GSSName.
     */
    public GSSName getSrcName() throws GSSException {
        this.checkState(true);
        final GSSNameSpi srcName = this.contextSpi.getSrcName();
        if (srcName == null) {
            I18NException.throwGSSException(GSSException.BAD_NAME, this.flagOff, decodeString(""));
        }
        return this.manager.createName(srcName);
    }
    
    public GSSName getTargName() throws GSSException {
        this.checkState(true);
        final GSSNameSpi targName = this.contextSpi.getTargName();
        if (targName == null) {
            I18NException.throwGSSException(GSSException.BAD_NAME, this.flagOff, decodeString(""));
        }
        return this.manager.createName(targName);
    }
    
    /**
     * Allowed after expiry; the mechanism is reported by the mechanism context, not read from the
     * local field.
     */
    public Oid getMech() throws GSSException {
        this.checkState(true);
        return this.contextSpi.getMech();
    }
    
    /**
     * Returns only the credential's mechanisms minus SPNEGO; it neither adds the manager's
     * mechanisms nor reflects setNegMechs.
     */
    public Oid[] getNegMechs(final GSSCredential gssCredential) throws GSSException {
        LinkedList<Oid> list = null;
        if (gssCredential == null) {
            list = this.getNegMechList(this.credentialImpl);
        }
        else {
            list = this.getNegMechList(gssCredential);
        }
        final Oid[] result = new Oid[list.size()];
        list.toArray(result);
        return result;
    }
    
    /**
     * Only an acceptor can hold delegated credentials; null from the mechanism means none were
     * delegated.
     */
    public GSSCredential getDelegCred() throws GSSException {
        if (this.initiator) {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
        this.checkState(true);
        final GSSCredentialSpi delegCred = this.contextSpi.getDelegCred();
        if (delegCred == null) {
            return null;
        }
        return this.manager.createCredentialImpl(delegCred);
    }
    
    /**
     * Throws after dispose, otherwise reports the role fixed at construction.
     */
    public boolean isInitiator() throws GSSException {
        if (this.disposed) {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
        return this.initiator;
    }
    
    /**
     * A remaining lifetime of exactly 0 counts as expired.
     */
    private boolean isExpired() {
        return this.getRemainingLifetime() <= 0;
    }
    
    // Throws unless the context is usable; expiry is only checked when allowExpired is false.
    private void checkState(final boolean allowExpired) throws GSSException {
        // Checks run in order: disposed, then no mechanism context, then expiry when it is not
        // allowed.
        if (this.disposed) {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
        if (this.contextSpi == null) {
            I18NException.throwGSSException(GSSException.UNAVAILABLE, this.flagOff, decodeString(""));
        }
        if (!allowExpired && this.isExpired()) {
            I18NException.throwGSSException(GSSException.CONTEXT_EXPIRED, this.flagOff, decodeString(""));
        }
    }
    
    private byte[] readAllBytes(final InputStream inputStream) throws GSSException {
        try {
            int blocks = this.flagOff;
            final int blockSize = 2048;
            byte[] buffer = new byte[blockSize];
            int read;
            // Grow the buffer by one block while each read fills a whole block.
            while ((read = inputStream.read(buffer, blocks * blockSize, blockSize)) == blockSize) {
                final byte[] previous = buffer;
                ++blocks;
                buffer = new byte[blocks * blockSize + blockSize];
                System.arraycopy(previous, this.flagOff, buffer, this.flagOff, blocks * blockSize);
            }
            final int total = blocks * blockSize + ((read > 0) ? read : 0);
            final byte[] previous = buffer;
            buffer = new byte[total];
            System.arraycopy(previous, this.flagOff, buffer, this.flagOff, total);
            return buffer;
        }
        catch (Exception ex) {
            I18NException.throwGSSException(GSSException.FAILURE, this.flagOff, decodeString(""), new Object[] { decodeString(""), ex.toString() });
            return null;
        }
    }
    
    // A requested lifetime of 0 means the credential's lifetime.
    private int computeLifetime(final int requested, final int available) throws GSSException {
        if (requested == 0) {
            return available;
        }
        // A negative request is rejected; otherwise the smaller value wins, so requesting 7200
        // with 3600 available gives 3600.
        if (requested < 0) {
            I18NException.throwGSSException(GSSException.FAILURE, this.flagOff, decodeString(""));
        }
        return Math.min(requested, available);
    }
    
    /**
     * Seconds left before expiry, never negative; Integer.MAX_VALUE stays Integer.MAX_VALUE.
     */
    private int getRemainingLifetime() {
        if (this.lifetime == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // Computed in long arithmetic, for example startTime 1000, lifetime 300 and now 1200 leave
        // 100, while now 1400 gives -100, clamped to 0.
        long remaining = this.startTime + this.lifetime - System.currentTimeMillis() / 1000L;
        if (remaining < 0L) {
            remaining = 0L;
        }
        return (int)remaining;
    }
    
    /**
     * Builds a localized description from the credential name, target, state, lifetime and each
     * flag; any exception along the way yields a fallback text instead.
     */
    public String toString() {
        String result = null;
        try {
            final PropertyResource generalInstance = PropertyResource.getGeneralInstance();
            final String unavailableText = generalInstance.getString(decodeString(""));
            String sourceName = null;
            if (this.credentialImpl != null) {
                sourceName = this.credentialImpl.getName().toString();
            }
            else {
                sourceName = unavailableText;
            }
            String targetName = null;
            // getTargName throws when there is no mechanism context (an acceptor before its first
            // token, or after dispose), which sends control to the fallback text.
            final GSSName targName = this.getTargName();
            if (targName != null) {
                targetName = targName.toString();
            }
            else {
                targetName = unavailableText;
            }
            String stateText = null;
            if (this.state == this.flagOn) {
                stateText = generalInstance.getString(decodeString(""));
            }
            else if (this.isEstablished()) {
                stateText = generalInstance.getString(decodeString(""));
            }
            else {
                stateText = generalInstance.getString(decodeString(""));
            }
            String lifetimeText = null;
            // Integer.MAX_VALUE, a positive count and anything else each select a different
            // resource string; only the positive case formats the number.
            if (this.lifetime == Integer.MAX_VALUE) {
                lifetimeText = generalInstance.getString(decodeString(""));
            }
            else if (this.lifetime > 0) {
                lifetimeText = generalInstance.getFormattedString(decodeString(""), new Integer[] { new Integer(this.lifetime) });
            }
            else {
                lifetimeText = generalInstance.getString(decodeString(""));
            }
            String protReadyText = null;
            if (this.isProtReady()) {
                protReadyText = generalInstance.getString(decodeString(""));
            }
            else {
                protReadyText = generalInstance.getString(decodeString(""));
            }
            final String yesText = generalInstance.getString(decodeString(""));
            final String noText = generalInstance.getString(decodeString(""));
            String confText = null;
            if (this.getConfState()) {
                confText = yesText;
            }
            else {
                confText = noText;
            }
            String credDelegText = null;
            if (this.getCredDelegState()) {
                credDelegText = yesText;
            }
            else {
                credDelegText = noText;
            }
            String integText = null;
            if (this.getIntegState()) {
                integText = yesText;
            }
            else {
                integText = noText;
            }
            String mutualAuthText = null;
            if (this.getMutualAuthState()) {
                mutualAuthText = yesText;
            }
            else {
                mutualAuthText = noText;
            }
            String replayDetText = null;
            if (this.getReplayDetState()) {
                replayDetText = yesText;
            }
            else {
                replayDetText = noText;
            }
            String sequenceDetText = null;
            if (this.getSequenceDetState()) {
                sequenceDetText = yesText;
            }
            else {
                sequenceDetText = noText;
            }
            String delegCredText = null;
            // getDelegCred throws for an initiator, which shows as the unavailable text rather
            // than failing the whole description.
            try {
                final GSSCredential delegCred = this.getDelegCred();
                if (delegCred != null) {
                    delegCredText = delegCred.toString();
                }
                if (delegCredText == null) {
                    delegCredText = generalInstance.getString(decodeString(""));
                }
            }
            catch (Exception ex) {
                delegCredText = unavailableText;
            }
            // The twelve values are split over two formatted resource strings, ten in the first
            // and two in the second, concatenated in that order.
            final String formattedString = generalInstance.getFormattedString(decodeString(""), new Object[] { sourceName, targetName, stateText, lifetimeText, protReadyText, confText, credDelegText, integText, mutualAuthText, replayDetText });
            result = formattedString + generalInstance.getFormattedString(decodeString(""), new Object[] { sequenceDetText, delegCredText });
        }
        catch (Exception e) {
            // Failures are logged and printed, then replaced by a fixed fallback text so toString
            // itself never throws.
            GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, decodeString("") + e.toString());
            e.printStackTrace();
            result = decodeString("");
        }
        return result;
    }
    
    /**
     * Returns the credential's mechanisms in its own order minus SPNEGO; a null mechanism array
     * gives an empty list.
     */
    private LinkedList getNegMechList(final GSSCredential gssCredential) throws GSSException {
        final LinkedList<Oid> list = new LinkedList<Oid>();
        Oid[] mechs = null;
        try {
            mechs = gssCredential.getMechs();
        }
        catch (GSSException ex) {
            throw ex;
        }
        if (mechs != null) {
            for (int i = 0; i < mechs.length; ++i) {
                if (!mechs[i].equals(GSSManagerImpl.MECH_TYPE_SPNEGO)) {
                    list.addLast(mechs[i]);
                }
            }
        }
        return list;
    }
    
    // The credential's mechanisms first, then the manager's other mechanisms, SPNEGO excluded.
    private Oid[] getNegMechsFor(final GSSCredential gssCredential) throws GSSException {
        // For example, a credential with [A] and a manager with [A, B, SPNEGO] give [A, B].
        final LinkedList negMechList = this.getNegMechList(gssCredential);
        final Oid[] mechs = this.manager.getMechs();
        if (mechs != null) {
            for (int i = 0; i < mechs.length; ++i) {
                if (!negMechList.contains(mechs[i]) && !mechs[i].equals(GSSManagerImpl.MECH_TYPE_SPNEGO)) {
                    negMechList.addLast(mechs[i]);
                }
            }
        }
        final Oid[] result = new Oid[negMechList.size()];
        if (result.length > 0) {
            negMechList.toArray(result);
        }
        // The listing is built only when the context debug category is on.
        if (GSSContextImpl.debug.on(Debug.OPTS_CAT_CONTEXT)) {
            final StringBuffer sb = new StringBuffer();
            sb.append(decodeString(""));
            for (int j = 0; j < result.length; ++j) {
                sb.append(decodeString("") + result[j].toString() + "\n");
            }
            GSSContextImpl.debug.out(Debug.OPTS_CAT_CONTEXT, sb.toString());
        }
        return result;
    }
    
    // Reverses the XOR obfuscation applied to the embedded message keys.
    private static String decodeString(final String s) {
        // XORs each character with a key chosen by its position modulo 5 and returns the result as
        // a new string.
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        int index = 0;
        do {
            final int key;
            // The key repeats every five characters, so position 7 uses the same key as position
            // 2.
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 90;
                    break;
            }
            charArray[index] ^= (char)key;
            ++index;
        } while (index < length);
        return new String(charArray);
    }
    
    static {
        // Created once when the class loads, before any instance logs.
        GSSContextImpl.debug = new Debug();
    }
}
