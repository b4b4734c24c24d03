package unnamed;

/**
 * Keeps the latest traffic counters of the tunnel.
 */
public class TrafficMonitor {

    public static boolean running;
    public static long bytesIn;
    public static long bytesOut;

    public static void start() {
        running = true;
    }

    /**
     * Overwrites rather than adds, so the fields hold only the latest counters.
     */
    public static void update(long in, long out) {
        bytesIn = in;
        bytesOut = out;
    }
}
