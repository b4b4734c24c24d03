package com.slipkprojects.ultrasshservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.util.net.SshdSocketAddress;

import java.io.IOException;
import java.util.EnumSet;

import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.ConnectionStatus;
import unnamed.StringDecoder;
import unnamed.TunnelStatus;

/**
 * Stand-in for the tunnel library's service. It opens the SSH tunnel for real with Apache MINA
 * SSHD: password login to the server that the main screen saved, and a dynamic (SOCKS) forward on
 * 127.0.0.1 at the local_port setting. Each step is reported through TunnelStatus. It stops on
 * the ACTION_STOP local broadcast and when destroyed. The VPN interface that would route the
 * device's traffic through it is a device and is not rebuilt.
 */
public class SocksHttpService extends Service {

    public static final String ACTION_STOP = "com.slipkprojects.ultrasshservice.STOP";
    private static final long TIMEOUT = 15000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Thread worker;
    private volatile ClientSession session;
    private volatile boolean stopping;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopTunnel();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver,
            new IntentFilter(ACTION_STOP));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            TunnelStatus.setTunnelActive(true);
            worker = new Thread(this::runTunnel);
            worker.start();
        }
        return START_NOT_STICKY;
    }

    private void report(String state, String message, ConnectionStatus level) {
        main.post(() -> TunnelStatus.updateStateString(state, message, 0, level));
    }

    private void runTunnel() {
        AppPreferences prefs = new AppSettings(this).getPrefs();
        String host = prefs.getString(StringDecoder.decode(3136789790739637585L), "");
        String port = prefs.getString(StringDecoder.decode(3136789584581207377L), "");
        String user = prefs.getString(StringDecoder.decode(3136789696250357073L), "");
        String pass = prefs.getString(StringDecoder.decode(3136789679070487889L), "");
        String localPort = prefs.getString(AppSettings.LOCAL_PORT, "1080");
        SshClient client = SshClient.setUpDefaultClient();
        try {
            if (host.isEmpty()) {
                report("NOSERVER", "No server set: choose or add a server", ConnectionStatus.LEVEL_NOTCONNECTED);
                return;
            }
            client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
            client.start();
            report("CONNECTING", "Connecting to " + host + ":" + port,
                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            session = client.connect(user, host, Integer.parseInt(port.trim()))
                .verify(TIMEOUT).getSession();
            report("AUTH", "Server replied, logging in as " + user,
                ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
            session.addPasswordIdentity(pass);
            try {
                session.auth().verify(TIMEOUT);
            } catch (IOException e) {
                report("AUTH_FAILED", "Login refused: wrong user or password",
                    ConnectionStatus.LEVEL_AUTH_FAILED);
                return;
            }
            SshdSocketAddress bound = session.createDynamicPortForwardingTracker(
                new SshdSocketAddress("127.0.0.1", Integer.parseInt(localPort.trim())))
                .getBoundAddress();
            report(StringDecoder.decode(3136778507860550993L),
                "Connected: SOCKS proxy on 127.0.0.1:" + bound.getPort(),
                ConnectionStatus.LEVEL_CONNECTED);
            if (!stopping) {
                session.waitFor(EnumSet.of(ClientSession.ClientSessionEvent.CLOSED), 0L);
            }
        } catch (IOException | RuntimeException e) {
            if (!stopping) {
                report("NOTCONNECTED", "Server not reachable: " + e.getMessage(),
                    ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        } finally {
            closeSession();
            client.stop();
            end();
        }
    }

    /**
     * Reports the end while the tunnel still counts as active, so that listeners see it, and only
     * then marks it inactive and stops the service.
     */
    private void end() {
        main.post(() -> {
            TunnelStatus.updateStateString("DISCONNECTED", "Disconnected",
                0, ConnectionStatus.UNKNOWN_LEVEL);
            main.post(() -> {
                TunnelStatus.setTunnelActive(false);
                TunnelStatus.updateStateString("NOTCONNECTED", "Tunnel stopped",
                    0, ConnectionStatus.LEVEL_NOTCONNECTED);
                worker = null;
                stopSelf();
            });
        });
    }

    private void closeSession() {
        ClientSession current = session;
        if (current != null) {
            current.close(true);
        }
    }

    private void stopTunnel() {
        stopping = true;
        closeSession();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        stopTunnel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
