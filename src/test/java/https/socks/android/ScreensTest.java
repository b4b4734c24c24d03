/*
 * Robolectric tests for the screens and actions that the main screen opens from its menus, drawer
 * and buttons. A test fires the menu item or clicks the view on a launched MainActivity. Then
 * either openStarted checks that the started intent names the expected class and builds that
 * activity, or ShadowDialog gives the dialog that was just shown. screenText flattens the visible
 * text of a window, so some assertions can compare whole screens as one string. advance moves the
 * main looper's clock, so delayed hides and repeating checks run without real waiting.
 */
package https.socks.android;

import static https.socks.android.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import https.socks.android.activities.AboutActivity;
import https.socks.android.activities.ConfigGeralActivity;
import https.socks.android.activities.CustomDNS;
import https.socks.android.wifi.MainActivityWifi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.slimfast.tunnel.R;

import java.net.ServerSocket;
import java.time.Duration;

import unnamed.AppSettings;
import unnamed.DeviceIdentity;
import unnamed.TunnelStatus;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() {
        // One test kills its own process, and Robolectric keeps that record, so it is cleared here
        // or wasKilled would stay true for later tests.
        reset();
        ShadowProcess.clearKilledProcesses();
    }

    private static void advance(long millis) {
        // Runs every task due within the given time on the main looper's virtual clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String screenText(android.app.Activity activity) {
        // Visible TextViews appear depth-first, each followed by a newline; hidden subtrees add
        // nothing, so exact strings below list only what is shown.
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity activity = launch();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.miAbout));
        // The expected string means the About screen shows exactly two visible text views, in this
        // order.
        assertEquals("Tunnel\nVersion 1.0\n", screenText(openStarted(activity, AboutActivity.class)));
    }

    @Test
    public void settingsAreKeptAndReadBackAndDefaultsApplied() {
        MainActivity activity = launch();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.miOption));
        ConfigGeralActivity settings = openStarted(activity, ConfigGeralActivity.class);
        SwitchPreference autoClear = (SwitchPreference) settings.findPreference("auto_clear_log");
        // Auto-clear of the log starts off.
        assertFalse(new AppSettings(activity).isAutoClearLogEnabled());
        // Checking the preference stores it at once, so a newly built AppSettings reads true.
        autoClear.setChecked(true);
        assertTrue(new AppSettings(activity).isAutoClearLogEnabled());

        // Clearing every default preference before applyDefaults shows that it writes the local
        // port and creates the auto-clear key from nothing.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        AppSettings.applyDefaults(app());
        assertEquals("1080", new AppSettings(app()).getPrefs().getString("local_port", null));
        assertTrue(new AppSettings(app()).getPrefs().contains("auto_clear_log"));
    }

    @Test
    public void dnsBannerShowsHidesAndOpensTheDnsScreen() {
        MainActivity activity = launch();
        // The banner shows with its text, and the advance of 3000 ms below proves it hides itself
        // within that time.
        activity.findViewById(R.id.useDns).performClick();
        View banner = activity.findViewById(R.id.htoRelativeLayout1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(id(3136778550810223953L), ((TextView) activity.findViewById(R.id.toastxt)).getText().toString());
        advance(3000);
        assertEquals(View.GONE, banner.getVisibility());

        activity.findViewById(R.id.btntoastxt).performClick();
        CustomDNS dns = openStarted(activity, CustomDNS.class);
        // edits returns the text fields in layout order: the first holds the primary DNS address,
        // the second takes the IPv6 address typed below.
        java.util.List<EditText> fields = edits(dns.getWindow().getDecorView());
        fields.get(0).setText("not an address");
        // The save button is taken as the third child of the first field's parent.
        Button save = (Button) ((android.view.ViewGroup) fields.get(0).getParent()).getChildAt(2);
        save.performClick();
        // Bad input is refused with a toast and nothing is written under dns1.
        assertEquals("Enter an IP address, such as 1.1.1.1", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("dns1"));
        fields.get(0).setText("9.9.9.9");
        fields.get(1).setText("2001:4860:4860::8888");
        // Valid input is saved and closes the DNS screen.
        save.performClick();
        assertEquals("9.9.9.9", PreferenceManager.getDefaultSharedPreferences(app()).getString("dns1", ""));
        assertTrue(dns.isFinishing());
    }

    @Test
    public void wifiSharingShowsAddressAndPortWhileTheTunnelRuns() {
        MainActivity activity = launch();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.wifi));
        // While the tunnel is off, the sharing screen shows this single line and nothing else.
        assertEquals("The tunnel is not running\n", screenText(openStarted(activity, MainActivityWifi.class)));
        TunnelStatus.setTunnelActive(true);
        // Called directly with a null view, this opens the sharing screen again, which now shows
        // the default proxy port 1080.
        activity.tk8(null);
        assertTrue(screenText(openStarted(activity, MainActivityWifi.class)).contains("Proxy port: 1080"));
    }

    @Test
    public void serverStatusMarksReachableAndUnreachableServers() throws Exception {
        int closedPort;
        // The port is bound and then released, so nothing listens on it during the check and that
        // server must show as unreachable.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        // This socket stays open for the whole block, so a connect to it succeeds and that server
        // shows as reachable.
        try (ServerSocket open = new ServerSocket(0)) {
            storeConfig(config("1", "", server("Up", "127.0.0.1", open.getLocalPort(), "u", "p"),
                server("Down", "127.0.0.1", closedPort, "u", "p")));
            MainActivity activity = launch();
            activity.onNavigationItemSelected(new RoboMenuItem(R.id.addcoins));
            ServerStatusActivity status = openStarted(activity, ServerStatusActivity.class);
            // The check runs in the background; the test runs looper tasks until no line still
            // reads "checking".
            waitFor(() -> !screenText(status).contains("checking"));
            // Servers are listed in config order, with one result line each.
            assertEquals("Up: reachable\nDown: not reachable\n", screenText(status));
        }
    }

    @Test
    public void payloadGeneratorFillsThePayloadFieldAndRefusesAnEmptyHost() {
        MainActivity activity = launch();
        ((Switch) activity.findViewById(R.id.ckSetup)).setChecked(true);
        ((android.widget.Spinner) activity.findViewById(R.id.setupSpinner)).setSelection(1);
        idle();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.mPayloadGen));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // An empty host is refused with a toast, and the dialog stays open so the host can be
        // entered.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter a host", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        edits(dialog.getWindow().getDecorView()).get(0).setText("example.org");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The generated request marks its line breaks with literal [crlf] tokens.
        assertEquals("GET http://example.org/ HTTP/1.1[crlf]Host: example.org[crlf][crlf]",
            ((EditText) activity.findViewById(R.id.edCustomPayload)).getText().toString());
    }

    @Test
    public void deviceIdDialogCopiesTheId() {
        MainActivity activity = launch();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.tk_identity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(DeviceIdentity.get(), ((TextView) dialog.findViewById(R.id.confimsg)).getText().toString());
        // appButton1 copies the ID shown to the clipboard and closes the dialog.
        dialog.findViewById(R.id.appButton1).performClick();
        assertEquals(DeviceIdentity.get(), app().getSystemService(ClipboardManager.class)
            .getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpAndOfflineDialogsClose() {
        MainActivity activity = launch();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.help));
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(id(3136782175762621777L), ((TextView) help.findViewById(R.id.notiftext1)).getText().toString());
        help.findViewById(R.id.appButton2).performClick();
        assertFalse(help.isShowing());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.offline));
        Dialog offline = ShadowDialog.getLatestDialog();
        // The offline dialog's button closes it and starts a chooser intent.
        offline.findViewById(R.id.getTime).performClick();
        assertFalse(offline.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void clearDataConfirmClearsTheAppsData() {
        MainActivity activity = launch();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed clear runs from posted work, so the looper is idled before the shadow
        // ActivityManager is asked whether user data was cleared.
        idle();
        assertTrue(shadowOf(activity.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
    }

    @Test
    public void backDialogGoesHomeOrExits() {
        MainActivity activity = launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // appButton1 starts an activity with the action checked below and leaves this one running,
        // so a second back press can open the dialog again.
        dialog.findViewById(R.id.appButton1).performClick();
        assertEquals(id(3136759120378176849L), shadowOf(activity).getNextStartedActivity().getAction());
        activity.onBackPressed();
        // appButton2 finishes the activity and kills its own process; tearDown clears that kill
        // record.
        ShadowDialog.getLatestDialog().findViewById(R.id.appButton2).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void darkModeSwitchesTheNightMode() {
        MainActivity activity = launch();
        try {
            // The night mode is process-wide static state, so the finally block restores
            // follow-system for the tests that come after.
            activity.darkModes(null);
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void ipCheckRunsItsErrorPathAndTheAutoCheckStops() {
        MainActivity activity = launch();
        // The toast count is taken as a baseline after launch, so only toasts from the check are
        // counted.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_chck_ip).performClick();
        // The check fails in the test setting and takes its error path, which shows one toast.
        advance(500);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        Switch auto = activity.findViewById(R.id.checkbox1);
        auto.setChecked(true);
        advance(500);
        // While the auto check is on, the manual button is disabled.
        assertFalse(activity.findViewById(R.id.btn_chck_ip).isEnabled());
        advance(AutoIpChecker.INTERVAL_MS + 500);
        // Two more toasts: one when the auto check starts and one after a full interval.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        auto.setChecked(false);
        advance(3 * AutoIpChecker.INTERVAL_MS);
        // After the switch is turned off, three intervals pass with no new toast, so the repeating
        // check has stopped.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
    }

    @Test
    public void airplaneSwitchWritesTheSettingAndBroadcasts() {
        MainActivity activity = launch();
        ((Switch) activity.findViewById(R.id.airplane_mode_switch)).setChecked(true);
        // Checking the switch writes 1 into the global setting read here, and the first broadcast
        // recorded carries the action checked below.
        assertEquals(1, Settings.Global.getInt(activity.getContentResolver(), id(3136765760397616465L), 0));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(id(3136765086087750993L), sent.getAction());
    }
}
