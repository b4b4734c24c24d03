package unnamed;

import android.net.TrafficStats;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

/**
 * Reads this app's traffic counters and hands on what was received and sent since the previous
 * read. Where the device keeps no counters per app, the device's totals are read instead.
 */
public class TrafficReader {

    private static long lastReceived;
    private static long lastSent;

    /**
     * Returns [received, sent] in bytes since the previous call. The first call counts from zero,
     * so it returns the whole counters. synchronized keeps each delta paired with the last values
     * it updates.
     */
    public static synchronized List<Long> read() {
        long received = TrafficStats.getUidRxBytes(Process.myUid());
        long sent = TrafficStats.getUidTxBytes(Process.myUid());
        // Only the received counter is tested; the sent counter is taken to be unsupported along
        // with it.
        if (received == TrafficStats.UNSUPPORTED) {
            received = Math.max(0, TrafficStats.getTotalRxBytes());
            sent = Math.max(0, TrafficStats.getTotalTxBytes());
        }
        // Clamped at zero when a counter goes backwards: for example, last 5000 and now 1200 give
        // 0, not -3800.
        List<Long> delta = Arrays.asList(Math.max(0, received - lastReceived),
            Math.max(0, sent - lastSent));
        lastReceived = received;
        lastSent = sent;
        return delta;
    }
}
