/*
 * Robolectric tests that drive MainActivity and its dialogs end to end around the stored config:
 * pasting an encrypted config, exporting and importing it through the document picker, adding a
 * server, fetching a newer config or an app update from a local HTTP server, and the crypto and
 * version helpers. Helpers from TestHost launch the activity, store and encrypt configs and serve
 * text over HTTP, and tearDown resets that state after each test. Several jobs restart the app,
 * which the tests detect as a new MainActivity start together with a kill of this process.
 */
package https.socks.android;

import static https.socks.android.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import https.socks.android.view.ExportActivity;
import https.socks.android.view.ImportActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.slimfast.tunnel.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.GeneralSecurityException;

import unnamed.ConfigFile;
import unnamed.ConfigManager;
import unnamed.CryptoUtil;
import unnamed.ServerDialog;
import unnamed.ValueDecoder;

@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {

    @After
    public void tearDown() {
        reset();
        // ShadowProcess remembers killed pids across tests in the same process. Without clearing,
        // assertRestarted could pass on an earlier test's kill.
        ShadowProcess.clearKilledProcesses();
    }

    private static File configFile() {
        // The same id number names the stored config in exportedFileImportsBack, where ConfigFile
        // reads it.
        return new File(app().getFilesDir(), id(3136781170740274513L));
    }

    /**
     * A restart needs both a fresh MainActivity start and a kill of the current pid; either one
     * alone fails the check.
     */
    private static void assertRestarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void paste(MainActivity activity, String text) {
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.priv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.import_data)).setText(text);
        dialog.findViewById(R.id.config_import).performClick();
        // The import dialog closes after every paste, including text that is not a config, as the
        // first call in the next test shows.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pastedConfigIsStoredListedAndRestartsTheApp() throws Exception {
        MainActivity activity = launch();
        // Text that is not a valid encrypted config must leave no config file behind.
        paste(activity, "not a config");
        assertFalse(configFile().exists());

        // Two servers are used so that the spinner's count and its second row can both be checked.
        paste(activity, encrypt(config("2", "", server("Alpha", "10.0.0.1", 22, "u", "p"),
            server("Beta", "10.0.0.2", 22, "u", "p"))));
        assertTrue(configFile().exists());
        Spinner servers = activity.findViewById(R.id.serverSpinner);
        assertEquals(2, servers.getAdapter().getCount());
        // Position 1 must show the second server's Name. This checks that entries keep their order
        // and that the row shows a name rather than the JSON text.
        assertEquals("Beta", ((TextView) servers.getAdapter().getView(1, null, servers)).getText().toString());
        assertRestarted(activity);
    }

    /** Answers the document request as the host's document picker would, with the given Uri. */
    private static void answerDocument(Activity activity, String action, Uri uri) {
        // Takes the document request the activity started for a result, checks its action, and
        // then returns RESULT_OK with the Uri as the chosen document.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void exportedFileImportsBack() throws Exception {
        storeConfig(config("3", "", server("Alpha", "10.0.0.1", 22, "u", "p")));
        // The stored file's text, read before launch, is what both the export and the later import
        // must reproduce.
        String stored = new ConfigFile(app(), id(3136781170740274513L)).read();
        MainActivity activity = launch();
        ((Switch) activity.findViewById(R.id.ckSetup)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.setupSpinner)).setSelection(1);
        // Even with the setup switch on and the second mode selected, the export must write the
        // stored text unchanged.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mExport));
        ExportActivity export = openStarted(activity, ExportActivity.class);
        Uri document = Uri.parse("content://documents/config.txt");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Anything written to the document Uri lands in this buffer.
        shadowOf(app().getContentResolver()).registerOutputStream(document, written);
        answerDocument(export, Intent.ACTION_CREATE_DOCUMENT, document);
        assertEquals(stored, written.toString("UTF-8"));

        // Deleting the file first makes the final check depend on the import alone.
        configFile().delete();
        // The import reads back exactly the bytes that were exported.
        shadowOf(app().getContentResolver()).registerInputStream(document,
            new ByteArrayInputStream(written.toByteArray()));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mImport));
        ImportActivity importer = openStarted(activity, ImportActivity.class);
        answerDocument(importer, Intent.ACTION_OPEN_DOCUMENT, document);
        assertEquals(stored, new ConfigFile(app(), id(3136781170740274513L)).read());
        assertRestarted(importer);
    }

    @Test
    public void addServerRefusesAnEmptyHost() {
        MainActivity activity = launch();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.askpass));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks Save while the host field is still empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog must stay open and the host toast must show.
        assertTrue(dialog.isShowing());
        assertEquals("Enter the server's host", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addServerHandsOnTheFieldsThatSavePrefsReads() throws Exception {
        JSONObject[] saved = new JSONObject[1];
        ServerDialog serverDialog = new ServerDialog(launch());
        serverDialog.init();
        serverDialog.setOnSaveListener(server -> saved[0] = server);
        serverDialog.show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Values are in the order ServerDialog adds its fields: name, host, port, SSH port, user,
        // password. The loop pairs each value with the EditText at the same index.
        String[] values = {"Home", "example.org", "8080", "2222", "me", "pw"};
        for (int i = 0; i < values.length; i++) {
            edits(dialog.getWindow().getDecorView()).get(i).setText(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Home", saved[0].getString("Name"));
        // Host and port come back Base64-encoded and are decoded before comparing; the other
        // fields are stored as typed.
        assertEquals("example.org", ValueDecoder.decode(saved[0].getString(id(3136789764969833809L))));
        assertEquals("8080", ValueDecoder.decode(saved[0].getString(id(3136789734905062737L))));
        assertEquals("2222", saved[0].getString(id(3136790465049503057L)));
        assertEquals("me", saved[0].getString(id(3136790512294143313L)));
        assertEquals("pw", saved[0].getString(id(3136790477934404945L)));
    }

    private static boolean dialogShows(int viewId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(viewId);
        // True only when the latest dialog is showing and holds a view with that id and exactly
        // that text.
        return dialog.isShowing() && view != null && text.equals(view.getText().toString());
    }

    @Test
    public void newerConfigAtTheLinkIsOfferedStoredAndRestarts() throws Exception {
        // The served config carries version "5" and the message "New servers" under the keys named
        // by these id numbers, plus one server, Gamma.
        HttpServer http = serve(encrypt(config("5", "", server("Gamma", "10.0.0.3", 22, "u", "p"))
            .put(id(3136788832961930577L), "5").put(id(3136788111407424849L), "New servers")));
        try {
            // Stored version "1" with a link to the local server, so the served config counts as
            // newer.
            storeConfig(config("1", url(http), server("Alpha", "10.0.0.1", 22, "u", "p")));
            MainActivity activity = launch();
            activity.onNavigationItemSelected(new RoboMenuItem(R.id.updateresources));
            // The fetch runs off the main thread, so the test polls until the offer dialog
            // appears.
            waitFor(() -> dialogShows(R.id.confimsg, "New servers"));
            // appButton1 accepts the offer.
            ShadowDialog.getLatestDialog().findViewById(R.id.appButton1).performClick();
            File stored = new File(app().getFilesDir(), id(3136760288609281361L));
            // Polls until the file named by this second id is written.
            waitFor(stored::exists);
            assertRestarted(activity);
            // A single Gamma entry shows that the served config replaced the stored Alpha one.
            JSONArray servers = new ConfigManager(app()).getServers();
            assertEquals(1, servers.length());
            assertEquals("Gamma", servers.getJSONObject(0).getString("Name"));
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // running.
            http.stop(0);
        }
    }

    @Test
    public void olderConfigAtTheLinkIsNotOffered() throws Exception {
        HttpServer http = serve(encrypt(new JSONObject().put(id(3136788832961930577L), "1")
            .put(id(3136788111407424849L), "Old servers")));
        try {
            // The stored version "3" is higher than the served "1", so no offer should appear.
            storeConfig(config("3", url(http)));
            MainActivity activity = launch();
            activity.onNavigationItemSelected(new RoboMenuItem(R.id.updateresources));
            // With no dialog to wait for, a fixed pause gives the background fetch time to finish
            // before the main looper is drained.
            Thread.sleep(1000);
            idle();
            assertFalse(dialogShows(R.id.confimsg, "Old servers"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void appUpdateDialogShowsForAnotherVersionAndNotForAnUnreachableUrl() throws Exception {
        // An unencrypted JSON reply whose version "9.9" differs from the app's, so the update
        // dialog must appear.
        HttpServer http = serve(new JSONObject().put(id(3136771219301049681L), "9.9")
            .put(id(3136771249365820753L), "x").put(id(3136770386077394257L), "Please update")
            .put(id(3136770364602557777L), "http://example.org/").put(id(3136770471976740177L), "9.9").toString());
        // commit writes the setting synchronously, before launch starts the check.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("update_url", url(http)).commit();
        launch();
        waitFor(() -> dialogShows(R.id.happTextView2, "Please update"));
        http.stop(0);

        // After reset the same URL points at the stopped server, so the fetch fails and no update
        // dialog may appear.
        reset();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("update_url", url(http)).commit();
        launch();
        Thread.sleep(1000);
        idle();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.happTextView2));
    }

    @Test
    public void cryptoRoundTripsAndRefusesAlteredText() throws Exception {
        String sealed = CryptoUtil.encrypt(ConfigManager.KEY, "{\"a\":1}");
        assertEquals("{\"a\":1}", CryptoUtil.decrypt(ConfigManager.KEY, sealed));
        char[] altered = sealed.toCharArray();
        // Flips one character between A and B, so the altered text always differs from the sealed
        // text.
        altered[20] = altered[20] == 'A' ? 'B' : 'A';
        // Altered, non-encrypted and empty inputs must each throw GeneralSecurityException rather
        // than return text.
        for (String bad : new String[] {new String(altered), "plain text", ""}) {
            try {
                CryptoUtil.decrypt(ConfigManager.KEY, bad);
                fail("Decrypted " + bad);
            } catch (GeneralSecurityException expected) {
            }
        }
    }

    @Test
    public void isNewerComparesDottedVersionsByNumber() {
        ConfigManager manager = new ConfigManager(app());
        // Parts are compared as numbers: "10" is newer than "9" even though it sorts lower as a
        // string.
        assertTrue(manager.isNewer("10", "9"));
        assertTrue(manager.isNewer("1.2.1", "1.2"));
        // An equal version, here written with a trailing zero, is not newer; neither is a lower
        // one or one that is not a number.
        assertFalse(manager.isNewer("1.2", "1.2.0"));
        assertFalse(manager.isNewer("1", "2"));
        assertFalse(manager.isNewer("beta", "1"));
    }
}
