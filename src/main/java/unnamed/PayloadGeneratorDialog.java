/*
 * Shows a host text field and a request-method spinner in an AlertDialog, and passes the text
 * built by generate to the generate listener. The caller sets both buttons through the chained
 * setters before show, which lays out the views made in the constructor. An empty or blank host
 * keeps the dialog open with a toast, and Cancel calls the cancel listener.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds a request payload from a host and a method that the user picks.
 */
public class PayloadGeneratorDialog {

    public interface OnGenerateListener {
        void onGenerate(String payload);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * The spinner lists the methods in this order, so GET at position 0 is selected until the user
     * picks another.
     */
    private static final String[] METHODS = {"GET", "POST", "HEAD", "PUT", "CONNECT"};

    private final Context context;
    private final EditText hostEdit;
    private final Spinner methodSpinner;
    private String positiveText, negativeText;
    private OnGenerateListener generateListener;
    private OnCancelListener cancelListener;

    public PayloadGeneratorDialog(Context context) {
        this.context = context;
        hostEdit = new EditText(context);
        hostEdit.setHint("Host");
        methodSpinner = new Spinner(context);
        methodSpinner.setAdapter(new ArrayAdapter<>(context,
            android.R.layout.simple_spinner_dropdown_item, METHODS));
    }

    public PayloadGeneratorDialog setPositiveButton(String text, OnGenerateListener listener) {
        positiveText = text;
        generateListener = listener;
        return this;
    }

    public PayloadGeneratorDialog setNegativeButton(String text, OnCancelListener listener) {
        negativeText = text;
        cancelListener = listener;
        return this;
    }

    /**
     * The payload is "METHOD http://host/ HTTP/1.1[crlf]Host: host[crlf][crlf]".
     */
    static String generate(String method, String host) {
        return method + " http://" + host + "/ HTTP/1.1[crlf]Host: " + host + "[crlf][crlf]";
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(hostEdit);
        layout.addView(methodSpinner);
        // The positive button gets a null listener here because builder buttons dismiss the dialog
        // on any click. Its real listener is attached after show.
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setView(layout)
            .setPositiveButton(positiveText, null)
            .setNegativeButton(negativeText, (d, which) -> cancelListener.onCancel())
            .create();
        dialog.show();
        // getButton returns the button only once the dialog is shown. Replacing its click listener
        // here lets an empty host return without closing the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String host = hostEdit.getText().toString().trim();
            if (host.isEmpty()) {
                Toast.makeText(context, "Enter a host", Toast.LENGTH_SHORT).show();
                return;
            }
            // getSelectedItem is one of the METHODS strings, so the cast holds.
            generateListener.onGenerate(generate((String) methodSpinner.getSelectedItem(), host));
            dialog.dismiss();
        });
    }
}
