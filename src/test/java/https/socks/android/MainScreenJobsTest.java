/*
 * Robolectric tests that drive single jobs of the main screen through its real views, then check
 * visibility, stored settings, dialogs, toasts, threads and traffic totals. Each test launches
 * through TestHost, which remembers the activity so that the shared tunnel state can drop its
 * listener later. Spinner selections, state updates and other posted work only take effect once
 * the main looper runs, which is why most steps that change something are followed by idle() or
 * waitFor. The @After reset clears the static tunnel state, the log and the ad fill, so no test
 * sees what an earlier one left.
 */
package https.socks.android;

import static https.socks.android.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.slimfast.tunnel.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import unnamed.AppSettings;
import unnamed.ConnectionStatus;
import unnamed.MobileAds;
import unnamed.NetUtils;
import unnamed.TrafficReader;
import unnamed.TunnelStatus;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Without this reset, a later test would still find this test's activities as state listeners,
     * an active tunnel flag or ad fill switched on.
     */
    @After
    public void tearDown() {
        reset();
    }

    /**
     * Looks up the view by id and returns its visibility constant, so assertions compare it with
     * View.VISIBLE or View.GONE.
     */
    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void setupSwitchAndModesShowTheirFields() {
        MainActivity activity = launch();
        Switch setup = activity.findViewById(R.id.ckSetup);
        Spinner modes = activity.findViewById(R.id.setupSpinner);
        // Checking the switch fires its listener at once, so no idle() is needed here, unlike
        // after the spinner selections below.
        setup.setChecked(true);
        assertEquals(View.VISIBLE, visibility(activity, R.id.setupSpinner));
        assertEquals(View.GONE, visibility(activity, R.id.payloadSpinner));
        // Mode position 1 must show the payload fields and hide the DNS fields; the selection
        // reaches the listener only after the looper idles.
        modes.setSelection(1);
        idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.payloadLayout));
        assertEquals(View.GONE, visibility(activity, R.id.DnsLayout));
        // Mode position 5 swaps the two: DNS fields shown, payload fields hidden.
        modes.setSelection(5);
        idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.DnsLayout));
        assertEquals(View.GONE, visibility(activity, R.id.payloadLayout));
        // Unchecking must bring back the payload spinner and hide every setup field, whichever
        // mode was last chosen.
        setup.setChecked(false);
        assertEquals(View.VISIBLE, visibility(activity, R.id.payloadSpinner));
        for (int id : new int[] {R.id.setupSpinner, R.id.DnsLayout, R.id.payloadLayout, R.id.sshspoof}) {
            assertEquals(View.GONE, visibility(activity, id));
        }
    }

    @Test
    public void chosenServerIsWhatStartSavesForTheTunnel() throws Exception {
        // Two servers with different hosts, ports and credentials, so saving the wrong entry would
        // fail at least one of the checks below.
        storeConfig(config("1", "", server("One", "10.0.0.1", 22, "ann", "a1"),
            server("Two", "10.0.0.2", 2222, "bob", "b2")));
        MainActivity activity = launch();
        Spinner servers = activity.findViewById(R.id.serverSpinner);
        Spinner payloads = activity.findViewById(R.id.payloadSpinner);
        // The spinner labels come from each entry's Name; the payload spinner's first entry is the
        // "SSH" payload that config() always adds.
        assertEquals("Two", ((TextView) servers.getAdapter().getView(1, null, servers)).getText().toString());
        assertEquals("SSH", ((TextView) payloads.getAdapter().getView(0, null, payloads)).getText().toString());
        servers.setSelection(1);
        // Start writes the chosen server into the settings before any tunnel runs, so a fresh
        // AppSettings can read the values back straight away.
        activity.findViewById(R.id.activity_starterButtonMain).performClick();
        AppSettings settings = new AppSettings(activity);
        assertEquals("10.0.0.2", settings.getString(id(3136789790739637585L)));
        // The port is given as the int 2222 but is read back as the string "2222".
        assertEquals("2222", settings.getString(id(3136789584581207377L)));
        assertEquals("bob", settings.getString(id(3136789696250357073L)));
        assertEquals("b2", settings.getString(id(3136789679070487889L)));
    }

    /**
     * No config is stored and the preferences are fresh, so this launch runs the first-run path.
     */
    @Test
    public void firstRunShowsTheOfflineDialogAndAppliesDefaults() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.getTime));
        // The first run must also apply defaults, giving the local port "1080".
        assertEquals("1080", new AppSettings(app()).getString(AppSettings.LOCAL_PORT));
    }

    @Test
    public void usageTimeButtonNeedsAConnection() {
        MainActivity activity = launch();
        activity.findViewById(R.id.retry_button).performClick();
        // With no active tunnel, a click only raises a toast and opens no dialog.
        assertEquals(id(3136777627392255313L), ShadowToast.getTextOfLatestToast());

        TunnelStatus.setTunnelActive(true);
        activity.findViewById(R.id.retry_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // appButton1 stays hidden here because reset left ad fill off; the ads test below expects
        // it shown once fill is on.
        assertEquals(View.GONE, dialog.findViewById(R.id.appButton1).getVisibility());
        dialog.findViewById(R.id.appButton2).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adsStayHiddenWithoutFillAndShowWithIt() {
        MainActivity activity = launch();
        assertEquals(View.GONE, visibility(activity, R.id.adBannerfirstView));

        // Removes the first activity's listener before relaunching with fill on, so only the new
        // screen reacts to the tunnel state set below.
        reset();
        MobileAds.setFillForTest(true);
        MainActivity withAds = launch();
        assertEquals(View.VISIBLE, visibility(withAds, R.id.adBannerfirstView));
        TunnelStatus.setTunnelActive(true);
        withAds.findViewById(R.id.retry_button).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.appButton1).getVisibility());
    }

    /**
     * Counts every shown toast whose view is a TextView holding the text, which catches a
     * duplicate toast that a latest-toast check would miss.
     */
    private static long toastsWithText(String text) {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
            .map(Toast::getView).filter(v -> v instanceof TextView)
            .filter(v -> text.equals(((TextView) v).getText().toString())).count();
    }

    @Test
    public void connectedShowsCountersAndOneToastAndTheEndHidesThem() {
        MainActivity activity = launch();
        TunnelStatus.setTunnelActive(true);
        // The same connected update is sent twice, and the count of 1 below requires that a repeat
        // of that state raises no second toast.
        TunnelStatus.updateStateString(id(3136778507860550993L), "", 0, ConnectionStatus.LEVEL_CONNECTED);
        TunnelStatus.updateStateString(id(3136778507860550993L), "", 0, ConnectionStatus.LEVEL_CONNECTED);
        idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.hidebyts));
        assertEquals(1, toastsWithText(id(3136759884882355537L)));

        // Leaving the connected level must hide the byte counters again and raise its own toast
        // exactly once.
        TunnelStatus.updateStateString("DISCONNECTED", "", 0, ConnectionStatus.UNKNOWN_LEVEL);
        idle();
        assertEquals(View.GONE, visibility(activity, R.id.hidebyts));
        assertEquals(1, toastsWithText(id(3136759652954121553L)));
    }

    @Test
    public void subtitleNamesTheNetworkAndAddress() throws Exception {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        // The subtitle is a fixed prefix followed by the device's local address; waitFor runs
        // queued tasks until the subtitle matches.
        String expected = id(3136757668679230801L) + NetUtils.getLocalIp();
        waitFor(() -> toolbar.getSubtitle() != null && expected.equals(toolbar.getSubtitle().toString()));

        // A wifi-only device with wifi off has no mobile network info at all.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(0, null);
        waitFor(() -> id(3136757647204394321L).equals(toolbar.getSubtitle().toString()));
    }

    @Test
    public void resumesDoNotPileUpSubtitleTimers() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Counts the live timer threads after setup, before any pause and resume.
        long before = timerThreads();
        for (int i = 0; i < 3; i++) {
            // Three more pause and resume cycles; the wait below passes only if the final pause
            // ends timers instead of leaving one behind for each resume.
            controller.pause().resume();
        }
        controller.pause();
        waitFor(() -> timerThreads() < before);
    }

    /**
     * Counts live threads whose names start with "Timer-", the prefix that java.util.Timer gives
     * its unnamed threads.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void sameDayTrafficAddsEachDirectionToItsOwnTotal() {
        MainActivity activity = launch();
        SharedPreferences stats = app().getSharedPreferences(id(3136757432456029521L), 0);
        // Stores today's date in the format the app reads, with running totals of 1000 and 10, so
        // the update below adds to them instead of starting a new day.
        stats.edit().putString(id(3136762139740185937L), new SimpleDateFormat(id(3136762350193583441L)).format(new Date()))
            .putLong(id(3136762204164695377L), 1000).putLong(id(3136762169804957009L), 10).commit();
        ShadowTrafficStats.setTotalRxBytes(2000);
        ShadowTrafficStats.setTotalTxBytes(200);
        // This read sets the baseline at 2000 received and 200 sent.
        TrafficReader.read();
        ShadowTrafficStats.setTotalRxBytes(2300);
        ShadowTrafficStats.setTotalTxBytes(250);
        activity.updateTrafficStats();
        // 1300 is the stored 1000 plus the 300 received since the baseline (2300 − 2000); 60 is
        // the stored 10 plus the 50 sent (250 − 200).
        assertEquals(1300, stats.getLong(id(3136762556352013649L), 0));
        assertEquals(60, stats.getLong(id(3136762521992275281L), 0));
    }

    @Test
    public void trafficReaderGivesTheBytesSinceThePreviousRead() {
        // The first read only sets a baseline from whatever totals the shadow holds.
        TrafficReader.read();
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setTotalTxBytes(700);
        TrafficReader.read();
        ShadowTrafficStats.setTotalRxBytes(5300);
        ShadowTrafficStats.setTotalTxBytes(750);
        // The result lists received bytes, then sent bytes, counted from the previous read: 5300 −
        // 5000 = 300 and 750 − 700 = 50.
        assertEquals(Arrays.asList(300L, 50L), TrafficReader.read());
    }
}
