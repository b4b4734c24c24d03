package https.socks.android;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import https.socks.android.activities.BaseActivity;
import unnamed.ConfigManager;
import unnamed.StringDecoder;
import unnamed.ValueDecoder;

/**
 * Lists the config's servers, each marked reachable or not by a timed TCP connect to its host
 * and SSH port, made off the main thread.
 */
public class ServerStatusActivity extends BaseActivity {

    static final int TIMEOUT_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(32, 32, 32, 32);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);

        JSONArray servers = new ConfigManager(this).getServers();
        if (servers.length() == 0) {
            addLine(list, "No servers in the config");
        }
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.optJSONObject(i);
            String name = server.optString("Name");
            TextView line = addLine(list, name + ": checking");
            new Thread(() -> {
                boolean up;
                try {
                    String host = ValueDecoder.decode(server.getString(StringDecoder.decode(3136789764969833809L)));
                    int port = Integer.parseInt(server.getString(StringDecoder.decode(3136790465049503057L)).trim());
                    up = isReachable(host, port, TIMEOUT_MS);
                } catch (Exception e) {
                    up = false;
                }
                String text = name + (up ? ": reachable" : ": not reachable");
                runOnUiThread(() -> line.setText(text));
            }).start();
        }
    }

    private TextView addLine(LinearLayout list, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(18);
        list.addView(view);
        return view;
    }

    static boolean isReachable(String host, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
