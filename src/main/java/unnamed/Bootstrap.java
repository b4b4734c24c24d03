package unnamed;

/**
 * Sets the tunnel's first state, once per process.
 */
public class Bootstrap {

    private static boolean done;

    public static synchronized void init() {
        if (!done) {
            done = true;
            TunnelStatus.updateStateString("NOPROCESS", "Not connected", 0,
                ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }
}
