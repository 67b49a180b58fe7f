/*
 * Signs authentication tokens with a DSA private key and checks them with the matching public key,
 * returning the user's distinguished name from any token that passes. Signing and both verify
 * methods go through getKeyPair, which on first use reads the key from the AUTH_KEY table. If that
 * table is empty, getKeyPair generates a 1024-bit pair, writes it there, and caches it in the
 * instance. Verification deserializes the token only after its signature checks out, then applies
 * checkTimeout, which compares the token's login time with the authTokenTimeout property, given in
 * hours. Security-library, JDBC, naming and serialization failures are traced and rethrown as the
 * signer's own exception types. verify also rejects reset-password tokens, which
 * verifyResetPassword accepts.
 */
package com.ibm.itim.apps.ejb.home;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignedObject;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Signing utility that signs and verifies authentication tokens.
 * <p>
 * The signer uses a persisted Digital Signature Algorithm keypair.  A
 * new keypair is generated only if one does not already exist.
 * </p>
 */
public final class PlatformSigner {
    /**
     * Statement that stores the key. insertKeyPair fills the five placeholders in the order Y, P,
     * Q, G, X, and the table name is qualified with the database owner.
     */
    private static final String INSERT_KEY_STATEMENT = new StringBuffer()
            .append("INSERT INTO ")//$NON-NLS-1$
            .append( DBConnectionManager.DBOWNER )
            .append( ".AUTH_KEY (Y, P, Q, G, X) VALUES (?,?,?,?,?)" ) //$NON-NLS-1$
            .toString();

    /**
     * Selects the same five columns in the same order, so loadKeys can read them by position 1 to
     * 5. With no WHERE or ORDER BY, the database decides which row comes first when the table
     * holds more than one.
     */
    private static final String LOAD_KEY_STATEMENT = new StringBuffer()
            .append("SELECT Y, P, Q, G, X FROM ")//$NON-NLS-1$
            .append( DBConnectionManager.DBOWNER )
            .append( ".AUTH_KEY" ).toString(); //$NON-NLS-1$

    /**
     * Equal to 48 × MSEC_PER_HOUR (3,600,000). It is used when the timeout property is missing or
     * cannot be parsed as a number.
     */
    private static final long DEFAULT_TIMEOUT = 172800000L;//two days in milliseconds

    /**
     * Compared as an exact string, so only "-1" turns off expiry; "-1.0" goes through number
     * parsing instead.
     */
    private static final String INFINITE_TIMEOUT = "-1"; //$NON-NLS-1$

    private static final String TIMEOUT_PROP = "authTokenTimeout"; //$NON-NLS-1$

    private static final String ENROLE_PROPERTIES = "enrole"; //$NON-NLS-1$

    private static final String DSA = "DSA"; //$NON-NLS-1$

    /**
     * Modulus length in bits for newly generated DSA keys. Keys loaded from the table keep
     * whatever size they were stored with.
     */
    private static final int KEY_SIZE = 1024;

    private static final int MSEC_PER_HOUR = 60 * 60 * 1000;// minutes * seconds * milliseconds

    /**
     * Stays null until a load or create succeeds. After that it is reused for every sign and
     * verify call on this instance.
     */
    private KeyPair keyPair;

    /**
     * Resolves the class object once through classForName and caches it in platformSignerClass.
     * Only its fully qualified name is kept, as the trace source.
     */
    private static final String CLASS_NAME = (PlatformSigner.platformSignerClass == null ? PlatformSigner.platformSignerClass = classForName( "com.ibm.itim.apps.ejb.home.PlatformSigner" ) : PlatformSigner.platformSignerClass).getName(); //$NON-NLS-1$

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );

    /*
     * Signs an authentication token, which is a wrapper
     * around a distinguishedName.
     * 
     * @param token the AuthenticationToken
     * @return the AuthenticationObject.
     */
    public AuthenticationObject sign(AuthenticationToken token) throws SigningException
    {
        try {
            // The first call may read the database, or generate and store a new pair. That is why
            // SQL, naming, key-spec and application exceptions are handled in this method.
            PrivateKey signingKey = getKeyPair().getPrivate();

            // The engine is picked from the key's own algorithm name, so it always matches the key
            // type, which is DSA for keys made or loaded here.
            Signature signingEngine = Signature.getInstance( signingKey.getAlgorithm() );

            // SignedObject serializes the token and signs those bytes, so the token must be
            // serializable. A serialization failure shows up as the IOException handled below.
            SignedObject signedObject = new SignedObject( token, signingKey, signingEngine );

            return new AuthenticationObject( signedObject );
        }
        catch (NoSuchAlgorithmException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "sign", e ); //$NON-NLS-1$
            throw new SigningException( e.getMessage(), e );
        }
        catch (InvalidKeyException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "sign", e ); //$NON-NLS-1$
            throw new SigningException( e.getMessage(), e );
        }
        catch (SignatureException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "sign", e ); //$NON-NLS-1$
            throw new SigningException( e.getMessage(), e );
        }
        catch (IOException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "sign", e ); //$NON-NLS-1$
            throw new SigningException( e.getMessage(), e );
        }
        catch (SQLException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "sign", e ); //$NON-NLS-1$
            throw new SigningException( e.getMessage(), e );
        }
        catch (NamingException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "sign", e ); //$NON-NLS-1$
            throw new SigningException( e.getMessage(), e );
        }
        catch (InvalidKeySpecException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "sign", e ); //$NON-NLS-1$
            throw new SigningException( e.getMessage(), e );
        }
        catch (ApplicationException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "sign", e ); //$NON-NLS-1$
            // Only the message of the application exception is carried into the SigningException.
            throw new SigningException( e.getMessage(), null );

        }
    }

    /*
     * Verifies the signature and timeout of the signed package.
     * 
     * @param obj contains the signed authentication token.
     * @return the DistinguishedName retrieved from the authentication token, if
     * signature verification is successful.
     */
    public DistinguishedName verify(AuthenticationObject authenticationObject)
            throws InvalidSignatureException, AuthenticationTimeoutException, UnableToVerifyException
    {
        try {
            SignedObject so = authenticationObject.getSignedObject();

            // This is the same cached pair that sign uses, so only tokens signed with the key
            // stored in AUTH_KEY pass.
            PublicKey publicKey = getKeyPair().getPublic();

            Signature verificationEngine = Signature.getInstance( publicKey.getAlgorithm() );

            // the token is read only once its signature is verified
            if (so.verify( publicKey, verificationEngine )) {
                // Deserializing the signed content can throw ClassNotFoundException, which is
                // handled below.
                AuthenticationToken token = (AuthenticationToken) so.getObject();

                //make sure this is not a reset password token
                if (token.isResetPassword()) {
                    // A correctly signed reset-password token is still reported as an invalid
                    // signature here. Such tokens pass only through verifyResetPassword.
                    traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "verify", "Signature verification failed." ); //$NON-NLS-1$ //$NON-NLS-2$
                    throw new InvalidSignatureException();
                }

                // Runs after the signature check, so the login time it tests comes from signed
                // content. An AuthenticationTimeoutException propagates unwrapped.
                checkTimeout( token );

                // Guarded so the DN text is built only when maximum debug tracing is on.
                if (traceLogger.isLoggable( Level.DEBUG_MAX )) {
                    traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "verify", "User DN: " + token.getUserDN() ); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return token.getUserDN();
            }
        }
        catch (NoSuchAlgorithmException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (InvalidKeyException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (SignatureException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (IOException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (ClassNotFoundException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (SQLException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (NamingException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (InvalidKeySpecException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (ApplicationException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), null );
        }
        // Reached only when so.verify returns false, meaning the signed bytes do not match the
        // signature under the stored public key.
        traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "verify", "Signature verification failed" ); //$NON-NLS-1$ //$NON-NLS-2$
        throw new InvalidSignatureException();
    }
    
    /**
     * Follows the same flow as verify but skips the reset-password check, so it accepts both
     * reset-password and ordinary tokens that are correctly signed and not expired.
     */
    public DistinguishedName verifyResetPassword(AuthenticationObject authenticationObject)
        throws InvalidSignatureException, AuthenticationTimeoutException, UnableToVerifyException
    {
        try {
            SignedObject so = authenticationObject.getSignedObject();

            PublicKey publicKey = getKeyPair().getPublic();

            Signature verificationEngine = Signature.getInstance( publicKey.getAlgorithm() );

            // the token is read only once its signature is verified
            if (so.verify( publicKey, verificationEngine )) {
                AuthenticationToken token = (AuthenticationToken) so.getObject();

                // Applies the same expiry rule as verify, taken from the same property.
                checkTimeout( token );

                if (traceLogger.isLoggable( Level.DEBUG_MAX )) {
                    traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "verifyResetPassword", "User DN: " + token.getUserDN() ); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return token.getUserDN();
            }
        }
        catch (NoSuchAlgorithmException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verifyResetPassword", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (InvalidKeyException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verifyResetPassword", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (SignatureException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verifyResetPassword", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (IOException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verifyResetPassword", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (ClassNotFoundException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verifyResetPassword", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (SQLException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verifyResetPassword", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (NamingException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verifyResetPassword", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (InvalidKeySpecException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verifyResetPassword", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), e );
        }
        catch (ApplicationException e) {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "verify", e ); //$NON-NLS-1$
            throw new UnableToVerifyException( e.getMessage(), null );
        }
        traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "verifyResetPassword", "Signature verification failed" ); //$NON-NLS-1$ //$NON-NLS-2$
        throw new InvalidSignatureException();
    }

    /*
     * Verify that the time elapsed since login is within the
     * configured timeout value.
     * <p>
     * If the timeout property is specified as -1, then use an infinite timeout value.
     * If the timeout property is missing or cannot be parsed, use the default value.
     * </p>
     * 
     * @param token
     * @throws AuthenticationTimeoutException if the token has expired.
     */
    private void checkTimeout(AuthenticationToken token)
            throws AuthenticationTimeoutException, FileNotFoundException, IOException
    {
        // Looked up on each check rather than held in a field of this class.
        String timeoutProp = PropertiesManager.gInstance().getProperty( ENROLE_PROPERTIES, TIMEOUT_PROP );

        long timeout = DEFAULT_TIMEOUT;

        if (timeoutProp != null) {
            if (timeoutProp.equals( INFINITE_TIMEOUT )) {
                //infinite timeout property
                return;
            }
            try {
                // The value is in hours and may be fractional: "0.5" gives 0.5 × 3,600,000 =
                // 1,800,000 ms, which is thirty minutes.
                float hours = Float.parseFloat( timeoutProp );

                // The cast truncates toward zero. A negative value other than the exact "-1", such
                // as "-2", gives a negative timeout, and every token then exceeds it.
                timeout = (long) (hours * MSEC_PER_HOUR);
            }
            catch (Exception e) {
                // A parse failure is only traced, and timeout keeps DEFAULT_TIMEOUT.
                traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "checkTimeout", e ); //$NON-NLS-1$
            }
        }

        long loginTime = token.getLoginTime().getTime();

        long now = System.currentTimeMillis();

        // The absolute difference is used, so a login time too far in the future fails the same
        // way as one too far in the past. With the default timeout, a login 49 hours ago gives
        // 176,400,000 > 172,800,000 and throws.
        if (Math.abs( now - loginTime ) > timeout) {
            throw new AuthenticationTimeoutException();
        }
    }

    private KeyPair createKeyPair() throws NoSuchAlgorithmException, SQLException, NamingException
    {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance( DSA );
        // DSA parameters P, Q and G are produced by the provider for this size.
        keyPairGenerator.initialize( KEY_SIZE );

        KeyPair keyPair = keyPairGenerator.genKeyPair();

        // The pair is stored before it is returned. If the insert fails, the exception propagates,
        // the cached field stays unset, and the next call tries loading or generating again.
        insertKeyPair( keyPair );

        return keyPair;
    }

    /*
     * Return a KeyPair that will be used to both sign and verify a principal's authentication token.
     */
    private KeyPair getKeyPair() throws NoSuchAlgorithmException, InvalidKeySpecException, SQLException,
            NamingException, IOException, ApplicationException
    {
        boolean keyPresent = (keyPair != null);
        if (!keyPresent) {
            Keys keys = loadKeys();
            // loadKeys returns the shared EMPTY instance when no row exists. Keys does not
            // override equals, so this is an identity check against that sentinel.
            if (keys.equals( Keys.EMPTY )) {
                // Reached when no key is stored: a fresh pair is generated, persisted and cached.
                keyPair = createKeyPair();
            }
            else {
                // Otherwise the pair rebuilt from the stored row is cached, and nothing is
                // generated.
                keyPair = keys.getKeyPair();
            }
        }
        return keyPair;
    }

    /*
     * Inserts a public-private DSA key pair as five values
     * in the AUTH_KEY table as Y, P, Q, G, X respectively.
     */
    private void insertKeyPair(KeyPair keyPair) throws SQLException, NamingException
    {
        // The casts rely on a DSA pair, which createKeyPair always produces. P, Q and G are read
        // from the public key's parameters, which the private key shares, so each is stored only
        // once.
        DSAPublicKey publicKey = (DSAPublicKey) keyPair.getPublic();
        BigInteger y = publicKey.getY();
        BigInteger p = publicKey.getParams().getP();
        BigInteger q = publicKey.getParams().getQ();
        BigInteger g = publicKey.getParams().getG();
        DSAPrivateKey privateKey = (DSAPrivateKey) keyPair.getPrivate();
        BigInteger x = privateKey.getX();

        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            connection = DBConnectionManager.getConnection();

            stmt = connection.prepareStatement( INSERT_KEY_STATEMENT );
            // The BigInteger is appended as its decimal string. loadKeys parses that back with new
            // BigInteger(String), whose default radix is 10, so the values round-trip exactly.
            stmt.setString( 1, new StringBuffer().append( "" ).append( y ).toString() ); //$NON-NLS-1$
            stmt.setString( 2, new StringBuffer().append( "" ).append( p ).toString() ); //$NON-NLS-1$ 
            stmt.setString( 3, new StringBuffer().append( "" ).append( q ).toString() ); //$NON-NLS-1$ 
            stmt.setString( 4, new StringBuffer().append( "" ).append( g ).toString() ); //$NON-NLS-1$ 
            stmt.setString( 5, new StringBuffer().append( "" ).append( x ).toString() ); //$NON-NLS-1$ 
            // Adds a row without touching existing ones.
            stmt.executeUpdate();
        }
        finally {
            // The statement is closed before the connection. Close failures are only traced, so
            // they never replace an exception thrown by the insert.
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception e) {
                    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "insertKeyPair", e ); //$NON-NLS-1$
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (SQLException e) {
                    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "insertKeyPair", e ); //$NON-NLS-1$
                }
            }
        }
    }

    private Keys loadKeys() throws SQLException, NamingException, IOException, NoSuchAlgorithmException,
            InvalidKeySpecException, ApplicationException
    {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            try {
                connection = DBConnectionManager.getConnection();
            }
            catch (Exception e) {
                // Any failure to get a connection becomes an ApplicationException carrying this
                // message key, and the original exception is not attached.
                throw new ApplicationException( "standardException.jdbcConnectException" );
            }

            stmt = connection.prepareStatement( LOAD_KEY_STATEMENT );
            rs = stmt.executeQuery();
            // No row means no stored key, and getKeyPair then creates one.
            if (!rs.next()) {
                return Keys.EMPTY;
            }

            // Only the first row is used. Columns are read by position, matching the SELECT order
            // Y, P, Q, G, X.
            BigInteger y = new BigInteger( rs.getString( 1 ) );
            BigInteger p = new BigInteger( rs.getString( 2 ) );
            BigInteger q = new BigInteger( rs.getString( 3 ) );
            BigInteger g = new BigInteger( rs.getString( 4 ) );
            BigInteger x = new BigInteger( rs.getString( 5 ) );

            // The public spec takes Y and the private spec takes X, each with the shared P, Q and
            // G, which rebuilds the pair that insertKeyPair stored.
            DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec( y, p, q, g );
            DSAPrivateKeySpec privateKeySpec = new DSAPrivateKeySpec( x, p, q, g );

            KeyFactory keyFactory = KeyFactory.getInstance( DSA );

            PublicKey publicKey = keyFactory.generatePublic( publicKeySpec );
            PrivateKey privateKey = keyFactory.generatePrivate( privateKeySpec );

            return new Keys( new KeyPair( publicKey, privateKey ) );
        }
        finally {
            // Resources are closed in reverse order of opening. Errors are traced and swallowed,
            // so the return value or an earlier exception is kept.
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception e) {
                    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "loadKeys", e ); //$NON-NLS-1$
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception e) {
                    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "loadKeys", e ); //$NON-NLS-1$
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (Exception e) {
                    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "loadKeys", e ); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Lets loadKeys report that no key is stored through the EMPTY sentinel, whose keyPair stays
     * null, instead of returning null.
     */
    private static class Keys {
        static final Keys EMPTY = new Keys();

        private KeyPair keyPair;

        private Keys() {
        }

        Keys(KeyPair keyPair) {
            this.keyPair = keyPair;
        }

        KeyPair getKeyPair() {
            return keyPair;
        }
    }

    /**
     * Filled lazily by the CLASS_NAME initializer on first use.
     */
    static Class platformSignerClass;

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the method can be
     * called from a static field initializer.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName( className );
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

}
