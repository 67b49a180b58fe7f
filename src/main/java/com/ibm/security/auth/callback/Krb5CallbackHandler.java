package com.ibm.security.auth.callback;

import com.ibm.security.jgss.i18n.PropertyResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * The Krb5CallbackHandler facilitates the retrieval of authentication
 * information from the user by:
 * <ol>
 * <li>Prompting the user for a username and a password.</li>
 * <li>Printing informative messages to the user.</li>
 * </ol>
 * It uses the following Callback Classes to handle the various callbacks.
 * <ul>
 * <li>javax.security.auth.callback.NameCallback - This is used to prompt the
 * user for and then use the username.</li>
 * <li>javax.security.auth.callback.PasswordCallback - Similarly, this is
 * used to prompt the user for and then use a password.</li>
 * <li>javax.security.auth.callback.TextOutputCallback - This is used to
 * print informative messages from the LoginModule to the user.</li>
 * </ul>
 */
public class Krb5CallbackHandler implements CallbackHandler {

	/**
	 * This is the main callback method. It handles every callback
	 * object in the given array.
	 *
	 * @param callbacks an array is Callback objects that the CallbackHandler
	 * 									needs to handle.
	 * @throws IOException if either an I/O error occurs or an input
	 * 										 or output error occurs.
	 * @throws UnsupportedCallbackException if the callback issued by
	 * 																			the LoginModule is not handled by
	 * 																			this implementation.
	 */
	public void handle(Callback[] callbacks)
			throws IOException, UnsupportedCallbackException {

		// if there is no callback in the list, just return - there's
		// nothing to do!
		if (callbacks == null)
			return;

		// the following NameCallback and PasswordCallback instantiations
		// prepare the callbacks if they exist in the callback array.
		NameCallback nc = null;
		PasswordCallback pc = null;

		// get a handle to the resource bundle, and store it inside a local
		// PropertyResource object.
		PropertyResource rb = PropertyResource.getGeneralInstance();

		// iterates through the array of callbacks, and takes the appropriate
		// action depending on it's callback type.
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				// the name callback is only remembered here; the user is
				// prompted after all callbacks are read.
				nc = (NameCallback) callbacks[i];
			} else if (callbacks[i] instanceof PasswordCallback) {
				// the password callback is only remembered here; the user is
				// prompted after all callbacks are read.
				pc = (PasswordCallback) callbacks[i];
			} else if (callbacks[i] instanceof TextOutputCallback) {

				TextOutputCallback toc = (TextOutputCallback) callbacks[i];
				String prefix = null;

				// prepend the message with a title that suits the message type
				switch (toc.getMessageType()) {
					case TextOutputCallback.INFORMATION:
						prefix = rb.getString(decodeString(""));
						break;
					case TextOutputCallback.WARNING:
						prefix = rb.getString(decodeString(""));
						break;
					case TextOutputCallback.ERROR:
						prefix = rb.getString(decodeString(""));
						break;
					default:
						prefix = rb.getString(decodeString(""));
						break;
				}

				String title = rb.getString(prefix);

				// print the message to the screen.
				System.out.println(title + " " + toc.getMessage() + "\n");
				System.out.flush();
			} else {
				// if there are any other callbacks, they are not supported in the
				// current implementation - let the requesting LoginModule know
				// about it.
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}

		// this block will prompt the user for his/her username and set that
		// via the name callback.
		if (nc != null) {

			// print out the prompt to get the username from the user
			System.err.print(nc.getPrompt());
			System.err.flush();

			// reads the username from the user's System.in
			nc.setName(new BufferedReader(new InputStreamReader(System.in)).readLine());

		}

		// This section prompts the user for a password.
		if (pc != null) {

			// print out the prompt, as given by the LoginModule
			System.err.print(pc.getPrompt());
			System.err.flush();

			// reads the password from the user's System.in
			String password = new BufferedReader(
					new InputStreamReader(System.in)).readLine();

			// convert the password string to a char array and set that on the
			// password callback.
			if (password != null) {
				pc.setPassword(password.toCharArray());
				// drop the reference to the plain-text password
				password = null;
			}
		}

	}

	/**
	 * This method ends up de-obfuscating the string that is passed in
	 * by de-obfuscating each character and then returning a new String
	 * object that is created using the de-obfuscated character array.
	 *
	 * @param from This is a string that contains a obfuscated string
	 * @return This method returns a new String Object that is actually
	 * 				 created using a character array that contains
	 * 				 the de-obfuscated string
	 *
	 */
	private static String decodeString(String from) {

		// initialize a character array that contains the de-obfuscated
		// string
		char[] to = from.toCharArray();

		int i = 0, n = to.length;

		// iterate through all the characters in the original string
		// and de-obfuscate each character, by XORing the character with
		// a character that is derived from it's index in the character
		// array.
		do {
			to[i] ^= (char) (i % 5 == 0 ? 0x76 : (i % 5 == 1 ? 0x41 :
					(i % 5 == 2 ? 0x1e : (i % 5 == 3 ? 0x06 : 0x79))));
			i++;
		} while (i < n);

		// finally, return a new string object created using the
		// de-obfuscated string's character array.
		return new String(to);
	}
}
