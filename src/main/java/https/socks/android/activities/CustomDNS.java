package https.socks.android.activities;

import android.content.SharedPreferences;
import android.net.InetAddresses;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Two DNS servers, kept in the settings. An entry that is not an IP address is refused.
 */
public class CustomDNS extends BaseActivity {

    static final String DNS1 = "dns1";
    static final String DNS2 = "dns2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        EditText dns1 = field(layout, "First DNS server", prefs.getString(DNS1, "1.1.1.1"));
        EditText dns2 = field(layout, "Second DNS server", prefs.getString(DNS2, "8.8.8.8"));
        Button save = new Button(this);
        save.setText("Save");
        layout.addView(save);
        setContentView(layout);

        save.setOnClickListener(v -> {
            String first = dns1.getText().toString().trim();
            String second = dns2.getText().toString().trim();
            if (!isIpAddress(first) || !isIpAddress(second)) {
                Toast.makeText(this, "Enter an IP address, such as 1.1.1.1", Toast.LENGTH_SHORT).show();
                return;
            }
            prefs.edit().putString(DNS1, first).putString(DNS2, second).apply();
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    private EditText field(LinearLayout layout, String hint, String value) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setText(value);
        layout.addView(edit);
        return edit;
    }

    static boolean isIpAddress(String text) {
        return !text.isEmpty() && InetAddresses.isNumericAddress(text);
    }
}
