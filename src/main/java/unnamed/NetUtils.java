package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's network: its local address, whether it is online, whether a VPN is up.
 */
public class NetUtils {

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when none.
     */
    public static String getLocalIp() {
        // A SocketException while listing interfaces ends the whole search, and the method then
        // returns "".
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                // The first interface that is up and not loopback, in the platform's listing
                // order, and its first IPv4 address win. IPv6 addresses are skipped.
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "";
    }

    public static boolean isOnline(Context context) {
        // With no active network, getActiveNetworkInfo gives null, and that counts as offline.
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isVpnActive(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // A null capabilities result, as when no network is active, counts as no VPN.
        NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
