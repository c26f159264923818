/*
 * Finds a Windows machine identifier: the BIOS serial number reported by wmic, or failing that the
 * first non-loopback MAC from Hardware4All, caching the first non-empty result in a static field.
 */
package com.fensabex.license.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Scanner;

public final class Hardware4Win
{
    private static String sn = null;

    public final static String getSerialNumber() throws RuntimeException
    {
        if (sn == null || sn.isEmpty())
        {
            try {
                getHWSerial();
            } catch (IOException e) {
            }
        }

        if (sn == null || sn.isEmpty())
        {
            try {
                sn = Hardware4All.getMAC();
            } catch (SocketException e)
            {
            }
        }

        if (sn == null)
        {
            throw new RuntimeException("Cannot find computer SN");
        }

        return sn;
    }

    private static void getHWSerial() throws IOException 
    {
        final Process process = Runtime.getRuntime().exec(new String[] { "wmic", "bios", "get", "serialnumber" });
        try (final InputStream is = process.getInputStream())
        {
            try (final Scanner sc = new Scanner(is))
            {
                while (sc.hasNext())
                {
                    // Scanner splits on whitespace, so the header token SerialNumber is matched
                    // and the following token is taken: output "SerialNumber\n ABC123" gives
                    // "ABC123".
                    String next = sc.next();
                    if ("SerialNumber".equals(next))
                    {
                        sn = sc.next().trim();
                        return;
                    }
                }
            }
        }
    }
}
