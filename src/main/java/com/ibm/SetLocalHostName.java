/*
 * Sets LOCAL_HOST_NAME, SHORT_LOCAL_HOST_NAME and LOCAL_HOST_IP_ADDR. The name first comes from a
 * reverse lookup of the local address; when that yields something that looks like a dotted numeric
 * address, both name variables are overwritten with getLocalHost().getHostName(). Exceptions are
 * only printed, leaving any variables already set in place.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class SetLocalHostName extends CustomCodeActionBase {

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException{
	}
 
	public void install(InstallerProxy proxy) throws InstallException{
		super.install(proxy);

		String localHostName = "";
		String shortLocalHostName = "";
		try
		{
		
			// resolve the host name by a reverse lookup of the local address
			String localIpAddr = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
			// The short name is the text before the first dot, e.g. "alpha.beta.gamma" gives
			// "alpha"; dotIndex > 0 keeps a name starting with a dot whole.
			int dotIndex=localIpAddr.indexOf(".");
			if(dotIndex > 0){
				shortLocalHostName = localIpAddr.substring(0, localIpAddr.indexOf("."));
			} else{
				shortLocalHostName = localIpAddr;
			}
			 proxy.setVariable( "LOCAL_HOST_NAME" , localIpAddr);
			 proxy.setVariable( "SHORT_LOCAL_HOST_NAME" , shortLocalHostName);
			System.out.println(" set LOCAL_HOST_NAME as --> " + (String)proxy.getVariable( "LOCAL_HOST_NAME" ));
			System.out.println(" set SHORT_LOCAL_HOST_NAME as --> " + (String)proxy.getVariable( "SHORT_LOCAL_HOST_NAME" ));

			// check whether the result is an IP address.
			StringTokenizer st = new StringTokenizer(localIpAddr, ".");
			boolean isIpAddress = true;
			if(st.countTokens() > 1){
				while (st.hasMoreTokens()) {
				try {
					int k = Integer.parseInt(st.nextToken());
				} catch (NumberFormatException nfe) {
					isIpAddress = false;
					break;
					}

				}
			}else{
				isIpAddress = false;
			}

			//if the result is an IP address we use
			// getLocalHost().getHostName() instead.
			if(isIpAddress){

				localIpAddr = InetAddress.getLocalHost().getHostName();
				dotIndex=localIpAddr.indexOf(".");
				if(dotIndex > 0){
					shortLocalHostName = localIpAddr.substring(0, localIpAddr.indexOf("."));
				} else{
					shortLocalHostName = localIpAddr;
				}
				 proxy.setVariable( "LOCAL_HOST_NAME" , localIpAddr);
				 proxy.setVariable( "SHORT_LOCAL_HOST_NAME" , shortLocalHostName);
				System.out.println(" reset LOCAL_HOST_NAME as --> " + (String)proxy.getVariable( "LOCAL_HOST_NAME" ));
				System.out.println(" reset SHORT_LOCAL_HOST_NAME as --> " + (String)proxy.getVariable( "SHORT_LOCAL_HOST_NAME" ));

			}

			// The address is read independently of which name path ran, and reuses localIpAddr,
			// which from here on holds an address rather than a name.
			localIpAddr = InetAddress.getLocalHost().getHostAddress();
			System.out.println(" localIpAddr --> " + localIpAddr);
			 proxy.setVariable( "LOCAL_HOST_IP_ADDR" , localIpAddr);
	
			System.out.println(" set LOCAL_HOST_IP_ADDR as --> " + (String)proxy.getVariable( "LOCAL_HOST_IP_ADDR" ));

		}
		catch(UnknownHostException un){
			System.out.println("----- Unknown host exception");
			un.printStackTrace();
		}
		catch(Exception e){
			System.out.println("----- Exception in SetLocalHostName");
			e.printStackTrace();
		}

	}
 
	/**
	 * I use this method to say something at the outset of installation
	*/ 
	public String getInstallStatusMessage(){
		return "Set Local Host Name Action";
	}
 
	/**
	 * I use this method to say something at the outset of uninstallation
	*/ 
	public String getUninstallStatusMessage(){
		return "My Action";
	}
}
