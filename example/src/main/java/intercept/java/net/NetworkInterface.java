/*
 * Gets the interface as an explicit first argument and always answers six zero bytes.
 */
package intercept.java.net;

public class NetworkInterface {

    public static byte[] getHardwareAddress(java.net.NetworkInterface networkInterface) {
        return new byte[6];
    }
}
