package com.ibm.itim.apps.ejb.home;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignedObject;

import org.junit.Test;

/**
 * The signer's check of an authentication object (its key is kept in MariaDB, which must be running).
 */
public class PlatformSignerTest {

	/** An object signed by another key is refused as wrongly signed, whatever it holds. */
	@Test(expected = InvalidSignatureException.class)
	public void otherKeyIsRefusedBeforeTheContentIsRead() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		KeyPair other = generator.generateKeyPair();
		SignedObject signed = new SignedObject("not a token", other.getPrivate(), Signature.getInstance("DSA"));
		new PlatformSigner().verify(new AuthenticationObject(signed));
	}
}
