/*
 * End-to-end tests that run the real tunnel service against an embedded SSH server on a loopback
 * port. The server accepts only the user "user" with the password "secret" and allows any port
 * forwarding. Each test stores a config that points at it, taps Start, grants the VPN request and
 * starts the service through startService, then waits on the button label and the log lines. The
 * local SOCKS port is picked free and written to the preferences before launch, so traffic can be
 * sent through it. tearDown stops the service and waits for the tunnel to end before reset and
 * before the SSH server is stopped.
 */
package https.socks.android;

import static https.socks.android.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.slipkprojects.ultrasshservice.SocksHttpService;
import com.sun.net.httpserver.HttpServer;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.slimfast.tunnel.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.LogAdapter;
import unnamed.TunnelStatus;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {

    private SshServer sshd;
    private int socksPort;
    /**
     * Null unless the test started the service, which tearDown then destroys.
     */
    private ServiceController<SocksHttpService> service;

    @Before
    public void setUp() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; sshd.getPort() reports it once started.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, pass, session) -> "user".equals(user) && "secret".equals(pass));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        // Binding port 0 and closing it leaves a port that was free at that moment for the
        // tunnel's SOCKS listener.
        try (ServerSocket free = new ServerSocket(0)) {
            socksPort = free.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
            .putString("local_port", String.valueOf(socksPort)).commit();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
            // Waits until the tunnel reports inactive, so the service's own shutdown has finished
            // before reset sets the status.
            waitFor(() -> !TunnelStatus.isTunnelActive());
        }
        reset();
        sshd.stop(true);
    }

    /**
     * Joins the log lines with newlines, so tests can check with contains whether a message
     * appeared.
     */
    private static String log(MainActivity activity) {
        LogAdapter adapter = (LogAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerLog)).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getLogCount(); i++) {
            out.append(adapter.getLogText(i)).append('\n');
        }
        return out.toString();
    }

    private MainActivity tapStart(String password) throws Exception {
        // The config is stored before launch, so the screen lists this server when it starts.
        storeConfig(config("1", "", server("Local", "127.0.0.1", sshd.getPort(), "user", password)));
        MainActivity activity = launch();
        activity.findViewById(R.id.activity_starterButtonMain).performClick();
        // Grants the VPN request and starts the service that the Start click asked for.
        service = startService(activity);
        return activity;
    }

    private static String button(MainActivity activity) {
        return ((Button) activity.findViewById(R.id.activity_starterButtonMain)).getText().toString();
    }

    @Test
    public void connectsAndCarriesTrafficThroughTheSocksPort() throws Exception {
        HttpServer http = serve("hello through ssh");
        try {
            MainActivity activity = tapStart("secret");
            // Both must hold: the button reading Stop and a Connected log line.
            waitFor(() -> "Stop".equals(button(activity)) && log(activity).contains("Connected"));
            assertTrue(log(activity).contains("Connecting to 127.0.0.1"));

            URL url = new URL(url(http));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(
                new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socksPort)));
            try (InputStream in = conn.getInputStream()) {
                assertEquals("hello through ssh", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void secondTapDisconnects() throws Exception {
        MainActivity activity = tapStart("secret");
        waitFor(() -> "Stop".equals(button(activity)));
        activity.findViewById(R.id.activity_starterButtonMain).performClick();
        waitFor(() -> !TunnelStatus.isTunnelActive());
        // Idles after the tunnel ends, so the posted button and log updates are applied before the
        // checks.
        idle();
        assertEquals("Start", button(activity));
        assertTrue(log(activity).contains("Disconnected"));
    }

    @Test
    public void wrongPasswordIsReportedAndNeverConnects() throws Exception {
        // The SSH server refuses this password, so the service gives up and the tunnel ends
        // without connecting.
        MainActivity activity = tapStart("wrong");
        waitFor(() -> !TunnelStatus.isTunnelActive());
        idle();
        assertTrue(log(activity).contains("wrong user or password"));
        assertFalse(log(activity).contains("Connected"));
        assertEquals("Start", button(activity));
    }

    @Test
    public void noServerGivesAnErrorLineAndTheLogMenuCopiesAndClears() throws Exception {
        // No config is stored, yet Start still asks for the VPN permission and the service still
        // starts, then logs the error and ends.
        MainActivity activity = launch();
        activity.findViewById(R.id.activity_starterButtonMain).performClick();
        service = startService(activity);
        waitFor(() -> !TunnelStatus.isTunnelActive());
        idle();
        assertTrue(log(activity).contains("No server set"));
        assertFalse(log(activity).contains("Connected"));

        // Copy puts the log text on the clipboard, and clear empties the adapter once the looper
        // has run.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.miCopyLogs));
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("No server set"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.miLimparLogs));
        idle();
        assertEquals("", log(activity));
    }
}
