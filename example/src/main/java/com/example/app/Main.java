/*
 * Prints, one per line, the first network interface's hardware address, the HOME variable, the
 * current time in milliseconds and HOME as read through Legacy.
 */
package com.example.app;

import com.example.app.legacy.Legacy;
import java.net.NetworkInterface;
import java.util.Arrays;

public class Main {

    public static void main(String[] args) throws Exception {
        NetworkInterface networkInterface = NetworkInterface.getNetworkInterfaces().nextElement();
        System.out.println("hardware address: " + Arrays.toString(networkInterface.getHardwareAddress()));
        System.out.println("HOME: " + System.getenv("HOME"));
        System.out.println("time: " + System.currentTimeMillis());
        System.out.println("legacy HOME: " + Legacy.home());
    }
}
