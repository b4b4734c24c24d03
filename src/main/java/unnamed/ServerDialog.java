/*
 * Builds a form of six text fields in an AlertDialog and, on Save, turns them into one JSONObject
 * that goes to the save listener. init must run before show, because it creates the layout that
 * field adds to and that show puts in the dialog. The listener must be set before Save is clicked.
 * Host and port are stored Base64-encoded by encode under their own keys, and the host is stored
 * again as plain text. The SSH port, user and password go in as typed.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Asks for a new server and hands it on as a config entry: the fields that the main screen reads
 * when it saves the selected server, host and port also in the Base64 form of ValueDecoder.
 */
public class ServerDialog {

    private final Context context;
    /**
     * These fields are null until init runs.
     */
    private EditText nameEdit, hostEdit, portEdit, sshPortEdit, userEdit, passEdit;
    private LinearLayout layout;
    private ServerSaveListener listener;

    public ServerDialog(Context context) {
        this.context = context;
    }

    public void init() {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = field("Name", InputType.TYPE_CLASS_TEXT);
        hostEdit = field("Host", InputType.TYPE_CLASS_TEXT);
        portEdit = field("Port", InputType.TYPE_CLASS_NUMBER);
        sshPortEdit = field("SSH port", InputType.TYPE_CLASS_NUMBER);
        userEdit = field("User", InputType.TYPE_CLASS_TEXT);
        passEdit = field("Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private EditText field(String hint, int inputType) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setInputType(inputType);
        // Fields appear in the dialog in the order they are added, from Name down to Password.
        layout.addView(edit);
        return edit;
    }

    public void setOnSaveListener(ServerSaveListener listener) {
        this.listener = listener;
    }

    private static String encode(String value) {
        // Encodes the UTF-8 bytes with the standard alphabet, which ValueDecoder reverses; for
        // example, "8080" becomes "ODA4MA==" and back.
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle("Add server")
            .setView(layout)
            .setPositiveButton("Save", null)
            .setNegativeButton("Cancel", null)
            .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Only the host is checked. Name, ports, user and password may be empty, and the ports
            // are not checked to be numbers.
            String host = hostEdit.getText().toString().trim();
            if (host.isEmpty()) {
                Toast.makeText(context, "Enter the server's host", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The keys come from StringDecoder, and the tests read the entry back using the
                // same numbers.
                JSONObject server = new JSONObject()
                    .put("Name", nameEdit.getText().toString())
                    .put(StringDecoder.decode(3136789764969833809L), encode(host))
                    .put(StringDecoder.decode(3136789734905062737L), encode(portEdit.getText().toString()))
                    .put(StringDecoder.decode(3136790310430680401L), host)
                    .put(StringDecoder.decode(3136790465049503057L), sshPortEdit.getText().toString())
                    .put(StringDecoder.decode(3136790512294143313L), userEdit.getText().toString())
                    .put(StringDecoder.decode(3136790477934404945L), passEdit.getText().toString());
                listener.onSave(server);
            } catch (JSONException e) {
                // A JSONException shows its message and skips the listener, but the dialog is
                // still dismissed below.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });
    }
}
