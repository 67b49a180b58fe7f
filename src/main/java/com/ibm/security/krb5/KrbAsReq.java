package com.ibm.security.krb5;

import com.ibm.security.krb5.internal.KerberosTime;
import com.ibm.security.krb5.internal.crypto.KrbCryptoException;
import com.ibm.security.krb5.internal.ktab.KeyTab;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.LoginException;

/**
 * A request to the key distribution center of a realm for the client's
 * ticket granting ticket, proved with the client's password or key. The
 * exchange with the KDC is done by the Kerberos login module of the Java
 * runtime, which asks for the ticket granting service of the client's realm
 * and takes the ticket options, encryption types and addresses from the
 * Kerberos configuration.
 */
public class KrbAsReq {

    private PrincipalName client;
    private String realm;

    /**
     * Only the client is kept. The password or key has to be given again to getReply.
     */
    public KrbAsReq(StringBuffer password, KDCOptions options, PrincipalName client,
                    PrincipalName server, KerberosTime from, KerberosTime till, KerberosTime rtime,
                    int[] eTypes, HostAddresses addresses, byte[] padata) {
        this.client = client;
    }

    public KrbAsReq(EncryptionKey key, KDCOptions options, PrincipalName client,
                    PrincipalName server, KerberosTime from, KerberosTime till, KerberosTime rtime,
                    int[] eTypes, HostAddresses addresses, byte[] padata) {
        this.client = client;
    }

    /**
     * Sets the realm whose KDC is asked.
     */
    public void a(String realm) {
        this.realm = realm;
    }

    private String clientName() {
        if (client.getRealm() == null && realm != null)
            return client + "@" + realm;
        return client.toString();
    }

    /**
     * Sends the request, proving it with the password.
     */
    public KrbAsRep getReply(StringBuffer password) throws KrbException {
        // The password is copied once, and every PasswordCallback gets this same array.
        final char[] chars = password.toString().toCharArray();
        CallbackHandler handler = new CallbackHandler() {
            public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
                // A callback other than name or password makes the login fail.
                for (int i = 0; i < callbacks.length; i++) {
                    if (callbacks[i] instanceof NameCallback)
                        ((NameCallback) callbacks[i]).setName(clientName());
                    else if (callbacks[i] instanceof PasswordCallback)
                        ((PasswordCallback) callbacks[i]).setPassword(chars);
                    else
                        throw new UnsupportedCallbackException(callbacks[i]);
                }
            }
        };
        // Only the principal is set, so the login module asks for the password through the
        // handler.
        return send(new HashMap(), handler);
    }

    /**
     * Sends the request, proving it with the key; the key is handed to the
     * login module in a temporary key table.
     */
    public KrbAsRep getReply(EncryptionKey key) throws KrbException, KrbCryptoException {
        File tab = null;
        try {
            // The key reaches the login module only through a key table file.
            tab = File.createTempFile("krb5", ".keytab");
            // Taking access from everyone and then giving it back to the owner leaves the file
            // readable and writable by its owner only, where the file system supports that.
            tab.setReadable(false, false);
            tab.setReadable(true, true);
            tab.setWritable(false, false);
            tab.setWritable(true, true);
            KeyTab keyTab = KeyTab.create(tab.getPath());
            // The entry is stored under the same name that send() gives as the principal, so the
            // login module finds this key.
            keyTab.addEntry(new PrincipalName(clientName()), key);
            keyTab.save();
            Map options = new HashMap();
            options.put("useKeyTab", "true");
            options.put("keyTab", tab.getPath());
            // With no handler, a key that does not work fails the login instead of prompting.
            options.put("doNotPrompt", "true");
            return send(options, null);
        } catch (IOException e) {
            throw new KrbException(e.toString(), true);
        } finally {
            // The key file is deleted whether or not the login succeeded.
            if (tab != null)
                tab.delete();
        }
    }

    private KrbAsRep send(Map options, CallbackHandler handler) throws KrbException {
        // This replaces any principal already in the options.
        options.put("principal", clientName());
        Subject subject = new Subject();
        com.sun.security.auth.module.Krb5LoginModule module = new com.sun.security.auth.module.Krb5LoginModule();
        // The shared state is a new empty map, so nothing carries over between requests.
        module.initialize(subject, handler, new HashMap(), options);
        try {
            // The login module puts the ticket into the subject only on commit, so login alone
            // leaves the subject empty.
            module.login();
            module.commit();
        } catch (LoginException e) {
            throw new KrbException(e.toString(), true);
        }
        // The first ticket found is returned. If there is none, the client name becomes the
        // message.
        for (Iterator i = subject.getPrivateCredentials(KerberosTicket.class).iterator(); i.hasNext(); )
            return new KrbAsRep((KerberosTicket) i.next());
        throw new KrbException(clientName(), true);
    }
}
