/*
 * Command-line loader that reads one schema file and writes its schema into a directory server
 * over JNDI LDAP. run reads the file path, then an optional URL, principal, credentials and
 * security protocol, all by position. It builds the environment, opens an InitialDirContext and
 * hands the context and the opened stream to SchemaLoaderUtil, which reads the schema and writes
 * it to the directory.
 */
package com.ibm.dsml;

import com.ibm.itim.util.SchemaLoaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LoadDSMLSchema {

	public static void main(String[] args) {
		new LoadDSMLSchema().run(args);
	}

	private void run(String[] args)
	{
		try
		{
			// Only the file path is required; every later argument falls back to the default or is
			// left out of the environment.
			if (args.length < 1) {
				System.err.println("Input file required");
				return;
			}
			
			String file = args[0];
			
			ArrayList files = new ArrayList();
			files.add(new FileInputStream(new File(file)));
			
			Properties props = new Properties();
			String url = "ldap://localhost:389";//enter default TIM host
			// Arguments are positional, so giving a principal also means giving the URL before it.
			if (args.length > 1) {
				url = args[1];
			}
			
			props.put(Context.PROVIDER_URL, url);
			
			if (args.length > 2) {
				props.put(Context.SECURITY_PRINCIPAL, args[2]);
			}
			if (args.length > 3) {
				props.put(Context.SECURITY_CREDENTIALS, args[3]);
			}
			if (args.length > 4) {
				props.put(Context.SECURITY_PROTOCOL, args[4]);
			}
			
			props.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			DirContext ctx = new InitialDirContext(props);
			
			if (ctx == null) {
				System.out.println("Unable to connect to directory server.");
			} else {
				SchemaLoaderUtil loader = new SchemaLoaderUtil(ctx, files);
				loader.writeSchemaToDirectory(loader.getSchema());
				ctx.close();
			}
		}
		catch(NamingException ne)
		{
			ne.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	
	}
}
