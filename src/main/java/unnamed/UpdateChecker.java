package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Fetches the app update information from the address of the update_url setting, off the main
 * thread. Its listener is called on the main thread.
 */
public class UpdateChecker {

    public interface Listener {
        void onStart();

        void onSuccess(String result);

        void onError(String result);
    }

    private final Context context;
    private final Listener listener;

    public UpdateChecker(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * params is ignored. onStart runs on the caller's thread before the fetch, and each call
     * starts a new thread.
     */
    public void execute(String... params) {
        // The address is read on each call, so a changed setting takes effect on the next check.
        String url = new AppSettings(context).getString(AppSettings.UPDATE_URL);
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            try {
                String result = ConfigUpdater.fetch(url);
                main.post(() -> listener.onSuccess(result));
            } catch (IOException e) {
                // String.valueOf turns a null message into "null" rather than passing null.
                main.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
