package unnamed;

import android.content.Context;

/**
 * Stand-in for the VPN interface's thread. The device's VPN interface is not rebuilt here: the
 * thread only waits while the tunnel runs, and ends when interrupted or when the tunnel that it
 * saw running has ended.
 */
public class TunnelThread extends Thread {

    public TunnelThread(Context context) {
        setDaemon(true);
    }

    @Override
    public void run() {
        boolean seenActive = false;
        try {
            while (!isInterrupted()) {
                boolean active = TunnelStatus.isTunnelActive();
                if (seenActive && !active) {
                    return;
                }
                seenActive |= active;
                Thread.sleep(500);
            }
        } catch (InterruptedException ignored) {
        }
    }
}
