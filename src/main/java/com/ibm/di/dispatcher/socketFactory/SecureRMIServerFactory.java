/*
 * Creates SSL server sockets for RMI from the JVM's default SSL server socket factory and applies
 * a client-authentication flag that can be changed after construction.
 */
package com.ibm.di.dispatcher.socketFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class SecureRMIServerFactory implements RMIServerSocketFactory
{
  public static final String version = "$Id: SecureRMIServerFactory.java,v 1.1 2005/03/31 22:19:18 asmith Exp $";

	protected SSLServerSocketFactory factory;
	protected boolean needClientAuth;


	public SecureRMIServerFactory ( boolean needClientAuth )
	{
		// Fetched once here, so every socket this instance creates uses the same default SSL
		// configuration.
		this.factory = (SSLServerSocketFactory)SSLServerSocketFactory.getDefault();
		this.needClientAuth = needClientAuth;
	}


	public synchronized ServerSocket createServerSocket ( int port ) throws IOException
	{
		SSLServerSocket server = (SSLServerSocket)this.factory.createServerSocket(port);
		// The flag is read when the socket is created, so a socket keeps the setting it had at
		// that moment.
		server.setNeedClientAuth( isClientAuth() );
		return server;
	}


	public synchronized boolean isClientAuth ( )
	{
		return this.needClientAuth;
	}


	/**
	 * Only sockets created after this call use the new value.
	 */
	public synchronized void setNeedClientAuth ( boolean needClientAuth )
	{
		this.needClientAuth = needClientAuth;
	}


}
