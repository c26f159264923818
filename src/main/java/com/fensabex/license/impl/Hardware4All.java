/*
 * Builds a colon-separated hex MAC address from the first non-loopback interface the platform
 * lists, for use as a machine identifier; finding no interface or no address ends in a
 * RuntimeException rather than null.
 */
package com.fensabex.license.impl;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class Hardware4All {
    // MAC address of the first non-loopback network interface, formatted as xx:xx:...
    
    public final static String getMAC() throws SocketException
    {
        final StringBuilder sb = new StringBuilder();
        
        NetworkInterface network = null;
    
        try
        {
            // Only loopback is skipped, so an interface that is down or virtual can still be the
            // one picked.
            final Enumeration<NetworkInterface> allNetworks = NetworkInterface.getNetworkInterfaces();
            while (allNetworks.hasMoreElements())
            {
                NetworkInterface current = allNetworks.nextElement();
                if (!current.isLoopback())
                {
                    network = current;
                    break;
                }
            }
        }
        catch (SocketException e)
        {
            network = null;
        }

        if (network != null)
        {
            byte[] mac = network.getHardwareAddress();
            if (mac != null)
            {
                for (int i = 0; i < mac.length; i++)
                    sb.append(String.format("%02x%s", mac[i], ((i < mac.length-1) ? ":" : "" )));
            }
            else
                throw new RuntimeException(new Exception("did not get mac address for: " + network.getDisplayName()));
        }
        else 
            throw new RuntimeException(new Exception("no network interface"));

        final String mac = sb.toString();
        // Null is returned only for a zero-length hardware address.
        return ((!mac.isEmpty())) ? mac : null;
    }

}
