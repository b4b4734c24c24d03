package https.socks.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener on the main thread at a fixed interval, from start until stop or until the
 * activity finishes.
 */
public class AutoIpChecker {

    public interface Listener {
        void onCheck();
    }

    static final long INTERVAL_MS = 30000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running || activity.isFinishing()) {
                return;
            }
            if (listener != null) {
                listener.onCheck();
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoIpChecker(Context context, Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
