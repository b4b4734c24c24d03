package https.socks.android.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the settings that AppSettings reads.
 */
public class ConfigGeralActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(org.slimfast.tunnel.R.xml.settings);
    }
}
