package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * This is a custom action that check whether hostname is consistent with ip Address.
 */
public class CheckHostName extends CustomCodeActionBase 
{
		
	/**
	 * IS_HOSTNAME_VALID and IS_IPADDR_VALID are preset to "true" and are only ever changed to
	 * "false", so a later step cannot undo an earlier failure. The host name must resolve. Unless
	 * IS_SINGLE_SERVER is "1", LOCAL_HOST_IP_ADDR must also be a dotted four-part address equal to
	 * the address the host name resolves to.
	 */
	public void install(InstallerProxy ip) throws InstallException 
	{		
		super.install(ip);
		
		InetAddress ipAddrHost = null;
		InetAddress ipAddrIp = null;
		// The four octets of LOCAL_HOST_IP_ADDR are written into this array in order.
		byte[] addr = new byte[4];
		
		String hostName = (String) ip.getVariable("SHORT_LOCAL_HOST_NAME");
		String hostIP = (String) ip.getVariable("LOCAL_HOST_IP_ADDR");
		String isSingleServerTopology = (String) ip.getVariable("IS_SINGLE_SERVER");
		System.out.println(" get LOCAL_HOST_IP_ADDR as --> " + hostIP);
		System.out.println(" get SHORT_LOCAL_HOST_NAME as --> " + hostName);
	
		ip.setVariable("IS_HOSTNAME_VALID", "true");
		ip.setVariable("IS_IPADDR_VALID", "true");	
		
		try {
			ipAddrHost = InetAddress.getByName(hostName);
			System.out.println("----- get inetAddress based on host name (getByName)" + hostName);
		}
		catch (UnknownHostException ex) {
			System.out.println("----- Unknown host exception on checking host name");
			ip.setVariable("IS_HOSTNAME_VALID", "false");
		}
		if (!isSingleServerTopology.equals("1")) { 
			try {
				// check ip addr
				StringTokenizer st = new StringTokenizer(hostIP, ".");
				String temp;
				if(st.countTokens() == 4) {
					int i = 0;
					int octet = 0;
					while(st.hasMoreTokens()){
						temp = st.nextToken();
						try
						{
							System.out.println("----- addr of " + i + " is " + temp);
							octet = Integer.parseInt(temp);
							if (octet <= 255){
								// byteValue keeps the low 8 bits, so 200 is stored as -56, which
								// InetAddress reads back as octet 200.
								addr[i++] = new Integer(octet).byteValue();
							}
							else {
								System.out.println("----- incorrect IP address - >255");
								ip.setVariable("IS_IPADDR_VALID", "false");
								break;
							}
						}
						catch (NumberFormatException nfe)
						{
							System.out.println("----- incorrect IP address format - non-integer");
							ip.setVariable("IS_IPADDR_VALID", "false");
							break;
						}
							
					}

					ipAddrIp = InetAddress.getByAddress(addr);
					System.out.println("----- get inetAddress based on IP address (getByAddr) " + hostIP);
					if (ipAddrIp == null)
					{
						System.out.println("----- cannot get the InetAddress object based on the IP address");
						ip.setVariable("IS_IPADDR_VALID", "false");
						return;
					}
						
					// InetAddress.equals compares the address bytes only. If the host name did not
					// resolve, ipAddrHost is null, this call throws, and the generic handler below
					// returns with IS_IPADDR_VALID unchanged.
					if (!ipAddrHost.equals(ipAddrIp)) {
						System.out.println("----- InetAddress based on host name is not the same as the one based on IP address");
						ip.setVariable("IS_IPADDR_VALID", "false");
					}
				}		
				else {
					System.out.println("----- incorrect IP address format - not in four groups");
					ip.setVariable("IS_IPADDR_VALID", "false");
					return;
				}
			}
			catch (UnknownHostException ex) {
				System.out.println("----- Unknown host exception on checking IP address");
				ip.setVariable("IS_IPADDR_VALID", "false");
				return;
			}
			catch (Exception e) {
				System.out.println("----- Exception in CheckHostName");
				e.printStackTrace();
				return;
			}
		}
	}
	
	
	public void uninstall(UninstallerProxy up) throws InstallException 
	{
	}

	public String getInstallStatusMessage() 
	{
		return "Check Local Host Name and IP Address Action";
	}

	public String getUninstallStatusMessage() 
	{
		return "My Action";
	}

}
