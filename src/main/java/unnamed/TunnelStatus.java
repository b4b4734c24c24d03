package unnamed;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tunnel's state for this process: the last state, whether the tunnel service runs, the log,
 * and the listeners told of each change. Listeners may be called from the tunnel's own thread.
 */
public class TunnelStatus {

    public interface StateListener {
        void updateState(String state, String logMsg, int localizedResId, ConnectionStatus level,
                         Intent intent);
    }

    public interface LogListener {
        void onLogChanged();
    }

    /**
     * One log line: its time and either a message or a string resource.
     */
    public static class LogItem {
        public final String time;
        public final String message;
        public final int resId;

        LogItem(String message, int resId) {
            // The time is taken when the item is made. A new SimpleDateFormat is used each time
            // because instances are not thread-safe, and Locale.US keeps the digits ASCII.
            this.time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
            this.message = message;
            this.resId = resId;
        }
    }

    /**
     * Copy-on-write lists let listeners be added or removed from any thread, even during a
     * notification, without a ConcurrentModificationException.
     */
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    /**
     * A plain list: every access synchronizes on the list itself.
     */
    private static final List<LogItem> log = new ArrayList<>();
    /**
     * volatile because the tunnel's thread writes these and the UI reads them.
     */
    private static volatile String lastState = "";
    private static volatile boolean tunnelActive;

    public static void addStateListener(StateListener listener) {
        // A duplicate state listener is ignored. Log listeners are not checked, so one added twice
        // is told twice.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    /**
     * Records the new state with its message in the log and tells every state listener.
     */
    public static void updateStateString(String state, String msg, int resId,
                                         ConnectionStatus level) {
        // Set before the listeners run, so getLastState() inside a callback already returns the
        // new state.
        lastState = state;
        addLog(new LogItem(msg, resId));
        for (StateListener listener : stateListeners) {
            // The intent is always null from here.
            listener.updateState(state, msg, resId, level, null);
        }
    }

    public static String getLastState() {
        return lastState;
    }

    public static boolean isTunnelActive() {
        return tunnelActive;
    }

    public static void setTunnelActive(boolean active) {
        tunnelActive = active;
    }

    /**
     * The message is null, so readers must use resId.
     */
    public static void logError(int resId) {
        addLog(new LogItem(null, resId));
    }

    public static void clearLog() {
        synchronized (log) {
            log.clear();
        }
        notifyLog();
    }

    /**
     * Returns a copy, so callers can iterate while the tunnel's thread keeps adding.
     */
    public static List<LogItem> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private static void addLog(LogItem item) {
        synchronized (log) {
            log.add(item);
        }
        // Listeners are told outside the lock, so a callback may call getLog() or clearLog().
        notifyLog();
    }

    private static void notifyLog() {
        for (LogListener listener : logListeners) {
            listener.onLogChanged();
        }
    }
}
