package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the config at the link of the stored config, off the main thread, and hands the text
 * on on the main thread. A failure is shown to the user unless the check is silent.
 */
public class ConfigUpdater {

    public interface Listener {
        void onResult(String content);
    }

    private final Context context;
    private final Listener listener;

    public ConfigUpdater(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start(boolean silent) {
        String link = new ConfigManager(context).getLinks();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String content = fetch(link);
                main.post(() -> listener.onResult(content));
            } catch (IOException e) {
                if (!silent) {
                    main.post(() -> Toast.makeText(context,
                        "Could not fetch the config: " + e.getMessage(), Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }

    /**
     * Reads the whole answer of a GET request; an empty address or an answer other than 200
     * fails.
     */
    static String fetch(String link) throws IOException {
        if (link == null || link.isEmpty()) {
            throw new IOException("No address");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
