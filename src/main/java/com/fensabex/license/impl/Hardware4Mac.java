/*
 * Finds a macOS machine identifier by trying three sources in turn, each only while sn is still
 * null or empty: the en0 ether address from ifconfig, the first non-loopback MAC via Hardware4All,
 * then the Hardware UUID from system_profiler. The result stays in a static field, so later calls
 * return it without running any command.
 */
package com.fensabex.license.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;

public final class Hardware4Mac
{
    private static String sn = null;

    public final static String getSerialNumber()
    {
        
    	if (sn == null || sn.isEmpty()){

            // A failing step is swallowed so the next source is tried.
            try {
				getMacEn0();
			} catch (IOException e) { }
        }
        
        if (sn == null || sn.isEmpty())
        {

            try {
                sn = Hardware4All.getMAC();
            } catch (SocketException e) {}
        }
        
        if (sn == null || sn.isEmpty())
        {
            try {
                getHwSerial();
            } catch (IOException e) {
            }
        }
        // Only null raises here, and it raises on each call until some source succeeds.
        if (sn == null)
        {
            throw new RuntimeException("Cannot find computer SN");
        }

        return sn;
    }

    private static void getHwSerial() throws IOException
    {
        final Process process = Runtime.getRuntime().exec(new String[] { "/usr/sbin/system_profiler", "SPHardwareDataType" });

        try (final InputStream is = process.getInputStream())
        {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is)))
            {
                String line = null;
                while ((line = br.readLine()) != null)
                {
                    if (line.contains("Hardware UUID"))
                    {
                        // Takes the text after the first colon: "Hardware UUID: 1234-ABCD" yields
                        // "1234-ABCD".
                        sn = line.split(":")[1].trim();
                        break;
                    }
                }
            }
        }
    }

    private static void getMacEn0() throws IOException
    {
        final Process process = Runtime.getRuntime().exec(new String[] { "/sbin/ifconfig", "en0" });
        try (final InputStream is = process.getInputStream())
        {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is)))
            {
                String line = null;
                while ((line = br.readLine()) != null)
                {
                	line = line.trim();
                    if (line.startsWith("ether "))
                    {
                        // Splitting the trimmed line "ether aa:bb:cc:dd:ee:ff" on "ether " leaves
                        // an empty first part, so index 1 holds the address.
                        sn = line.split("ether ")[1].trim();
                        break;
                    }
                }
            }
        }
    }
    
}
