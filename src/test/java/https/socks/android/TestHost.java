package https.socks.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.slipkprojects.ultrasshservice.SocksHttpService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.ConfigManager;
import unnamed.ConnectionStatus;
import unnamed.CryptoUtil;
import unnamed.MobileAds;
import unnamed.StringDecoder;
import unnamed.TunnelStatus;

/**
 * The tests' part of the host: makes configs as the app stores them, launches screens, idles the
 * main looper and starts what the app asked the host to start.
 */
final class TestHost {

    /**
     * Activities launched since the last reset, so reset() can remove them as state listeners.
     */
    private static final List<Activity> launched = new ArrayList<>();

    /**
     * Tests compare against the same StringDecoder strings the app uses, never against literals.
     */
    static String id(long id) {
        return StringDecoder.decode(id);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * UTF-8, then standard Base64 with padding. For example, "80" becomes "ODA=".
     */
    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores the host twice, once Base64 under one key and once plain under another. A Base64 "80"
     * goes under its own key, and the SSH port is stored as a decimal string.
     */
    static JSONObject server(String name, String host, int sshPort, String user, String pass) throws Exception {
        return new JSONObject().put("Name", name)
            .put(id(3136789764969833809L), b64(host)).put(id(3136789734905062737L), b64("80"))
            .put(id(3136790310430680401L), host).put(id(3136790465049503057L), String.valueOf(sshPort))
            .put(id(3136790512294143313L), user).put(id(3136790477934404945L), pass);
    }

    /** An SSH payload entry with the flags that savePrefs reads. */
    static JSONObject sshPayload(String name) throws Exception {
        return new JSONObject().put("Name", name)
            .put(id(3136790993330480465L), true).put(id(3136791019100284241L), false)
            .put(id(3136791062049957201L), false).put(id(3136791031985186129L), false)
            .put(id(3136790018372904273L), false).put(id(3136790061322577233L), "")
            .put(id(3136789906703754577L), "");
    }

    /**
     * Every config gets a single SSH payload named "SSH", which is why the payload spinner's first
     * entry is "SSH".
     */
    static JSONObject config(String version, String link, JSONObject... servers) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject server : servers) {
            list.put(server);
        }
        return new JSONObject().put(id(3136761972236461393L), version).put(id(3136762053840840017L), link)
            .put(id(3136787553061676369L), list)
            .put(id(3136761886337115473L), new JSONArray().put(sshPayload("SSH")));
    }

    static String encrypt(JSONObject config) throws Exception {
        // Uses ConfigManager.KEY so the app can read the stored file back.
        return CryptoUtil.encrypt(ConfigManager.KEY, config.toString());
    }

    /** Stores the config as an import does. */
    static void storeConfig(JSONObject config) throws Exception {
        // Overwrites any config stored before under the same file name.
        try (FileOutputStream out = new FileOutputStream(
            new java.io.File(app().getFilesDir(), id(3136781170740274513L)))) {
            out.write(encrypt(config).getBytes(StandardCharsets.UTF_8));
        }
    }

    static MainActivity launch() {
        // setup() runs create, start and resume. idle() then runs what they posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        launched.add(activity);
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper's tasks one at a time until the condition holds, for at most 60 s, so
     * that the test sees each state that the screen passes through. A slow CI machine once took
     * over 20 s to report a local SSH connect.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock time, not looper time, because the work waited for runs on real threads.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            // While the looper is idle, background threads may still post work, so it sleeps
            // instead of spinning. Running tasks one at a time lets the condition be checked after
            // each.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Opens the activity that the given one started, as the host would. */
    static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        // Consumes the next started intent and fails if it targets another class. The activity is
        // built with that intent so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Grants the VPN permission that the activity asked for, then creates and starts the tunnel
     * service that it asked for, as the host would.
     */
    static ServiceController<SocksHttpService> startService(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The activity must ask with request code 2002. RESULT_OK answers as a granted permission.
        assertEquals(2002, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocksHttpService.class.getName(), intent.getComponent().getClassName());
        // Runs onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(SocksHttpService.class, intent).create().startCommand(0, 1);
    }

    /** Serves the body at http://127.0.0.1:port/ from the JDK's HTTP server. */
    static HttpServer serve(String body) throws IOException {
        // Port 0 lets the system pick a free port, and url() reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body length is fixed in advance, so the response is not chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The text fields below the view, in order. */
    static List<EditText> edits(View view) {
        // Depth-first, so fields come in layout order.
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(edits(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** Drops what one test left in the process's static state. */
    static void reset() {
        for (Activity activity : launched) {
            // Assumes every launched activity is a TunnelStatus.StateListener. Any other type
            // fails the cast.
            TunnelStatus.removeStateListener((TunnelStatus.StateListener) activity);
        }
        launched.clear();
        TunnelStatus.setTunnelActive(false);
        // Puts the status back to not connected so the next test's screen starts from Start.
        TunnelStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        TunnelStatus.clearLog();
        MobileAds.setFillForTest(false);
    }
}
